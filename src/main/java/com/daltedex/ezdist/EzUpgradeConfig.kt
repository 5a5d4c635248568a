package com.daltedex.ezdist

/**
 * 升级模块配置：serverUrl 为升级服务器地址，appChannel 随请求上报
 */
class EzUpgradeConfig(val serverUrl: String, val appChannel: String)
