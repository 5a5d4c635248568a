/*
 * Holds the user's coin count and withdrawal status from the coupon centre reply.
 */
package com.game.baseutil.withdraw.model;

import java.io.Serializable;

public class CouponCenterUserInfoBean implements Serializable {
    public int coins;
    /** 0: never withdrawn, 1: has withdrawn. */
    public int status;
}
