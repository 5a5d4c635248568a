/*
 * Hosts the app's home screen. onCreate sets up the layout, counts launches in preferences, runs
 * the home-page guide and starts an upgrade check, then asks the server for its time. A reply with
 * result code 2000 puts an InspireHomeFragment into the container. Any other reply, or an error,
 * shows an ErrorPageFragment whose retry button either re-runs startup verification or asks again.
 * The upgrade listener calls refresh, which does nothing until the home fragment exists. onResume
 * stores a start second that onPause subtracts to report time spent on the page.
 */
package com.daltedex.smartdialer.v6;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.fragment.ErrorPageFragment;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.eden.EdenActive;
import com.daltedex.eden.R;
import com.daltedex.ezdist.EzUpgradeClient;
import com.daltedex.ezdist.OnEzUpgradeListener;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.smartdialer.AndroidOAdapter;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.TService;
import com.daltedex.smartdialer.gamecenter.InspireHomeFragment;
import com.daltedex.smartdialer.gamecenter.fragment.ExitShowDialogFragment;
import com.daltedex.smartdialer.gamecenter.util.DialogManager;
import com.daltedex.smartdialer.model.StartupVerifier;
import com.daltedex.smartdialer.multiprocess.ProcessManager;
import com.daltedex.smartdialer.performance.PerformanceMonitor;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.smartdialer.retrofit.service.GameCenterService;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.CustomLogUtil;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.utils.NotchUtils;
import com.game.baseutil.pages.PageUtil;
import com.game.idiomhero.util.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TPDTabActivity extends TPBaseAppCompatActivity {
    public static final String TAG = "TPDTabActivity";

    /**
     * Preference key for the first launch time in milliseconds; a stored 0 means no launch has
     * been recorded yet, which onCreate treats as the first launch.
     */
    public static final String FIRST_START_TIME = "tp_app_first_startup_time";

    /**
     * Set to 0 only on the first launch in this class.
     */
    private static final String START_TIMES = "tp_app_start_times";
    /***
     * The number of user launch game center
     */
    private static final String KEY_NUMBER_OF_LAUNCH = "KEY_NUMBER_OF_LAUNCH";

    /**
     * Holds the previous launch time in milliseconds; recordLaunchTime reads it before overwriting
     * it, so the reported interval spans two consecutive launches.
     */
    private static final String KEY_LAUNCH_INTERVAL_TIME = "KEY_LAUNCH_INTERVAL_TIME";

    public int startFromIndex = 0;

    /**
     * Set on the first window focus gain, so the delayed service start is scheduled at most once
     * per instance.
     */
    protected boolean hasEverShown = false;

    /**
     * Stays null until the server-time query succeeds; refresh checks this before using it.
     */
    private InspireHomeFragment mHomeFragment;
    /**
     * Time of the first back press in milliseconds; 0 means no press is pending, and confirming
     * the exit dialog resets it to 0.
     */
    private long mFirstBackTime;
    private RelativeLayout mRootView;
    /**
     * Epoch seconds at the last onResume; for example, resumed at 1000 and paused at 1045 gives a
     * reported 45 seconds.
     */
    private int mStartSeconds;
    private HomePageGuideImpl mGuideImpl;

    /**
     * FLAG_ACTIVITY_NEW_TASK is always set, so this works from a non-activity context such as a
     * service or the application.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TPDTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs from onCreate after setContentView and the root-view lookup, so mRootView is already
     * set when the guide is built here.
     */
    protected void doCreate() {
        PerformanceMonitor.monitorMemoryUsage("startup", 10000L);
        TLog.i(TAG, "onCreate");

        TLog.d(TAG, "onCreate updateUIOnCreate");

        // The counter stops being written once it reaches 4. After the increment, createCount <= 1
        // holds only on the first create: a stored 0 becomes 1 and logs the event, while a stored
        // 1 becomes 2 and does not.
        int createCount = PrefUtil.getKeyInt("tmain_slide_create_time", 0);
        if (createCount <= 3) {
            PrefUtil.setKey("tmain_slide_create_time", ++createCount);
        }
        if (createCount <= 1) {
            HashMap<String, Object> eventInfo = new HashMap<>();
            eventInfo.put("launch", 1);
            StatRecorder.recordCustomEvent("event_android_login", eventInfo);
        }
        TLog.d(TAG, "onCreate finish");

        mGuideImpl = new HomePageGuideImpl(this, mRootView);
        mGuideImpl.doGuide();

        // Opens login on every create once guide step 1 has been marked shown while no account is
        // logged in.
        if (PrefEssentialUtil.getKeyBoolean("key_home_page_has_show_guide_step_1", false) && !AccountUtil.isLogged()) {
            AccountUtil.login(getContext(), "home_activity");
        }

        doEzUpgradeCheck();
    }

    /**
     * Marks DialogManager as showing before the check starts. When no upgrade dialog can be shown,
     * the listener clears that mark and refreshes the home page. When a dialog is shown, the mark
     * is cleared only when it closes.
     */
    private void doEzUpgradeCheck() {
        DialogManager.getInstance().setDialogShow(true);
        EzUpgradeClient.INSTANCE.checkUpgrade(new OnEzUpgradeListener() {
            @Override
            public void showDialog(boolean isAvailable) {
                TLog.i("DialogManager", "EzUpgrade是否可以显示：" + isAvailable);
                if (!isAvailable) {
                    DialogManager.getInstance().dismiss();
                    refresh();
                }
            }

            @Override
            public FragmentActivity activity() {
                return TPDTabActivity.this;
            }

            @Override
            public void onDialogDismiss() {
                TLog.i("DialogManager", "EzUpgrade弹窗关闭");
                DialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CustomLogUtil.keyEventLog(this, "onCreate");

        TLog.i("PerformanceMonitor", "TPDTabActivity.onCreate.begin");

        // Passing null discards saved state, so fragments are not restored by the framework; the
        // container is filled again by initToCheckNetwork.
        super.onCreate(null);
        StatusBarUtil.setTranslucentStatus(this);
        NotchUtils.fitsNotchScreen(this);

        PerformanceMonitor.recordTimestamp("startup", System.currentTimeMillis());

        ProcessManager.getInst().onForegroundStartupStarted();

        StatRecorder.record("path_usage_sequence", "usage_id", "000");

        setContentView(R.layout.activity_main);
        // The root view ID comes from a different module's R class than the layout.
        mRootView = findViewById(com.game.matrix_crazygame.R.id.activity_root);

        doCreate();

        // For statistics of start times.
        if (PrefUtil.getKeyLong(FIRST_START_TIME, 0) == 0) {
            PrefUtil.setKey(FIRST_START_TIME, System.currentTimeMillis());
            PrefUtil.setKey(START_TIMES, 0);
            PrefUtil.setKey("first_launch", true);
            PrefUtil.setKey("tp_app_start_date", DateAndTimeUtil.getDate(System.currentTimeMillis()));
        } else {
            PrefUtil.setKey("first_launch", false);
        }

        // Runs on every create, so the container starts empty until the server replies.
        initToCheckNetwork();

        recordLaunchTime();

        TLog.i("PerformanceMonitor", "TPDTabActivity.onCreate.end");
    }

    private void recordLaunchTime() {
        // Example: a stored count of 4 becomes 5. If the previous time was 1000 and now is 61000,
        // the duration is 60000 ms. With no previous time stored, the duration is 0.
        int numberOfLaunch = PrefUtil.getKeyInt(KEY_NUMBER_OF_LAUNCH, 0) + 1;
        PrefUtil.setKey(KEY_NUMBER_OF_LAUNCH, numberOfLaunch);
        long lastStartTime = PrefUtil.getKeyLong(KEY_LAUNCH_INTERVAL_TIME, 0);
        long currentTime = System.currentTimeMillis();
        PrefUtil.setKey(KEY_LAUNCH_INTERVAL_TIME, currentTime);
        long duration = (lastStartTime != 0 ? currentTime - lastStartTime : 0);
        TLog.i(TAG, "event : leave_app  n = " + numberOfLaunch+ " duration = " + duration);

        Map<String, Object> params = new HashMap<>();
        params.put("event", "leave_app");
        params.put("n", numberOfLaunch);
        params.put("duration", duration);
        StatRecorder.record("path_game_center", params);
    }


    public void refresh() {
        if (mHomeFragment != null) {
            mHomeFragment.refresh();
        }
    }

    /**
     * The request runs on the network executor and its result is delivered on the main thread.
     * Each call sends a new request and replaces whatever the container holds.
     */
    private void initToCheckNetwork() {
        //查询当前服务器时间
        NetHandler.createService(GameCenterService.class).queryServerTime()
                .subscribeOn(BackgroundExecutor.network())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        changeToErrorPage();
                    }

                    @Override
                    public void onNext(BaseResponse serverTimeResponse) {
                        // Only result code 2000 counts as success. A null reply or any other code
                        // falls through to the error page. Each success builds a new home
                        // fragment, replacing the old reference.
                        if (serverTimeResponse != null && serverTimeResponse.resultCode == 2000) {
                            mHomeFragment = new InspireHomeFragment();
                            PageUtil.replaceFragment(getSupportFragmentManager(), R.id.container, mHomeFragment);
                        } else {
                            changeToErrorPage();
                        }
                    }
                });
    }

    /**
     * Also called from onError, so any failure of the query ends up here.
     */
    public void changeToErrorPage() {
        ErrorPageFragment errorPageFragment = new ErrorPageFragment();
        errorPageFragment.setRetryListener(new ErrorPageFragment.ErrorPageListener() {
            @Override
            public boolean onSettingClick() {
                return false;
            }

            @Override
            public void onRetryClick() {
                // Taps that FastClickUtils reports as a fast double click are ignored, so repeated
                // taps cannot send duplicate requests.
                if (FastClickUtils.getInstance().isFastDoubleClick()) {
                    return;
                }

                // With no auth token, startup verification is run instead of repeating the query;
                // otherwise the server-time request is sent again.
                if(TextUtils.isEmpty(AccountUtil.getAuthToken())) {
                    TLog.i(TAG, "onRetryClick : StartupVerifier.activate");
                    StartupVerifier.activate("new");
                }else {
                    initToCheckNetwork();
                }
            }
        });
        PageUtil.replaceFragment(getSupportFragmentManager(), R.id.container, errorPageFragment);
    }

    @Override
    public void onBackPressed() {
        CustomLogUtil.keyEventLog(this, "onBackPressed");
        // Example: a first press at 10000 shows the toast and stores 10000. A press at 11500 (1500
        // apart, within 2000) shows the exit dialog. A press at 12500 (2500 apart) shows the toast
        // again and restarts the window.
        if (mFirstBackTime == 0 || System.currentTimeMillis() - mFirstBackTime > 2000) {
            ToastUtil.showMessage(this, "再按一次退出应用", Toast.LENGTH_SHORT);
            mFirstBackTime = System.currentTimeMillis();
        } else {
            ExitShowDialogFragment exitShowDialogFragment = ExitShowDialogFragment.newInstance();
            exitShowDialogFragment.setOnDialogClickListener(() -> {
                mFirstBackTime = 0;
                // Moves the task to the background instead of finishing the activity, so the app
                // keeps running.
                moveTaskToBack(true);
            });
            if (getSupportFragmentManager() != null) {
                // commitAllowingStateLoss lets the dialog be added even if the activity state was
                // already saved, instead of throwing.
                getSupportFragmentManager().beginTransaction()
                        .add(exitShowDialogFragment, "exit dialog")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds an implicit intent from the URL alone, so the target is whatever handles that URI,
     * not this class. NEW_TASK is added only when the caller is not an activity.
     */
    public static void start(Context context, @NonNull String url) {
        final Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onNewIntent(Intent intent) {
        CustomLogUtil.keyEventLog(this, "onNewIntent");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that first
        // created the activity.
        setIntent(intent);
        TLog.i(TAG, "TPDTabActivity.onNewIntent this=" + this);
    }

    @Override
    protected void onRestart() {
        CustomLogUtil.keyEventLog(this, "onRestart");
        super.onRestart();
        TLog.i(TAG, "onRestart this=" + this);
    }

    @Override
    protected void onStart() {
        CustomLogUtil.keyEventLog(this, "onStart");
        super.onStart();
    }

    /**
     * Sends the active-in stat right away, then forwards resume to the guide.
     */
    void doResume() {
        StatRecorder.recordActive("eden_path_active_in", "page_name", getClass().getName());
        // 实时发送Active in
        StatRecorder.realTimeSend();

        if (mGuideImpl != null) {
            mGuideImpl.onResume();
        }

        // A non-empty stored message is shown once as a toast, then cleared so it does not appear
        // again on the next resume.
        String message = PrefUtil.getKeyString("key_replugin_installed","");
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showMessage(this, message);
            PrefUtil.setKey("key_replugin_installed","");
        }
    }

    @Override
    protected void onResume() {
        CustomLogUtil.keyEventLog(this, "onResume");

        TLog.i("PerformanceMonitor", "TPDTabActivity.onResume.begin");

        super.onResume();

        doResume();

        // Set after doResume, so the time reported in onPause does not include the resume work.
        mStartSeconds = (int) (System.currentTimeMillis() / 1000);

        TLog.i("PerformanceMonitor", "TPDTabActivity.onResume.end");
    }

    @Override
    protected void onPause() {
        CustomLogUtil.keyEventLog(this, "onPause");
        super.onPause();
        StatRecorder.recordActive("eden_path_active_out",
                "page_name", getClass().getName());
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_name", this.getClass().getName());
        // Whole seconds between the last resume and this pause; both values are truncated epoch
        // seconds.
        params.put("second", (int) (System.currentTimeMillis() / 1000) - mStartSeconds);
        StatRecorder.record("app_keep_page_active", params);

        EdenActive.activeOut(this.getClass().getName());
    }

    @Override
    protected void onStop() {
        CustomLogUtil.keyEventLog(this, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CustomLogUtil.keyEventLog(this, "onDestroy");
        super.onDestroy();
        if (mGuideImpl != null) {
            mGuideImpl.onDestroy();
        }
        // The next instance gets a fresh upgrade dialog controller.
        EzUpgradeClient.INSTANCE.destroy();
    }

    @Override
    public void finish() {
        CustomLogUtil.keyEventLog(this, "finish");
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only on the first focus gain. The service start is delayed 2000 ms, and any
        // exception it throws is swallowed, so a failed start does not crash the activity.
        if (hasFocus && !hasEverShown) {
            hasEverShown = true;
            UiThreadExecutor.execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        AndroidOAdapter.startService(TPApplication.getAppContext(),
                                new Intent(TPApplication.getAppContext(), TService.class));
                    } catch (Exception ignored) {

                    }
                }
            }, 2000L); // 2 seconds delay
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory() {
        CustomLogUtil.keyEventLog(this, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Returns the activity itself for calls that need a Context.
     */
    private Context getContext() {
        return this;
    }

}
