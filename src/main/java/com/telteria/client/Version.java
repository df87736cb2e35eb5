package com.telteria.client;

/**
 * Class containing the version number of the client.
 */
public class Version {

    /**
     * The current version number of the client.
     */
    public static final String SDK_VERSION = "2.0.0";
}
