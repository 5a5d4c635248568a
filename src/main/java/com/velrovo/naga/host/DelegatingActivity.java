/*
 * Activity that hands its lifecycle to a delegate created in onCreate; if createDelegate returns
 * null, every forward is skipped and the activity behaves as a plain one.
 */
package com.velrovo.naga.host;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity whose content and lifecycle belong to a delegate.
 */
public abstract class DelegatingActivity extends Activity {

    private DelegateCallbacks delegate;

    /**
     * Returns null after finishing when there is no delegate.
     */
    public abstract DelegateCallbacks createDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createDelegate runs after super.onCreate, so the activity is already initialised when
        // the delegate is built.
        delegate = createDelegate();
        if (delegate != null) {
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Teardown callbacks reach the delegate before super, while setup callbacks reach it after
        // super, so the delegate only ever runs while the activity is fully set up.
        if (delegate != null) {
            delegate.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();
    }
}
