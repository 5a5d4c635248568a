/*
 * Shows the upgrade dialog for one UpgradeDataBean that comes in through the fragment arguments,
 * and starts the download from it. newInstance puts the data into the arguments. onCreateView
 * prepares an untitled, transparent window. onViewCreated reads the data back, counts the display,
 * saves the version and type values, records a dialog_show stage and binds the buttons. Any
 * dismissal is reported to EzUpgradeClient.mListener.
 */
package com.daltedex.ezdist

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.daltedex.ezdist.model.UpgradeDataBean
import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.getDisplayNumFromString
import com.daltedex.ezdist.util.getSessionId
import com.daltedex.ezdist.util.upgradeLog

/**
 * 这个类是 升级弹窗界面 View 加载的载体类，本身是一个 DialogFragment
 */
internal class UpgradeDialogFragment : DialogFragment() {

    /**
     * Window.requestFeature must be called before the dialog's content is set, and DialogFragment
     * sets that content after onCreateView returns, so the window is configured here.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window?.let { dialogWindow ->
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return inflater?.inflate(R.layout.layout_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        EzUpgradeClient.mListener?.onDialogDismiss()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches do not close the dialog. Inside this fragment, only the
        // button handlers below call dismiss().
        isCancelable = false
        try {
            // When the arguments or the parcel are missing, the inflated view stays unbound and
            // nothing is stored or recorded.
            val dialogData = arguments?.getParcelable<UpgradeDataBean>("key_bundle_dialog_data")
            dialogData?.let { data ->
                saveDisplayNumber(data)
                // A missing version is stored as 0 and a missing dialog_type as -1, while the
                // record below uses 1 for a missing type.
                SPUtil.instance.putInt("KEY_LAST_APP_VERSION", EzUpgradeClient.mAppVersionInfo?.appVersionCode ?: 0)
                SPUtil.instance.putInt("KEY_LAST_TARGET_APP_VERSION", data.apk_version_code ?: 0)
                // 用来记录上次弹窗的类型
                SPUtil.instance.putInt("KEY_LAST_DIALOG_TYPE", data.dialog_type ?: -1)
                val recorderMap = hashMapOf<String, Any>()
                recorderMap["session_id"] = getSessionId()
                recorderMap["stage"] = "dialog_show"
                recorderMap["dialog_type"] = data.dialog_type ?: 1
                // res_rule_id comes from KEY_RULE_ID in SPUtil, not from data.rule_id.
                recorderMap["res_rule_id"] = SPUtil.instance.getInt("KEY_RULE_ID")
                UpgradeUsageRecorder.record(recorderMap)

                // 如果不是普通模式弹窗，就隐藏关闭按钮
                if (view != null) {
                    if (data.dialog_type == 1) {
                        view.findViewById<ImageView>(R.id.img_close).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.img_close).visibility = View.GONE
                    }
                    // 文案处理
                    view.findViewById<TextView>(R.id.tv_content).text = if (TextUtils.isEmpty(data.upgrade_content)) getString(R.string.default_change_log) else data.upgrade_content

                    // 点击事件处理
                    view.findViewById<Button>(R.id.but_upgrade).setOnClickListener {
                        // 开始下载新版本，普通模式下关闭弹窗
                        startDownload(data.apk_download_url ?: "")
                        if (data.dialog_type == 1) {
                            dismiss()
                        }
                    }
                    view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                        dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            upgradeLog(TAG, e.toString())
            UpgradeUsageRecorder.recordException(TAG, "onViewCreated", e)
        }
    }

    /**
     * The Intent and startService both use activity, so the fragment must be attached. A missing
     * apk_download_url is sent as an empty string.
     */
    fun startDownload(downloadUrl: String) {
        val upgradeIntent = Intent(activity, UpgradeService::class.java)
        upgradeIntent.putExtra("task", 0)
        upgradeIntent.putExtra("url", downloadUrl)
        activity.startService(upgradeIntent)
    }

    /**
     * Counts one display of a type-1 dialog under KEY_DIALOG_DISPLAY_NUMBER_DATA_ followed by its
     * rule_id. The first display stores 1#display_number, using 5 when display_number is null.
     * After that, a stored 2#5 becomes 3#5, while 5#5 stays unchanged and the method returns
     * false. Other dialog types, or a null rule_id, leave storage alone and return true.
     */
    private fun saveDisplayNumber(dialogData: UpgradeDataBean): Boolean {
        var needShowDialog = true
        if (dialogData.dialog_type == 1) {
            dialogData.rule_id?.let { ruleId ->
                val keyDialogDisplayNumberData = "KEY_DIALOG_DISPLAY_NUMBER_DATA_" + ruleId
                val displayNumber = dialogData.display_number ?: 5
                val valueString = SPUtil.instance.getString(keyDialogDisplayNumberData)
                if (!TextUtils.isEmpty(valueString)) {
                    // 存储格式为 "已展示次数#总次数"
                    val values = getDisplayNumFromString(valueString)
                    // The limit is the total saved at the first display, so a later change to
                    // display_number does not affect it.
                    if (values[0] < values[1]) {
                        val newDisplayNumData = "${values[0] + 1}#${values[1]}"
                        SPUtil.instance.putString(keyDialogDisplayNumberData, newDisplayNumData)
                    } else {
                        needShowDialog = false
                    }
                } else {
                    val newDisplayNumData = "1#$displayNumber"
                    SPUtil.instance.putString(keyDialogDisplayNumberData, newDisplayNumData)
                }
            }
        }
        return needShowDialog
    }

    companion object {

        const val TAG = "UpgradeDialogFragment"

        /**
         * Data passed through the arguments is restored by Android when it recreates the fragment.
         * The key must match the one read in onViewCreated.
         */
        fun newInstance(dialogData: UpgradeDataBean): UpgradeDialogFragment {
            val args = Bundle()
            args.putParcelable("key_bundle_dialog_data", dialogData)
            val fragment = UpgradeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
