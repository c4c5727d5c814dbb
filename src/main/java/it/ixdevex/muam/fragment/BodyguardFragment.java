/*
 * Shows one bodyguard's name, HTML description and network icon, either as a dialog with a close
 * button or embedded with a back arrow. newInstance packs the mode, bodyguard and base URL into
 * the arguments. onCreate reads them and picks the mode with setShowsDialog. In dialog mode
 * onCreateDialog builds an AlertDialog around the layout; otherwise onCreateView inflates the same
 * layout. setUI fills the views in both cases.
 */
package it.ixdevex.muam.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Bodyguard;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.ResourceUtils;

public class BodyguardFragment extends DialogFragment {
	private static final String ARG_SHOW_AS_DIALOG = "ARG_SHOW_AS_DIALOG";
	public static final String BUNDLE_BODYGUARD = "BUNDLE_BODYGUARD";
	public static final String BUNDLE_BASE_URL = "BUNDLE_BASE_URL";
	private boolean showAsDialog;
	private Bodyguard bodyguard;
	private String serverNomaUrl;

	public BodyguardFragment() {
		super();
	}

	public static BodyguardFragment newInstance(boolean showAsDialog,
			Bodyguard bodyguard, String serverNomaUrl) {
		BodyguardFragment frag = new BodyguardFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_AS_DIALOG, showAsDialog);
		args.putParcelable(BUNDLE_BODYGUARD, bodyguard);
		args.putString(BUNDLE_BASE_URL, serverNomaUrl);
		frag.setArguments(args);
		return frag;
	}

	public static BodyguardFragment newInstance(Bodyguard bodyguard,
			String serverNomaUrl) {
		// The two-argument form always shows the details as a dialog.
		return newInstance(true, bodyguard, serverNomaUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without the flag in the arguments, dialog mode is the default.
			showAsDialog = args.getBoolean(ARG_SHOW_AS_DIALOG, true);

			bodyguard = args.getParcelable(BUNDLE_BODYGUARD);
			serverNomaUrl = args.getString(BUNDLE_BASE_URL);

			// Decides whether the DialogFragment builds its content through onCreateDialog or
			// shows the onCreateView result inline.
			this.setShowsDialog(showAsDialog);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(ARG_SHOW_AS_DIALOG, showAsDialog);
		outState.putParcelable(BUNDLE_BODYGUARD, bodyguard);
		outState.putString(BUNDLE_BASE_URL, serverNomaUrl);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.bodyguard_details, null);
		setUI(view);
		b.setView(view);
		// A null listener means the button only dismisses the dialog.
		b.setNegativeButton(R.string.close, null);

		return b.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// In dialog mode the content comes from onCreateDialog, so the layout is not inflated
		// here.
		if (showAsDialog) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			View view = inflater.inflate(R.layout.bodyguard_details, container,
					false);
			// The back arrow is shown only in embedded mode; the dialog closes with its button
			// instead.
			view.findViewById(R.id.backArrow).setVisibility(View.VISIBLE);
			setUI(view);
			return view;
		}
	}

	private void setUI(View view) {
		// With no bodyguard, the layout keeps its default contents.
		if (bodyguard != null) {
			((TextView) view.findViewById(R.id.bodyguardTitle))
					.setText(bodyguard.getBodyguardName());
			TextView description = (TextView) view
					.findViewById(R.id.description);
			description.setText(Html.fromHtml(bodyguard
					.getBodyguardDescription()));
			CustomNetworkImageView imageResource = (CustomNetworkImageView) view
					.findViewById(R.id.image);
			ImageLoader imageLoader = VolleySingleton.INSTANCE
					.getImageLoader();
			String url = bodyguard.getBodyguardIcon();
			// The icon path is joined onto the base URL passed at creation; the mipmap resource is
			// used as the placeholder for the image.
			url = NetUtils.composePath(serverNomaUrl, url);
			ResourceUtils.putImage(url, imageResource, imageLoader, -1,
					R.mipmap.map_fotoplaceholder);
		}
	}

}
