package com.daltedex.ezdist

import android.support.v4.app.FragmentActivity

interface OnEzUpgradeListener {
    /** 是否会展示升级弹窗 */
    fun showDialog(isAvailable: Boolean)

    /** 承载弹窗的 Activity */
    fun activity(): FragmentActivity?

    fun onDialogDismiss()
}
