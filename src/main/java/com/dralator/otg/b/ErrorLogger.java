package com.dralator.otg.b;

public class ErrorLogger {

    public void logMessage(String message) {
        com.crashlytics.android.Crashlytics.log(message);

    }

    /**
     * Passes the message first, then the throwable; getMessage() may be null.
     */
    public void logException(Throwable throwable) {
        com.crashlytics.android.Crashlytics.log(throwable.getMessage());
        com.crashlytics.android.Crashlytics.logException(throwable);
    }

}
