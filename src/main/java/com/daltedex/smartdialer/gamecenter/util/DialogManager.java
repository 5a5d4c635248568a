package com.daltedex.smartdialer.gamecenter.util;

/**
 * Marks whether a dialog is on the home screen, so others wait until it is dismissed.
 */
public class DialogManager {
    private static final DialogManager sInstance = new DialogManager();
    private boolean mDialogShow;

    public static DialogManager getInstance() {
        return sInstance;
    }

    public void setDialogShow(boolean show) {
        mDialogShow = show;
    }

    public boolean isDialogShow() {
        return mDialogShow;
    }

    public void dismiss() {
        mDialogShow = false;
    }
}
