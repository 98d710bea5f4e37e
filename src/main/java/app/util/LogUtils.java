package app.util;

import android.util.Log;

import app.config.SdkConfig;

/**
 * The SDK's log under one tag; debug, info and log are written only while SdkConfig.isDebug.
 */
public class LogUtils {

    /**
     * Every level logs under this one tag.
     */
    public static final String TAG = "KFSDK";

    public static void debug(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (SdkConfig.isDebug) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (SdkConfig.isDebug) Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        if (SdkConfig.isDebug) Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        // error is written whatever isDebug is.
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        error(message);
    }
}
