/*
 * Base fragment that gives each subclass a log tag equal to its own simple class name.
 */
package com.game.baseutil.pages.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
}
