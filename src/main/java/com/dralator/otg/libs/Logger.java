/*
 * Forwards messages and errors to Crashlytics; an error is logged as its message text and also
 * reported as an exception.
 */
package com.dralator.otg.libs;

import com.crashlytics.android.Crashlytics;

public class Logger {

    public void logError(Throwable e) {
        Crashlytics.log(e.getMessage());
        Crashlytics.logException(e);
    }

    public void logMessage(String message) {
        Crashlytics.log(message);
    }

}
