package com.game.idiomhero.model;

/** The reward a passed level offers: cash in cents, or coins. */
public class GameRewardBean {
    private boolean isCash;
    private int amount;

    public GameRewardBean(boolean isCash, int amount) {
        this.isCash = isCash;
        this.amount = amount;
    }

    public boolean isCash() {
        return isCash;
    }

    public int getAmount() {
        return amount;
    }
}
