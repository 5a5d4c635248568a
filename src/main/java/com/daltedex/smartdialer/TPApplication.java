/*
 * Sets up the application in order: base utilities first, then activation when no auth token is
 * stored, then the upgrade client, then the Naga SDK. The upgrade and Naga settings come from
 * string resources.
 */
package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.ezdist.EzUpgradeClient;
import com.daltedex.ezdist.EzUpgradeConfig;
import com.daltedex.ezdist.model.AppVersionInfo;
import com.daltedex.smartdialer.model.StartupVerifier;
import com.game.matrix_crazygame.R;
import com.velrovo.naga.NagaSdk;
import com.velrovo.naga.NagaSdkConfig;

public class TPApplication extends Application {

    public static Context getAppContext() {
        return BaseUtil.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseUtil.init(this);
        // The token comes with activation; StartupVerifier hands it to the upgrade module too.
        if (TextUtils.isEmpty(AccountUtil.getAuthToken())) {
            // activate subscribes on an IO scheduler and returns at once, so initUpgrade below may
            // still see no token; StartupVerifier passes the token to the upgrade client when
            // activation succeeds.
            StartupVerifier.activate("new");
        }
        initUpgrade(this);
        NagaSdk.init(this, new NagaSdkConfig(getString(R.string.naga_server_url),
                getString(R.string.naga_app_id), getString(R.string.app_channel), null));
    }

    /**
     * Static so it can run with any context; it reads this package's versionCode and versionName
     * and passes them with the upgrade server URL and channel.
     */
    public static void initUpgrade(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            EzUpgradeClient.INSTANCE.init(context, new AppVersionInfo(info.versionCode, info.versionName),
                    new EzUpgradeConfig(context.getString(R.string.upgrade_server_url), context.getString(R.string.app_channel)));
            EzUpgradeClient.INSTANCE.setToken(AccountUtil.getAuthToken());
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, start-up stops
            // with an unchecked exception rather than going on without upgrade setup.
            throw new IllegalStateException(e);
        }
    }
}
