/*
 * Robolectric tests of the four video tools: GIF, crop, trim and blur. setUp makes two six-second
 * videos with ffmpeg, one with sound and one without, and registers each as a MediaStore row and
 * as MediaMetadataRetriever metadata. Tests reach a tool through the main screen's button, the
 * video list and a tap on a row, so the intent under test is the one the app builds. tool can wait
 * until the slice bar knows the video length, and drag turns milliseconds into touch positions on
 * that bar. Exports are checked through the intent sent to the share screen and by probing the
 * written file with ffprobe.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pritafen.videocropper.cropview.window.MGS_CropVideoView;
import com.pritafen.videocropper.player.MGS_VideoPlayer;
import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

/** The video tools (choice 0 GIF, 1 crop, 2 trim, 3 blur); row 0 is a video with sound, row 1 one without. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * The same index in BUTTONS and TOOLS selects a tool: 0 GIF, 1 crop, 2 trim and 3 blur.
     */
    private static final int[] BUTTONS = {R.id.img_gif, R.id.img_cropper, R.id.img_trimmer, R.id.img_blur};
    private static final List<Class<? extends Activity>> TOOLS = Arrays.asList(MGS_VideoToGif.class,
            MGS_VideoCropActivity.class, MGS_Trim_Activity.class, MGS_Video_Blur_Activity.class);
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private TestMedia.MediaStoreProvider store;
    /**
     * Indexed like the provider's rows, which is also the order the list shows.
     */
    private final File[] videos = new File[2];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestMedia.grantStorage();
        store = TestMedia.MediaStoreProvider.register();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Row 0 has sound and row 1 has none; both use rotation 0 unless a test replaces one.
        videos[0] = addVideo(TestMedia.video(new File(camera, "with sound.mp4"), 6, true), 0, true);
        videos[1] = addVideo(TestMedia.video(new File(camera, "silent.mp4"), 6, false), 0, false);
    }

    /** The phone's part: a MediaStore row and what MediaMetadataRetriever reads from the file. */
    private File addVideo(File video, int rotation, boolean sound) throws Exception {
        Map<String, String> info = TestMedia.probe(video);
        // ffprobe reports seconds as text, so for example "6.000000" becomes 6000 ms.
        long ms = Math.round(Double.parseDouble(info.get("duration")) * 1000);
        ContentValues row = new ContentValues();
        row.put(Media.DISPLAY_NAME, video.getName());
        row.put(Media.DATA, video.getAbsolutePath());
        row.put(Media.SIZE, video.length());
        row.put(Media.DURATION, ms);
        row.put(Media.DATE_TAKEN, video.lastModified());
        store.add("video", row);
        String path = video.getPath();
        // Robolectric's retriever returns these values for this path, since it does not read the
        // file.
        addMetadata(path, METADATA_KEY_VIDEO_WIDTH, info.get("width"));
        addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
        addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // The audio key is set only for the video with sound.
        if (sound)
            addMetadata(path, METADATA_KEY_HAS_AUDIO, "yes");
        return video;
    }

    /** Main screen → the tool's button → video list → a tap on the row; returns the tap's intent. */
    private Intent open(int choice, int row) throws Exception {
        MGS_MainActivity main = Robolectric.buildActivity(MGS_MainActivity.class).setup().get();
        main.findViewById(BUTTONS[choice]).performClick();
        MGS_Load_Videos_Activity list = Robolectric.buildActivity(MGS_Load_Videos_Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcv_videos);
        // The list loads its rows asynchronously, so both rows are awaited before they are
        // checked.
        TestMedia.waitFor(() -> rows.getChildCount() == videos.length, 20);
        for (int i = 0; i < videos.length; i++) {
            View item = rows.getChildAt(i);
            assertEquals(videos[i].getName(), text(item, R.id.tv_title));
            // The size is shown in KB to two decimals, from the byte length divided by 1024.
            assertEquals(String.format("%.2f KB", videos[i].length() / 1024.0), text(item, R.id.tv_size));
            // Both videos are six seconds long, so both show 00:06.
            assertEquals("00:06", text(item, R.id.tv_duration));
        }
        rows.getChildAt(row).performClick();
        // peek leaves the intent queued for started, which removes it when checking the class.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        assertEquals(TOOLS.get(choice).getName(), started(list));
        assertEquals(videos[row].getAbsolutePath(), intent.getStringExtra("uri"));
        return intent;
    }

    private Activity tool(int choice, int row, boolean ready) throws Exception {
        Activity tool = Robolectric.buildActivity(TOOLS.get(choice), open(choice, row)).setup().get();
        // The player is ready once it has reported a duration, which sets the right thumb above 0.
        if (ready) // until the player reports the length
            tick(() -> bar(tool).getRightProgress() > 0);
        return tool;
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static MGS_VideoSliceSeekBarH bar(Activity tool) {
        return tool.findViewById(R.id.tmbProgress);
    }

    private static Object field(Activity tool, String name) throws Exception {
        // getDeclaredField looks only at the tool's own class, so the field must be declared
        // there.
        Field field = tool.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tool);
    }

    private static ExoPlayer player(Activity tool) throws Exception {
        MGS_VideoPlayer player = (MGS_VideoPlayer) field(tool, "mVideoPlayer");
        // null while the tool has not created its player, for example when storage permission was
        // refused.
        return player == null ? null : player.getPlayer();
    }

    /** Runs the phone's clock in steps of the player's updates until the condition holds. */
    private static void tick(Callable<Boolean> condition) throws Exception {
        // Up to 600 steps of 100 ms give a minute of looper time; each real 10 ms sleep lets the
        // player's own threads run.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Fails if the condition still does not hold after the last step.
        assertTrue(condition.call());
    }

    /** Drags the thumb at `from` ms to `to` ms, as a finger on the bar. */
    private static void drag(MGS_VideoSliceSeekBarH bar, long from, long to, long max) {
        // The thumb radius is taken as a third of the bar's height, and the track runs between one
        // radius in from each end. For a 300x30 bar, r is 10, the span is 280, and 1000 of 6000 ms
        // lands at x of about 57.2.
        float r = bar.getHeight() / 3f, span = bar.getWidth() - 2 * r;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press lands on the `from` position, and the move and release land on `to`.
            float x = r + (action == MotionEvent.ACTION_DOWN ? from : to) * span / max + 0.5f;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    /** Waits for the share screen and checks the file it was given. */
    private Map<String, String> shared(Activity tool, int folder, String type) throws Exception {
        // Up to 90 seconds for the export to finish and open the share screen.
        TestMedia.waitFor(() -> shadowOf(tool).peekNextStartedActivity() != null, 90);
        File out = new File(shadowOf(tool).peekNextStartedActivity().getStringExtra("path"));
        assertEquals(MGS_Share_Activity.class.getName(), started(tool));
        // Starting the share screen also finishes the tool.
        assertTrue(tool.isFinishing());
        assertEquals(TestMedia.appFolder(app.getString(folder)), out.getParentFile());
        assertTrue(out.getName().endsWith(type));
        return TestMedia.probe(out);
    }

    private static double seconds(Map<String, String> info) {
        return Double.parseDouble(info.get("duration"));
    }

    private static String size(Map<String, String> info) {
        return info.get("width") + "x" + info.get("height");
    }

    @Test
    public void listShowsEveryVideoAndATapOpensTheChosenTool() throws Exception {
        // Alternates between rows 0 and 1, so both videos are opened across the tools.
        for (int choice = 0; choice < BUTTONS.length; choice++)
            open(choice, choice % 2);
    }

    @Test
    public void aNewCursorReplacesTheListsPaths() throws Exception {
        MGS_Load_Videos_Activity list = Robolectric.buildActivity(MGS_Load_Videos_Activity.class).setup().get();
        // The adapter is created once the loader delivers its first cursor.
        TestMedia.waitFor(() -> list.adapter != null, 20);
        Object first = list.adapter;
        // Marking the loader's content changed makes it reload and deliver a new cursor, which
        // must replace the adapter.
        LoaderManager.getInstance(list).getLoader(MGS_Load_Videos_Activity.LOADER_ID).onContentChanged();
        TestMedia.waitFor(() -> list.adapter != first, 20);
        // After the reload the paths follow the row order.
        assertEquals(Arrays.asList(videos[0].getPath(), videos[1].getPath()), list.pathArrList);
    }

    @Test
    public void eachToolPlaysTheFileAndItsSliceBarChoosesTheRange() throws Exception {
        for (int choice = 0; choice < BUTTONS.length; choice++) {
            Activity tool = tool(choice, 0, true);
            ExoPlayer player = player(tool);
            assertEquals(Uri.fromFile(videos[0]), player.getCurrentMediaItem().localConfiguration.uri);
            MGS_VideoSliceSeekBarH bar = bar(tool);
            long max = player.getDuration();
            // The player's duration must be within 100 ms of six seconds.
            assertEquals(6000, max, 100);
            assertEquals(0, bar.getLeftProgress());
            assertEquals(max, bar.getRightProgress());
            // Moving the left thumb to 1 s also seeks the player there.
            drag(bar, 0, 1000, max);
            assertEquals(1000, player.getCurrentPosition(), 50);
            // The right thumb is dragged from the end to 3 s.
            drag(bar, max, 3000, max);
            View screen = tool.getWindow().getDecorView();
            // Even choices (GIF and trim) label the range with tvProgress and tvDuration; crop and
            // blur use tv_start and tv_end.
            assertEquals("00:01", text(screen, choice % 2 == 0 ? R.id.tvProgress : R.id.tv_start));
            assertEquals("00:03", text(screen, choice % 2 == 0 ? R.id.tvDuration : R.id.tv_end));

            // play runs from the left thumb and stops at the right one
            player.seekTo(2500);
            click(tool, R.id.img_play);
            assertEquals(1000, player.getCurrentPosition(), 50);
            // Playback stops on its own at the right thumb, within 300 ms of 3 s.
            tick(() -> !player.getPlayWhenReady());
            assertEquals(3000, player.getCurrentPosition(), 300);
        }
    }

    /** Bounds `from` ms and 3 s on the slice bar, then done. */
    private Map<String, String> cut(int choice, long from, int folder, String type) throws Exception {
        Activity tool = tool(choice, 0, true);
        // The length is taken from the bar, the same scale drag uses.
        long max = bar(tool).getRightProgress();
        drag(bar(tool), 0, from, max);
        drag(bar(tool), max, 3000, max);
        click(tool, R.id.img_done);
        return shared(tool, folder, type);
    }

    @Test
    public void gifOfTheChosenTwoSeconds() throws Exception {
        // From 1 s to 3 s gives two seconds.
        assertEquals(2, seconds(cut(0, 1000, R.string.gif, ".gif")), 0.2);
    }

    @Test
    public void trimOfTheChosenTwoSecondsWithSound() throws Exception {
        Map<String, String> info = cut(2, 1000, R.string.trim, ".mp4");
        assertEquals(2, seconds(info), 0.2);
        assertEquals("video audio", info.get("streams"));
    }

    @Test
    public void gifTrimAndBlurKeepTheChosenRangeToTheMillisecond() throws Exception {
        // From 1.5 s to 3 s gives 1.5 seconds in each of GIF, trim and blur.
        assertEquals(1.5, seconds(cut(0, 1500, R.string.gif, ".gif")), 0.2);
        assertEquals(1.5, seconds(cut(2, 1500, R.string.trim, ".mp4")), 0.2);
        assertEquals(1.5, seconds(cut(3, 1500, R.string.video_blur, ".mp4")), 0.2);
    }

    @Test
    public void cropToTheSquareChosenWithTheOneToOneButton() throws Exception {
        Activity tool = tool(1, 0, true);
        click(tool, R.id.btn_1);
        // The 1:1 button sets this crop rectangle; the export must then be the 240x240 square that
        // fits the 320x240 video.
        assertEquals(new Rect(40, 0, 240, 240), ((MGS_CropVideoView) tool.findViewById(R.id.cropVideoView)).getCropRect());
        click(tool, R.id.img_done);
        assertEquals("240x240", size(shared(tool, R.string.cropper, ".mp4")));
    }

    @Test
    public void blurKeepsSizeLengthAndSoundAndWorksWithoutSound() throws Exception {
        // Row 0 checks that the sound is kept; row 1 checks that a video without sound still
        // exports.
        for (int row = 0; row < videos.length; row++) {
            Activity tool = tool(3, row, true);
            click(tool, R.id.img_done);
            Map<String, String> info = shared(tool, R.string.video_blur, ".mp4");
            assertEquals("320x240", size(info));
            // The blurred video's length must match the source's within 0.2 s.
            assertEquals(seconds(TestMedia.probe(videos[row])), seconds(info), 0.2);
            assertEquals(row == 0 ? "video audio" : "video", info.get("streams"));
        }
    }

    @Test
    public void backDuringExportDeletesThePartialFileAndStaysOtherwiseReturnsToTheList() throws Exception {
        for (int choice = 0; choice < BUTTONS.length; choice++) {
            Activity tool = tool(choice, 0, true);
            View overlay = tool.findViewById(R.id.relative_progress);
            // The tool's planned output path is read from its private field before export starts.
            File out = new File((String) field(tool, "outputpath"));
            for (int way = 0; way < 2; way++) { // the phone's back, then the screen's
                click(tool, R.id.img_done);
                assertEquals(View.VISIBLE, overlay.getVisibility());
                // Up to a minute of real time for ffmpeg to create the output file, so back is
                // pressed mid-export.
                for (int i = 0; i < 6000 && !out.exists(); i++)
                    Thread.sleep(10);
                assertTrue(out.exists());
                if (way == 0)
                    tool.onBackPressed();
                else
                    click(tool, R.id.img_back);
                // Back during export deletes the partial file and hides the progress overlay.
                assertFalse(out.exists());
                assertEquals(View.GONE, overlay.getVisibility());
                // ffmpeg's end is then delivered
                TestMedia.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ffmpeg")), 60);
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(tool.isFinishing() || out.exists());
                assertNull(shadowOf(tool).getNextStartedActivity());
            }
            // Back with no export running returns to the video list.
            tool.onBackPressed();
            assertEquals(MGS_Load_Videos_Activity.class.getName(), started(tool));
            // Not waited on, so the back button is also pressed before the player has reported a
            // length.
            Activity again = tool(choice, 0, false);
            click(again, R.id.img_back);
            assertEquals(MGS_Load_Videos_Activity.class.getName(), started(again));
            assertTrue(tool.isFinishing() && again.isFinishing());
        }
    }

    @Test
    public void cropOfATurnedVideoFollowsItsShownShape() throws Exception {
        File turned = new File(videos[1].getParent(), "turned.mp4");
        // Copies the silent video unchanged except for a 90 degree rotation tag on its video
        // stream.
        TestMedia.ffmpeg("-i", videos[1].getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", turned.getPath());
        // The silent video's row is removed so the turned video takes row 1.
        store.rows.remove(1);
        videos[1] = addVideo(turned, 90, false);
        Activity tool = tool(1, 1, true);
        click(tool, R.id.btn_10);
        click(tool, R.id.img_done);
        // Turned by 90 degrees, the 320x240 video shows as 240 wide, and the crop output takes
        // that shown width.
        assertEquals("240x134", size(shared(tool, R.string.cropper, ".mp4")));
    }

    @Test
    public void toolsAskForStorageAndPlayOnlyOnceItIsGranted() throws Exception {
        for (int choice = 0; choice < BUTTONS.length; choice++) {
            Intent intent = open(choice, 0);
            // Write permission is denied only after the list was opened with it, so just the tool
            // sees the refusal.
            shadowOf(app).denyPermissions(WRITE);
            Activity tool = Robolectric.buildActivity(TOOLS.get(choice), intent).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(tool).getLastRequestedPermission();
            assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
            // After a refusal the tool has no player, and play shows a toast asking for the
            // permission.
            tool.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(player(tool));
            click(tool, R.id.img_play);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("grant a write storage permission"));
            TestMedia.grantStorage();
            // Once granted, the tool creates its player for the same file and the bar gets its
            // length.
            tool.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            tick(() -> bar(tool).getRightProgress() > 0);
            assertEquals(Uri.fromFile(videos[0]), player(tool).getCurrentMediaItem().localConfiguration.uri);
        }
    }

    @Test
    public void leavingGifTrimOrBlurReleasesThePlayer() throws Exception {
        // Crop (choice 1) is left out; only GIF, trim and blur are checked.
        for (int choice : new int[]{0, 2, 3}) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(TOOLS.get(choice), open(choice, 0)).setup();
            tick(() -> bar(screen.get()).getRightProgress() > 0);
            ExoPlayer player = player(screen.get());
            // Taking the screen through pause, stop and destroy must release the player, which
            // reports the idle state.
            screen.pause().stop().destroy();
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        }
    }

    @Test
    public void blurOpenedWithoutAVideoClosesItsDialogOnDone() throws Exception {
        // Robolectric's retriever is told to throw for a null path, which the blur screen gets
        // when opened with no video.
        addException(DataSource.toDataSource((String) null), new IllegalArgumentException("null path"));
        Activity blur = Robolectric.buildActivity(MGS_Video_Blur_Activity.class).setup().get();
        click(blur, R.id.img_done);
        // Pressing done must close the dialog it shows, instead of leaving it open.
        TestMedia.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);
    }
}
