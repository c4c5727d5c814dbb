/*
 * Static, stateless helpers that activities call. Several look up platform resources by name with
 * getIdentifier in the "android" package and return 0 or false when the platform lacks that
 * resource. Every pop-up variant ends in the one showPopUp that builds a non-cancelable alert.
 */
package it.ixdevex.muam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.transition.Fade;
import android.view.View;
import android.widget.TextView;

import it.ixdevex.muam.Constants;
import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetEngine;
import it.ixdevex.muam.network.bean.Item;

import java.util.Arrays;

/**
 * Screen helpers shared by the activities: orientation, window sizes, headers, icons and pop-ups.
 */
public class UIutils {

    /**
     * The activities of Constants.ACTIVITY_FORCE_ROTATION follow the sensor; every other one stays
     * in portrait, unless Constants.AUTOROTATE_LANDSCAPE lets them all rotate.
     */
    public static void setOrientation(Activity activity) {
        // Matching uses the canonical class name, so entries in ACTIVITY_FORCE_ROTATION must be
        // fully qualified; a simple class name never matches.
        boolean rotates = Constants.AUTOROTATE_LANDSCAPE
                || Arrays.asList(Constants.ACTIVITY_FORCE_ROTATION).contains(activity.getClass().getCanonicalName());
        activity.setRequestedOrientation(rotates ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setupWindowAnimations(Activity activity) {
        activity.getWindow().setEnterTransition(new Fade());
        activity.getWindow().setExitTransition(new Fade());
    }

    /**
     * Writes the screen's title into its header.
     */
    public static void setupHeader(Activity activity, View scrollingView, String title) {
        // A layout without header_title is accepted, and the title is simply not shown.
        TextView headerTitle = activity.findViewById(R.id.header_title);
        if (headerTitle != null)
            headerTitle.setText(title);
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        // The returned size can leave out system decorations such as the navigation bar, which is
        // why the bar sizes have their own helpers.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getDisplayHeight(Activity activity) {
        return getDisplaySize(activity).y;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static boolean hasNavBar(Activity activity) {
        Resources resources = activity.getResources();
        // Id 0 means the platform has no such resource; the method then reports that there is no
        // navigation bar instead of throwing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_width");
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // For example, a platform status_bar_height of 24dp on a 3x-density screen returns 72
        // pixels. A missing resource returns 0, so callers must treat 0 as "unknown or absent".
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The icon of a story menu entry by its Item.MENUTYPE_*; other types get the plain circle.
     */
    public static int getMenuIcon(int menuType) {
        switch (menuType) {
            case Item.MENUTYPE_DINAMICA:
                return R.mipmap.circle_pen;
            case Item.MENUTYPE_FOTO:
                return R.mipmap.circle_img;
            case Item.MENUTYPE_VIDEO:
                return R.mipmap.circle_video;
            case Item.MENUTYPE_BIO:
                return R.mipmap.circle_eye;
            case Item.MENUTYPE_MAPPA:
                return R.mipmap.circle_pinpoint;
            default:
                return R.mipmap.circle_orange;
        }
    }

    /**
     * The marker icon of a shop category type; unknown or missing types get "altri".
     */
    public static int getPizzoFreeIcon(String catType) {
        // Null is turned into "" because a String switch throws NullPointerException on null.
        // Matching is exact and case-sensitive, so "Auto" also falls to the altri icon.
        switch (catType == null ? "" : catType) {
            case "auto":
                return R.mipmap.pf_icn_auto;
            case "bere":
                return R.mipmap.pf_icn_bere;
            case "bimbi":
                return R.mipmap.pf_icn_bimbi;
            case "casa":
                return R.mipmap.pf_icn_casa;
            case "comunicazione":
                return R.mipmap.pf_icn_comunicazione;
            case "moda":
                return R.mipmap.pf_icn_moda;
            case "salute":
                return R.mipmap.pf_icn_salute;
            case "tempolibero":
                return R.mipmap.pf_icn_tempolibero;
            case "viaggi":
                return R.mipmap.pf_icn_viaggi;
            case "vita":
                return R.mipmap.pf_icn_vita;
            default:
                return R.mipmap.pf_icn_altri;
        }
    }

    public static ProgressDialog getProgressDialog(Activity activity, int messageRes) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // The dialog is returned without being shown, so the caller must show it and later dismiss
        // it.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(activity.getString(messageRes));
        return progressDialog;
    }

    /**
     * Shows the HTML text with its links clickable.
     */
    public static void setTextViewHTML(Context context, TextView textView, String html) {
        // A null html clears the text instead of reaching Html.fromHtml. LinkMovementMethod is
        // what makes the link spans react to taps.
        textView.setText(html == null ? null : Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showErrorPopUp(Activity activity, Exception exception) {
        // Every exception produces the same generic title and message.
        showPopUp(activity, R.string.call_title, R.string.call_error, null);
    }

    /**
     * An alert with the two texts; its OK button runs the runnable, when there is one.
     */
    public static void showPopUp(Activity activity, int titleRes, int messageRes, final Runnable runnable) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (runnable != null)
                        runnable.run();
                })
                .show();
    }

    public static void showPopUp(Activity activity, NetEngine.UserAction userAction) {
        int messageRes;
        // Three actions get their own messages and every other value gets the no-connection
        // message; a null userAction throws NullPointerException at this enum switch.
        switch (userAction) {
            case CHECK_SSLPROBLEM:
                messageRes = R.string.call_sslproblem;
                break;
            case TIMEOUT_CONNECTION:
                messageRes = R.string.call_timeout;
                break;
            case FREE_SPACE:
                messageRes = R.string.call_freespace;
                break;
            default:
                messageRes = R.string.call_noconnection;
        }
        showPopUp(activity, R.string.call_title, messageRes, null);
    }
}
