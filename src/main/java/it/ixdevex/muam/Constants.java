/*
 * Collects compile-time settings: names of the JSON files fetched from the server, cache and
 * storage limits, feature switches, intro video resources, analytics and Twitter keys, and the
 * activities subject to forced rotation.
 */
package it.ixdevex.muam;

import it.ixdevex.muam.activity.FullScreenVideoActivity;
import it.ixdevex.muam.activity.GLActivity;

public class Constants {
    public static final String SERVER_NOMA_VERSION = "v8";

    public static final String SERVER_NOMA_ISOP = "isop.json";

    public static final String SERVER_NOMA_STORIES = "stories.json";

    public static final String SERVER_NOMA_CANZONI = "canzoni.json";

    public static final String SERVER_NOMA_CONFIG = "configuration.json";

    public static final String SERVER_NOMA_SHOPS = "addiopizzo.json";

    public static final String SERVER_NOMA_Extra = "extra.json";

    public static final String SERVER_NOMA_Ipicciriddi = "ipicciriddi.json";

    public static final String SERVER_NOMA_Ilegal = "ilegal.json";

    /**
     * Seven days: 7 × 24 × 3600 × 1000 = 604,800,000 ms. The product still fits in int arithmetic
     * before it is widened to long.
     */
    public static final long JSON_REFRESH_TIME = 7 * 24 * 3600 * 1000; // in ms
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, that is 100 MiB.
     */
    public static final long MINIMUM_SPACE_FREE = 100 * 1024 * 1024; // in byte

    public static final boolean FORCE_DOWNLOAD_RESOURCE = false;
    public static final boolean NOTIFICATION_ONFOREGROUND = false;
    public static final boolean AUTOROTATE_LANDSCAPE = false;

    public static final String VIDEO_INTRO = "https://player.vimeo.com/external/132081402.hd.mp4?s=77cbe70ac46ee8094f8e07652587529b330ba5f8&profile_id=113";
    public static final String SUBTITLES_VIDEO_INTRO = "muam/intro_subtitles.srt";

    public static final String GOOGLE_ANALYTICS = "YOUR_GOOGLE_ANALYTICS_ID";

    public static final boolean OPENGL_ETC_ENABLED = false;
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public final static boolean OFFLINE = false;

    /**
     * Stores canonical class names as strings, so they can be matched against an activity's
     * Class.getCanonicalName().
     */
    public static String[] ACTIVITY_FORCE_ROTATION = {
        FullScreenVideoActivity.class.getCanonicalName(),
        GLActivity.class.getCanonicalName(),
    };
}
