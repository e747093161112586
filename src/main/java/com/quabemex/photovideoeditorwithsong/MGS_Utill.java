/*
 * Holds static state shared between screens, such as selected paths, photos, audio files, bitmaps
 * and video settings, along with two helpers that format durations and file sizes.
 */
package com.quabemex.photovideoeditorwithsong;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class MGS_Utill {

    public static int choice = 0, top, tab_int;
    public static ArrayList<String> selectedPath = new ArrayList<>();
    public static ArrayList<String> photos = new ArrayList<>();
    public static ArrayList<String> audioList = new ArrayList<>();
    public static int VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_DEN;
    public static float VIDEO_DEN1;
    public static ArrayList<Bitmap> all_bmp = new ArrayList<>();
    public static float density = 1;

    public static int screenwidth;
    public static float xdpi;
    public static final float DEFAULT_FONT_SCALE = 1.0f;

    public static int videoDurationPerImage = 1000; //in millis sec
    public static String defaultSong;

    /**
     * Formats milliseconds as MM:SS, adding hours only when they are nonzero and dropping leftover
     * milliseconds. For example, 65000 gives 01:05 and 3725000 gives 1:02:05, and hours are not
     * zero-padded.
     */
    public static String getDuration(int duration) {
        int totalSeconds = duration / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        StringBuilder durationBuilder = new StringBuilder();
        if (hours > 0) {
            durationBuilder.append(hours).append(":");
        }
        if (minutes < 10) {
            durationBuilder.append("0").append(minutes);
        } else {
            durationBuilder.append(minutes);
        }
        durationBuilder.append(":");
        if (seconds < 10) {
            durationBuilder.append("0").append(seconds);
        } else {
            durationBuilder.append(seconds);
        }
        return durationBuilder.toString();
    }

    /**
     * Divides by 1024 once per unit step and stops at the first value under 512, printed with two
     * decimals in the default locale. For example, 1048576 bytes is 1024 KB, which is not under
     * 512, so it becomes 1.00 MB. Sizes under 512 bytes still show as KB, and anything reaching
     * 512 TB returns an empty string.
     */
    public static String get_File_Size(long size) {
        String hrSize = "";
        String[] units = new String[]{"KB", "MB", "GB", "TB"};
        double b = size;
        for (int i = 0; i < units.length; i++) {
            b = b / 1024;
            if (b < 512) {
                hrSize = String.format("%.2f", b) + " " + units[i];
                break;
            }
        }
        return hrSize;
    }


    public static String audio_path;
    public static String trim_audio_path;
    public static String foldername;
    public static String lastOutputPath;
    public static String lastDurationpath;
    public static int video_pos = -1;
    public static int filterIndex = -1;


}
