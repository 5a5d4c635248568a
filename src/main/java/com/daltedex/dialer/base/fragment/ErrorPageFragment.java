package com.daltedex.dialer.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.matrix_crazygame.R;

/**
 * Shown when the network check fails: a message and a retry button.
 */
public class ErrorPageFragment extends Fragment {

    public interface ErrorPageListener {
        boolean onSettingClick();

        void onRetryClick();
    }

    private ErrorPageListener mRetryListener;

    public void setRetryListener(ErrorPageListener listener) {
        mRetryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_page, container, false);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> {
            if (mRetryListener != null) {
                mRetryListener.onRetryClick();
            }
        });
        return view;
    }
}
