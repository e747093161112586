/*
 * End-to-end tests of making a video. Photos and a song are put into MGS_Utill's static fields;
 * the photo list opens the editor, whose service renders frames into
 * MGS_PreferenceManager.videoImages and sets MGS_SlideShow_Service.isImageComplete. The creation
 * screen encodes those frames with the song, the theme screen can burn theme frames over the
 * result, and the share screen plays, shares or deletes it. Real files are made and checked
 * through TestMedia's ffmpeg and probe helpers. The helpers are meant to chain in order: editor,
 * render, done, next.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritafen.service.MGS_SlideShow_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics makes Bitmaps hold real pixels for the getPixel checks, and the mdpi qualifier
 * fixes density at 1, so dp and px are equal on this 320 × 480 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MakeVideoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMedia.grantStorage();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 in reqGlEsVersion is OpenGL ES 2.0 (major version in the high 16 bits), so any
        // check of the device's GL version on these screens sees 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // a fresh process: nothing chosen, nothing rendered
        MGS_Utill.selectedPath = new ArrayList<>();
        MGS_Utill.audio_path = MGS_Utill.trim_audio_path = null;
        // These static fields outlive a test in the shared JVM, so each test starts with no photos
        // chosen, no song and no finished render.
        MGS_SlideShow_Service.isImageComplete = false;
    }

    /** FileProvider keeps the roots it read in a static cache; each test has its own external storage folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so reflection reaches it, and clearing the map makes
        // the next content Uri be built from this test's storage paths.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Like TestMedia.waitFor, but lets the main looper's clock run on, as the screens poll with delays. */
    private static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        // The deadline uses wall-clock time, because the looper clock advanced below is a
        // simulated one.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            // Each round advances the simulated main-looper clock by 100 ms so that delayed posts
            // fire; the short real sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Checks that the intent targets the expected screen before building it, so a wrong navigation
     * fails on the class name. The 100 ms of looper time afterwards runs work the screen posted
     * while starting up.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Three photos and a 10 s song made now, chosen as the gallery leaves them; the photo list's done opens the editor. */
    private MGS_SlideShow_Activity editor() throws Exception {
        // The file names are the colour ints, e.g. Color.RED gives -65536.jpg, which keeps the
        // three names distinct.
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE})
            MGS_Utill.selectedPath.add(TestMedia.photo(new File(TestMedia.appFolder("Photos"), color + ".jpg"), 400, 300, color).getAbsolutePath());
        File song = TestMedia.song(new File(TestMedia.appFolder("Music"), "song.mp3"), 10);
        // Registers a 10,000 ms duration with no preparation delay for this path, so any shadow
        // MediaPlayer given the song reports 10 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MGS_Utill.audio_path = song.getAbsolutePath();
        MGS_Image_List list = Robolectric.buildActivity(MGS_Image_List.class).setup().get();
        // Done on the photo list queues the editor's intent, which open() then checks and builds.
        list.findViewById(R.id.img_done).performClick();
        return open(MGS_SlideShow_Activity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Runs the service the editor started, until its frames are written. */
    private void render() throws Exception {
        // Takes the service intent the editor queued and runs onStartCommand with flags 0 and
        // start id 1 on a built service, since Robolectric starts nothing by itself.
        Robolectric.buildService(MGS_SlideShow_Service.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The frames are written off the main thread; up to 300 s is allowed before the test
        // fails.
        waitFor(() -> MGS_SlideShow_Service.isImageComplete, 300);
    }

    private static MGS_SlideShow_Creation done(MGS_SlideShow_Activity editor) {
        // Done on the editor queues the creation screen, which is opened at once whether or not
        // the frames are ready.
        editor.findViewById(R.id.img_done).performClick();
        return open(MGS_SlideShow_Creation.class, shadowOf(editor).getNextStartedActivity());
    }

    private static Intent next(Activity screen, long seconds) throws Exception {
        // Peeks so the intent stays queued until it appears, then takes it off the queue.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, seconds);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Runs the whole chain of editor, render and done, and returns the intent that leads to the
     * theme screen.
     */
    private Intent slideshowMade() throws Exception {
        MGS_SlideShow_Activity editor = editor();
        render();
        return next(done(editor), 120);
    }

    @Test
    public void doneEncodesTheRenderedSlidesWithTheSongAndOpensAddTheme() throws Exception {
        MGS_SlideShow_Activity editor = editor();
        render();
        // The service has rendered 60 frames for the three photos into the shared list.
        assertEquals(60, MGS_PreferenceManager.getInstance().videoImages.size());
        // 2 s a slide on the seconds bar: 1..7 by halves, along the track between 16 dp margins
        editor.findViewById(R.id.img_time).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bar = editor.findViewById(R.id.demo_3_seek_bar_1);
        // The track runs between the 16 px margins and covers six seconds (1 to 7), so one sixth
        // of it past the left margin is the value 2. With a 320 px bar, for example, x = 16 + 288
        // / 6 = 64.
        float margin = 16 * app.getResources().getDisplayMetrics().density, x = margin + (bar.getWidth() - 2 * margin) / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the bar, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));

        // Encoding runs in the background, so up to 120 s is allowed for the theme screen to open.
        Intent next = next(done(editor), 120);
        assertEquals(MGS_AddThemeActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(next.getStringExtra("path"));
        // The encoded video goes into the out_temp app folder under a Video_ name followed by six
        // groups of digits.
        assertEquals(TestMedia.appFolder(app.getString(R.string.out_temp)), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("Video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        Map<String, String> info = TestMedia.probe(video);
        assertEquals("video audio", info.get("streams"));
        // The expected lengths fit (photos − 1) × seconds per slide: three photos at 2 s give 2 ×
        // 2 = 4 s, within 0.2 s.
        assertEquals(4.0, Double.parseDouble(info.get("duration")), 0.2);
    }

    @Test
    public void doneBeforeTheFramesAreReadyWaitsForAllOfThem() throws Exception {
        MGS_SlideShow_Creation creation = done(editor());
        // Three seconds of looper time pass without any rendering, so the creation screen must
        // still be waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(creation).peekNextStartedActivity());
        assertTrue(((TextView) creation.findViewById(R.id.tv_progress)).getText().toString().contains("Please Wait"));
        // Rendering only starts now, and the creation screen must then carry on by itself once the
        // frames are complete.
        render();
        Intent next = next(creation, 120);
        // three slides at the default 1 s a slide
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(new File(next.getStringExtra("path"))).get("duration")), 0.2);
    }

    @Test
    public void firstThemeIsSavedAsFramesAndBurntIntoA480SquareVideo() throws Exception {
        Intent toTheme = slideshowMade();
        // Robolectric's retriever returns only metadata registered for a path, so the theme screen
        // is told the video is 2000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(toTheme.getStringExtra("path"), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        MGS_AddThemeActivity screen = open(MGS_AddThemeActivity.class, toTheme);
        RecyclerView themes = screen.findViewById(R.id.rcv_theme);
        // Adapter position 1 is the first real theme; position 0 picks none, as the last test
        // shows.
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The progress dialog closes once the theme's frames are saved; after that, the folder
        // theme/theme_1 must hold exactly ten PNGs, d0 to d9.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 60);
        String[] frames = new File(TestMedia.appFolder(app.getString(R.string.theme)), "theme_1").list();
        Arrays.sort(frames);
        assertArrayEquals(new String[]{"d0.png", "d1.png", "d2.png", "d3.png", "d4.png", "d5.png", "d6.png", "d7.png", "d8.png", "d9.png"}, frames);

        screen.findViewById(R.id.img_done).performClick();
        Intent toShare = next(screen, 120);
        assertEquals(MGS_Share_Activity.class.getName(), toShare.getComponent().getClassName());
        File video = new File(toShare.getStringExtra("path"));
        assertEquals(TestMedia.appFolder(app.getString(R.string.out_temp)), video.getParentFile());
        // The themed video goes into the same out_temp folder under an Out_Theme_ name with a
        // number.
        assertTrue(video.getName(), video.getName().matches("Out_Theme_\\d+\\.mp4"));
        Map<String, String> info = TestMedia.probe(video);
        assertEquals("480", info.get("width"));
        assertEquals("480", info.get("height"));
        // the first theme frame covers the middle of the picture
        int got = still(video).getPixel(240, 240);
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), R.drawable.theme_0_1);
        int want = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        assertEquals(Color.red(want), Color.red(got), 24);
        assertEquals(Color.green(want), Color.green(got), 24);
        assertEquals(Color.blue(want), Color.blue(got), 24);
    }

    private static Bitmap still(File video) throws Exception {
        // The first frame is written as still.png beside the video and decoded into a Bitmap for
        // pixel checks.
        File still = new File(video.getParentFile(), "still.png");
        TestMedia.ffmpeg("-i", video.getPath(), "-frames:v", "1", still.getPath());
        return BitmapFactory.decodeFile(still.getPath());
    }

    @Test
    public void themeTurnsAVideoTaggedTwoSeventyCounterClockwise() throws Exception {
        File folder = TestMedia.appFolder(app.getString(R.string.out_temp));
        // The photo is taller than wide (300 × 400), and ffmpeg turns it into a 1 s yuv420p video
        // by looping it.
        File photo = TestMedia.photo(new File(folder, "tall.jpg"), 300, 400, Color.RED), video = new File(folder, "Video_1.mp4");
        TestMedia.ffmpeg("-loop", "1", "-i", photo.getPath(), "-t", "1", "-pix_fmt", "yuv420p", video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The 270° rotation is registered only with the shadow retriever; the file itself carries
        // no rotation tag, so any turning must come from the theme screen.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "270");
        Intent toTheme = new Intent(app, MGS_AddThemeActivity.class).putExtra("path", video.getPath());
        MGS_AddThemeActivity screen = open(MGS_AddThemeActivity.class, toTheme);
        // the fourth theme's first frame leaves the bottom corners clear
        ((RecyclerView) screen.findViewById(R.id.rcv_theme)).findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 60);
        screen.findViewById(R.id.img_done).performClick();
        Bitmap turned = still(new File(next(screen, 120).getStringExtra("path")));
        // the picture's white top-left corner turns to the bottom left, not mirrored to the right
        assertEquals(255, Color.green(turned.getPixel(60, 315)), 40);
        assertEquals(0, Color.green(turned.getPixel(420, 315)), 40);
    }

    @Test
    public void photoListThemeVideoLaysTheEffectClipOverItsFrames() throws Exception {
        // blurred frames as the gallery writes them
        for (int i = 0; i < 2; i++)
            TestMedia.photo(new File(TestMedia.appFolder(app.getString(R.string.temp_images1)), i + ".jpg"), 300, 300, Color.RED);
        // the effect clip, read from the root of the phone's storage
        File clip = new File(Environment.getExternalStorageDirectory(), "burn_hor.mp4");
        // The clip is a 2 s solid blue 320 × 240 video generated by ffmpeg's lavfi colour source.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=blue:size=320x240:duration=2", clip.getPath());
        MGS_Image_List list = Robolectric.buildActivity(MGS_Image_List.class).setup().get();
        // MakeThemeVideo is an inner class, so it is created on the list instance and executed as
        // an async task.
        list.new MakeThemeVideo(list).execute();
        Intent toShare = next(list, 120);
        assertEquals(MGS_Share_Activity.class.getName(), toShare.getComponent().getClassName());
        File video = new File(toShare.getStringExtra("path"));
        Map<String, String> info = TestMedia.probe(video);
        assertEquals("1080", info.get("width"));
        assertEquals("1080", info.get("height"));
        // as long as the clip, which lies over the top-left of the frames
        assertEquals(2.0, Double.parseDouble(info.get("duration")), 0.2);
        Bitmap frame = still(video);
        // (160, 120) is the centre of the 320 × 240 clip area at the top left, so it must be blue;
        // (540, 540), the centre of the 1080 frame, lies outside the clip and must show the red
        // photos.
        assertEquals(255, Color.blue(frame.getPixel(160, 120)), 40);
        assertEquals(255, Color.red(frame.getPixel(540, 540)), 40);
    }

    @Test
    public void photoListThemeVideoWithoutAWorkingFfmpegSaysTheDeviceIsNotSupported() throws Exception {
        // a chosen photo, so that no progress dialog comes first
        MGS_Utill.selectedPath.add(TestMedia.photo(new File(TestMedia.appFolder("Photos"), "1.jpg"), 40, 30, Color.RED).getPath());
        // one that fails to load, one that cannot be started
        for (String binary : new String[]{"false", "/nonexistent/ffmpeg"}) {
            // Each pass points the ffmpeg.binary property at a different bad binary; "false" is a
            // command that exits with failure.
            System.setProperty("ffmpeg.binary", binary);
            try {
                MGS_Image_List list = Robolectric.buildActivity(MGS_Image_List.class).setup().get();
                list.new MakeThemeVideo(list).execute();
                waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30);
                // its ok closes the screen
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling runs the work the click posted, so that the screen's finish can be
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(list.isFinishing());
            } finally {
                // The property is cleared in finally so it never carries into later tests in the
                // same JVM, even after a failure.
                System.clearProperty("ffmpeg.binary");
            }
        }
    }

    @Test
    public void shareScreenPlaysTheVideoSharesItAndDeletesItOnYesOnly() throws Exception {
        Intent toTheme = slideshowMade();
        MGS_AddThemeActivity theme = open(MGS_AddThemeActivity.class, toTheme);
        theme.findViewById(R.id.img_done).performClick();
        // Done with no theme picked passes the encoded video on unchanged, so the share screen
        // gets the very same path.
        Intent toShare = shadowOf(theme).getNextStartedActivity();
        File video = new File(toTheme.getStringExtra("path"));
        assertEquals(video.getPath(), toShare.getStringExtra("path"));

        MGS_Share_Activity share = open(MGS_Share_Activity.class, toShare);
        VideoView player = share.findViewById(R.id.videoview);
        // The video path is set on the player and playback has started; the video layout is shown
        // and the image layout hidden.
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_video).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.relative).getVisibility());

        share.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The video is shared as a content Uri under the package's .provider authority, and
        // reading it through the ContentResolver must give the file's exact bytes.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }

        // No keeps the file and starts nothing; yes deletes it, opens the creations list and
        // finishes the share screen.
        answerDelete(share, R.id.img_no);
        assertTrue(video.exists());
        assertNull(shadowOf(share).getNextStartedActivity());
        answerDelete(share, R.id.img_yes);
        assertFalse(video.exists());
        assertEquals(MGS_CreationActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    /**
     * Opens the delete dialog, clicks the button with the given id inside it, and checks that the
     * dialog has closed.
     */
    private static void answerDelete(Activity share, int answer) {
        share.findViewById(R.id.img_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareScreenShowsGifsAndImagesInItsImageView() throws Exception {
        File folder = TestMedia.appFolder("gif");
        File gif = new File(folder, "clip.gif");
        // ffmpeg writes a 1 s, 5 fps animated GIF from its test pattern, so a real GIF file is on
        // disk alongside a plain photo.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=1", gif.getPath());
        File photo = TestMedia.photo(new File(folder, "photo.jpg"), 160, 120, Color.YELLOW);
        for (File file : new File[]{gif, photo}) {
            // as the creations list opens one of its files
            Intent intent = new Intent(app, MGS_Share_Activity.class).putExtra("position", "0").putExtra("path", file.getPath());
            MGS_Share_Activity share = open(MGS_Share_Activity.class, intent);
            // Both a GIF and a still photo use the image layout, not the video player.
            assertEquals(View.VISIBLE, share.findViewById(R.id.relative).getVisibility());
            assertEquals(View.GONE, share.findViewById(R.id.layout_video).getVisibility());
            ImageView image = share.findViewById(R.id.img_main);
            // The image is loaded asynchronously, so the test waits up to 30 s for a drawable to
            // be set.
            waitFor(() -> image.getDrawable() != null, 30);
        }
    }

    @Test
    public void addThemeBackOpensThePhotoListAndNoneDropsAPickedTheme() throws Exception {
        File video = TestMedia.video(new File(TestMedia.appFolder(app.getString(R.string.out_temp)), "Video_1.mp4"), 2, true);
        Intent toTheme = new Intent(app, MGS_AddThemeActivity.class).putExtra("path", video.getPath());
        MGS_AddThemeActivity screen = open(MGS_AddThemeActivity.class, toTheme);
        // Back on the theme screen opens the photo list.
        screen.findViewById(R.id.img_back).performClick();
        assertEquals(MGS_Image_List.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = open(MGS_AddThemeActivity.class, toTheme);
        RecyclerView themes = screen.findViewById(R.id.rcv_theme);
        // Theme 2 is picked and its frames saved; tapping position 0 afterwards drops it, so done
        // passes the original video on unthemed.
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 60);
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.img_done).performClick();
        Intent toShare = shadowOf(screen).getNextStartedActivity();
        assertEquals(MGS_Share_Activity.class.getName(), toShare.getComponent().getClassName());
        assertEquals(video.getPath(), toShare.getStringExtra("path"));
    }
}
