/*
 * Lists the slideshow themes, each bundling a preview drawable, a song resource and an ordered
 * list of mask effects. The enum builds each constant once. getTheme returns the same list object
 * on every call, so any change made to it changes that theme for all callers.
 */
package com.pritafen.slideshow;

import com.quabemex.photovideoeditorwithsong.R;

import java.util.ArrayList;
import java.util.Arrays;

// Slideshow themes: each plays its transitions in turn, one per photo pair; the name is also the frame folder
public enum MGS_SlideTrans {
    Classic(R.drawable.lining, R.raw.song_1, MGS_SlideMask.EFFECT.Crossfade, MGS_SlideMask.EFFECT.Flash,
            MGS_SlideMask.EFFECT.TEST, MGS_SlideMask.EFFECT.Line_Hori),
    Round(R.drawable.t_round, R.raw.song_2, MGS_SlideMask.EFFECT.Half_Round_Zoom_Out,
            MGS_SlideMask.EFFECT.Half_Round_Zoom_In, MGS_SlideMask.EFFECT.Bubbles_Move3, MGS_SlideMask.EFFECT.Line_Frame),
    Flower(R.drawable.flower, R.raw.song_3, MGS_SlideMask.EFFECT.Flower_Zoom_Out, MGS_SlideMask.EFFECT.Flower_Zoom_In,
            MGS_SlideMask.EFFECT.StartFrame_Zoom_Out, MGS_SlideMask.EFFECT.StartFrame_Zoom_In),
    Love(R.drawable.m_heart, R.raw.song_1, MGS_SlideMask.EFFECT.Heart_Zoom_Out, MGS_SlideMask.EFFECT.Heart_Zoom_In,
            MGS_SlideMask.EFFECT.Tri_Heart, MGS_SlideMask.EFFECT.Draw_Heart, MGS_SlideMask.EFFECT.Heart_Frame,
            MGS_SlideMask.EFFECT.Bubbles_Move),
    Slide(R.drawable.slide_1, R.raw.song_2, MGS_SlideMask.EFFECT.SLIDE_1, MGS_SlideMask.EFFECT.SLIDE_2);

    private final int themeDrawable;
    private final int themeMusic;
    private final ArrayList<MGS_SlideMask.EFFECT> effects;

    MGS_SlideTrans(int themeDrawable, int themeMusic, MGS_SlideMask.EFFECT... effects) {
        this.themeDrawable = themeDrawable;
        this.themeMusic = themeMusic;
        // The copy makes the list resizable; the list from Arrays.asList alone has a fixed size.
        this.effects = new ArrayList<>(Arrays.asList(effects));
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    public ArrayList<MGS_SlideMask.EFFECT> getTheme() {
        return effects;
    }

    public int getThemeMusic() {
        return themeMusic;
    }
}
