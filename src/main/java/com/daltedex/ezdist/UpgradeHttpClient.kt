package com.daltedex.ezdist

import android.os.Handler
import android.os.Looper
import com.daltedex.ezdist.model.UpgradeDataBean
import com.daltedex.ezdist.model.UpgradeResponseDataBean
import com.daltedex.ezdist.util.getSessionId
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

internal object UpgradeHttpClient {

    private val mClient = OkHttpClient()

    /** OkHttp 回调在子线程，弹窗数据经它切回主线程 */
    internal var mMainHandler: Handler? = null

    fun requestUpgrade(token: String) {
        if (mMainHandler == null) {
            mMainHandler = Handler(Looper.getMainLooper()) { msg ->
                if (msg.what == 0) UpgradeDialogHandler.setDialogData(msg.obj as UpgradeDataBean)
                true
            }
        }
        val url = HttpUrl.get(EzUpgradeClient.mEzUpgradeConfig!!.serverUrl + "/upgrade/check").newBuilder()
                .addQueryParameter("token", token)
                .addQueryParameter("package", EzUpgradeClient.mContext?.packageName)
                .addQueryParameter("channel", EzUpgradeClient.mEzUpgradeConfig?.appChannel)
                .addQueryParameter("version_code", EzUpgradeClient.mAppVersionInfo?.appVersionCode.toString())
                .addQueryParameter("version_name", EzUpgradeClient.mAppVersionInfo?.appVersionName)
                .build()
        UpgradeUsageRecorder.record(hashMapOf("session_id" to getSessionId(), "stage" to "request_start"))
        mClient.newCall(Request.Builder().url(url).build()).enqueue(RequestUpgradeCallback(System.currentTimeMillis()))
    }

    /** 一次请求结束后按新的频率重新计时 */
    fun startTiming() {
        mMainHandler?.post { UpgradeTimer.start() }
    }

    fun recordSuccess(costTime: Long, response: UpgradeResponseDataBean) {
        UpgradeUsageRecorder.record(hashMapOf("session_id" to getSessionId(), "stage" to "request_success",
                "time_consuming" to costTime, "code" to (response.code ?: -1),
                "has_dialog" to (response.upgrade_info?.data != null)))
    }

    fun destroy() {
        mMainHandler?.removeCallbacksAndMessages(null)
        mMainHandler = null
        mClient.dispatcher().cancelAll()
    }
}
