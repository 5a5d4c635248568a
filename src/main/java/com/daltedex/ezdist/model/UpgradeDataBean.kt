package com.daltedex.ezdist.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 升级弹窗数据，服务端 upgrade_info.data 的内容
 */
class UpgradeDataBean() : Parcelable {
    var rule_id: Int? = null
    var dialog_type: Int? = null
    var display_number: Int? = null
    var apk_version_code: Int? = null
    var apk_download_url: String? = null
    var upgrade_content: String? = null

    constructor(parcel: Parcel) : this() {
        rule_id = parcel.readValue(Int::class.java.classLoader) as Int?
        dialog_type = parcel.readValue(Int::class.java.classLoader) as Int?
        display_number = parcel.readValue(Int::class.java.classLoader) as Int?
        apk_version_code = parcel.readValue(Int::class.java.classLoader) as Int?
        apk_download_url = parcel.readString()
        upgrade_content = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(rule_id)
        parcel.writeValue(dialog_type)
        parcel.writeValue(display_number)
        parcel.writeValue(apk_version_code)
        parcel.writeString(apk_download_url)
        parcel.writeString(upgrade_content)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UpgradeDataBean> {
        override fun createFromParcel(parcel: Parcel): UpgradeDataBean = UpgradeDataBean(parcel)
        override fun newArray(size: Int): Array<UpgradeDataBean?> = arrayOfNulls(size)
    }
}
