package com.daltedex.smartdialer.model.net;

/** Result of send_coins. */
public class SendCoins {
}
