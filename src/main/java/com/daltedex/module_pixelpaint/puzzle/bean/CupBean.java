package com.daltedex.module_pixelpaint.puzzle.bean;

/** The cup a passed puzzle level offers: num coins, or num cents of cash. */
public class CupBean {
    public static final int TYPE_COIN = 0;
    public static final int TYPE_CASH = 1;

    public int type;
    public int num;

    public CupBean(int type, int num) {
        this.type = type;
        this.num = num;
    }

    public boolean showCash() {
        return type == TYPE_CASH;
    }
}
