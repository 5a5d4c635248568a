package com.game.baseutil.withdraw.model;

import java.io.Serializable;

/** One task of the task list, e.g. "video" (watch-to-earn). */
public class CouponCenterTaskInfoBean implements Serializable {
    public String taskName;
    public TaskDetailBean detail;

    public static class TaskDetailBean implements Serializable {
        /** Seconds of watching per coupon request. */
        public int interval;
        public int addCouponNum;
        public int alreadyNum;
        public int dailyLimit;
    }
}
