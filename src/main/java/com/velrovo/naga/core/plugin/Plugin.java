package com.velrovo.naga.core.plugin;

/**
 * An installed or loaded plugin.
 */
public class Plugin {

    public String version;
    public ClassLoader classLoader;
}
