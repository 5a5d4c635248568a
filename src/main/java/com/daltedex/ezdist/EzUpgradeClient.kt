/*
 * A process-wide singleton that holds the SDK's shared state: context, version info, config, token
 * and listener. The other classes read this state through internal fields. init must run first and
 * only once: it prepares SPUtil, creates both checkers and runs the app version check at once.
 * checkUpgrade stores the listener and, once initialized, runs the local dialog check, which
 * either reshows a saved dialog or asks the server. The server request needs the token from
 * setToken, and destroy tears down the HTTP client, timer and dialog handler.
 */
package com.daltedex.ezdist

import android.content.Context
import android.text.TextUtils
import com.daltedex.ezdist.model.AppVersionInfo
import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.getSessionId
import com.daltedex.ezdist.util.upgradeLog

object EzUpgradeClient {

    private const val TAG = "EzUpgradeClient"
    internal var mContext : Context? = null
    internal var mAppVersionInfo : AppVersionInfo? = null
    internal var mEzUpgradeConfig: EzUpgradeConfig? = null
    /**
     * LocalDialogDataChecker sends no upgrade request while this is null.
     */
    internal var mToken: String? = null
    private var mLocalDialogDataChecker: LocalDialogDataChecker? = null
    private var mAppVersionChecker: AppVersionChecker? = null
    /**
     * Only init sets this, and destroy never resets it, so init after destroy is still ignored.
     */
    private var isInitialized: Boolean = false
    var isDebugMode: Boolean = false
    /**
     * Set by checkUpgrade and cleared by destroy; callers reach it through safe calls, so while it
     * is null no callbacks fire.
     */
    internal var mListener : OnEzUpgradeListener? = null

    /**
     * SDK 初始化
     */
    fun init(context: Context, appVersionInfo: AppVersionInfo, ezUpgradeConfig: EzUpgradeConfig) {
        if (isInitialized) {
            upgradeLog(TAG, "init---不需要重复初始化!!!")
            return
        }
        upgradeLog(TAG, "init---开始初始化")
        mContext = context
        // SPUtil must be ready before any SPUtil.instance use, including the version check at the end
        // of init.
        SPUtil.init(context, "upgrade_cfg")
        mAppVersionInfo = appVersionInfo
        mEzUpgradeConfig = ezUpgradeConfig
        mAppVersionChecker = AppVersionChecker()
        mLocalDialogDataChecker = LocalDialogDataChecker()
        isInitialized = true
        upgradeLog(TAG, "init---初始化完毕")
        // Runs after isInitialized is true, so checks made from here pass the initialized guards.
        mAppVersionChecker?.checkAppVersion()
    }

    /**
     * 检查升级信息
     */
    fun checkUpgrade( listener: OnEzUpgradeListener) {
        // Stored before the initialized check, so a call made before init still replaces the
        // listener but checks nothing.
        mListener = listener

        // A null activity is recorded as both destroyed and finishing.
        UpgradeUsageRecorder.record(hashMapOf("session_id" to getSessionId(),
                "stage" to "check_upgrade", "is_initialized" to isInitialized,
                "activity_name" to (listener.activity()?.javaClass?.simpleName ?: "null"),
                "activity_is_destroyed" to (listener.activity()?.isDestroyed ?: true),
                "activity_is_finishing" to (listener.activity()?.isFinishing ?: true)))
        if (!isInitialized) {
            upgradeLog(TAG, "checkUpgrade---还未初始化!!!")
            return
        }
        // Failures in the local check are logged and recorded here, so they never reach the
        // caller.
        try {
            mLocalDialogDataChecker?.checkLocalDialogData()
        } catch (e : Exception){
            upgradeLog(TAG,"checkUpgrade---Exception = $e")
            UpgradeUsageRecorder.recordException(TAG,"checkUpgrade",e)
        }
        upgradeLog(TAG, "checkUpgrade---activity = ${listener.activity() ?: "null"}")
    }

    /**
     * 设置token
     */
    fun setToken(token: String) {
        UpgradeUsageRecorder.record(hashMapOf("session_id" to getSessionId(),
                "stage" to "set_token", "is_initialized" to isInitialized, "token" to if (TextUtils.isEmpty(token)) "" else "******"))
        if (!isInitialized) {
            upgradeLog(TAG, "setToken---还未初始化!!!")
            return
        }
        // An empty token leaves the earlier token unchanged.
        if (!TextUtils.isEmpty(token)) {
            upgradeLog(TAG, "setToken---token = ******")
            mToken = token
        } else {
            upgradeLog(TAG, "setToken---token为空！！！")
        }
    }

    /**
     * 销毁升级模块
     */
    fun destroy() {
        upgradeLog(TAG, "destroy---isInitialized = $isInitialized")
        // The listener is dropped even when the SDK was never initialized.
        mListener = null
        if (!isInitialized) return
        // All three calls share one try, so if one throws, the calls after it are skipped.
        try {
            UpgradeHttpClient.destroy()
            UpgradeTimer.stop()
            UpgradeDialogHandler.destroy()
        } catch (e : Exception){
            upgradeLog(TAG, "destroy---Exception = $e")
            UpgradeUsageRecorder.recordException(TAG,"destroy",e)
        }
    }
}
