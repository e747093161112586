/*
 * Drives the creations screen from the main screen's button and checks that it does three things.
 * Each of its five pages lists the files of one app output folder, newest first, and a tapped item
 * opens the share screen. Tabs, swipes and the stored tab index pick the page, and back returns to
 * the main screen. makeFiles fills the folders before open() builds the activity, so the lists
 * load with those files. page() and tapAll() then read each list through the pager's fragments.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * The five arrays below are parallel and indexed by page position 0 to 4, so entry i of each
     * describes the same page.
     */
    private static final int[] TABS = {R.id.img_slideshow, R.id.img_gif, R.id.img_cropper, R.id.img_trim, R.id.img_blur};
    private static final int[] PRESSED = {R.drawable.slideshow_press1, R.drawable.gif_press1,
            R.drawable.cropper_press1, R.drawable.trim_press1, R.drawable.blur_press1};
    private static final int[] UNPRESSED = {R.drawable.slideshow_unpress1, R.drawable.gif_unpress1,
            R.drawable.cropper_unpress1, R.drawable.trim_unpress1, R.drawable.blur_unpress1};
    /**
     * String resources naming each page's output folder, in tab order, so folders[i] is the folder
     * page i is expected to list.
     */
    private final int[] folders = {R.string.out_temp, R.string.gif, R.string.cropper, R.string.trim, R.string.video_blur};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted before every test, as each one reads the app's output folders.
        TestMedia.grantStorage();
    }

    /** Opens the creations screen from the main screen's button, with the intent that button sends. */
    private MGS_CreationActivity open() {
        MGS_MainActivity main = Robolectric.buildActivity(MGS_MainActivity.class).setup().get();
        main.findViewById(R.id.img_creation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MGS_CreationActivity activity = Robolectric.buildActivity(MGS_CreationActivity.class, intent).setup().get();
        // Runs the posted main-looper work so the pager's pages and their lists exist before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Makes real media in each output folder: {folder index, file name}, each a second apart in age. */
    private List<List<String>> makeFiles(String[][] names) throws Exception {
        File video = TestMedia.video(new File(app.getCacheDir(), "v.mp4"), 1, false);
        File gif = new File(app.getCacheDir(), "g.gif");
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=80x60:rate=5:duration=1", gif.getPath());
        List<List<String>> made = new ArrayList<>();
        // One clock shared by all folders, starting 100 s in the past and rising 2000 ms per file,
        // so a later name is always newer. For {"s1.mp4", "s2.mp4"}, s1 gets now-98000 and s2
        // now-96000.
        long time = System.currentTimeMillis() - 100_000;
        for (int page = 0; page < folders.length; page++) {
            List<String> paths = new ArrayList<>();
            for (String name : names[page]) {
                File file = new File(TestMedia.appFolder(app.getString(folders[page])), name);
                // The extension picks the source, so .gif names get a real GIF and everything else
                // the video.
                Files.copy((name.endsWith(".gif") ? gif : video).toPath(), file.toPath());
                assertTrue(file.setLastModified(time += 2000));
                // Inserting at the front turns creation order into newest-first order, so s1 then
                // s2 gives [s2, s1], the order the page should show.
                paths.add(0, file.getAbsolutePath());
            }
            made.add(paths);
        }
        return made;
    }

    private RecyclerView page(MGS_CreationActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Looks the page up by the tag a FragmentPagerAdapter gives its fragments, and treats the
        // fragment's root view as the list. The page must already have been created by the pager,
        // or the lookup fails.
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    /** Taps every item of a page in order and returns the files the share screen was opened with. */
    private List<String> tapAll(MGS_CreationActivity activity, RecyclerView list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each tap starts the share screen, and getNextStartedActivity consumes that intent,
            // so the next tap's intent is read next and the paths come back in tap order.
            paths.add(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        }
        return paths;
    }

    private void assertTab(MGS_CreationActivity activity, int selected) {
        assertEquals(selected, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < TABS.length; i++) {
            ImageView tab = activity.findViewById(TABS[i]);
            // A tab counts as selected only when its image was created from its pressed drawable;
            // every other tab must show its unpressed one.
            assertEquals("tab " + i, i == selected ? PRESSED[i] : UNPRESSED[i],
                    shadowOf(tab.getDrawable()).getCreatedFromResId());
        }
    }

    private void swipe(ViewPager pager, float dx) {
        // Builds a drag across the pager's centre: a down, ten moves of dx/10 each 10 ms apart,
        // and an up at 110 ms. A negative dx drags left toward the next page.
        long down = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Lets the pager finish settling onto the new page before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPageListsExactlyItsFolderNewestFirst() throws Exception {
        // Folders get different counts, including two files, so a page showing a neighbour's
        // folder or the wrong order fails the comparison.
        List<List<String>> made = makeFiles(new String[][]{{"s1.mp4", "s2.mp4"}, {"g1.gif"}, {"c1.mp4"}, {"t1.mp4", "t2.mp4"}, {"b1.mp4"}});
        MGS_CreationActivity activity = open();
        for (int page = 0; page < TABS.length; page++) {
            activity.findViewById(TABS[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(made.get(page), tapAll(activity, page(activity, page)));
        }
    }

    @Test
    public void tappingAnItemOpensTheShareScreenWithItsFile() throws Exception {
        List<List<String>> made = makeFiles(new String[][]{{"s1.mp4"}, {}, {}, {"t1.mp4", "t2.mp4"}, {}});
        MGS_CreationActivity activity = open();
        activity.findViewById(R.id.img_trim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Page 3 lists [t2, t1], so position 1 is t1, the older file, which is made.get(3).get(1).
        page(activity, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MGS_Share_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals(made.get(3).get(1), share.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsAndSwipesSelectAPageAndBackReturnsToMain() {
        MGS_CreationActivity activity = open();
        assertTab(activity, 0);
        // The tabs are visited out of order and the run ends on 0, so the swipes below start from
        // the first page.
        for (int tab : new int[]{2, 4, 1, 3, 0}) {
            activity.findViewById(TABS[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(activity, tab);
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 1; page < TABS.length; page++) {
            // Four left swipes should step through pages 1 to 4 in turn; the right swipe after
            // them returns to 3.
            swipe(pager, -pager.getWidth() * 0.8f);
            assertTab(activity, page);
        }
        swipe(pager, pager.getWidth() * 0.8f);
        assertTab(activity, 3);
        activity.onBackPressed();
        assertEquals(MGS_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopensOnTheLastTabListsOnlyFilesAndTheBackButtonResetsTheTab() throws Exception {
        makeFiles(new String[][]{{}, {}, {"c1.mp4"}, {}, {}});
        // A subdirectory in the cropper folder checks that the page lists files only.
        new File(TestMedia.appFolder(app.getString(R.string.cropper)), "sub").mkdirs();
        MGS_CreationActivity activity = open();
        activity.findViewById(R.id.img_cropper).performClick();
        activity.findViewById(R.id.img_back).performClick();
        assertEquals(MGS_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing the cropper tab (index 2) and then leaving by the back button should leave the
        // shared tab index at 0.
        assertEquals(0, MGS_Utill.tab_int);

        // Setting the stored index by hand and opening with a plain intent shows that the screen
        // reopens on that tab.
        MGS_Utill.tab_int = 2;
        activity = Robolectric.buildActivity(MGS_CreationActivity.class,
                new Intent(app, MGS_CreationActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(activity, 2);
        assertEquals(Collections.singletonList(
                new File(TestMedia.appFolder(app.getString(R.string.cropper)), "c1.mp4").getAbsolutePath()),
                tapAll(activity, page(activity, 2)));
        assertEquals(0, page(activity, 1).getAdapter().getItemCount());
        assertEquals(0, page(activity, 3).getAdapter().getItemCount());
    }
}
