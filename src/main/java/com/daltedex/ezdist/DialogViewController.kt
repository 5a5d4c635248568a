/*
 * Shows the upgrade dialog for one activity, and later turns the dialog's upgrade button into an
 * install button. showDialog first checks the data and the activity, then tells the listener
 * whether a dialog will appear. Data of dialog_type 2 is saved under KEY_RESPONSE_DIALOG_DATA,
 * where LocalDialogDataChecker reads it back on a later check. The fragment it creates is kept in
 * mDialog, so showDownloadSuccessful only works after showDialog has built a fragment whose view
 * exists.
 */
package com.daltedex.ezdist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.daltedex.ezdist.model.UpgradeDataBean
import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.gson
import com.daltedex.ezdist.util.upgradeLog

/**
 * 用于控制Dialog的显示。
 */
class DialogViewController(private val mActivity: Activity) {
    private val mContentView: View

    /**
     * Null until showDialog runs; each showDialog call replaces it with a new fragment.
     */
    private var mDialog: UpgradeDialogFragment? = null

    internal val dialog: UpgradeDialogFragment?
        get() = mDialog

    init {
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog, null)
    }

    /**
     * 展示需要更新的Dialog
     */
    internal fun showDialog(dialogData: UpgradeDataBean) {
        // TextUtils.isEmpty treats null and "" alike, so either one means there is nothing to
        // download.
        if (TextUtils.isEmpty(dialogData.apk_download_url)) {
            upgradeLog(TAG, "apk_download_url为空！！！")
            EzUpgradeClient.mListener?.showDialog(false)
            return
        }
        // A destroyed or finishing activity shows no dialog, and the listener hears false.
        if (mActivity.isDestroyed || mActivity.isFinishing) {
            upgradeLog(TAG, "Context被销毁了！！！")
            UpgradeUsageRecorder.recordIllegal(TAG, "showDialog", "Activity不存在")
            EzUpgradeClient.mListener?.showDialog(false)
            return
        }
        // The listener hears true and the data is saved before the fragment is added, so both
        // happen even when the transaction below never runs.
        EzUpgradeClient.mListener?.showDialog(true)
        saveDialogData(dialogData)
        mDialog = UpgradeDialogFragment.newInstance(dialogData)
        // The fragment goes through the listener's activity, not mActivity; if that activity or
        // its manager is null, the safe calls add nothing. commitAllowingStateLoss lets the commit
        // go ahead after the activity has saved its state.
        EzUpgradeClient.mListener?.activity()?.supportFragmentManager?.beginTransaction()?.add(mDialog, "UpgradeDialogFragment")?.commitAllowingStateLoss()
    }

    private fun startIntentSetting() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", mActivity.packageName, null)
            intent.data = uri
            mActivity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only dialog_type 2 is written; any other type leaves earlier stored data in place.
     */
    private fun saveDialogData(bean: UpgradeDataBean) {
        when (bean.dialog_type) {
            2 -> {
                SPUtil.instance.putString("KEY_RESPONSE_DIALOG_DATA", gson().toJson(bean))
            }
        }
    }

    // 下载完成后把升级按钮切换为安装按钮
    internal fun showDownloadSuccessful(): Boolean {
        // The button to change is the one on screen, in the dialog fragment's view; false when there is none.
        val dialogView = mDialog?.view ?: return false
        dialogView.findViewById<Button>(R.id.but_upgrade).text = mActivity.getString(R.string.install_button_title)
        dialogView.findViewById<Button>(R.id.but_upgrade).isEnabled = true
        dialogView.findViewById<Button>(R.id.but_upgrade).background =
                ContextCompat.getDrawable(mActivity, R.drawable.bg_button_upgrade)
        dialogView.findViewById<Button>(R.id.but_upgrade).setTextColor(
                ContextCompat.getColor(mActivity, R.color.white))
        // This replaces the button's earlier click listener, so a tap now starts the install
        // instead of the upgrade.
        dialogView.findViewById<Button>(R.id.but_upgrade).setOnClickListener {
            startInstall()
        }
        return true
    }

    /**
     * Reached only from the install button set in showDownloadSuccessful; the service gets the
     * "task" extra set to 1.
     */
    private fun startInstall() {
        mActivity.startService(Intent(mActivity, UpgradeService::class.java).putExtra("task", 1))
    }

    companion object {

        private const val TAG = "DialogViewController"

        /**
         * Returns a new controller on every call; nothing is cached.
         */
        fun instance(activity: Activity): DialogViewController {
            return DialogViewController(activity)
        }
    }
}
