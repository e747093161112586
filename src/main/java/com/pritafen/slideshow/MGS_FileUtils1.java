/*
 * Builds and deletes the slideshow's working folders under the app folder on external storage.
 * Image folders are created whenever they are asked for, and deletion goes depth first. The audio
 * folder path is a static field, set when the class loads and set again on every getInstance call
 * from the context passed in.
 */
package com.pritafen.slideshow;

import android.content.Context;
import android.os.Environment;

import com.quabemex.photovideoeditorwithsong.MGS_PreferenceManager;
import com.quabemex.photovideoeditorwithsong.R;

import java.io.File;

// Folders of the slideshow: rendered frames in <app folder>/.temp/<theme>, the theme song in <app folder>/.temp_audio
public class MGS_FileUtils1 {

    private static MGS_FileUtils1 instance;
    /**
     * Set when the class first loads, so MGS_PreferenceManager.getInstance() must already return a
     * usable context by then.
     */
    public static File TEMP_DIRECTORY_AUDIO = new File(getAppDirectory(MGS_PreferenceManager.getInstance()), ".temp_audio");

    public static MGS_FileUtils1 getInstance(Context context) {
        if (instance == null) {
            instance = new MGS_FileUtils1();
        }
        TEMP_DIRECTORY_AUDIO = new File(getAppDirectory(context), ".temp_audio");
        return instance;
    }

    private static File getAppDirectory(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
    }

    private static File getTempDirectory() {
        return new File(getAppDirectory(MGS_PreferenceManager.getInstance()), ".temp");
    }

    public static File getImageDirectory(String theme) {
        File dir = new File(getTempDirectory(), theme);
        dir.mkdirs();
        return dir;
    }

    public static File getImageDirectory(String theme, int index) {
        // The index is padded to three digits, so 7 gives IMG_007 and names sort in index order up
        // to 999.
        File dir = new File(getImageDirectory(theme), String.format("IMG_%03d", index));
        dir.mkdirs();
        return dir;
    }

    public static boolean deleteThemeDir(String theme) {
        return deleteFile(new File(getTempDirectory(), theme));
    }

    public static boolean deleteTempDir() {
        return deleteFile(getTempDirectory());
    }

    // Deletes a file, or a folder with everything in it
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file or a missing path, so those go straight to delete;
        // the children's results are not checked, and only the top item's deletion is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
