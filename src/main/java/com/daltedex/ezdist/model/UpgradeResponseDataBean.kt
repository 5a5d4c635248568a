package com.daltedex.ezdist.model

/**
 * 检查更新接口的返回：code 为 0 表示成功，frequency 为请求间隔（小时）
 */
class UpgradeResponseDataBean {
    var code: Int? = null
    var upgrade_info: UpgradeInfo? = null

    class UpgradeInfo {
        var frequency: Int? = null
        var data: UpgradeDataBean? = null
    }
}
