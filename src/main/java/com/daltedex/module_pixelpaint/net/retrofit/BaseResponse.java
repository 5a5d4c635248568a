package com.daltedex.module_pixelpaint.net.retrofit;

import com.google.gson.annotations.SerializedName;

/** Reply of the game server; resultCode 2000 is success. */
public class BaseResponse<T> {
    @SerializedName("code")
    public int resultCode;
    public T result;
}
