/*
 * Robolectric tests for the launcher screen, MGS_MainActivity. On start it copies every raw song
 * into the app's audio folder, and a later start lists the folder's .mp3 files in
 * MGS_Utill.audioList and sets MGS_Utill.defaultSong. Its buttons open store links, a share
 * chooser, the tool screens (setting MGS_Utill.choice) and the privacy page. Each check launches
 * the screen through start(), then reads the intent a click queued through click(); those static
 * MGS_Utill fields carry over from one start to the next.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted before any screen starts, because the main screen writes into
        // external storage as soon as it is created.
        TestMedia.grantStorage();
    }

    /**
     * Resolves the package's launcher intent and asserts its first match is MGS_MainActivity, so
     * the manifest entry is tested too, then builds a fresh instance through create, start and
     * resume. Each call gives a new activity.
     */
    private MGS_MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(MGS_MainActivity.class.getName(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(MGS_MainActivity.class, launch).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so two clicks in a row
     * each see only their own intent; it is null if the click started nothing.
     */
    private Intent click(MGS_MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startCopiesEverySongAndTheNextStartListsThem() throws Exception {
        start();
        File audio = TestMedia.appFolder(app.getString(R.string.audio));
        List<String> expected = new ArrayList<>();
        // Every field of R.raw is one bundled song, and each one is expected back as "<field
        // name>.mp3" in the audio folder.
        for (Field field : R.raw.class.getFields()) {
            File copy = new File(audio, field.getName() + ".mp3");
            InputStream raw = app.getResources().openRawResource(field.getInt(null));
            // The whole resource is read in one call, taking available() as its full size.
            byte[] bytes = new byte[raw.available()];
            raw.read(bytes);
            // The copy is written off the main thread, so this waits, up to 20 s, until the file
            // has reached the resource's length before comparing bytes.
            TestMedia.waitFor(() -> copy.length() == bytes.length, 20);
            assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
            expected.add(copy.getAbsolutePath());
        }
        assertTrue(expected.size() > 0);
        // A non-mp3 file in the folder must be left out of the list that the second start builds.
        new File(audio, "notes.txt").createNewFile();
        start();
        // The screen's list is compared to the sorted paths, so it must come out in name order and
        // without notes.txt.
        Collections.sort(expected);
        assertEquals(expected, MGS_Utill.audioList);
        assertEquals(new File(audio, app.getString(R.string.default_sound)).getAbsolutePath(), MGS_Utill.defaultSong);
        assertTrue(new File(MGS_Utill.defaultSong).exists());
    }

    @Test
    public void buttonsOpenLinksShareAndTheirScreens() {
        MGS_MainActivity activity = start();
        String pkg = app.getPackageName();
        Intent rate = click(activity, R.id.img_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is the rate_app_link string with the package name appended, e.g. a prefix
        // ending in "id=" followed by the package.
        assertEquals(Uri.parse(app.getString(R.string.rate_app_link) + pkg), rate.getData());
        Intent more = click(activity, R.id.img_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(app.getString(R.string.more)), more.getData());
        Intent chooser = click(activity, R.id.img_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.app_name)));
        assertTrue(text.contains(app.getString(R.string.share_app_link) + pkg));

        // The array order matters: the tool at index i must leave MGS_Utill.choice at i, so
        // img_gif gives 0 and img_blur gives 3.
        int[] tools = {R.id.img_gif, R.id.img_cropper, R.id.img_trimmer, R.id.img_blur};
        for (int choice = 0; choice < tools.length; choice++) {
            // A fresh screen is started for each click, so no tool's click depends on the state an
            // earlier one left behind.
            Intent opened = click(start(), tools[choice]);
            assertEquals(MGS_Load_Videos_Activity.class.getName(), opened.getComponent().getClassName());
            assertEquals(choice, MGS_Utill.choice);
        }
        assertEquals(MGS_Gallery_Activity.class.getName(), click(start(), R.id.img_video).getComponent().getClassName());
        assertEquals(MGS_CreationActivity.class.getName(), click(start(), R.id.img_creation).getComponent().getClassName());
    }

    @Test
    public void privacyShowsThePolicyPageAndBackReturns() throws Exception {
        MGS_MainActivity activity = start();
        Intent opened = click(activity, R.id.img_privacy);
        assertEquals(MGS_Privacy.class.getName(), opened.getComponent().getClassName());
        // The main screen finishes itself when it opens the privacy page, which is why the privacy
        // screen's back has to start it again.
        assertTrue(activity.isFinishing());
        MGS_Privacy privacy = Robolectric.buildActivity(MGS_Privacy.class, opened).setup().get();
        WebView web = privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/policy/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // The asset itself is opened as well, so the test fails if the file is missing even though
        // the WebView only records the URL.
        try (InputStream page = privacy.getAssets().open("policy/privacy_policy.html")) {
            assertTrue(new String(page.readAllBytes()).contains("<html"));
        }
        // Back on the privacy screen starts the main screen again instead of only finishing.
        privacy.onBackPressed();
        assertEquals(MGS_MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
