package com.daltedex.module_pixelpaint.benefit.model;

/** Coupons granted by one request. */
public class CouponInfo {
    public int count;
}
