package com.daltedex.smartdialer.commercial;

/** Ad spaces of the ad mediation SDK. */
public class AdsConstant {
    /** Reward video after a passed level. */
    public static final int AD_FIGHT_REWAED_TU = 1001;
}
