package com.dralator.otg.b;

public class ErrorLogger {

    public void logMessage(String message) {
        com.crashlytics.android.a_2.a(message);

    }

    /**
     * Passes the message first, then the throwable; getMessage() may be null.
     */
    public void logException(Throwable throwable) {
        com.crashlytics.android.a_2.a(throwable.getMessage());
        com.crashlytics.android.a_2.a(throwable);
    }

}
