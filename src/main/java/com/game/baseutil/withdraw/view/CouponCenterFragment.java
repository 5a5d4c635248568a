/*
 * Drives the coupon center screen: it reads a CouponCenterDataBean from its arguments, binds the
 * balance, the user panel and the turntable and red-packet-rain entries, and hosts a
 * WithdrawTaskFragment as a child. Data arrives through the arguments on first creation and
 * through updateData afterwards, and both paths end in populateData, which rebinds every part.
 * Each reload request, whether from the timer end, a dialog close, the wheel dialog or the task
 * fragment, goes through refreshData to the host activity rather than fetching here. The
 * red-packet countdown lives in countdownSeconds, shared by the timer callback and the rain click
 * listeners. A one-time guide starts once the task fragment reports its layout ready.
 */
package com.game.baseutil.withdraw.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.smartdialer.gamecenter.fragment.WheelPanDialogFragment;
import com.daltedex.smartdialer.gamecenter.fragment.WithdrawTaskFragment;
import com.daltedex.smartdialer.gamecenter.util.CountDownTimerUtil;
import com.daltedex.smartdialer.giftrain.StartRainActivity;
import com.daltedex.smartdialer.giftrain.dialog.GetLuckyDialogFragment;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.utils.EzalterUtil;
import com.game.baseutil.DimenUtil;
import com.game.baseutil.pages.PageUtil;
import com.game.baseutil.pages.fragments.BaseFragment;
import com.game.baseutil.withdraw.AmountUtil;
import com.game.baseutil.withdraw.CouponCenterActivity;
import com.game.baseutil.withdraw.WithdrawActivity;
import com.game.baseutil.withdraw.model.CouponCenterActivitiesBean;
import com.game.baseutil.withdraw.model.CouponCenterDataBean;
import com.game.baseutil.withdraw.model.CouponCenterUserInfoBean;
import com.game.idiomhero.util.NetworkUtil;
import com.game.matrix_crazygame.R;

import java.io.Serializable;
import java.util.ArrayList;

import me.samlss.lighter.a_2;

public class CouponCenterFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Latest data bound to the views; while it is null, populateData binds nothing.
     */
    private CouponCenterDataBean couponData;
    private TextView balanceText;
    private RelativeLayout turntableLayout;
    private RelativeLayout rainLayout;
    private RelativeLayout turntableButtonLayout;
    private RelativeLayout rainButtonLayout;
    private TextView turntableTitle;
    private TextView rainTitle;
    private FrameLayout taskContainer;
    private WithdrawTaskFragment taskFragment;
    private ImageView goWithdrawButton;
    private View backButton;
    /**
     * At most one countdown runs: bindRainTask cancels the previous timer before it may start a
     * new one, and onDestroy cancels it for good.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Created on the first bind and then updated in place, so repeated reloads reuse one panel.
     */
    private UserInfoPanel userInfoPanel;

    /**
     * The bundle key must match the one read in onViewCreated; because the bean is stored in the
     * arguments, it is available again when the fragment is re-created.
     */
    public static CouponCenterFragment newInstance(CouponCenterDataBean dataBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_coupon_center_data", dataBean);
        CouponCenterFragment fragment = new CouponCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_fragment_coupon_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run before populateData because every binding method writes straight into
        // the view fields it assigns.
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("key_coupon_center_data");
            // A missing bundle or a value of another type leaves couponData null, and the screen
            // stays unbound until updateData is called.
            if (serializable instanceof CouponCenterDataBean) {
                couponData = (CouponCenterDataBean) serializable;
            }
        }
        initViews(view);
        populateData();
    }

    /** The host hands reloaded data here and the views are bound again. */
    public void updateData(CouponCenterDataBean dataBean) {
        couponData = dataBean;
        populateData();
    }

    /**
     * Rebinds balance, user panel, activity entries and task list from couponData; it can run
     * repeatedly because the panel updates in place and the child fragment is reused.
     */
    private void populateData() {
        if (couponData == null) {
            return;
        }

        CouponCenterUserInfoBean userInfoBean = couponData.userInfo;
        showBalance(userInfoBean.coins);
        bindUserInfo(userInfoBean);

        bindActivityTasks(couponData.activtyTaskList);

        showTaskFragment();
    }

    private void showBalance(int coins) {
        if (getContext() == null) {
            return;
        }
        // 100 coins make one yuan, so 12345 coins is formatted as 123.45.
        String balanceString = String.format(getString(R.string.cc_my_balance_title), AmountUtil.formatAmount(coins / 100.0));
        // The coloured span starts one character after the first occurrence of the first separator
        // and ends before the first occurrence of the second, so only the text between them is
        // highlighted; if they sit at indexes 4 and 11, characters 5 to 10 get the color.
        int startIndex = balanceString.indexOf("\uFF1A") + 1;
        int endIndex = balanceString.indexOf("\u5143");
        SpannableString spannableString = new SpannableString(balanceString);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.withdraw_dialog_progress_highlight)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        balanceText.setText(spannableString);
    }

    /**
     * The first call creates the task fragment and adds it as a child; later calls hand it the new
     * data through refresh instead of replacing it.
     */
    private void showTaskFragment() {
        if (taskFragment == null) {
            taskFragment = WithdrawTaskFragment.newInstance(couponData);
            taskFragment.setOnActionListener(new WithdrawTaskFragment.OnActionListener() {
                @Override
                public void onRefreshBaseData() {
                    refreshData();
                }

                @Override
                public void onLayoutReady() {
                    // This callback can arrive after the activity is gone, so it returns before
                    // touching preferences or views.
                    if (!ContextUtil.activityIsAlive(getActivity())){
                        return;
                    }
                    if (couponData == null || couponData.userInfo == null) {
                        return;
                    }
                    CouponCenterUserInfoBean userInfoBean = couponData.userInfo;

                    // The guide needs both the experiment check and a user status of 0 or 2; any
                    // other status skips it.
                    if (EzalterUtil.inIntroTest() && (userInfoBean.status == 0 || userInfoBean.status == 2)) {
                        // 新手引导只显示一次
                        if (!PrefUtil.getKeyBoolean("key_guide_finished", false)) {
                            TLog.i(TAG, "enter guide");
                            showGuide();
                        }
                    }

                }
            });
            // Placed through the child fragment manager, so the task fragment lives and dies with
            // this fragment.
            PageUtil.replaceFragment(getChildFragmentManager(), R.id.fl_task_container, taskFragment);
        } else {
            taskFragment.refresh(couponData);
        }
    }

    /**
     * Last step index passed to the show callback; the skip event sends it, so the statistics
     * carry the step reached before skipping.
     */
    int guideStep = 0;

    private void showGuide() {
        if (!ContextUtil.activityIsAlive(getActivity()) || rootView == null) {
            return;
        }
        // Posting to the task container defers the guide to a later turn of the main thread's
        // message loop; the activity is checked again inside because it may have finished in
        // between.
        rootView.findViewById(R.id.fl_task_container).post(new Runnable() {
            @Override
            public void run() {
                if (!ContextUtil.activityIsAlive(getActivity())) {
                    return;
                }
                final a_2 lighter = a_2.a(getActivity());
                lighter.a(false)
                        .a(new me.samlss.lighter.a.b() {
                            @Override
                            public void a(View view, boolean onHighlight) {
                                // A tap is forwarded to the task fragment's clickAction only when
                                // lighter.a() returns false and onHighlight is true.
                                if (!lighter.a()) {
                                    if (taskFragment != null && onHighlight) {
                                        taskFragment.clickAction();
                                    }
                                }
                            }

                            @Override
                            public void a() {
                                StatRecorder.recordExtraEvent("path_coupon_center", "coupon_center_intro_skip", "step", guideStep);
                            }
                        })
                        .a(new me.samlss.lighter.a.a() {
                            @Override
                            public void a(int position) {
                                guideStep = position;
                                StatRecorder.recordEvent("path_coupon_center", "coupon_center_intro_show_" + position);
                            }

                            @Override
                            public void a() {
                            }
                        })
                        .a(getResources().getColor(R.color.guide_bg_color))
                        .a(new me.samlss.lighter.b.a[]{
                                new me.samlss.lighter.b.a.a_2()
                                        .a(R.id.rl_top_withdraw_content)
                                        .b(R.layout.layout_coupon_top_guide)
                                        .a(new me.samlss.lighter.c.b(DimenUtil.dp2px(6), DimenUtil.dp2px(6), 0f))
                                        .a((float) DimenUtil.dp2px(19))
                                        .b((float) DimenUtil.dp2px(13))
                                        .c(3)
                                        .a(new me.samlss.lighter.b.b(
                                                DimenUtil.dp2px(-32),
                                                0,
                                                DimenUtil.dp2px(16),
                                                0
                                        ))
                                        .a()
                        })
                        .a(new me.samlss.lighter.b.a[]{
                                new me.samlss.lighter.b.a.a_2()
                                        .a(R.id.ll_task_container)
                                        .b(R.layout.layout_coupon_task_guide)
                                        .a(new me.samlss.lighter.c.b(DimenUtil.dp2px(6), DimenUtil.dp2px(6), 0f))
                                        .a((float) DimenUtil.dp2px(-2))
                                        .b((float) DimenUtil.dp2px(10))
                                        .c(2)
                                        .a(new me.samlss.lighter.b.b(
                                                DimenUtil.dp2px(-32),
                                                0,
                                                0,
                                                DimenUtil.dp2px(16)
                                        ))
                                        .a()
                        })
                        .a(new me.samlss.lighter.b.a[]{
                                new me.samlss.lighter.b.a.a_2()
                                        .a(R.id.cl_video_task_item)
                                        .b(R.layout.layout_coupon_task_item_guide)
                                        .a(new me.samlss.lighter.c.b(DimenUtil.dp2px(6), DimenUtil.dp2px(6), 0f))
                                        .a((float) DimenUtil.dp2px(-10))
                                        .b((float) DimenUtil.dp2px(0))
                                        .c(2)
                                        .a(new me.samlss.lighter.b.b(
                                                DimenUtil.dp2px(-32),
                                                0,
                                                0,
                                                DimenUtil.dp2px(-140)
                                        ))
                                        .a()
                        })
                        .b();
                // The finished flag is written as soon as the guide is started, not when it ends,
                // so a skipped or interrupted guide is not shown again.
                PrefUtil.setKey("key_guide_finished", true);
            }
        });

    }

    /**
     * Entries are matched by exact taskName; other names are ignored, and a null list leaves both
     * entries as they were last bound.
     */
    private void bindActivityTasks(ArrayList<CouponCenterActivitiesBean> activtyTaskList) {
        if (activtyTaskList == null) {
            return;
        }
        for (CouponCenterActivitiesBean bean : activtyTaskList) {
            if (bean.taskName.equals("turntable")) {
                bindTurntableTask(bean);
            } else if (bean.taskName.equals("red_packet_rain")) {
                bindRainTask(bean);
            }
        }
    }

    /**
     * Seconds left on the red-packet countdown; each timer tick lowers it, and the rain listeners
     * read it at tap time, so the lucky dialog gets the current value.
     */
    int countdownSeconds = 0;

    /**
     * Status 1 launches the rain screen on tap, 2 shows the tomorrow text and opens the lucky
     * dialog in its finished form, 0 runs a countdown; any other value keeps the previous
     * listener, title and alpha.
     */
    private void bindRainTask(final CouponCenterActivitiesBean bean) {
        // Cancelled first so a rebind after a reload does not leave two timers lowering the same
        // counter.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        switch (bean.detail.status) {
            case 1:
                rainButtonLayout.setAlpha(1.0f);
                rainTitle.setTextSize(13);
                rainTitle.setText(getString(R.string.cc_lottery_doing));
                rainLayout.setOnClickListener(new RainOpenClickListener(this, bean));
                break;
            case 2:
                rainLayout.setOnClickListener(new RainOverClickListener(this, bean));
                rainButtonLayout.setAlpha(0.8f);
                rainTitle.setTextSize(11);
                rainTitle.setText(getString(R.string.cc_lottery_tomorrow));
                break;
            case 0:
                // Installing the listener below makes the layout clickable again, so taps during
                // the countdown open the lucky dialog.
                rainLayout.setClickable(false);
                rainButtonLayout.setAlpha(0.8f);
                rainTitle.setTextSize(13);
                countdownSeconds = bean.detail.leftSeconds;
                // For example, leftSeconds 90 starts a 90000 ms timer ticking every 1000 ms; each
                // tick lowers countdownSeconds by one, and onFinish asks for fresh data.
                countDownTimer = new CountDownTimerUtil(countdownSeconds * 1000L, 1000L);
                countDownTimer.setOnTimerCallBack(timerCallBack);
                countDownTimer.start();

                rainLayout.setOnClickListener(new RainCountdownClickListener(this, bean));
                break;
        }
    }

    /**
     * Shared by the three rain listeners; it records the status of the bean the listener was built
     * with.
     */
    final void recordRedPacketClick(CouponCenterActivitiesBean bean) {
        StatRecorder.recordExtraEvent("path_coupon_center", "red_packet_click", "activity_state", String.valueOf(bean.detail.status));
    }

    private CountDownTimerUtil.TimerCallBack timerCallBack = new CountDownTimerUtil.TimerCallBack() {
        @Override
        public void onTick(long millisUntilFinished) {
            // The counter is lowered before formatting, so the first tick of a 90-second countdown
            // shows 89 seconds.
            countdownSeconds--;
            String hms = DateAndTimeUtil.secondToTimeNoHour(countdownSeconds);
            rainTitle.setText(hms);
        }

        @Override
        public void onFinish() {
            // Reset so a dialog opened before new data arrives gets zero seconds rather than a
            // leftover count.
            countdownSeconds = 0;
            refreshData();
        }
    };

    /**
     * Reaching totalTimes disables the entry: curTimes 3 of totalTimes 3 shows the tomorrow text
     * at 0.8 alpha, while 2 of 3 keeps it clickable with the go text.
     */
    private void bindTurntableTask(CouponCenterActivitiesBean bean) {
        if (bean.detail.curTimes >= bean.detail.totalTimes) {
            turntableLayout.setClickable(false);
            turntableButtonLayout.setAlpha(0.8f);
            turntableTitle.setTextSize(11);
            turntableTitle.setText(getString(R.string.cc_lottery_tomorrow));
        } else {
            turntableLayout.setClickable(true);
            turntableButtonLayout.setAlpha(1.0f);
            turntableTitle.setTextSize(13);
            turntableTitle.setText(getString(R.string.cc_lottery_go));
        }
    }

    /**
     * The panel also receives the withdraw button, which it can update along with the user info.
     */
    private void bindUserInfo(CouponCenterUserInfoBean userInfoBean) {
        if (userInfoPanel == null) {
            userInfoPanel = new UserInfoPanel(rootView, goWithdrawButton, userInfoBean);
        } else {
            userInfoPanel.update(userInfoBean);
        }
    }

    /**
     * Back, withdraw, turntable and rain all route to onClick, but the rain entry has no case
     * there, so until bindRainTask replaces its listener a tap on it does nothing.
     */
    private void initViews(View view) {
        rootView = view;
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        goWithdrawButton = view.findViewById(R.id.iv_go_withdraw);
        goWithdrawButton.setOnClickListener(this);
        balanceText = view.findViewById(R.id.tv_my_balance);
        turntableLayout = view.findViewById(R.id.rl_turntable);
        turntableLayout.setOnClickListener(this);
        rainLayout = view.findViewById(R.id.rl_rain);
        rainLayout.setOnClickListener(this);
        turntableButtonLayout = view.findViewById(R.id.rl_turntable_button);
        rainButtonLayout = view.findViewById(R.id.rl_rain_button);
        turntableTitle = view.findViewById(R.id.tv_turntable_title);
        rainTitle = view.findViewById(R.id.tv_rain_title);
        taskContainer = view.findViewById(R.id.fl_task_container);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_go_withdraw:
                if (getActivity() != null) {
                    WithdrawActivity.start(getActivity());
                    // Flags the host for a refresh while the user goes to the withdraw screen.
                    markActivityRefreshing();
                }
                StatRecorder.recordEvent("path_coupon_center", "withdraw_click");
                break;
            case R.id.rl_turntable:
                // The click event is recorded whether or not the network check passes; without a
                // network only a toast is shown.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    WheelPanDialogFragment wheelPanDialogFragment = WheelPanDialogFragment.newInstance();
                    // commitAllowingStateLoss does not throw if state was already saved; the
                    // listener is set right after because the commit is applied later, before the
                    // dialog runs.
                    getChildFragmentManager().beginTransaction().add(wheelPanDialogFragment, "WheelPanDialogFragment").commitAllowingStateLoss();
                    wheelPanDialogFragment.setListener(()->{
                        refreshData();
                    });
                } else {
                    ToastUtil.showMessageInCenter(getContext(), "网络异常，请稍后重试");
                }
                StatRecorder.recordEvent("path_coupon_center", "turntable_click");
                break;
            case R.id.iv_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Has effect only when the host is CouponCenterActivity; under any other activity it does
     * nothing.
     */
    final void markActivityRefreshing() {
        if (getActivity() instanceof CouponCenterActivity) {
            ((CouponCenterActivity) getActivity()).setNeedRefresh(true);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so ticks no longer write to rainTitle or request a reload after the
        // fragment is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Does not reload by itself; it asks the host CouponCenterActivity, and under any other host
     * the request is dropped.
     */
    public void refreshData() {
        if (getActivity() instanceof CouponCenterActivity) {
            ((CouponCenterActivity) getActivity()).refreshData();
        }
    }

    /**
     * Static nested listener that holds explicit fragment and bean references; it passes false as
     * the dialog's third argument, where the finished-state listener passes true.
     */
    static class RainCountdownClickListener implements View.OnClickListener {
        final CouponCenterActivitiesBean bean;
        final CouponCenterFragment fragment;

        RainCountdownClickListener(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
            this.fragment = fragment;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            GetLuckyDialogFragment.getInstance(bean.detail.curLuckyValue, fragment.countdownSeconds, false, new RainCountdownLuckyCloseCallBack(this))
                    .show(fragment.getChildFragmentManager(), "get_lucky_coupon_center");
            fragment.recordRedPacketClick(bean);
        }
    }

    /**
     * Closing the dialog opened during the countdown asks the host for fresh data through the
     * listener's fragment.
     */
    static class RainCountdownLuckyCloseCallBack implements GetLuckyDialogFragment.IGetLuckyDialogCallBack {
        final RainCountdownClickListener listener;

        RainCountdownLuckyCloseCallBack(RainCountdownClickListener listener) {
            this.listener = listener;
        }

        public void clickClose() {
            this.listener.fragment.refreshData();
        }
    }

    /**
     * Starts the rain screen from the clicked view's context, then flags the host for a refresh
     * and records the click.
     */
    static class RainOpenClickListener implements View.OnClickListener {
        final CouponCenterActivitiesBean bean;
        final CouponCenterFragment fragment;

        RainOpenClickListener(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
            this.fragment = fragment;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            StartRainActivity.start(view.getContext());
            fragment.markActivityRefreshing();
            fragment.recordRedPacketClick(bean);
        }
    }

    /**
     * Opens the same lucky dialog as the countdown listener, but with true as the third argument
     * and its own close callback.
     */
    static class RainOverClickListener implements View.OnClickListener {
        final CouponCenterActivitiesBean bean;
        final CouponCenterFragment fragment;

        RainOverClickListener(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
            this.fragment = fragment;
            this.bean = bean;
        }

        @Override
        public void onClick(View view) {
            GetLuckyDialogFragment.getInstance(bean.detail.curLuckyValue, fragment.countdownSeconds, true, new RainOverLuckyCloseCallBack(this))
                    .show(fragment.getChildFragmentManager(), "get_lucky_coupon_center");
            fragment.recordRedPacketClick(bean);
        }
    }

    /**
     * Closing the finished-state dialog also triggers a reload through the host activity.
     */
    static class RainOverLuckyCloseCallBack implements GetLuckyDialogFragment.IGetLuckyDialogCallBack {
        final RainOverClickListener listener;

        RainOverLuckyCloseCallBack(RainOverClickListener listener) {
            this.listener = listener;
        }

        public void clickClose() {
            this.listener.fragment.refreshData();
        }
    }
}
