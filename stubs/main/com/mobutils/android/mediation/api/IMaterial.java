// Stand-in for the ad mediation SDK (com.mobutils.android.mediation.api), not served: a loaded ad.
package com.mobutils.android.mediation.api;

import android.content.Context;

/** A loaded reward ad; show() plays it and reports to the listener. */
public interface IMaterial {

    interface RewardListener {
        void onShown();

        void onVideoComplete();

        void onRewarded();

        void onClosed();
    }

    void show(Context context, RewardListener listener);
}
