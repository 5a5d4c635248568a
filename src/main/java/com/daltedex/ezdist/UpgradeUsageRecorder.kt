package com.daltedex.ezdist

import android.util.Log
import com.daltedex.ezdist.util.getSessionId

/**
 * 升级模块的打点，不论是否调试模式都写进日志
 */
internal object UpgradeUsageRecorder {

    fun record(values: Map<String, Any>) {
        Log.i("UpgradeUsageRecorder", values.toString())
    }

    fun recordIllegal(tag: String, method: String, msg: String) {
        record(hashMapOf("session_id" to getSessionId(), "stage" to "illegal", "tag" to tag, "method" to method, "msg" to msg))
    }

    fun recordException(tag: String, method: String, e: Exception) {
        record(hashMapOf("session_id" to getSessionId(), "stage" to "exception", "tag" to tag, "method" to method, "error_msg" to e.toString()))
    }
}
