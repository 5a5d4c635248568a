/*
 * Turns each outcome of the upgrade check request into stored state, a usage record and a listener
 * call. A transport failure, a non-200 status, an unparsable body and a server code other than 0
 * each store 8 under KEY_FREQUENCY and call showDialog(false); the first three also record a
 * request_failed stage. A parsed reply with code 0 stores the server's frequency and, if the
 * rule's display limit allows, posts the dialog data to UpgradeHttpClient.mMainHandler. The
 * handled paths end by saving KEY_LAST_REQUEST_TIME and calling UpgradeHttpClient.startTiming().
 */
package com.daltedex.ezdist

import com.daltedex.ezdist.model.UpgradeResponseDataBean
import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.enableShowDialogForLimit
import com.daltedex.ezdist.util.getSessionId
import com.daltedex.ezdist.util.gson
import com.daltedex.ezdist.util.upgradeLog

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Both callbacks subtract requestTime from System.currentTimeMillis(), so it must be a millisecond
 * timestamp from that clock; a reply 1500 ms later records time_consuming 1500.
 */
internal class RequestUpgradeCallback(private val requestTime: Long) : Callback {

    /**
     * OkHttp calls this when no response arrives, such as on a connection error, timeout or
     * cancellation, so there is no status code to record here.
     */
    override fun onFailure(call: Call, e: IOException) {
        val recorderCostTimeRequestFailed = System.currentTimeMillis() - requestTime
        val recorderMap = hashMapOf<String, Any>()
        recorderMap["session_id"] = getSessionId()
        recorderMap["stage"] = "request_failed"
        recorderMap["time_consuming"] = recorderCostTimeRequestFailed
        recorderMap["error_msg"] = e.toString()
        UpgradeUsageRecorder.record(recorderMap)

        upgradeLog("UpgradeHttpClient", "requestUpgrade---接口返回失败，Exception: $e")
        e.printStackTrace()
        SPUtil.instance.putLong("KEY_LAST_REQUEST_TIME", System.currentTimeMillis())
        SPUtil.instance.putInt("KEY_FREQUENCY", 8)
        UpgradeHttpClient.startTiming()
        EzUpgradeClient.mListener?.showDialog(false)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val responseCode = response.code()
        val recorderCostTime = System.currentTimeMillis() - requestTime
        if (responseCode == 200) {
            // string() reads the body once. A missing body becomes "", for which Gson returns
            // null, and the non-null assignment below then throws into the catch block.
            val bodyString = response.body()?.string() ?: ""
            upgradeLog("UpgradeHttpClient", "requestUpgrade---接口返回成功，response: " + bodyString)
            val upgradeResponseData: UpgradeResponseDataBean
            try {
                upgradeResponseData = gson().fromJson(bodyString, UpgradeResponseDataBean::class.java)
                // This runs before the code is checked, so a reply with a non-zero code still
                // counts as a successful request.
                UpgradeHttpClient.recordSuccess(recorderCostTime, upgradeResponseData)
                if (upgradeResponseData.code == 0) {
                    // Without upgrade_info nothing is stored and the listener is told false.
                    if (upgradeResponseData.upgrade_info == null) EzUpgradeClient.mListener?.showDialog(false)
                    upgradeResponseData.upgrade_info?.let { upgradeInfo ->
                        if (upgradeInfo.frequency == null) {
                            SPUtil.instance.putInt("KEY_FREQUENCY", 8)
                        } else {
                            SPUtil.instance.putInt("KEY_FREQUENCY", upgradeInfo.frequency ?: 0)
                        }
                        upgradeInfo.data?.let {
                            // A null rule_id is checked as -1 and a null dialog_type as 1. With no
                            // data at all, the elvis at the end of this block calls
                            // showDialog(false).
                            if (enableShowDialogForLimit(it.rule_id
                                            ?: -1, it.dialog_type ?: 1)) {
                                upgradeLog("UpgradeHttpClient", "requestUpgrade---规则 = ${it.rule_id} 没有达到展示次数的上限，可以展示弹窗")
                                // OkHttp runs this callback on a background thread, so the data
                                // goes to mMainHandler's thread as a Message with what 0 and obj
                                // set to the UpgradeDataBean. If the handler is null, nothing is
                                // sent and the listener is not called.
                                UpgradeHttpClient.mMainHandler?.obtainMessage()?.let { msg ->
                                    msg.what = 0
                                    msg.obj = it
                                    UpgradeHttpClient.mMainHandler?.sendMessage(msg)
                                }
                            } else {
                                upgradeLog("UpgradeHttpClient", "requestUpgrade---规则 = ${it.rule_id} 已经达到展示次数的上限，不展示弹窗")
                                EzUpgradeClient.mListener?.showDialog(false)
                            }
                        } ?: EzUpgradeClient.mListener?.showDialog(false)
                    }
                } else {
                    SPUtil.instance.putInt("KEY_FREQUENCY", 8)
                    EzUpgradeClient.mListener?.showDialog(false)
                }
            } catch (e: Exception) {
                val recorderMap = hashMapOf<String, Any>()
                recorderMap["session_id"] = getSessionId()
                recorderMap["stage"] = "request_failed"
                recorderMap["time_consuming"] = recorderCostTime
                recorderMap["error_msg"] = e.toString()
                UpgradeUsageRecorder.record(recorderMap)

                upgradeLog("UpgradeHttpClient", "requestUpgrade---接口返回数据解析异常，response: $e")
                e.printStackTrace()
                SPUtil.instance.putInt("KEY_FREQUENCY", 8)
                UpgradeUsageRecorder.recordException("UpgradeHttpClient", "requestUpgrade-onResponse", e)
                EzUpgradeClient.mListener?.showDialog(false)
            }
        } else {
            upgradeLog("UpgradeHttpClient", "requestUpgrade---接口返回失败，response: $responseCode")
            // The body is not read on this path, so the response is closed here. The status code
            // and message are still readable for the record below.
            response.close()
            SPUtil.instance.putInt("KEY_FREQUENCY", 8)
            val recorderMap = hashMapOf<String, Any>()
            recorderMap["session_id"] = getSessionId()
            recorderMap["stage"] = "request_failed"
            recorderMap["time_consuming"] = recorderCostTime
            recorderMap["error_msg"] = response.message()
            recorderMap["error_code"] = responseCode
            UpgradeUsageRecorder.record(recorderMap)
            EzUpgradeClient.mListener?.showDialog(false)
        }
        // This is reached after every branch above, including the catch. An IOException from
        // reading the body leaves the method before this point.
        SPUtil.instance.putLong("KEY_LAST_REQUEST_TIME", System.currentTimeMillis())
        UpgradeHttpClient.startTiming()
    }

}
