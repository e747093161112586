/*
 * Tests for choosing and trimming the slideshow's song. MGS_Select_Audio lists songs, either from
 * the app's audio folder or from MGS_Utill.audioList when that already holds entries. A tap or a
 * picked file opens MGS_RingdroidEditActivity with ACTION_EDIT and the plain file path as data.
 * The editor trims between its two thumbs, stores the output in MGS_Utill.trim_audio_path and
 * returns RESULT_OK. The results then pass back through the list to the slideshow editor, which
 * loads the trimmed file into its MediaPlayer.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritafen.videocropper.view.MGS_VideoSliceSeekBarH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private Application app;
    private File audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMedia.grantStorage();
        audio = TestMedia.appFolder(app.getString(R.string.audio));
        // These static fields carry over between tests in the same JVM; clearing audioList makes
        // the list scan the folder instead of showing stale paths.
        MGS_Utill.audioList.clear();
        MGS_Utill.trim_audio_path = null;
    }

    /**
     * Makes a real song file and registers its length with ShadowMediaPlayer, so a player prepared
     * on the path reports seconds × 1000 ms.
     */
    private File song(File file, int seconds) throws Exception {
        TestMedia.song(file, seconds);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the list and waits for its folder scan to end. */
    private MGS_Select_Audio openList(Intent intent) throws Exception {
        // The scan shows a progress dialog; the list is ready once the latest dialog has closed,
        // within 10 s.
        MGS_Select_Audio list = open(MGS_Select_Audio.class, intent);
        TestMedia.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        return list;
    }

    private List<String> shownNames(MGS_Select_Audio list) {
        RecyclerView rcv = list.findViewById(R.id.rcv_audio_list);
        // Measuring and laying out at an exact 320 × 2000 lets every row be bound as a child,
        // since the activity's own layout gives the RecyclerView no size here.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 320, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rcv.getChildCount(); i++)
            names.add(((TextView) rcv.getChildAt(i).findViewById(R.id.text_view_album_name)).getText().toString());
        return names;
    }

    private IntentForResult tap(MGS_Select_Audio list, int position) {
        // Lays out the rows first so that the child at the position exists to be clicked.
        shownNames(list);
        ((RecyclerView) list.findViewById(R.id.rcv_audio_list)).getChildAt(position).performClick();
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** Drags the thumb that sits at ms value `from` to the ms value `to`, as a finger would. */
    private void drag(MGS_VideoSliceSeekBarH bar, long from, long to, long max) {
        // r is taken as a third of the bar's height, the track spans width − 2r, and a value maps
        // to x = r + ms × span / max. E.g. a 330 × 30 bar gives r = 10 and span 310, so 1000 of
        // 5000 ms sits near x = 72.
        float r = bar.getHeight() / 3f, span = bar.getWidth() - 2 * r;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The extra half millisecond on the target keeps it from landing just below the wanted
        // value after rounding.
        float[] xs = {r + from * span / max, r + (to + 0.5f) * span / max, r + (to + 0.5f) * span / max};
        for (int i = 0; i < 3; i++)
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], xs[i], r, 0));
    }

    private MGS_RingdroidEditActivity editorOnOneToThreeSeconds(Intent intent) {
        MGS_RingdroidEditActivity editor = open(MGS_RingdroidEditActivity.class, intent);
        MGS_VideoSliceSeekBarH bar = editor.findViewById(R.id.sb_slice);
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.tv_end)).getText().toString());
        // The start thumb moves from 0 to 1 s, then the end thumb from 5 s to 3 s, which the
        // labels must show as 00:01 and 00:03.
        drag(bar, 0, 1000, 5000);
        drag(bar, 5000, 3000, 5000);
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.tv_end)).getText().toString());
        return editor;
    }

    @Test
    public void listedSongIsTrimmedAndBecomesTheSlideshowSong() throws Exception {
        // Two chosen photos and a reported OpenGL ES 2.0 (0x20000) are what the slideshow editor
        // is given before it opens.
        MGS_Utill.selectedPath = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            MGS_Utill.selectedPath.add(TestMedia.photo(new File(TestMedia.appFolder("photos"), i + ".jpg"), 64, 64, Color.BLUE).getPath());
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        MGS_SlideShow_Activity slideshow = open(MGS_SlideShow_Activity.class, new Intent(app, MGS_SlideShow_Activity.class));
        slideshow.findViewById(R.id.img_music).performClick();
        IntentForResult toList = shadowOf(slideshow).getNextStartedActivityForResult();

        File song = song(new File(audio, "Beat.mp3"), 5);
        // Rain.MP3 is listed despite its upper-case extension, while notes.txt and Old.mp3.bak are
        // left out.
        song(new File(audio, "Rain.MP3"), 1);
        new File(audio, "notes.txt").createNewFile();
        new File(audio, "Old.mp3.bak").createNewFile();
        MGS_Select_Audio list = openList(toList.intent);
        assertEquals(Arrays.asList("Beat.mp3", "Rain.MP3"), shownNames(list));
        IntentForResult toEditor = tap(list, 0);
        assertEquals(MGS_RingdroidEditActivity.class.getName(), toEditor.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, toEditor.intent.getAction());
        assertEquals(song.getAbsolutePath(), toEditor.intent.getData().toString());

        MGS_RingdroidEditActivity editor = editorOnOneToThreeSeconds(toEditor.intent);
        editor.findViewById(R.id.img_done).performClick();
        // Trimming ends with the editor finishing, so the test waits up to 30 s for that.
        TestMedia.waitFor(editor::isFinishing, 30);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File trimmed = new File(MGS_Utill.trim_audio_path);
        assertTrue(trimmed.getName().endsWith(".mp3") && !trimmed.equals(song));
        assertEquals("audio", TestMedia.probe(trimmed).get("streams"));
        double seconds = Double.parseDouble(TestMedia.probe(trimmed).get("duration"));
        // Trimming from 1 s to 3 s leaves 3 − 1 = 2 s, within 0.15 s.
        assertEquals(2.0, seconds, 0.15);

        // The editor's OK is handed to the list by hand, and the list must finish with OK as well.
        shadowOf(list).receiveResult(toEditor.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The trimmed file's length is registered before the slideshow prepares its player on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trimmed.getPath()), new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0));
        shadowOf(slideshow).receiveResult(toList.intent, Activity.RESULT_OK, null);
        assertEquals(trimmed.getPath(), MGS_SlideShow_Activity.audiopath);
        assertEquals(DataSource.toDataSource(trimmed.getPath()), shadowOf(slideshow.mPlayer).getDataSource());
    }

    @Test
    public void editorPlaysTheChosenPartAndBackLeavesWithoutSaving() throws Exception {
        song(new File(audio, "Beat.mp3"), 5);
        MGS_Select_Audio list = openList(new Intent(app, MGS_Select_Audio.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // onResume starts no second scan
        IntentForResult toEditor = tap(list, 0);
        MGS_RingdroidEditActivity editor = editorOnOneToThreeSeconds(toEditor.intent);
        MediaPlayer player = editor.player;
        // Each of the two rounds must start again at 1000 ms and stop by itself near the 3000 ms
        // end once 2.5 s of looper time have passed.
        for (int round = 0; round < 2; round++) {
            editor.findViewById(R.id.img_play).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());
            assertEquals(1000, player.getCurrentPosition());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertFalse(player.isPlaying());
            assertTrue(player.getCurrentPosition() >= 3000 && player.getCurrentPosition() <= 3100);
        }
        editor.findViewById(R.id.img_back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(MGS_Utill.trim_audio_path);
        // Only Beat.mp3 is still in the folder, so backing out wrote no trimmed file.
        assertEquals(1, audio.list().length);
        shadowOf(list).receiveResult(toEditor.intent, Activity.RESULT_CANCELED, null);
        // A cancelled edit leaves the list open for another choice.
        assertFalse(list.isFinishing());

        // a song the player cannot open leaves the editor at once
        Intent broken = new Intent(Intent.ACTION_EDIT, Uri.parse(new File(audio, "missing.mp3").getPath()));
        // Only create runs, and the editor must already be finishing with RESULT_CANCELED and a
        // toast.
        MGS_RingdroidEditActivity failed = Robolectric.buildActivity(MGS_RingdroidEditActivity.class, broken).create().get();
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals("Can't open this song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedSongOpensTheEditorWithItsFilePath() throws Exception {
        MGS_Select_Audio list = openList(new Intent(app, MGS_Select_Audio.class));
        list.findViewById(R.id.btn_add_music).performClick();
        IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // Add music asks the system picker for any audio type.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());

        File song = song(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Picked.mp3"), 5);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, song.getName());
        // The song is registered as a row with the test MediaStore provider, and the content Uri
        // given back stands for it.
        Uri uri = TestMedia.MediaStoreProvider.register().add("audio", row);
        // The list turns the picked content Uri into the row's file path before opening the
        // editor.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, toEditor.getAction());
        assertEquals(song.getAbsolutePath(), toEditor.getData().toString());
        editorOnOneToThreeSeconds(toEditor);

        // a file Uri from the picker gives its path; a cancelled pick opens nothing
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(song.getAbsolutePath(), shadowOf(list).getNextStartedActivityForResult().intent.getData().toString());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void listShowsTheSongsTheMainScreenFound() throws Exception {
        // An empty file outside the audio folder is enough here, since the list only shows the
        // paths it is given.
        File found = new File(TestMedia.appFolder("elsewhere"), "Found.mp3");
        found.createNewFile();
        song(new File(audio, "Beat.mp3"), 1);
        // A non-empty audioList is shown in place of a folder scan, so Beat.mp3 in the audio
        // folder does not appear.
        MGS_Utill.audioList.add(found.getAbsolutePath());
        MGS_Select_Audio list = open(MGS_Select_Audio.class, new Intent(app, MGS_Select_Audio.class));
        assertEquals(Arrays.asList("Found.mp3"), shownNames(list));
        assertEquals(found.getAbsolutePath(), tap(list, 0).intent.getData().toString());
    }
}
