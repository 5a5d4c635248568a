package com.game.idiomhero.model;

/** Result of a level pass: whether its reward can still be claimed. */
public class SignInfo {
    public boolean canReward;
}
