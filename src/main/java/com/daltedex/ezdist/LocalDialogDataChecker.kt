/*
 * Runs from checkUpgrade and decides between reshowing a saved upgrade dialog and asking the
 * server again. A saved dialog is reshown only when its JSON parses, its type is 2 or 3, the app
 * has not reached its target version code, and the last request was within the stored frequency in
 * hours. It is then handed as type 3 to UpgradeDialogHandler, and the listener hears true. Every
 * other path goes to checkRequestTime, which clears version info and either requests at once or
 * starts UpgradeTimer and reports false. Only the expired-interval path keeps the saved dialog
 * data.
 */
package com.daltedex.ezdist

import android.text.TextUtils
import android.text.format.DateUtils
import com.daltedex.ezdist.model.UpgradeDataBean
import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.cleanNativeDialogData
import com.daltedex.ezdist.util.cleanVersionInfo
import com.daltedex.ezdist.util.gson
import com.daltedex.ezdist.util.upgradeLog

internal class LocalDialogDataChecker {

    private val TAG = "LocalDialogDataChecker"

    fun checkLocalDialogData() {
        // 获取本地的Dialog数据
        val nativeDialogDataString = SPUtil.instance.getString("KEY_RESPONSE_DIALOG_DATA")
        // 如果本地的Dialog数据不为空，则检查当前版本号是否达到了弹出的标准
        if (!TextUtils.isEmpty(nativeDialogDataString)) {
            upgradeLog(TAG, "checkDialogForce---本地有弹窗数据，nativeDialogDataString = $nativeDialogDataString")
            var dialogBean: UpgradeDataBean? = null
            try {
                // A parse failure removes the stored data, so bad JSON is not read again on the
                // next check.
                dialogBean = gson().fromJson(nativeDialogDataString, UpgradeDataBean::class.java)
                upgradeLog(TAG, "checkDialogForce---解析本地弹窗数据成功")
            } catch (e: Exception) {
                upgradeLog(TAG, "checkDialogForce---解析本地弹窗数据失败，e = $e")
                cleanNativeDialogData()
                checkRequestTime()
                UpgradeUsageRecorder.recordException(TAG,"checkLocalDialogData",e)
                return
            }

            // Because these are safe calls, a null bean fails both tests and goes to the else
            // branch, which also clears the stored data.
            if (dialogBean?.dialog_type == 2 || dialogBean?.dialog_type == 3) {
                val targetVersionCode = dialogBean?.apk_version_code
                upgradeLog(TAG, "checkLocalDialogData---targetVersionCode = $targetVersionCode, currentVersionCode = ${EzUpgradeClient.mAppVersionInfo?.appVersionCode}")
                // Reaching or passing the target version code counts as upgraded.
                if (targetVersionCode != null && targetVersionCode <= (EzUpgradeClient.mAppVersionInfo?.appVersionCode ?: 0)) {
                    upgradeLog(TAG, "checkDialogForce---成功升级了本地的强制更新弹窗")
                    cleanNativeDialogData()
                    checkRequestTime()
                } else {
                    upgradeLog(TAG, "checkDialogForce---没有升级本地的强制更新弹窗")
                    // 还未升级到目标版本，则检查时间间隔是否满足
                    val lastRequestTimestamp = SPUtil.instance.getLong("KEY_LAST_REQUEST_TIME")
                    val currentTimestamp = System.currentTimeMillis()
                    val frequencyHour = SPUtil.instance.getInt("KEY_FREQUENCY")
                    // Milliseconds, e.g. 24 h gives 86,400,000.
                    val targetDelay: Long = frequencyHour * DateUtils.HOUR_IN_MILLIS
                    // abs makes a last timestamp later than the clock also count as elapsed time.
                    val timeDelay = Math.abs(currentTimestamp - lastRequestTimestamp)
                    // For example, with a frequency of 24 and a last request 10 h ago, 36,000,000
                    // is less than 86,400,000, so the dialog is reshown; at 30 h the server is
                    // asked.
                    if (timeDelay >= targetDelay) {//超过了请求间隔
                        upgradeLog(TAG, "checkDialogForce---本地有强制更新弹窗数据，但是已经过了间隔时间，所以不显示了，开始请求接口")
                        // The saved dialog data is not cleared on this path, unlike the other
                        // paths.
                        checkRequestTime()
                    } else {
                        upgradeLog(TAG, "checkDialogForce---本地有强制更新弹窗数据，且符合弹出的条件")
                        // The type is changed only on the object in memory; the stored JSON is not
                        // rewritten here.
                        dialogBean?.dialog_type = 3
                        UpgradeDialogHandler.setDialogData(dialogBean)
                        EzUpgradeClient.mListener?.showDialog(true)
                    }
                }
            } else {
                cleanNativeDialogData()
                checkRequestTime()
            }
        } else {
            upgradeLog(TAG, "checkDialogForce---本地没有弹窗数据")
            checkRequestTime()
        }
    }

    /**
     * 检查是否满足请求检查更新的条件
     */
    private fun checkRequestTime() {
        // Runs on every path, before the decision whether to request.
        cleanVersionInfo()
        val lastRequestTimestamp = SPUtil.instance.getLong("KEY_LAST_REQUEST_TIME")
        val currentTimestamp = System.currentTimeMillis()
        val frequencyHour = SPUtil.instance.getInt("KEY_FREQUENCY")
        // A zero in either value means there is no interval to wait for, so the request goes out
        // at once.
        if (lastRequestTimestamp == 0L || frequencyHour == 0) {
            upgradeLog(TAG, "checkRequestTime---首次请求接口")
            requestUpgrade()
            return
        }
        val targetDelay: Long = frequencyHour * DateUtils.HOUR_IN_MILLIS//转为毫秒
        val timeDelay = Math.abs(currentTimestamp - lastRequestTimestamp)
        if (timeDelay >= targetDelay) {
            upgradeLog(TAG, "checkRequestTime---间隔时间满足，请求接口，当前间隔时间：$timeDelay, 目标间隔时间：$targetDelay")
            requestUpgrade()
        } else {
            upgradeLog(TAG, "checkRequestTime---间隔时间不满足，开始计时，当前间隔时间：$timeDelay, 目标间隔时间：$targetDelay")
            // The timer is started, and the listener hears that no dialog will be shown for now.
            UpgradeTimer.start()
            EzUpgradeClient.mListener?.showDialog(false)
        }
    }

    /**
     * 请求检查更新接口
     */
    private fun requestUpgrade() {
        // With no token nothing is sent, and this method gives the listener no callback.
        EzUpgradeClient.mToken?.let { token ->
            UpgradeHttpClient.requestUpgrade(token)
        }
    }
}
