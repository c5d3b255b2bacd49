package org.apache.cordova;

public class ResourceLoader {
    /**
     * Set by the page under the key firstServer.
     */
    public static boolean firstServer = false;
}
