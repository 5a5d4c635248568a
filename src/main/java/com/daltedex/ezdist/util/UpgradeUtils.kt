package com.daltedex.ezdist.util

import android.text.TextUtils
import android.util.Log
import com.daltedex.ezdist.EzUpgradeClient
import com.google.gson.Gson
import java.util.UUID

private val GSON = Gson()
private val SESSION_ID = UUID.randomUUID().toString()

fun gson(): Gson = GSON

fun upgradeLog(tag: String, msg: String) {
    if (EzUpgradeClient.isDebugMode) Log.d("EzUpgrade-$tag", msg)
}

/** 本次进程的会话 id，打点时用来串起一次检查 */
fun getSessionId(): String = SESSION_ID

fun cleanNativeDialogData() = SPUtil.instance.remove("KEY_RESPONSE_DIALOG_DATA")

/** 清除上次弹窗时记下的版本信息 */
fun cleanVersionInfo() = SPUtil.instance.remove("KEY_LAST_APP_VERSION", "KEY_LAST_TARGET_APP_VERSION", "KEY_LAST_DIALOG_TYPE")

/** "已展示次数#总次数" 拆成两个数，格式不对时为 [0, 0] */
fun getDisplayNumFromString(value: String): IntArray {
    val parts = value.split("#")
    return intArrayOf(parts.getOrNull(0)?.toIntOrNull() ?: 0, parts.getOrNull(1)?.toIntOrNull() ?: 0)
}

/**
 * 普通弹窗（type 1）按规则限制展示次数，达到上限返回 false；规则 id 记下用于打点
 */
fun enableShowDialogForLimit(ruleId: Int, dialogType: Int): Boolean {
    SPUtil.instance.putInt("KEY_RULE_ID", ruleId)
    if (dialogType != 1) return true
    val valueString = SPUtil.instance.getString("KEY_DIALOG_DISPLAY_NUMBER_DATA_$ruleId")
    if (TextUtils.isEmpty(valueString)) return true
    val values = getDisplayNumFromString(valueString)
    return values[0] < values[1]
}
