package com.daltedex.ezdist

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.daltedex.ezdist.util.SPUtil

/**
 * 请求间隔计时：上次请求时间加上频率（小时）到了之后，用当前的监听再检查一次
 */
internal object UpgradeTimer {

    private val mHandler = Handler(Looper.getMainLooper())
    private val mCheckRunnable = Runnable { EzUpgradeClient.mListener?.let { EzUpgradeClient.checkUpgrade(it) } }

    fun start() {
        stop()
        val frequencyMillis = SPUtil.instance.getInt("KEY_FREQUENCY") * DateUtils.HOUR_IN_MILLIS
        // 频率为 0 时每次检查都直接请求，不需要计时
        if (frequencyMillis == 0L) return
        val delay = SPUtil.instance.getLong("KEY_LAST_REQUEST_TIME") + frequencyMillis - System.currentTimeMillis()
        mHandler.postDelayed(mCheckRunnable, Math.max(delay, 0L))
    }

    fun stop() {
        mHandler.removeCallbacks(mCheckRunnable)
    }
}
