/*
 * Creates a shared logger on first request, taking its threshold from the platform's loggable
 * setting for the AppAuth tag, then drops messages below that threshold, formats the rest and
 * prints them, appending a stack trace when an exception is given.
 */
package app.auth.log;

import android.util.Log;

import androidx.activity.ConstantUtils;

public final class AuthLogger {

    public static AuthLogger instance;
    public final int level;

    public AuthLogger() {
        // Finds the lowest priority still loggable for the AppAuth tag.
        int level;
        // Walks down from ASSERT while each priority stays loggable; if DEBUG and above are
        // loggable but VERBOSE is not, the loop stops at VERBOSE and the increment yields DEBUG.
        for (level = Log.ASSERT; level >= Log.VERBOSE && Log.isLoggable("AppAuth", level); level--) {
        }
        level++;
        this.level = level;
    }

    public AuthLogger(int minimum) {
        this.level = minimum;
    }

    public static synchronized AuthLogger getInstance() {
        AuthLogger val;
        synchronized (AuthLogger.class) {
            if (instance == null) {
                instance = new AuthLogger();
            }
            val = instance;
        }
        return val;
    }

    public static void debug(String format, Object... args) {
        getInstance().log(3, null, format, args);
    }

    public void log(int logLevel, Exception exception, String format, Object... args) {
        if (level > logLevel) return;
        // Formatting runs only when arguments are given, so a plain message keeps any percent
        // signs unchanged.
        if (args.length >= 1) format = String.format(format, args);
        String string = format;
        if (exception != null) {
            Log.println(logLevel, "AppAuth", androidx.activity.f_2.o(format, "\n").append(Log.getStackTraceString(exception)).toString());
        } else {
            Log.println(logLevel, "AppAuth", string);
        }
    }
}
