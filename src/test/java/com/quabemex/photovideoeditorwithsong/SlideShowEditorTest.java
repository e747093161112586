/*
 * Robolectric tests of the slideshow editor. setUp writes three single-colour JPEGs of different
 * shapes and a four-second sine song, made with ffmpeg through TestMedia. Each test selects those
 * photos, presses done on the photo list and builds the editor from the intent that list started.
 * Rendering tests then start the recorded slideshow service by hand and wait until it has listed
 * 60 frame paths. Frames are compared with reference images through diff, where below about 12
 * counts as the same picture and above 20 as clearly different. The static fields of MGS_Utill and
 * MGS_SlideShow_Service outlive each test, so setUp resets them before anything runs.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritafen.bubble_seekbar.MGS_BubbleSeekBar;
import com.pritafen.service.MGS_SlideShow_Service;
import com.pritafen.slideshow.MGS_SlideMask;
import com.pritafen.slideshow.MGS_SlideTrans;
import com.pritafen.slideshow.MGS_apply_blur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The slideshow editor: frames rendered by its service, preview, themes, seconds per slide, music and done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w200dp-h360dp-mdpi") // the service renders frames as wide as the screen: 200 px
public class SlideShowEditorTest {
    /**
     * One colour per photo, so each of the three photos and every frame blended from them can be
     * told apart by colour.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};
    private Application app;
    private MGS_PreferenceManager prefs;
    /**
     * Absolute paths of the generated photos, in the order they are handed to the editor; photo i
     * and photo i+1 form transition pair i.
     */
    private final List<String> photos = new ArrayList<>();
    private File song;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = MGS_PreferenceManager.getInstance();
        // The selection is static and openEditor appends to it, so a new list keeps paths from an
        // earlier test out.
        MGS_Utill.selectedPath = new ArrayList<>();
        // Clears any song picked or trimmed in an earlier test, so the editor starts without a
        // chosen song.
        MGS_Utill.audio_path = MGS_Utill.trim_audio_path = null;
        // runService waits for this static flag to turn true, so a value left over from an earlier
        // test would end that wait too early.
        MGS_SlideShow_Service.isImageComplete = false;
        TestMedia.grantStorage();
        // Reports OpenGL ES 2.0 (major version in the high 16 bits of 0x20000) as the device
        // configuration before any activity starts.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // A four-second song written under the app folder's audio directory with the default
        // sound's name.
        song = TestMedia.song(new File(TestMedia.appFolder(app.getString(R.string.audio)), app.getString(R.string.default_sound)), 4);
        // Robolectric's MediaPlayer does not read files, so the song's path is registered with a
        // 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        File camera = TestMedia.appFolder("Camera");
        // Photo i is (120 - 15i) by (90 + 15i) pixels: 120x90, 105x105 and 90x120, so landscape,
        // square and portrait framing are all exercised.
        for (int i = 0; i < COLORS.length; i++)
            photos.add(TestMedia.photo(new File(camera, i + ".jpg"), 120 - 15 * i, 90 + 15 * i, COLORS[i]).getAbsolutePath());
    }

    /** The photos chosen in the gallery, then done on the photo list, which opens the editor. */
    private MGS_SlideShow_Activity openEditor() {
        // The photo list is built from the static selection, so the paths must be in place before
        // the activity is created.
        MGS_Utill.selectedPath.addAll(photos);
        MGS_Image_List list = Robolectric.buildActivity(MGS_Image_List.class).setup().get();
        list.findViewById(R.id.img_done).performClick();
        // Building the editor from the list's started intent carries over whatever extras the list
        // put in it.
        return Robolectric.buildActivity(MGS_SlideShow_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Runs the service the editor started, as the phone would, until its frames are all listed. */
    private Intent runService() throws Exception {
        // Robolectric only records started services, so the service is created and given its start
        // command here, with the editor's own intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MGS_SlideShow_Service.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MGS_SlideShow_Service.class, started).create().startCommand(0, 1);
        // 60 paths are two pairs of 30 frames. The main looper is idled between checks, for up to
        // 120 seconds.
        TestMedia.waitFor(() -> MGS_SlideShow_Service.isImageComplete && prefs.videoImages.size() == 60, 120);
        return started;
    }

    /**
     * Advances the main looper's clock so that delayed posts due within the span run, as the
     * preview's timed frame updates do.
     */
    private static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo as the service frames it for the video: fitted in the middle of a blurred fill. */
    private static Bitmap framed(String path) {
        // The reference frame is built with the same helpers used for the video frames, so a
        // rendered end frame should match it closely.
        Bitmap source = MGS_apply_blur.checkBitmap(path);
        Bitmap fill = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH, MGS_PreferenceManager.VIDEO_HEIGHT);
        return MGS_apply_blur.ConvertSameSize(source, fill, MGS_PreferenceManager.VIDEO_WIDTH, MGS_PreferenceManager.VIDEO_HEIGHT, 1f, 0);
    }

    /**
     * Downscaling both images to 64x64 with filtering averages out JPEG noise and small offsets,
     * and lets images of different sizes be compared.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] p = new int[64 * 64];
        Bitmap.createScaledBitmap(bitmap, 64, 64, true).getPixels(p, 0, 64, 0, 0, 64, 64);
        return p;
    }

    /** Mean difference of the colour channels, 0..255. */
    private static double diff(Bitmap a, Bitmap b) {
        // Shifts 0, 8 and 16 read the blue, green and red bytes of each ARGB pixel; alpha is left
        // out.
        int[] p = pixels(a), q = pixels(b);
        long sum = 0;
        for (int i = 0; i < p.length; i++)
            for (int shift = 0; shift < 24; shift += 8)
                sum += Math.abs((p[i] >> shift & 0xff) - (q[i] >> shift & 0xff));
        // For example, pure red against pure blue gives 255 + 255 + 0 per pixel, which divides to
        // 170; identical images give 0.
        return sum / (3.0 * p.length);
    }

    @Test
    public void openingTheEditorRendersTransitionFramesForEachPhotoPair() throws Exception {
        openEditor();
        Intent started = runService();
        // The service receives the theme stored in preferences and writes its frames into a folder
        // of that name.
        assertEquals(prefs.getCurrentTheme(), started.getStringExtra("selected_theme"));
        File dir = new File(prefs.videoImages.get(0)).getParentFile();
        assertEquals(prefs.getCurrentTheme(), dir.getName());
        File[] files = dir.listFiles();
        // 44 files are two pairs of 22 distinct frames. The other 16 of the 60 listed paths repeat
        // a frame.
        assertEquals(44, files.length);
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            assertEquals("image/jpeg", options.outMimeType);
        }
        // No file is shared between the two pairs.
        assertEquals(44, new HashSet<>(prefs.videoImages).size());
        for (int pair = 0; pair < 2; pair++) {
            List<String> frames = prefs.videoImages.subList(pair * 30, pair * 30 + 30);
            // Within each pair of 30, the first 22 frames are distinct, and the last 8 repeat
            // frame 21, holding the second photo on screen.
            assertEquals(22, new HashSet<>(frames.subList(0, 22)).size());
            for (String held : frames.subList(22, 30))
                assertEquals(frames.get(21), held);
            Bitmap first = framed(photos.get(pair)), second = framed(photos.get(pair + 1));
            Bitmap start = BitmapFactory.decodeFile(frames.get(0)), end = BitmapFactory.decodeFile(frames.get(21));
            Bitmap middle = BitmapFactory.decodeFile(frames.get(11));
            // Frame 0 must look like the first photo of the pair and frame 21 like the second.
            assertTrue(diff(start, first) < 12 && diff(end, second) < 12);
            // Frame 11, in the middle of the transition, must differ clearly from both photos.
            assertTrue(diff(middle, first) > 20 && diff(middle, second) > 20);
        }
    }

    @Test
    public void previewShowsTheFramesInOrderWithTheSongAndPlayPauseTogglesIt() throws Exception {
        MGS_SlideShow_Activity editor = openEditor();
        runService();
        ImageView image = editor.findViewById(R.id.slide_1);
        SeekBar bar = editor.findViewById(R.id.seekbar_play);
        List<Bitmap> rendered = new ArrayList<>();
        for (String frame : prefs.videoImages)
            rendered.add(BitmapFactory.decodeFile(frame));
        // Each 50 ms tick should show the next frame and move the bar by one, so after tick k the
        // progress is k + 1.
        for (int k = 0; k < 40; k++) {
            Drawable before = image.getDrawable();
            tick(50);
            // The new drawable is awaited because it may be set only after more posted work has
            // run.
            TestMedia.waitFor(() -> image.getDrawable() != before, 10);
            assertEquals(k + 1, bar.getProgress());
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Held frames are identical, so the shown bitmap must be the expected frame or at
            // least as close to it as to any other, within 1.
            double fromExpected = diff(shown, rendered.get(k)), nearest = fromExpected;
            for (Bitmap frame : rendered)
                nearest = Math.min(nearest, diff(shown, frame));
            assertTrue("tick " + k, fromExpected < nearest + 1);
        }
        // The loader is hidden once the frames are complete.
        assertEquals(View.GONE, editor.findViewById(R.id.flLoader).getVisibility());
        assertTrue(editor.mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(editor.mPlayer).getDataSource());

        editor.findViewById(R.id.btnPlay2).performClick();
        assertFalse(editor.mPlayer.isPlaying());
        tick(50); // the tick already queued shows one more frame
        int paused = bar.getProgress();
        // While paused, five more ticks leave the bar where it stopped.
        for (int k = 0; k < 5; k++)
            tick(50);
        assertEquals(paused, bar.getProgress());
        assertFalse(editor.mPlayer.isPlaying());

        // The play button resumes both the song and the frame updates.
        editor.findViewById(R.id.img_play).performClick();
        assertTrue(editor.mPlayer.isPlaying());
        tick(50);
        assertTrue(bar.getProgress() > paused);
    }

    @Test
    public void pickingAnotherThemeSavesItClearsTheOldFramesAndRendersItsOwn() throws Exception {
        MGS_SlideShow_Activity editor = openEditor();
        runService();
        File oldFrames = new File(prefs.videoImages.get(0)).getParentFile();
        // Opens the theme panel; the following tick lets the list lay out its rows.
        editor.findViewById(R.id.img_animation).performClick();
        tick(100);
        RecyclerView themes = editor.findViewById(R.id.rvThemes);
        MGS_SlideTrans round = MGS_SlideTrans.Round;
        // Rows of the theme list follow MGS_SlideTrans ordinal order, so a theme's ordinal is its
        // adapter position.
        themes.findViewHolderForAdapterPosition(round.ordinal()).itemView.findViewById(R.id.ivThumb).performClick();
        assertSame(round, prefs.selectedTheme);
        assertEquals(round.toString(), prefs.getCurrentTheme());
        // The frame list is emptied at once, while the old frame folder is deleted later, so its
        // removal is awaited.
        assertTrue(prefs.videoImages.isEmpty());
        TestMedia.waitFor(() -> !oldFrames.exists(), 10);
        tick(100);
        for (MGS_SlideTrans theme : MGS_SlideTrans.values()) {
            ImageView mark = themes.findViewHolderForAdapterPosition(theme.ordinal()).itemView.findViewById(R.id.imageView2);
            // Only the chosen theme's row shows the selected mark.
            assertEquals(theme == round ? R.drawable.anim_select : R.drawable.anim_unselect,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
        }

        assertEquals(round.toString(), runService().getStringExtra("selected_theme"));
        assertEquals(round.toString(), new File(prefs.videoImages.get(0)).getParentFile().getName());
        for (int pair = 0; pair < 2; pair++) {
            Bitmap first = framed(photos.get(pair)), second = framed(photos.get(pair + 1));
            Bitmap saved = BitmapFactory.decodeFile(prefs.videoImages.get(pair * 30 + 11));
            // Pair i uses the theme's i-th effect. The saved middle frame must match Round's
            // effect (below 8) and differ from Classic's (above 20), so the frames were rendered
            // with the new theme.
            MGS_SlideMask.EFFECT own = round.getTheme().get(pair), classic = MGS_SlideTrans.Classic.getTheme().get(pair);
            own.initAnimation(first, second);
            assertTrue(diff(saved, own.getMask(first, second, 11)) < 8);
            classic.initAnimation(first, second);
            assertTrue(diff(saved, classic.getMask(first, second, 11)) > 20);
        }
    }

    @Test
    public void everyEffectBelongsToAThemeAndRendersEveryFrame() throws Exception {
        Robolectric.buildService(MGS_SlideShow_Service.class).create(); // sets the video size from the screen
        Bitmap first = framed(photos.get(0)), second = framed(photos.get(1));
        // Every effect must belong to at least one theme, keep the frame size, start at the first
        // photo, end at the second, and differ from both somewhere in between.
        for (MGS_SlideMask.EFFECT effect : MGS_SlideMask.EFFECT.values()) {
            boolean inTheme = false;
            for (MGS_SlideTrans theme : MGS_SlideTrans.values())
                inTheme |= theme.getTheme().contains(effect);
            assertTrue(effect.name(), inTheme);
            effect.initAnimation(first, second);
            boolean between = false;
            for (int frame = 0; frame < MGS_SlideMask.ANIMATED_FRAME; frame++) {
                Bitmap mask = effect.getMask(first, second, frame);
                assertTrue(effect.name(), mask.getWidth() == first.getWidth() && mask.getHeight() == first.getHeight());
                if (frame == 0)
                    assertTrue(effect.name(), diff(mask, first) < 12);
                else if (frame == MGS_SlideMask.ANIMATED_FRAME - 1)
                    assertTrue(effect.name(), diff(mask, second) < 12);
                else
                    between |= diff(mask, first) > 20 && diff(mask, second) > 20;
            }
            assertTrue(effect.name() + " shows no transition", between);
        }
    }

    @Test
    public void movingTheSecondsBarToThreeSetsSecondsAndEndTime() {
        MGS_SlideShow_Activity editor = openEditor();
        editor.findViewById(R.id.img_time).performClick();
        tick(100);
        MGS_BubbleSeekBar bar = editor.findViewById(R.id.demo_3_seek_bar_1);
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        // the track runs 16dp inside the bar's padding at each end, from 1 to 7 seconds
        float inset = 16 * app.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + inset, right = bar.getWidth() - bar.getPaddingRight() - inset;
        // The track spans 1 to 7 seconds, so 3 seconds lies 2/6 of the way from left to right.
        float y = bar.getHeight() / 2f, three = left + (3 - 1) / 6f * (right - left);
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, y, 0));
        // The finger moves through the midpoint before lifting at the 3-second mark, as a drag and
        // not a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (left + three) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, three, y, 0));
        // The chosen seconds are stored in preferences and in the activity's static field.
        assertTrue(prefs.getSecond() == 3 && MGS_SlideShow_Activity.seconds == 3);
        assertEquals("00:08", ((TextView) editor.findViewById(R.id.tv_end)).getText().toString());
    }

    @Test
    public void musicOpensTheSongPickerAndDoneOpensTheVideoMaker() throws Exception {
        MGS_SlideShow_Activity editor = openEditor();
        editor.findViewById(R.id.img_music).performClick();
        IntentForResult music = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MGS_Select_Audio.class.getName(), music.intent.getComponent().getClassName());
        // The picker is started for a result, with the code the editor checks when that result
        // comes back.
        assertEquals(MGS_SlideShow_Activity.RESULT_FROM_MUSIC, music.requestCode);

        // Rounded down to whole seconds, because the file name only holds seconds and the parsed
        // time would otherwise fall before this.
        long before = System.currentTimeMillis() / 1000 * 1000;
        editor.findViewById(R.id.img_done).performClick();
        assertEquals(MGS_SlideShow_Creation.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        File out = new File(MGS_SlideShow_Activity.outputPath);
        assertEquals(TestMedia.appFolder(app.getString(R.string.out_temp)).getAbsoluteFile(), out.getParentFile().getAbsoluteFile());
        // The name encodes day, month, year, hour, minute and second after "Video_".
        assertTrue(out.getName(), out.getName().matches("Video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        // Characters 6 to 25 are the 19-character timestamp that follows "Video_".
        long made = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").parse(out.getName().substring(6, 25)).getTime();
        assertTrue(made >= before && made <= System.currentTimeMillis());
    }
}
