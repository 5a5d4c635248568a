package com.game.idiomhero.model;

/** Coins offered by an in-game bubble red packet. */
public class AnswerCoinInfo {
    public int coins;
}
