/*
 * Builds a two-button dialog whose negative button only closes it and whose positive button calls
 * the registered listener.
 */
package com.daltedex.smartdialer.gamecenter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks whether to leave the app; confirming hands over to the listener.
 */
public class ExitShowDialogFragment extends DialogFragment {

    public interface OnDialogClickListener {
        void onConfirm();
    }

    /**
     * Held only in a field, not in the arguments, so a dialog recreated by the system has no
     * listener, and confirming then only closes it.
     */
    private OnDialogClickListener mListener;

    public static ExitShowDialogFragment newInstance() {
        return new ExitShowDialogFragment();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("确定要退出吗？")
                .setNegativeButton("再玩一会", null)
                .setPositiveButton("退出", (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onConfirm();
                    }
                })
                .create();
    }
}
