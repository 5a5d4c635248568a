package com.daltedex.smartdialer.v6;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.game.matrix_crazygame.R;

/**
 * First-run guide of the home page: step 1 is laid over the root once, and recorded so it never shows again.
 */
public class HomePageGuideImpl {
    static final String KEY_GUIDE_STEP_1 = "key_home_page_has_show_guide_step_1";

    private final Activity mActivity;
    private final RelativeLayout mRootView;
    private View mGuideView;

    public HomePageGuideImpl(Activity activity, RelativeLayout rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public void doGuide() {
        if (mRootView == null || PrefEssentialUtil.getKeyBoolean(KEY_GUIDE_STEP_1, false)) {
            return;
        }
        mGuideView = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_guide_step_1, mRootView, false);
        mGuideView.setOnClickListener(v -> removeGuide());
        mRootView.addView(mGuideView);
        PrefEssentialUtil.setKey(KEY_GUIDE_STEP_1, true);
    }

    /** The guide stays on top of fragments added after it. */
    public void onResume() {
        if (mGuideView != null) {
            mGuideView.bringToFront();
        }
    }

    public void onDestroy() {
        removeGuide();
    }

    private void removeGuide() {
        if (mGuideView != null) {
            mRootView.removeView(mGuideView);
            mGuideView = null;
        }
    }
}
