// Stand-in for the short-video SDK's content page (com.kwad.sdk.api.KsContentPage): its fragment plays a
// feed of items one after another, each looping until the user taps on to the next, and tells the video
// listener of each start, pause, resume and completion.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KsContentPage {

    private final KsScene scene;
    private VideoListener listener;
    private PlayerFragment fragment;

    KsContentPage(KsScene scene) {
        this.scene = scene;
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new PlayerFragment();
            fragment.page = this;
        }
        return fragment;
    }

    public static class ContentItem {
        public String id;
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    /** Plays the feed (a video listener must be set); a tap (or next()) moves on to the next item. */
    public static class PlayerFragment extends Fragment {
        public static final long DURATION_MS = 30000;

        KsContentPage page;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable completed = this::complete;
        private final Runnable first = () -> play(0);
        private TextView screen;
        private ContentItem item;
        private int index = -1;
        private long left;
        private long playingSince;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            screen = new TextView(getContext());
            screen.setGravity(Gravity.CENTER);
            screen.setOnClickListener(v -> next());
            return screen;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (item == null) {
                screen.post(first); // a loading player starts its first item once its view is on screen
            } else {
                run(left);
                page.listener.onVideoPlayResume(item);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            handler.removeCallbacks(completed);
            screen.removeCallbacks(first);
            left -= SystemClock.uptimeMillis() - playingSince;
            if (item != null) {
                page.listener.onVideoPlayPaused(item);
            }
        }

        public void next() {
            play(index + 1);
        }

        private void play(int index) {
            this.index = index;
            item = new ContentItem();
            item.id = page.scene.posId + "_" + index;
            screen.setText("视频 " + (index + 1));
            run(DURATION_MS);
            page.listener.onVideoPlayStart(item);
        }

        private void run(long millis) {
            handler.removeCallbacks(completed);
            left = millis;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(completed, millis);
        }

        /** The item ends and plays again from the start. */
        private void complete() {
            page.listener.onVideoPlayCompleted(item);
            play(index);
        }
    }
}
