/*
 * Sends Google Analytics hits through the application's default tracker: screen views named by the
 * SCREEN_ constants, and events built from a category, an action, a label and a value drawn from
 * the EVENT_ constants. Both paths fetch the tracker from MuamApplication on every call, so this
 * class caches nothing. The static methods work anywhere the application object already exists.
 */
package it.ixdevex.muam.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.ixdevex.muam.MuamApplication;

public class AnalyticsUtils {


    /**
     * Values passed to screen() and sent verbatim as the screen name, so changing one changes what
     * the reports record for that screen.
     */
    public static final String SCREEN_HOME = "Home";
    public static final String SCREEN_INTRO = "Intro";
    public static final String SCREEN_PROJECT = "Il Progetto";

    // categoria 'Stories'
    public static final String EVENT_STORY_CAT = "Stories";
    /**
     * Actions paired with EVENT_STORY_CAT when calling event().
     */
    public static final String EVENT_STORY_NEW_ACT = "NewStoryDownloaded";
    public static final String EVENT_STORY_DL_ACT = "DownloadCompleted";
    public static final String EVENT_STORY_FAILDL_ACT = "DownloadFailed";
    public static final String EVENT_STORY_PREDL_ACT = "Preloading";
    public static final String SCREEN_STORY_LIST = "Le storie / Lista";
    public static final String SCREEN_STORY_MAP = "Le storie / Mappa";
    public static final String SCREEN_STORY_DETAIL = "Dettaglio Storia";
    public static final String EVENT_STORY_AR_ACT = "ARStory";

    public static final String EVENT_STORY_360_ACT = "360Story";
    public static final String SCREEN_STORY_AR = "Storia AR";
    public static final String SCREEN_STORY_360 = "Storia 360";
    public static final String SCREEN_BIO = "Biografia";
    public static final String SCREEN_PARENTS = "Intervista";
    public static final String SCREEN_SEEAROUND = "Guardati intorno";
    public static final String SCREEN_DINAMICA = "Dinamica dell'attentato";
    public static final String SCREEN_PHOTOVIDEO = "Foto e video";

    // categoria 'AR'
    public static final String EVENT_STORY_AR_CAT = "AR";
    /**
     * Actions paired with EVENT_STORY_AR_CAT, reporting whether an AR target was recognised or
     * not.
     */
    public static final String EVENT_STORY_ARTARGETOK_ACT = "TargetRecognized";
    public static final String EVENT_STORY_ARTARGETKO_ACT = "TargetNotRecognized";
    public static final String SCREEN_AR_ALERT = "AR / Alert";
    public static final String SCREEN_AR_GO_ALERT = "AR / Guidami qui / Alert";
    public static final String SCREEN_AR_NAV = "AR / Guidami qui / Navigatore";

    // categoria 'Pizzo-free'
    public static final String SCREEN_PF_MAP= "Pizzo-free / Mappa";
    public static final String SCREEN_PF_LIST= "Pizzo-free / Lista";
    public static final String SCREEN_PF_DETAILS = "Dettaglio Pizzo-free";
    public static final String SCREEN_PF_ADDIO= "Pizzo-free / Addiopizzo.org";

    // categoria  'Composer
    public static final String SCREEN_TW_COMPOSER = "Composer Twitter";
    public static final String SCREEN_FB_COMPOSER = "Composer FB";
    public static final String SCREEN_AND_COMPOSER = "Composer Android";
    //categoria Users
    public static final String EVENT_USERS_CAT = "Users";
    /**
     * Actions sent with EVENT_USERS_CAT.
     */
    public static final String EVENT_USERS_INSTALL_ACT = "AppInstalled";
    public static final String EVENT_USERS_UPGRADED_ACT = "AppUpgraded";

    // Debug
    private static final String TAG = AnalyticsUtils.class.getSimpleName();


    /**
     * The name is set on the shared tracker before the hit is built. The tracker keeps that name
     * for the hits that follow, until another screen() call replaces it.
     */
    public static void screen(String name) {
        Tracker tracker = MuamApplication.getApplication().getDefaultTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Widens the int into a boxed Long, so this overload always sends a value. To send an event
     * without a value, call the Long overload with null.
     */
    public static void event(String category, String action, String label, int value) {
        event(category, action, label, (Long) (long) value);
    }

    /**
     * Each argument is set on the builder only when it is not null, so any of the four can be left
     * out. For example, event(EVENT_USERS_CAT, EVENT_USERS_INSTALL_ACT, null, null) sends a
     * category and an action with no label and no value.
     */
    public static void event(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (category!=null){
            eventBuilder.setCategory(category);
        }
        if (action!=null){
            eventBuilder.setAction(action);
        }
        if (label!=null){
            eventBuilder.setLabel(label);
        }
        if (value!=null){
            eventBuilder.setValue(value);
        }
        Tracker tracker = MuamApplication.getApplication().getDefaultTracker();
        tracker.send(eventBuilder.build());
    }
}
