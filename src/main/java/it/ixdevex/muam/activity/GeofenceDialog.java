/*
 * Shows a Story's geofence alert as a dialog hosted by a bare activity. The story comes from the
 * launch intent, or from saved state after recreation. The positive button opens the story's
 * details. Any dismissal, whether by either button or by cancelling, finishes the activity. A
 * static flag records whether an instance is currently between onStart and onStop.
 */
package it.ixdevex.muam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.utils.UIutils;

public class GeofenceDialog extends FragmentActivity {

    private static final String BUNDLE_STORY = "BUNDLE_STORY";

    private Story   story;
    /**
     * Shared by all instances and set only by the lifecycle methods below. It reads true while any
     * instance is visible, and the last onStop turns it off.
     */
    static boolean active = false;

    public static Intent getIntent(Context cxt, Story story) {
        Intent intent = new Intent(cxt, GeofenceDialog.class);
        intent.putExtra(GeofenceDialog.BUNDLE_STORY, story);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        // The story Parcelable is read from the intent on first creation and from saved state
        // afterwards. onSaveInstanceState writes it under the same key.
        if (savedInstanceState == null) {
            story = getIntent().getParcelableExtra(GeofenceDialog.BUNDLE_STORY);
        } else {
            story = savedInstanceState.getParcelable(GeofenceDialog.BUNDLE_STORY);

        }

        // With a null story no dialog is built, so nothing is shown.
        if (story!=null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    GeofenceDialog.this, R.style.MyAlertDialogStyle);

            // set title
            alertDialogBuilder.setTitle(getString(R.string.app_name));

            // set dialog message
            alertDialogBuilder
                    .setMessage(story.getGeofenceAlert())

                    .setPositiveButton(getString(R.string.goto_story), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = StoryDetailsActivity.getIntent(GeofenceDialog.this, story);
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing
                            // StoryDetailsActivity in the task and removes the activities above
                            // it, instead of stacking a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }).setNegativeButton(android.R.string.cancel,null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Both buttons close the dialog, and this listener turns every close into
                    // finishing the host activity, so no empty activity is left behind.
                    finish();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(GeofenceDialog.BUNDLE_STORY, story);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Reports whether a geofence dialog is currently started, judging by the shared static flag.
     */
    public static boolean isActive()   {
        return active;
    }
}
