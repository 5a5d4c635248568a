/*
 * Shows the video task from the coupon centre data. The data comes from the arguments at creation
 * or from later refresh calls. refresh looks for the task named video, shows its progress, and
 * hides the row when there is none. Tapping the row records a stat and opens the video screen. On
 * return, onResume asks the listener to reload the base data.
 */
package com.daltedex.smartdialer.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.kuaishou.KuaishouTest2Activity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.game.baseutil.pages.fragments.BaseFragment;
import com.game.baseutil.withdraw.model.CouponCenterDataBean;
import com.game.baseutil.withdraw.model.CouponCenterTaskInfoBean;
import com.game.matrix_crazygame.R;

/** The coupon centre's task list; its video task opens the watch-to-earn screen. */
public class WithdrawTaskFragment extends BaseFragment {

    /**
     * The latest data passed to refresh; it is preferred over the arguments when the view is
     * built, so newer data is not replaced by the original.
     */
    private CouponCenterDataBean data;
    private OnActionListener listener;
    private CouponCenterTaskInfoBean.TaskDetailBean videoTask;
    private View videoItem;
    private TextView videoProgress;
    /** Set when the video screen was opened, so coming back reloads the page data. */
    private boolean refreshOnResume;

    public static WithdrawTaskFragment newInstance(CouponCenterDataBean data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        WithdrawTaskFragment fragment = new WithdrawTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_fragment_withdraw_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoItem = view.findViewById(R.id.cl_video_task_item);
        videoProgress = view.findViewById(R.id.tv_video_task_progress);
        videoItem.setOnClickListener(v -> {
            StatRecorder.recordEvent("path_coupon_center", "video_task_click");
            // Without a task, or while detached, a tap is only recorded.
            if (videoTask != null && getContext() != null) {
                KuaishouTest2Activity.start(getContext(), videoTask);
                // Set after the screen is started, so the next onResume, on return, triggers one
                // reload.
                refreshOnResume = true;
            }
        });
        // refresh may run before the view exists, storing the data and returning early; that
        // stored data is applied here instead of the arguments.
        refresh(data != null ? data : (CouponCenterDataBean) getArguments().getSerializable("data"));
        // Posted to the view's queue, so onLayoutReady runs after onViewCreated returns rather
        // than during it.
        view.post(() -> {
            if (listener != null) {
                listener.onLayoutReady();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // Cleared before notifying, so each opening of the video screen causes one reload.
            refreshOnResume = false;
            if (listener != null) {
                listener.onRefreshBaseData();
            }
        }
    }

    public void refresh(CouponCenterDataBean data) {
        this.data = data;
        // The data is kept even when the view or list is missing, so onViewCreated can apply it
        // later.
        if (videoItem == null || data == null || data.taskList == null) {
            return;
        }
        // When several tasks are named video, the last one found supplies the row.
        for (CouponCenterTaskInfoBean task : data.taskList) {
            if ("video".equals(task.taskName)) {
                videoTask = task.detail;
                // Progress is done over limit; for example, alreadyNum 2 and dailyLimit 5 show
                // 2/5.
                videoProgress.setText(videoTask.alreadyNum + "/" + videoTask.dailyLimit);
            }
        }
        videoItem.setVisibility(videoTask == null ? View.GONE : View.VISIBLE);
    }

    /** Performs the video task's click. */
    public void clickAction() {
        // Goes through the row's click handler, so it records the stat and opens the screen just
        // as a tap does.
        if (videoItem != null) {
            videoItem.performClick();
        }
    }

    public interface OnActionListener {
        void onRefreshBaseData();

        void onLayoutReady();
    }
}
