/*
 * Checks the photo gallery and the image list screen that follows it, with MediaStore image rows
 * registered through TestMedia.MediaStoreProvider and JPEGs written where those rows point. setUp
 * rebuilds two albums and one album whose only row has no file, and it keeps the expected paths
 * newest first in trips and pets. The tests cover album listing and photo picking, the 2-to-8
 * selection limits, and the copies written on done. They also check pixel colours in those copies,
 * the permission flow, refresh on a media change and handling of an unreadable photo. Because the
 * selection lists are static, setUp clears them before each test.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Two colours far apart (distance 380), so a pixel near one can't also be near the other.
     */
    private static final int LEFT = Color.rgb(230, 40, 40), RIGHT = Color.rgb(40, 40, 230);
    private Application app;
    private final List<String> trips = new ArrayList<>(), pets = new ArrayList<>();
    /**
     * Rows passed to store.add are the image rows the gallery's queries see in these tests.
     */
    private TestMedia.MediaStoreProvider store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both lists are static and would otherwise carry choices over from the previous test.
        MGS_Utill.selectedPath.clear();
        MGS_Image_List.imagePaths.clear();
        store = TestMedia.MediaStoreProvider.register();
        for (int i = 0; i < 10; i++) {
            // Rows 0 to 4 go to Trips, 5 to 8 to Pets and 9 to Gone. DATE_ADDED rises with i, so
            // higher numbers are newer.
            String album = i < 5 ? "Trips" : i < 9 ? "Pets" : "Gone";
            File file = row(album, "p" + i, 1000L + i);
            // Row 9 gets no file, so Gone points only at a missing photo and the tests expect it
            // not to be listed.
            if (i < 9)
                photo(file, 400, 300);
            (i < 5 ? trips : pets).add(0, file.getAbsolutePath());
        }
        // Drops p9, the Gone path, which landed in pets only because it is not in Trips.
        pets.remove(0);
    }

    /** A MediaStore row for a photo file in DCIM/album, which the caller makes. */
    private File row(String album, String name, long added) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name + ".jpg");
        ContentValues row = new ContentValues();
        // The album name's hash becomes the bucket id, so rows of one album share a bucket.
        row.put(MediaStore.Images.Media.BUCKET_ID, (long) album.hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DATE_ADDED, added);
        store.add("images", row);
        return file;
    }

    /** A JPEG whose left half is LEFT and right half RIGHT. */
    private static void photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static int distance(int a, int b) {
        // Sum of the absolute red, green and blue differences; for example, LEFT against RIGHT
        // gives 190 + 0 + 190 = 380.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static void near(int expected, int actual) {
        // A 60 margin absorbs JPEG and scaling error while staying far below the 380 between the
        // two test colours.
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), distance(expected, actual) < 60);
    }

    private MGS_Gallery_Activity openGallery() throws Exception {
        MGS_MainActivity main = Robolectric.buildActivity(MGS_MainActivity.class).setup().get();
        main.findViewById(R.id.img_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MGS_Gallery_Activity gallery = Robolectric.buildActivity(MGS_Gallery_Activity.class, intent).setup().get();
        // The wait only applies with storage granted, because without it the grid stays empty and
        // the wait would run out.
        if (app.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            TestMedia.waitFor(() -> list(gallery, R.id.grid_view_image_select).getChildCount() > 0, 10);
        return gallery;
    }

    private static RecyclerView list(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static List<String> names(RecyclerView albums) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getChildCount(); i++)
            names.add(((TextView) albums.getChildAt(i).findViewById(R.id.tv_album_name)).getText().toString());
        return names;
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits until the list has no layout pending, so the tap's effect is drawn before the
        // caller reads the lists.
        TestMedia.waitFor(() -> !list.isLayoutRequested(), 5);
    }

    private static void choose(MGS_Gallery_Activity gallery, int album, List<String> shown, int... photos) throws Exception {
        RecyclerView grid = list(gallery, R.id.grid_view_image_select);
        tap(list(gallery, R.id.grid_view_album_select), album);
        // Tapping an album loads its photos; waiting for the grid to show as many children as the
        // album has photos keeps the photo taps from landing on the previous album.
        TestMedia.waitFor(() -> grid.getChildCount() == shown.size(), 10);
        for (int photo : photos)
            tap(grid, photo);
    }

    private static String count(MGS_Gallery_Activity gallery) {
        return ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void galleryListsEachAlbumOnceAndShowsThePhotosOfTheTappedOne() throws Exception {
        TestMedia.grantStorage();
        MGS_Gallery_Activity gallery = openGallery();
        RecyclerView albums = list(gallery, R.id.grid_view_album_select);
        RecyclerView grid = list(gallery, R.id.grid_view_image_select);
        // Gone is absent because its only file is missing, and Pets comes first as it holds the
        // newer photos.
        assertEquals(Arrays.asList("Pets", "Trips"), names(albums));
        assertEquals(pets.size(), grid.getAdapter().getItemCount());
        tap(albums, 1);
        TestMedia.waitFor(() -> grid.getAdapter().getItemCount() == trips.size(), 10);
        // Position 4 of Trips is its oldest photo, p0.
        tap(grid, 4);
        assertEquals(Arrays.asList(trips.get(4)), MGS_Utill.selectedPath);
    }

    @Test
    public void tappingPhotosFillsTheStripOfAtMostEightAndDoneNeedsTwo() throws Exception {
        TestMedia.grantStorage();
        MGS_Gallery_Activity gallery = openGallery();
        RecyclerView strip = list(gallery, R.id.rcv_selected);
        choose(gallery, 0, pets, 0);
        assertEquals("1 " + app.getString(R.string.selected), count(gallery));
        gallery.findViewById(R.id.img_done).performClick();
        // One photo is not enough to go on, so the limit toast names 2, nothing starts and the
        // gallery stays open.
        assertEquals(String.format(app.getString(R.string.limit), 2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());

        // Tapping pets 1 a second time deselects it, leaving pets 0 and 2.
        choose(gallery, 0, pets, 1, 2, 1);
        assertEquals(Arrays.asList(pets.get(0), pets.get(2)), MGS_Utill.selectedPath);
        assertEquals("2 " + app.getString(R.string.selected), count(gallery));
        // Adding five Trips photos and tapping trips 3 again gives seven. Tapping the strip's
        // first entry then removes pets 0 and leaves five.
        choose(gallery, 1, trips, 0, 1, 2, 3, 4, 3);
        tap(strip, 0);
        assertEquals(Arrays.asList(pets.get(2), trips.get(0), trips.get(1), trips.get(2), trips.get(4)), MGS_Utill.selectedPath);
        assertEquals("5 " + app.getString(R.string.selected), count(gallery));
        // Pets 0, 1 and 3 bring the total to eight; pets 2 is already chosen.
        choose(gallery, 0, pets, 0, 1, 3);
        // A ninth choice is refused, so the list stays at eight without trips 3 and a toast names
        // the limit of 8.
        choose(gallery, 1, trips, 3);
        assertEquals(8, strip.getAdapter().getItemCount());
        assertEquals("8 " + app.getString(R.string.selected), count(gallery));
        assertFalse(MGS_Utill.selectedPath.contains(trips.get(3)));
        assertEquals(String.format(app.getString(R.string.limit_exceeded), 8), ShadowToast.getTextOfLatestToast());
    }

    /** Taps done and waits for the screen the gallery starts once the copies are written. */
    private static Intent done(MGS_Gallery_Activity gallery) throws Exception {
        gallery.findViewById(R.id.img_done).performClick();
        // peekNextStartedActivity leaves the intent in place while polling, and the return line
        // then consumes it.
        TestMedia.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null, 60);
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void doneWritesBlurredVideoFramesAndScreenCopiesThenListsTheThree() throws Exception {
        TestMedia.grantStorage();
        ExifInterface exif = new ExifInterface(pets.get(1));
        // Marks the second pet photo as rotated 90°, so its copies should come out turned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        MGS_Gallery_Activity gallery = openGallery();
        choose(gallery, 0, pets, 0, 1, 2);
        Intent next = done(gallery);
        assertEquals(MGS_Image_List.class.getName(), next.getComponent().getClassName());
        int width = MGS_PreferenceManager.VIDEO_WIDTH, height = MGS_PreferenceManager.VIDEO_HEIGHT;
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < 3; i++) {
            boolean turned = i == 1;
            Bitmap copy = BitmapFactory.decodeFile(new File(TestMedia.appFolder(app.getString(R.string.temp_images)), i + ".jpg").getPath());
            // Each screen copy should touch the screen in one dimension and fit inside it in both,
            // a fit that keeps the 4:3 shape, or 3:4 once turned.
            assertTrue(copy.getWidth() == screenWidth || copy.getHeight() == screenHeight);
            assertTrue(copy.getWidth() <= screenWidth && copy.getHeight() <= screenHeight);
            assertEquals(turned ? 3 / 4f : 4 / 3f, copy.getWidth() / (float) copy.getHeight(), 0.02f);
            near(LEFT, copy.getPixel(copy.getWidth() / 4, copy.getHeight() / 4));
            near(RIGHT, copy.getPixel(copy.getWidth() * 3 / 4, copy.getHeight() * 3 / 4));
            // A 90° clockwise turn moves the left (LEFT) half to the top, so the top-right
            // quadrant is LEFT for the turned photo and RIGHT otherwise.
            near(turned ? LEFT : RIGHT, copy.getPixel(copy.getWidth() * 3 / 4, copy.getHeight() / 4));

            Bitmap frame = BitmapFactory.decodeFile(new File(TestMedia.appFolder(app.getString(R.string.temp_images1)), i + ".jpg").getPath());
            assertEquals(width, frame.getWidth());
            assertEquals(height, frame.getHeight());
            // The turned photo shows LEFT above RIGHT down the frame's centre column.
            if (turned) {
                near(LEFT, frame.getPixel(width / 2, height / 4));
                near(RIGHT, frame.getPixel(width / 2, height * 3 / 4));
                continue;
            }
            // A full-width 4:3 photo is width*3/4 high and is centred, so top is its upper edge.
            // For a frame 100 wide and 200 high, the photo would take rows 62 to 136 and top/2
            // would be row 31.
            int top = (height - width * 3 / 4) / 2, middle = height / 2;
            // the whole photo fitted in the middle, sharp; above it the blurred fill fades from one half to the other
            near(LEFT, frame.getPixel(width / 2 - 10, middle));
            near(RIGHT, frame.getPixel(width / 2 + 10, middle));
            near(LEFT, frame.getPixel(width / 16, top / 2));
            near(RIGHT, frame.getPixel(width * 15 / 16, top / 2));
            // Only the two x values w/2-12 and w/2+12 are checked; there the blurred fill should
            // be a mix, far from both colours.
            for (int x = width / 2 - 12; x <= width / 2 + 12; x += 24)
                assertTrue(distance(LEFT, frame.getPixel(x, top / 2)) > 60 && distance(RIGHT, frame.getPixel(x, top / 2)) > 60);
        }
        MGS_Image_List screen = Robolectric.buildActivity(MGS_Image_List.class, next).setup().get();
        RecyclerView grid = list(screen, R.id.rcv_images);
        TestMedia.waitFor(() -> grid.getChildCount() == 3, 5);
        // The list screen shows the chosen photos in selection order.
        assertEquals(pets.subList(0, 3), MGS_Image_List.imagePaths);
    }

    @Test
    public void imageListDoneOpensTheSlideshowBackTheGalleryAndWithoutChoiceListsTheTempJpegs() throws Exception {
        TestMedia.grantStorage();
        MGS_Gallery_Activity gallery = openGallery();
        choose(gallery, 0, pets, 0, 1);
        Intent next = done(gallery);
        MGS_Image_List screen = Robolectric.buildActivity(MGS_Image_List.class, next).setup().get();
        screen.findViewById(R.id.img_done).performClick();
        assertEquals(MGS_SlideShow_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.img_back).performClick();
        assertEquals(MGS_Gallery_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The activity is rebuilt with the same intent to check the device back press separately
        // from the back button.
        screen = Robolectric.buildActivity(MGS_Image_List.class, next).setup().get();
        screen.onBackPressed();
        assertEquals(MGS_Gallery_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        MGS_Utill.selectedPath.clear();
        File temp = TestMedia.appFolder(app.getString(R.string.temp_images));
        // The upper-case .JPG, the .txt and the empty .png check which files the list accepts;
        // 0.jpg and 1.jpg come from the two photos written by done above.
        photo(new File(temp, "10.JPG"), 40, 30);
        new File(temp, "notes.txt").createNewFile();
        new File(temp, "cover.png").createNewFile();
        // A plain intent with an empty selection makes the list screen read the temp folder
        // instead.
        MGS_Image_List fromTheme = Robolectric.buildActivity(MGS_Image_List.class, new Intent(app, MGS_Image_List.class)).setup().get();
        RecyclerView grid = list(fromTheme, R.id.rcv_images);
        TestMedia.waitFor(() -> grid.getChildCount() == 3, 10);
        List<String> expected = new ArrayList<>();
        for (String name : new String[]{"0.jpg", "1.jpg", "10.JPG"})
            expected.add(new File(temp, name).getAbsolutePath());
        // Only the JPEG names are expected, in the order 0.jpg, 1.jpg, 10.JPG.
        assertEquals(expected, MGS_Image_List.imagePaths);
    }

    @Test
    public void withoutStorageTheGalleryAsksHidesItsListsAndLoadsOnceAllowed() throws Exception {
        // Storage is not granted here, so opening the gallery should trigger a permission request.
        MGS_Gallery_Activity gallery = openGallery();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        int denied = PackageManager.PERMISSION_DENIED;
        // The denial answers each requested permission, using the request code the gallery sent.
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied});
        RecyclerView albums = list(gallery, R.id.grid_view_album_select);
        assertEquals(View.INVISIBLE, albums.getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.progress_bar_album_select).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(albums.getAdapter());

        // Tapping the album area after a denial should ask again, which produces a new request
        // object.
        gallery.findViewById(R.id.layout_album_select).performClick();
        assertNotSame(asked, shadowOf(gallery).getLastRequestedPermission());
        TestMedia.grantStorage();
        int granted = PackageManager.PERMISSION_GRANTED;
        // The grant is delivered with the first request's code, and that alone should start
        // loading.
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, granted});
        TestMedia.waitFor(() -> list(gallery, R.id.grid_view_image_select).getChildCount() == pets.size(), 10);
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(Arrays.asList("Pets", "Trips"), names(albums));
    }

    @Test
    public void withNoPhotosTheGalleryListsNoAlbum() throws Exception {
        // Removing every row leaves the gallery nothing to list. The adapter appears only once
        // loading finishes, so the test waits for it before counting.
        store.rows.clear();
        TestMedia.grantStorage();
        RecyclerView albums = list(Robolectric.buildActivity(MGS_Gallery_Activity.class).setup().get(), R.id.grid_view_album_select);
        TestMedia.waitFor(() -> albums.getAdapter() != null, 10);
        assertEquals(0, albums.getAdapter().getItemCount());
    }

    @Test
    public void aMediaChangeRefreshesAlbumsAndPhotosAndStopUnregistersTheObservers() throws Exception {
        TestMedia.grantStorage();
        // The controller is kept so the test can drive pause and stop later.
        ActivityController<MGS_Gallery_Activity> controller = Robolectric.buildActivity(MGS_Gallery_Activity.class).setup();
        MGS_Gallery_Activity gallery = controller.get();
        RecyclerView albums = list(gallery, R.id.grid_view_album_select), grid = list(gallery, R.id.grid_view_image_select);
        TestMedia.waitFor(() -> grid.getChildCount() == pets.size(), 10);
        // Both albums are opened once before counting the observers; the test expects two on the
        // image table.
        choose(gallery, 1, trips);
        choose(gallery, 0, pets);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        assertEquals(2, resolver.getContentObservers(uri).size());
        for (int i = 0; i < 3000; i++)
            row("Gone", "g" + i, 1500); // rows of missing files keep the album loader busy a while
        // Zoo (added 2000) and a newer Pets photo (2001) should reorder the albums as Pets, Zoo,
        // Trips, with Pets gaining one photo.
        photo(row("Zoo", "z", 2000), 40, 30);
        photo(row("Pets", "new", 2001), 40, 30);
        app.getContentResolver().notifyChange(uri, null);
        TestMedia.waitFor(() -> grid.getChildCount() == pets.size() + 1 && names(albums).size() == 3, 10);
        assertEquals(Arrays.asList("Pets", "Zoo", "Trips"), names(albums));
        controller.pause().stop();
        // Stopping the activity should remove every observer it registered on the image table.
        assertTrue(resolver.getContentObservers(uri).isEmpty());
    }

    @Test
    public void donePassesOverAPhotoThatCannotBeReadAndBackThenLeaves() throws Exception {
        TestMedia.grantStorage();
        File broken = row("Pets", "broken", 2000);
        // Three bytes are not an image, and with DATE_ADDED 2000 the file is the newest Pets row,
        // so it becomes pets[0].
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        pets.add(0, broken.getAbsolutePath());
        MGS_Gallery_Activity gallery = openGallery();
        choose(gallery, 0, pets, 0, 1);
        assertEquals(MGS_Image_List.class.getName(), done(gallery).getComponent().getClassName());
        File temp = TestMedia.appFolder(app.getString(R.string.temp_images));
        // Copies are named by selection position, so the unreadable first photo leaves no 0.jpg
        // while the second still writes 1.jpg.
        assertTrue(new File(temp, "1.jpg").exists() && !new File(temp, "0.jpg").exists());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(MGS_MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // Leaving the gallery by back should finish it, return to the main screen and delete the
        // temp images folder.
        assertFalse(temp.exists());
    }
}
