/*
 * Sends messages and exceptions to Crashlytics; logException records the exception's message as a
 * log line before the exception itself.
 */
package com.dralator.otg.b;

import com.crashlytics.android.Crashlytics;

public class ErrorLogger {

    public void logMessage(String message) {
        Crashlytics.log(message);

    }

    public void logException(Throwable throwable) {
        Crashlytics.log(throwable.getMessage());
        Crashlytics.logException(throwable);
    }

}
