/*
 * Gathers the string keys of values kept in shared preferences. Reading and writing through these
 * constants keeps the keys consistent everywhere.
 */
package it.ixdevex.muam;

/**
 * Questa classe tiene conto delle variabili condivise tramite Preferences
 */
public class SharedVariable
{
    public static final String CURRENT_APP_VERSIONCODE = "currentAppVersioncode";
    public static final String PREF_QUICK_GUIDE = "prefQuickGuide";
    public static final String PREF_VR_TUTORIAL = "prefVrTutorial";
    public static final String PREF_DL_STORIES = "prefDlStories";
    public static final String PREF_DL_STATUS = "prefDlStatus";
    public static final String PREF_INTRO_VIDEO = "prefIntroVideo";
    public static final String PREF_JSON_REFRESH_TIME = "prefJsonRefreshTime";
}
