package com.daltedex.ezdist.model

/**
 * 接入方 App 的版本信息
 */
class AppVersionInfo(val appVersionCode: Int, val appVersionName: String)
