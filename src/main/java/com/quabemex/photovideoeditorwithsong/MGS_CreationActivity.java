/*
 * Shows the user's saved creations as a five-page ViewPager under a horizontally scrolling strip
 * of image tabs: slideshow, gif, cropper, trim and blur at positions 0 to 4. The selected index
 * lives in the static MGS_Utill.tab_int, so it outlasts this activity. onCreate restores it, tab
 * clicks and page swipes both update it, and both back paths reset it to 0. Highlighting always
 * runs in the same order: setImage switches every icon to its unpressed drawable, then the chosen
 * icon gets its pressed one. The tab bar and its icons are sized by scaling a 1080 by 1920
 * reference layout to the real screen.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritafen.adapters.MGS_VP_Adapter;

import java.io.File;
import java.util.ArrayList;

public class MGS_CreationActivity extends AppCompatActivity
{
    RecyclerView rcv_creation;
    ViewPager pager;
    /**
     * Screen size in pixels, read once in onCreate and used as the base for every size computed
     * below.
     */
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    ImageView img_slideshow, img_blur, img_trim, img_back,img_gif,img_cropper;
    HorizontalScrollView scrll;
    TextView tv_toolbar;
    LinearLayout layout_tab;
    Typeface typeface;

    public static ArrayList<String> arr_lst1 = new ArrayList<String>();
    public static File[] arr_files;
    ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = this.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        scrll = (HorizontalScrollView)findViewById(R.id.scroll);
        img_back = (ImageView)findViewById(R.id.img_back);
        img_slideshow = (ImageView)findViewById(R.id.img_slideshow);
        img_gif=(ImageView)findViewById(R.id.img_gif);
        img_blur = (ImageView)findViewById(R.id.img_blur);
        img_trim = (ImageView)findViewById(R.id.img_trim);
        img_cropper = (ImageView)findViewById(R.id.img_cropper);
        layout_tab=(LinearLayout)findViewById(R.id.layout_tab);

        tv_toolbar=(TextView)findViewById(R.id.tv_toolbar);
        // createFromAsset throws a runtime exception if fonts/font.otf is not in the app's assets,
        // so that file must ship with the app.
        typeface = Typeface.createFromAsset(getAssets(),  "fonts/font.otf");
        tv_toolbar.setTypeface(typeface);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter supplies the pages, and its page order must match the 0 to 4 tab indices
        // used throughout this class.
        MGS_VP_Adapter adapter = new MGS_VP_Adapter(getSupportFragmentManager(), MGS_CreationActivity.this);
        pager.setAdapter(adapter);


        // A nonzero tab_int is the tab chosen on an earlier visit, so the pager reopens on that
        // page; otherwise it starts on page 0.
        if (MGS_Utill.tab_int !=0)
        {


            pager.setCurrentItem(MGS_Utill.tab_int);
        }

        else
            {
            pager.setCurrentItem(0);

            MGS_Utill.tab_int = 0;
        }
        setImage();

        // Slideshow is highlighted first here whatever tab_int holds; the branch chain below
        // re-highlights the saved tab, and if tab_int is outside 0 to 4 no branch runs and
        // slideshow stays highlighted.
        img_slideshow.setImageResource(R.drawable.slideshow_press1);

        LinearLayout.LayoutParams param_img_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Sizes scale from the 1080 by 1920 reference, multiplying before dividing so integer
        // division keeps precision; on a 720 by 1280 screen the back icon becomes 720*90/1080 = 60
        // by 1280*90/1920 = 60 pixels.
        param_img_back.width =screenwidth * 90  /1080;
        param_img_back.height =screenheight * 90  /1920;
        param_img_back.gravity= Gravity.CENTER;
        img_back.setLayoutParams(param_img_back);

        ViewGroup.LayoutParams param_layout_tab = layout_tab.getLayoutParams();
        // The ratio 1080/1080 gives the full screen width; the height on a 1280-pixel screen is
        // 1280*152/1920 = 101 pixels after truncation.
        param_layout_tab.width = screenwidth *1080/1080;
        param_layout_tab.height = screenheight *152/1920;
        layout_tab.setLayoutParams(param_layout_tab);

        LinearLayout.LayoutParams param_img_tab_1 = (LinearLayout.LayoutParams) img_slideshow.getLayoutParams();
        // On a 720-pixel-wide screen each tab icon is 720*257/1080 = 171 pixels wide.
        param_img_tab_1.width =screenwidth * 257  /1080;
        param_img_tab_1.height =screenheight * 90  /1920;
        param_img_tab_1.gravity= Gravity.CENTER;
        img_slideshow.setLayoutParams(param_img_tab_1);
        // All five icons receive this same LayoutParams object, so they share one size and any
        // later change to it applies to every tab.
        img_gif.setLayoutParams(param_img_tab_1);
        img_cropper.setLayoutParams(param_img_tab_1);
        img_trim.setLayoutParams(param_img_tab_1);
        img_blur.setLayoutParams(param_img_tab_1);

        // Restores the saved tab by scrolling the strip to its icon, selecting its page and
        // highlighting it, with the same mapping the click handlers use.
        if (MGS_Utill.tab_int==0)
        {
            int x=img_slideshow.getLeft();
            int y=img_slideshow.getTop();
            // Scrolls the strip so the chosen icon's left edge sits at the start of the visible
            // area.
            scrll.scrollTo(x,y);
            pager.setCurrentItem(0);
            MGS_Utill.tab_int=0;
            setImage();

            img_slideshow.setImageResource(R.drawable.slideshow_press1);
        }
        else if (MGS_Utill.tab_int==1)
        {
            int x=img_gif.getLeft();
            int y=img_gif.getTop();
            scrll.scrollTo(x,y);
            pager.setCurrentItem(1);
            MGS_Utill.tab_int=1;
            setImage();

            img_gif.setImageResource(R.drawable.gif_press1);
        }
        else if (MGS_Utill.tab_int==2)
        {
            int x=img_cropper.getLeft();
            int y=img_cropper.getTop();
            scrll.scrollTo(x,y);
            pager.setCurrentItem(2);
            MGS_Utill.tab_int=2;
            setImage();

            img_cropper.setImageResource(R.drawable.cropper_press1);
        }
        else if (MGS_Utill.tab_int==3)
        {
            int x=img_trim.getLeft();
            int y=img_trim.getTop();
            scrll.scrollTo(x,y);
            pager.setCurrentItem(3);
            MGS_Utill.tab_int=3;
            setImage();

            img_trim.setImageResource(R.drawable.trim_press1);
        }
        else if (MGS_Utill.tab_int==4)
        {
            int x=img_blur.getLeft();
            int y=img_blur.getTop();
            scrll.scrollTo(x,y);
            pager.setCurrentItem(4);
            MGS_Utill.tab_int=4;
            setImage();

            img_blur.setImageResource(R.drawable.blur_press1);
        }
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resetting to 0 makes the next visit open on the slideshow page; this activity is
                // then replaced by MGS_MainActivity.
                MGS_Utill.tab_int = 0;
                if (pd != null)
                    pd.dismiss();
                Intent i = new Intent(MGS_CreationActivity.this, MGS_MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        img_gif.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tab click runs the same four steps: scroll the strip to the icon, switch
                // the pager page, store the index in tab_int, and redraw the icons with only this
                // one pressed.
                int x=img_gif.getLeft();
                int y=img_gif.getTop();
                scrll.scrollTo(x,y);
                // When the page actually changes, setCurrentItem also fires onPageSelected below,
                // which repeats the same highlighting and tab_int update.
                pager.setCurrentItem(1);
                MGS_Utill.tab_int=1;
                setImage();

                img_gif.setImageResource(R.drawable.gif_press1);
            }
        });


        img_slideshow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int x=img_slideshow.getLeft();
                int y=img_slideshow.getTop();
                scrll.scrollTo(x,y);
                pager.setCurrentItem(0);
                MGS_Utill.tab_int=0;
                setImage();

                img_slideshow.setImageResource(R.drawable.slideshow_press1);
            }
        });

        img_cropper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                int x=img_cropper.getLeft();
                int y=img_cropper.getTop();
                scrll.scrollTo(x,y);
                pager.setCurrentItem(2);
                MGS_Utill.tab_int=2;
                setImage();

                img_cropper.setImageResource(R.drawable.cropper_press1);
            }
        });

        img_trim.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int x=img_trim.getLeft();
                int y=img_trim.getTop();
                scrll.scrollTo(x,y);
                pager.setCurrentItem(3);
                MGS_Utill.tab_int=3;
                setImage();

                img_trim.setImageResource(R.drawable.trim_press1);
            }
        });

        img_blur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int x=img_blur.getLeft();
                int y=img_blur.getTop();
                scrll.scrollTo(x,y);
                pager.setCurrentItem(4);
                MGS_Utill.tab_int=4;
                setImage();

                img_blur.setImageResource(R.drawable.blur_press1);
            }
        });

        // Keeps the tab strip in step with swipes between pages, which do not go through the icon
        // click handlers; positions map to icons exactly as in the clicks.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                if(position== 0)
                {
                    int x=img_slideshow.getLeft();
                    int y=img_slideshow.getTop();
                    scrll.scrollTo(x,y);

                    setImage();

                    img_slideshow.setImageResource(R.drawable.slideshow_press1);
                    MGS_Utill.tab_int = 0;

                }
                else if(position== 1)
                {
                    int x=img_gif.getLeft();
                    int y=img_gif.getTop();
                    scrll.scrollTo(x,y);
                    setImage();

                    img_gif.setImageResource(R.drawable.gif_press1);

                    MGS_Utill.tab_int = 1;
                }
                else if(position== 2)
                {
                    int x=img_cropper.getLeft();
                    int y=img_cropper.getTop();
                    scrll.scrollTo(x,y);

                    setImage();

                    img_cropper.setImageResource(R.drawable.cropper_press1);

                    MGS_Utill.tab_int = 2;
                }
                else if(position== 3)
                {
                    int x=img_trim.getLeft();
                    int y=img_trim.getTop();
                    scrll.scrollTo(x,y);

                    setImage();

                    img_trim.setImageResource(R.drawable.trim_press1);

                    MGS_Utill.tab_int = 3;
                }
                else if(position== 4)
                {
                    int x=img_blur.getLeft();
                    int y=img_blur.getTop();
                    scrll.scrollTo(x,y);

                    setImage();

                    img_blur.setImageResource(R.drawable.blur_press1);

                    MGS_Utill.tab_int = 4;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    // Resets all tab icons to their unpressed state
    public void setImage()
    {
        // Callers must call this before setting the pressed drawable; reversing the order would
        // leave every icon unpressed.
        img_slideshow.setImageResource(R.drawable.slideshow_unpress1);
        img_gif.setImageResource(R.drawable.gif_unpress1);
        img_trim.setImageResource(R.drawable.trim_unpress1);
        img_cropper.setImageResource(R.drawable.cropper_unpress1);
        img_blur.setImageResource(R.drawable.blur_unpress1);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; the code then starts
        // MGS_MainActivity itself and resets tab_int, matching the back icon.
        super.onBackPressed();
        if (pd != null)
            pd.dismiss();
        MGS_Utill.tab_int = 0;
        Intent i=new Intent(MGS_CreationActivity.this,MGS_MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing here stops a dialog that is still showing from outliving this activity's
        // window.
        if (pd != null)
            pd.dismiss();
    }
}
