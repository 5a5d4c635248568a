package com.daltedex.smartdialer.gamecenter.model;

/** The user's coin profile (user_info). */
public class UserProfile {
    public int coins;
}
