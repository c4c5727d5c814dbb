/*
 * Static logging facade over android.util.Log with six levels: d, e, i, v, w and a map to DEBUG,
 * ERROR, INFO, VERBOSE, WARN and ASSERT. Each level has four overloads that take a message or an
 * exception, with or without a tag, and the tagless calls use TAG_GLOBAL. Every public method
 * first checks DEBUG and a non-null argument, then hands the text to LOG, which writes it in
 * slices of at most BUFFER_LIMIT characters.
 */
package it.ixdevex.muam.utils;

import android.util.Log;

public class DLog {

    /**
     * Master switch read by every public method; while it is false, nothing reaches Log at all,
     * whatever the level.
     */
    private static boolean DEBUG;
    /**
     * Evaluates to "DLog", the tag used by the overloads that take no tag.
     */
    public static final String TAG_GLOBAL = DLog.class.getSimpleName();
    /**
     * Largest number of characters written per Log.println call; LOG uses it both as the slice
     * size and as the divisor for the slice count.
     */
    private static int BUFFER_LIMIT = 4000;

    // Splits long messages into chunks of BUFFER_LIMIT characters
    private static void LOG(int level, String tag, String message) {
        final int totalLength = message.length();
        // Number of full slices; e.g. a 9000-character message gives 9000 / 4000 = 2, printing
        // characters 0–3999 and 4000–7999.
        final int times = totalLength / BUFFER_LIMIT;
        for (int i = 0; i < times; ++i) {
            Log.println(level, tag, message.substring(i * BUFFER_LIMIT, ((i + 1) * BUFFER_LIMIT)));
        }

        // Writes the remaining tail, 8000–8999 in that example; it is skipped when the length is
        // an exact multiple, and an empty message prints nothing since both times and the tail are
        // zero.
        if (times * BUFFER_LIMIT < totalLength) {
            Log.println(level, tag, message.substring(times * BUFFER_LIMIT, totalLength));
        }
    }

    public static void d(String message) {
        // Null messages are dropped silently rather than passed to LOG, where message.length()
        // would throw.
        if (DEBUG && message != null) {
            LOG(Log.DEBUG, TAG_GLOBAL, message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.DEBUG, tag, message);
        }
    }

    public static void d(Exception exception) {
        if (DEBUG && exception != null) {
            // Exception overloads log the full stack trace text from Log.getStackTraceString, not
            // just the exception message.
            LOG(Log.DEBUG, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void d(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.DEBUG, tag, Log.getStackTraceString(exception));
        }
    }

    public static void e(String message) {
        if (DEBUG && message != null) {
            LOG(Log.ERROR, TAG_GLOBAL, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.ERROR, tag, message);
        }
    }

    public static void e(Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.ERROR, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void e(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.ERROR, tag, Log.getStackTraceString(exception));
        }
    }

    public static void i(String message) {
        if (DEBUG && message != null) {
            LOG(Log.INFO, TAG_GLOBAL, message);
        }
    }

    public static void i(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.INFO, tag, message);
        }
    }

    public static void i(Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.INFO, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void i(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.INFO, tag, Log.getStackTraceString(exception));
        }
    }

    public static void v(String message) {
        if (DEBUG && message != null) {
            LOG(Log.VERBOSE, TAG_GLOBAL, message);
        }
    }

    public static void v(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.VERBOSE, tag, message);
        }
    }

    public static void v(Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.VERBOSE, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void v(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.VERBOSE, tag, Log.getStackTraceString(exception));
        }
    }

    public static void w(String message) {
        if (DEBUG && message != null) {
            LOG(Log.WARN, TAG_GLOBAL, message);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.WARN, tag, message);
        }
    }

    public static void w(Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.WARN, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void w(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.WARN, tag, Log.getStackTraceString(exception));
        }
    }

    public static void a(String message) {
        if (DEBUG && message != null) {
            // The a overloads log at Log.ASSERT, the highest priority level.
            LOG(Log.ASSERT, TAG_GLOBAL, message);
        }
    }

    public static void a(String tag, String message) {
        if (DEBUG && message != null) {
            LOG(Log.ASSERT, tag, message);
        }
    }

    public static void a(Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.ASSERT, TAG_GLOBAL, Log.getStackTraceString(exception));
        }
    }

    public static void a(String tag, Exception exception) {
        if (DEBUG && exception != null) {
            LOG(Log.ASSERT, tag, Log.getStackTraceString(exception));
        }
    }
}
