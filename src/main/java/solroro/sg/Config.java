package solroro.sg;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Build-time settings shared across the app. The static final booleans, ints and Strings are
 * compile-time constants that get copied into the classes using them, so every one of those
 * classes must be rebuilt after a change.
 */
public class Config {
    // url to open first, after app starts
    public static final String HOST = "www.arcadeportal.example";
    public static final String HOME_URL = "https://arcadeportal.example";
    public static final String PURCHASECODE = "YOUR_PURCHASE_CODE";

    //Facebook App details

    public static final String FACEBOOK_URL = "https://www.facebook.com/arcadeportal";

    // customize user agent (beginning or whole user agent)
    public static final String USER_AGENT = "";
    // should app open links starting with "intent:" in external app if possible?
    public static final boolean OPEN_EXTERNAL_URLS_IN_ANOTHER_BROWSER = false;
    // should app open special urls (like mailto:, tel: and others) intentionally in new tab or intercept OS?
    public static final boolean OPEN_SPECIAL_URLS_IN_NEW_TAB = true;

    //how many launches before prompting the user to rate the application
    public static final int RATE_LAUNCHES_UNTIL_PROMPT = 3;
    //how many days before prompting the user to rate the application
    public static final int RATE_DAYS_UNTIL_PROMPT = 3;

    //how many launches before prompting the user to fb the application
    public static final int FACEBOOK_LAUNCHES_UNTIL_PROMPT = 4;
    //how many days before prompting the user to fb the application
    public static final int FACEBOOK_DAYS_UNTIL_PROMPT = 2;

    /* Splash Screen Logo Details */
    public static final boolean SPLASH_SCREEN_ACTIVATED = false;
    public static final int SPLASH_TIMEOUT = 1200;

    public static final boolean IS_DEEP_LINKING_ENABLED = false;

    /**
     * Ads Configurations
     */
    public static final boolean SHOW_BANNER_AD = false;
    public static final boolean SHOW_FULL_SCREEN_AD = false;
    public static final int SHOW_AD_AFTER_X = 5;

    /**
     * Unlike the settings above, these flags are not final, so code can change them at run time. A
     * change lasts only for the current process and is not saved.
     */
    public static boolean SHOW_FACEBOOK_DIALOG = true;
    // first run dialog (shown to users only once)
    public static boolean SHOW_FIRSTRUN_DIALOG = false;
    public static boolean SHOW_RATE_DIALOG = false;
    public static boolean HIDE_ADS_FOR_PURCHASE = false;

    // Placement id for rewarded ads
    public static String reward_placement_id = "YOUR_REWARD_PLACEMENT_ID";

    // Placement id for interstitial ads
    public static String intertitial_placement_id = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    //Activate Messaging Push Notification
    public static final boolean PUSH_ENABLED = false;

    public static final boolean PUSH_ENHANCE_WEBVIEW_URL = false;
    public static final boolean PUSH_RELOAD_ON_USERID = false;

    // allowed file extension for downloads
    public static List<String> downloadableExtension = Collections.unmodifiableList(
            Arrays.asList(".epub", ".pdf", ".pptx", ".docx", ".doc", ".xlsx")
    );

    /* Firebase Configuration */
    public static final boolean FIREBASE_PUSH_ENABLED = false; // Set to false if push not needed

    // Append current device language code as get parameter
    public static final boolean APPEND_LANG_CODE = true; // Set to false if language code not needed

    // Activate App Progress Bar
    public static final boolean ACTIVATE_PROGRESS_BAR = true;
        /*  --- Offline HTML Page configurations */

    // Use local html folder (the "html" folder in assets) instead of error page, if offline
    public static final boolean FALLBACK_USE_LOCAL_HTML_FOLDER_IF_OFFLINE = false;
    // use local html folder instead of loading start url
    public static final boolean USE_LOCAL_HTML_FOLDER = false;

    // Clear Cache Data on Startup
    public static final boolean CLEAR_CACHE_ON_STARTUP = true;

    // Exit app with Double Back Press
    public static final boolean EXIT_APP_BY_BACK_BUTTON_ALWAYS = false;
    public static final boolean EXIT_APP_BY_BACK_BUTTON_HOMEPAGE = true;

}
