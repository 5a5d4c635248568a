/*
 * Keeps the puzzle level in persisted preferences behind one shared instance: getCurrentLevel
 * reads it and finishLevel writes it back plus one.
 */
package com.daltedex.module_pixelpaint.util;

import com.daltedex.dialer.base.pref.PrefUtil;

/** The puzzle's current level, kept in the settings; starts at 1. */
public class RewardManager {

    private static final String KEY_LEVEL = "puzzle_current_level";
    private static final RewardManager INSTANCE = new RewardManager();

    public static RewardManager getInst() {
        return INSTANCE;
    }

    public int getCurrentLevel() {
        return PrefUtil.getKeyInt(KEY_LEVEL, 1);
    }

    public void finishLevel() {
        // Advances by one from whatever is stored; an unset key reads as 1, so the first call
        // stores 2.
        PrefUtil.setKey(KEY_LEVEL, getCurrentLevel() + 1);
    }
}
