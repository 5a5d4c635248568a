package com.velrovo.naga.plugini;

import com.velrovo.naga.host.DelegateCallbacks;

/**
 * A plugin's part of a host activity.
 */
public interface ActivityDelegate extends DelegateCallbacks {
}
