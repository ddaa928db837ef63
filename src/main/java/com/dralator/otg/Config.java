package com.dralator.otg;

/**
 * Holds constants only; the private constructor keeps the class from being instantiated.
 */
public class Config {

    private Config() {
    }

    /** The server's base address: the system property otg.server, or the real server. */
    public static final String SERVER = System.getProperty("otg.server", "https://backend.example");

    public static final String SERVER_OTHER_APPS = SERVER + "/ourapps/otg";
    public static final String SERVER_PING = SERVER + "/ping/otg";
    public static final String SERVER_CONTACT = SERVER + "/contact/otg";
    public static final String SERVER_RESULT = SERVER + "/otg/result";
    public static final String SERVER_TOKEN = SERVER + "/token/otg";
}
