package com.game.baseutil.withdraw.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The coupon centre page: the user, the activities (turntable, red-packet rain) and the task list. */
public class CouponCenterDataBean implements Serializable {
    public CouponCenterUserInfoBean userInfo;
    public ArrayList<CouponCenterActivitiesBean> activtyTaskList;
    public ArrayList<CouponCenterTaskInfoBean> taskList;
}
