package com.daltedex.module_pixelpaint.benefit.model;

/** A claimed level reward: coins, or cash in cents when curShowCash. */
public class FinishFightResult {
    public int coins;
    public boolean curShowCash;
}
