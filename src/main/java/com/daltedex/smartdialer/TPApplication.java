package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class TPApplication extends Application {

    public static Context getAppContext() {
        return BaseUtil.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseUtil.init(this);
    }
}
