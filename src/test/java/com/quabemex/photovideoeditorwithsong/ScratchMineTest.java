package com.quabemex.photovideoeditorwithsong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.pritafen.service.MGS_SlideShow_Service;
import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchMineTest {
    @Test
    public void ringdroid() throws Exception {
        TestMedia.grantStorage();
        File song = TestMedia.song(new File(TestMedia.appFolder("Audio"), "s.mp3"), 6);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Intent in = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()));
        final MGS_RingdroidEditActivity a = Robolectric.buildActivity(MGS_RingdroidEditActivity.class, in).setup().get();
        MGS_VideoSliceSeekBarH sb = a.findViewById(R.id.sb_slice);
        assertEquals(6000, sb.getRightProgress());
        a.findViewById(R.id.img_play).performClick();
        sb.setLeftProgress(1000);
        sb.setRightProgress(4000);
        MGS_Utill.trim_audio_path = null;
        a.findViewById(R.id.img_done).performClick();
        TestMedia.waitFor(() -> a.isFinishing(), 30);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, String> p = TestMedia.probe(new File(MGS_Utill.trim_audio_path));
        System.out.println(MGS_Utill.trim_audio_path + " " + p);
    }

    @Test
    public void creation() throws Exception {
        TestMedia.grantStorage();
        File dir = TestMedia.appFolder("frames");
        MGS_PreferenceManager app = MGS_PreferenceManager.getInstance();
        app.videoImages.clear();
        for (int i = 0; i < 60; i++) {
            File f = new File(dir, "img" + (i / 10) + ".jpg");
            if (!f.exists()) TestMedia.photo(f, 101, 99, Color.rgb(i * 4, 0, 0));
            app.videoImages.add(f.getAbsolutePath());
        }
        MGS_SlideShow_Service.isImageComplate = true;
        MGS_SlideShow_Activity.imgDir = dir;
        MGS_SlideShow_Activity.seconds = 2;
        MGS_SlideShow_Activity.audiopath = TestMedia.song(new File(dir, "a.mp3"), 1).getAbsolutePath();
        MGS_SlideShow_Activity.outputPath = new File(TestMedia.appFolder(RuntimeEnvironmentHolder.s(R.string.out_temp)), "Video_x.mp4").getAbsolutePath();
        final MGS_SlideShow_Creation a = Robolectric.buildActivity(MGS_SlideShow_Creation.class).setup().get();
        TestMedia.waitFor(() -> a.isFinishing(), 60);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MGS_AddThemeActivity.class.getName(), next.getComponent().getClassName());
        System.out.println(TestMedia.probe(new File(next.getStringExtra("path"))));

        MGS_Utill.tab_int = 0;
        MGS_CreationActivity c = Robolectric.buildActivity(MGS_CreationActivity.class).setup().get();
        ViewPager pager = c.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        RecyclerView rv = c.findViewById(R.id.rcv_creation);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    static class RuntimeEnvironmentHolder {
        static String s(int id) { return org.robolectric.RuntimeEnvironment.getApplication().getString(id); }
    }
}
