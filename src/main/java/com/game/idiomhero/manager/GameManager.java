/*
 * Process-wide singleton, created eagerly, that records a statistics event each time a red packet
 * is shown.
 */
package com.game.idiomhero.manager;

import com.daltedex.smartdialer.usage.StatRecorder;

public class GameManager {

    private static final GameManager INSTANCE = new GameManager();

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public void onRedPacketShown() {
        StatRecorder.recordEvent("path_idiomhero_game", "red_packet_show");
    }
}
