package com.daltedex.ezdist

import com.daltedex.ezdist.util.SPUtil
import com.daltedex.ezdist.util.getSessionId

/**
 * 初始化时对比上次弹窗时记下的版本，记录用户是否已升级到目标版本
 */
internal class AppVersionChecker {

    fun checkAppVersion() {
        val lastAppVersion = SPUtil.instance.getInt("KEY_LAST_APP_VERSION")
        val targetVersion = SPUtil.instance.getInt("KEY_LAST_TARGET_APP_VERSION")
        val currentVersion = EzUpgradeClient.mAppVersionInfo?.appVersionCode ?: 0
        if (lastAppVersion != 0 && currentVersion > lastAppVersion) {
            UpgradeUsageRecorder.record(hashMapOf("session_id" to getSessionId(), "stage" to "upgrade_success",
                    "from_version" to lastAppVersion, "to_version" to currentVersion,
                    "reach_target" to (currentVersion >= targetVersion),
                    "dialog_type" to SPUtil.instance.getInt("KEY_LAST_DIALOG_TYPE")))
        }
    }
}
