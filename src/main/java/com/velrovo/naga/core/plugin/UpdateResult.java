package com.velrovo.naga.core.plugin;

/**
 * Result of a plugin update.
 */
public class UpdateResult {

    public Plugin plugin;
}
