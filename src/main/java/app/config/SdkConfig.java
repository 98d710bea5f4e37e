/*
 * Holds process-wide static settings and state that the SDK reads and writes directly. The shown
 * code reads baseUrl for guest-login POSTs, socketUrl and arg for the socket connection, and
 * visitorId and arg for the login form. The socket listeners write the connected flag.
 */
package app.config;

import android.content.Context;
import android.webkit.WebView;

import app.util.StringBuilderHelper;

import com.example.weblibrary.Bean.TitleTheme;

public class SdkConfig {
    public static boolean isDebug = false;
    public static String PACKAGE_NAME = "com.example.weblibrary";
    public static String fileProviderSuffix = ".KFFileProvider";
    /**
     * Computed once at class load, giving "com.example.weblibrary.KFFileProvider"; later changes
     * to PACKAGE_NAME or fileProviderSuffix do not update it.
     */
    public static String fileProviderAuthority = StringBuilderHelper.newBuilderWith(PACKAGE_NAME)
            .append(fileProviderSuffix).toString();

    /**
     * Written by the socket connect, disconnect, timeout and error listeners together with
     * SocketClient.connected.
     */
    public static boolean connected = false;
    public static boolean initialized = false;
    public static boolean loggedIn = false;
    /**
     * URL-encoded before use, so it may hold reserved characters.
     */
    public static String arg = "";
    public static String companyId = "";
    public static String visitorId = "";
    public static String appId = "";
    public static String appName = "53SDK";
    public static String pushType = "";
    public static String pushToken = "";
    public static WebView webView;
    public static int statusBarColor = 0;
    public static int titleBackImage;
    public static boolean toolbarVisible = true;
    public static int titleBackgroundColor = 0;
    public static int titleElevationHeight = 1;
    public static TitleTheme titleTheme=TitleTheme.white;
    public static Context mContext;

    // application url
    public static String baseUrl = "https://api.chatvendor.example/saas";
    public static String socketUrl = "https://socket.chatvendor.example";
}
