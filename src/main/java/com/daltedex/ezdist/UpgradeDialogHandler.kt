/*
 * Keeps the latest dialog data and one DialogViewController as process-wide state, and shows the
 * dialog on the activity that EzUpgradeClient.mListener supplies. setDialogData stores the data
 * and shows it only when an activity is available. downloadSuccessful forwards to that same
 * controller. destroy dismisses its dialog and clears the controller and the activity.
 */
package com.daltedex.ezdist

import android.app.Activity

import com.daltedex.ezdist.model.UpgradeDataBean
import com.daltedex.ezdist.util.gson
import com.daltedex.ezdist.util.upgradeLog

internal object UpgradeDialogHandler {

    private const val TAG = "UpgradeDialogHandler"

    private var mDialogData: UpgradeDataBean? = null

    private var mActivity: Activity? = null

    private var mCurrentDialogViewController: DialogViewController? = null

    internal fun setDialogData(dialogData: UpgradeDataBean) {
        upgradeLog(TAG, "setDialogData---dialogData = ${gson().toJson(dialogData)}")
        mDialogData = dialogData
        val activity = EzUpgradeClient.mListener?.activity()
        activity?.let { showDialog(it) }
    }

    private fun showDialog(activity: Activity) {
        mActivity = activity
        // When the activity is destroyed or finishing, only a log line is written, and mDialogData
        // stays stored.
        if (!activity.isDestroyed && !activity.isFinishing) {
            try {
                // The controller is built with the first activity and reused until destroy()
                // clears it.
                if (mCurrentDialogViewController == null) {
                    mCurrentDialogViewController = DialogViewController.instance(activity)
                }
                mDialogData?.let {
                    mCurrentDialogViewController?.showDialog(dialogData = it)
                }
            } catch (e: Exception) {
                upgradeLog(TAG, "showDialog---Exception = $e")
                UpgradeUsageRecorder.recordException(TAG, "showDialog", e)
            }

        } else {
            upgradeLog(TAG, "showDialog---显示Dialog失败，activity.isDestroyed = ${activity.isDestroyed}, activity.isFinishing = ${activity.isFinishing}, mDialogData = $mDialogData")
        }
    }

    internal fun downloadSuccessful(): Boolean {
        upgradeLog(TAG, "downloadSuccessful")
        // Returns false when no controller exists yet or after destroy().
        return mCurrentDialogViewController?.showDownloadSuccessful() ?: false
    }

    internal fun destroy() {
        upgradeLog(TAG, "destroy")
        mCurrentDialogViewController?.dialog?.dismiss()
        mCurrentDialogViewController = null
        mActivity = null

    }
}
