package com.game.baseutil.withdraw.model;

import java.io.Serializable;

/** One activity: "turntable" (curTimes, totalTimes) or "red_packet_rain" (status, leftSeconds, curLuckyValue). */
public class CouponCenterActivitiesBean implements Serializable {
    public String taskName;
    public DetailBean detail;

    public static class DetailBean implements Serializable {
        /** Rain: 0 counting down, 1 open, 2 over for today. */
        public int status;
        public int leftSeconds;
        public int curLuckyValue;
        public int curTimes;
        public int totalTimes;
    }
}
