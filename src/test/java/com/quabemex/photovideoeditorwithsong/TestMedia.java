/*
 * Shared helpers for the Robolectric tests. They grant storage permissions, make folders under the
 * app's folder on external storage, draw test photos, and produce songs and videos by running the
 * host's ffmpeg, which ffprobe then reads back. waitFor polls a condition while draining the
 * Robolectric main looper, so posted results can arrive. MediaStoreProvider is a small in-memory
 * content provider under authority "media" that answers queries from rows the tests add.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part for the tests: storage permission, media made at run time, MediaStore rows, waiting. */
public class TestMedia {

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both read and write are granted; a test can deny write afterwards to check the
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File appFolder(String subFolderName) {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is external storage / app folder / subFolderName. mkdirs creates the whole
        // chain and does nothing when it already exists.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder)), subFolderName);
        dir.mkdirs();
        return dir;
    }

    /** A JPEG of one colour with a white square in its corner, so orientation and content can be checked. */
    public static File photo(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white square covers the top-left quarter of width and height, so a flip or rotation
        // moves it to another corner.
        canvas.drawRect(0, 0, width / 4f, height / 4f, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, so decoded colours are close to, but not exactly, the drawn
            // ones.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the machine's ffmpeg; the test media are made with it. */
    public static void ffmpeg(String... args) throws Exception {
        // -y overwrites an existing output, and "-loglevel error" keeps the output short enough
        // for an assertion message.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing stdin gives ffmpeg end of input, so it does not wait on the console.
        process.getOutputStream().close();
        // Output is read to its end before waitFor, so a full pipe cannot stall the process.
        String output = new String(process.getInputStream().readAllBytes());
        // A non-zero exit fails the test, with ffmpeg's errors as the message.
        assertEquals(output, 0, process.waitFor());
    }

    public static File song(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // A 440 Hz tone of the given length from ffmpeg's lavfi source, in stereo at 64 kbit/s;
        // the container follows the file extension.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "2", "-b:a", "64k", file.getPath());
        return file;
    }

    public static File video(File file, int seconds, boolean withSound) throws Exception {
        file.getParentFile().mkdirs();
        // A 320x240 test pattern at 15 frames per second for the given number of seconds.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=" + seconds));
        if (withSound)
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds));
        // H.264 in yuv420p, a pixel format most decoders accept.
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p"));
        if (withSound)
            args.addAll(Arrays.asList("-c:a", "aac", "-shortest"));
        args.add(file.getPath());
        ffmpeg(args.toArray(new String[0]));
        return file;
    }

    /** What ffprobe reads from a file: "duration", "width", "height", "streams" (codec types). */
    public static Map<String, String> probe(File file) throws Exception {
        // The "default=noprint_wrappers=1" writer prints one key=value line per entry, with no
        // section markers.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height", "-of", "default=noprint_wrappers=1", file.getPath())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        Map<String, String> info = new TreeMap<>();
        StringBuilder streams = new StringBuilder();
        // A codec_type line is added to streams for each stream, while other keys keep only their
        // first value. A video with sound gives "video audio" and the first width and height
        // printed.
        for (String line : output.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            // Lines without "=" and values reported as N/A are skipped.
            if (pair.length < 2 || pair[1].equals("N/A"))
                continue;
            if (pair[0].equals("codec_type"))
                streams.append(pair[1]).append(' ');
            else if (!info.containsKey(pair[0]))
                info.put(pair[0], pair[1]);
        }
        info.put("streams", streams.toString().trim());
        return info;
    }

    /** Idles the main looper until the condition holds (background work such as ffmpeg posts its results there). */
    public static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        // The deadline is measured in wall-clock time, because the work being awaited can run on
        // real threads.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Runs every main-looper task already due, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The short sleep gives background threads time to make progress between polls.
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    /** MediaStore rows for the media a test made, served for authority "media" as the phone would. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Public, so a test can remove or replace rows directly.
         */
        public final List<ContentValues> rows = new ArrayList<>();

        public static MediaStoreProvider register() {
            ProviderInfo info = new ProviderInfo();
            info.authority = "media";
            // Building the provider with this ProviderInfo registers it for authority "media" in
            // Robolectric's resolver.
            return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        }

        /** Adds a row to a table (images, video, audio) and returns its content Uri. */
        public Uri add(String table, ContentValues values) {
            // The id is the list size plus one at the time of adding, so rows added in sequence
            // get ids 1, 2, 3, ...
            values.put("_id", rows.size() + 1L);
            values.put("table", table);
            rows.add(values);
            return Uri.parse("content://media/external/" + table + "/media/" + values.getAsLong("_id"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = uri.getPathSegments().get(1);
            // An id is read only when the Uri has more than three segments, that is, when it ends
            // in a row id.
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            // A selection such as "_data = ?" is read as a column name before "=", compared with
            // the first selection argument; other selections are not used to filter.
            String column = selection != null && selection.contains("?") ? selection.substring(0, selection.indexOf('=')).trim() : null;
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                boolean matches = (table.equals("file") || table.equals(row.getAsString("table")))
                        && (id == null || id.equals(row.getAsString("_id")))
                        && (column == null || selectionArgs[0].equals(row.getAsString(column)));
                if (matches)
                    found.add(row);
            }
            // With no projection, the columns are the union of the found rows' keys, in first-seen
            // order.
            if (projection == null) {
                List<String> all = new ArrayList<>();
                for (ContentValues row : found)
                    for (String key : row.keySet())
                        if (!all.contains(key))
                            all.add(key);
                projection = all.toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Only query serves data. onCreate reports success, and the other operations change
         * nothing, returning null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
