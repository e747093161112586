/*
 * Application subclass used as a process-wide holder. onCreate stores the instance for getInstance
 * and restores the chosen slide transition from private shared preferences. It falls back to the
 * first enum value when the stored name matches none. In-memory slideshow state lives in public
 * fields and statics that other classes read and write directly, and a helper tells whether a
 * given service class is running.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pritafen.slideshow.MGS_SlideTrans;

import java.util.ArrayList;

public class MGS_PreferenceManager extends Application {

    private static final String KEY_CURRENT_THEME = "current_theme";
    private static MGS_PreferenceManager instance;
    public static int VIDEO_WIDTH = 720, VIDEO_HEIGHT = 720;
    public static boolean isBreak = false;
    private static boolean isMusic = false;

    public ArrayList<String> videoImages = new ArrayList<>();
    public MGS_SlideTrans selectedTheme;
    public boolean isSelectSYS = false, isFristTimeTheme = true, isFromSdCardAudio = false, isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;
    private float second = 1.0f;
    private SharedPreferences preferences;

    /**
     * Returns null until the framework has run onCreate for this Application.
     */
    public static MGS_PreferenceManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The preferences must be ready before getCurrentTheme reads them on the next line.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String current = getCurrentTheme();
        selectedTheme = MGS_SlideTrans.values()[0];
        // Themes are matched by their toString form, the same form used for the stored default.
        for (MGS_SlideTrans theme : MGS_SlideTrans.values()) {
            if (theme.toString().equals(current)) {
                selectedTheme = theme;
            }
        }
    }

    // The frame list the slideshow service fills for the theme it renders
    public void initArray() {
        videoImages = new ArrayList<>();
    }

    public void setCurrentTheme(String theme) {
        preferences.edit().putString(KEY_CURRENT_THEME, theme).apply();
    }

    public String getCurrentTheme() {
        return preferences.getString(KEY_CURRENT_THEME, MGS_SlideTrans.values()[0].toString());
    }

    // Seconds each photo stays on screen
    public float getSecond() {
        return second;
    }

    public void setSecond(int second) {
        // The int is widened to float; until this is called, getSecond returns 1.0.
        this.second = second;
    }

    public static void setisMusic(boolean music) {
        isMusic = music;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and a match is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
