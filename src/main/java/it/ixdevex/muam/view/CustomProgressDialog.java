/*
 * Shows a retained dialog with a message, a progress bar, a network-loaded icon and one negative
 * button. initialize packs the message and icon path into arguments and sets the button mode;
 * onCreateDialog reads them back, inflates the layout and wires the button. setProgress moves the
 * bar from indeterminate to determinate, and imageUpdated fades the icon in. The host activity
 * must implement CustomProgressDialogListener, which is told when the dialog is cancelled or its
 * Cancel button is pressed.
 */
package it.ixdevex.muam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.ResourceUtils;

public class CustomProgressDialog extends DialogFragment
        implements CustomNetworkImageView.CustomNetworkImageViewListener {
    // Costants
    public static final String BUNDLE_MESSAGE = "message";
    public static final String BUNDLE_STORY_ICON = "BUNDLE_STORY_ICON";

    private String message;
    private String storyIconUrl;

    // Variables
    private ProgressBar progressBar = null;
    private CustomNetworkImageView image = null;


    /**
     * True gives a Cancel button that notifies the host, false a Close button that only dismisses.
     * It is kept in a field rather than in the arguments, so it outlives rotation only because the
     * instance is retained.
     */
    private boolean cancelOrClose;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface CustomProgressDialogListener {
        void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    private CustomProgressDialogListener mListener;

    public void setCancelOrClose(boolean cancelOrClose) {
        this.cancelOrClose = cancelOrClose;
    }

    /**
     * The message shown is the progress_title string with msgText appended directly, so msgText
     * needs any leading space itself.
     */
    public static CustomProgressDialog initialize(
            Activity activity,
            boolean cancelOrClose,
            String basePath,
            String path,
            String msgText) {
        String storyIconPath = NetUtils.composePath(basePath, path);
        Bundle args = new Bundle();

        args.putString(BUNDLE_MESSAGE, activity.getString(R.string.progress_title)
                + msgText);
        args.putString(BUNDLE_STORY_ICON, storyIconPath);

        CustomProgressDialog dialog = new CustomProgressDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyAlertDialogStyle);
        dialog.setArguments(args);
        dialog.setCancelOrClose(cancelOrClose);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves fields such as cancelOrClose
        // that are not written to any bundle.
        setRetainInstance(true);


    }

    @Override
    public void onDestroyView() {
        // For a retained dialog the dismiss listener would otherwise fire while the view is torn
        // down on rotation and dismiss the fragment; clearing it first keeps the dialog showing.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the values come from the arguments set by initialize; after recreation
        // they come from the state saved in onSaveInstanceState.
        if (null == savedInstanceState) {
            Bundle mArgs = getArguments();
            message = mArgs.getString(BUNDLE_MESSAGE);
            storyIconUrl = mArgs.getString(BUNDLE_STORY_ICON);
        } else {
            message = savedInstanceState.getString(BUNDLE_MESSAGE);
            storyIconUrl = savedInstanceState.getString(BUNDLE_STORY_ICON);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_progress_dialog, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(message);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        image = view.findViewById(R.id.image);

        // The fragment itself is passed because it implements the image view's listener interface;
        // the mipmap is the placeholder image resource.
        ResourceUtils.putImage(storyIconUrl,
                image,
                VolleySingleton.INSTANCE.getImageLoader(),
                this,
                -1,
                R.mipmap.map_fotoplaceholder);

        builder.setView(view);
        if (cancelOrClose){
            // The host hears about this click and about onCancel through the same callback, so it
            // cannot tell a button press from a back-press or outside touch.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the negative button event back to the host activity
                    if (mListener != null)
                        mListener.onDialogNegativeClick(CustomProgressDialog.this);
                }
            });
        }else{
            // With a null listener the button still closes the dialog, since AlertDialog buttons
            // dismiss it on click.
            builder.setNegativeButton(R.string.close, null);
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mListener != null) {
            mListener.onDialogNegativeClick(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to the listener here, so attaching to an activity that does not
        // implement it fails immediately with a ClassCastException.
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (CustomProgressDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /***
     * Restore message on rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are saved so onCreateDialog can rebuild the same text and icon after
        // recreation.
        outState.putString(BUNDLE_MESSAGE, message);
        outState.putString(BUNDLE_STORY_ICON, storyIconUrl);
        super.onSaveInstanceState(outState);
    }

    public void setProgress(int progress) {
        // Calls made before onCreateDialog has created the bar are silently ignored.
        if (progressBar != null) {
            // The first call switches the bar to determinate for good; setProgress(40) then shows
            // 40 on the bar's scale instead of the spinner.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void imageUpdated(CustomNetworkImageView image) {
        image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }
}
