package com.game.idiomhero.model;

/** A claimed level reward, in cash or in coins. */
public class RewardInfo {
    public boolean isCash;
    public int amount;
}
