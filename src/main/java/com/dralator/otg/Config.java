package com.dralator.otg;

/**
 * Holds constants only; the private constructor keeps the class from being instantiated.
 */
public class Config {

    private Config() {
    }

    public static final String SERVER_OTHER_APPS = "https://backend.example/ourapps/otg";
    public static final String SERVER_PING = "https://backend.example/ping/otg";
    public static final String SERVER_CONTACT = "https://backend.example/contact/otg";
    public static final String SERVER_RESULT = "https://backend.example/otg/result";
}
