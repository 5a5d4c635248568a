// Stand-in for the ad mediation SDK (com.mobutils.android.mediation.api), not served: loads reward
// ads. No ad network: every load fills, and the "video" plays for VIDEO_MS on the main looper.
package com.mobutils.android.mediation.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardAdLoader {

    public static final long VIDEO_MS = 1000;

    public interface LoadListener {
        void onLoaded(IMaterial material);

        void onFailed(String reason);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Loads an ad for adSpace; the listener is called on the main thread. */
    public static void load(Context context, final int adSpace, final LoadListener listener) {
        MAIN.post(() -> {
            if (adSpace <= 0) {
                listener.onFailed("no such ad space " + adSpace);
                return;
            }
            listener.onLoaded((ctx, l) -> MAIN.post(() -> {
                l.onShown();
                MAIN.postDelayed(() -> {
                    l.onVideoComplete();
                    l.onRewarded();
                    l.onClosed();
                }, VIDEO_MS);
            }));
        });
    }
}
