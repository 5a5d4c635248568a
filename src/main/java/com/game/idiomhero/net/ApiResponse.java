package com.game.idiomhero.net;

/**
 * Reply wrapper of the game server. code 2000 is success; timestamp is the server time in Unix
 * seconds (SignInterceptor re-signs with it on 4006).
 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T result;
    public int timestamp;

    public boolean isSuccess() {
        return code == 2000;
    }
}
