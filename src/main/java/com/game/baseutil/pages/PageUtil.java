/*
 * Swaps the fragment shown in a container, committing even after the host's state was saved, at
 * the cost that the change may be lost.
 */
package com.game.baseutil.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class PageUtil {

    public static void replaceFragment(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
