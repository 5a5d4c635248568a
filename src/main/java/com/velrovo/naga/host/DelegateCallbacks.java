package com.velrovo.naga.host;

import android.os.Bundle;

/**
 * The lifecycle a DelegatingActivity hands to its delegate.
 */
public interface DelegateCallbacks {

    void onCreate(Bundle savedInstanceState);

    default void onStart() {}

    default void onResume() {}

    default void onPause() {}

    default void onStop() {}

    default void onDestroy() {}
}
