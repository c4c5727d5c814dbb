/*
 * Keeps a GoogleApiClient for the location API connected while the fragment is started, and tells
 * the host activity through IGooglePlayServicesFragment whether it is usable. It reports false
 * when the activity is created and when the connection is suspended, and true on onConnected.
 * Resolvable failures launch a resolution with REQUEST_RESOLVE_ERROR; its result returns through
 * onActivityResult, which reconnects. Other failures show an error dialog whose cancel also
 * reconnects. mResolvingError blocks a second resolution while one is pending and is saved across
 * recreation.
 */
package it.ixdevex.muam.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * <h1>GooglePlayServicesFragment - connects to Google Play services</h1>
 */
public class GooglePlayServicesFragment extends Fragment implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	public static final String TAG = GooglePlayServicesFragment.class.getSimpleName();

	/*
	 * Request code uses to start the resolution for the error to connect to the
	 * service
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Every API listed here is added to the client when it is built in onStart.
	 */
	private static final Api[] apis = new Api[] { LocationServices.API };
	private GoogleApiClient mGoogleApiClient;
	private boolean mResolvingError;

	private IGooglePlayServicesFragment iGooglePlayServicesChecker;
	private Activity activity;

	/******************************************************************************************************/
	/** General Methods **/
	/******************************************************************************************************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			iGooglePlayServicesChecker = (IGooglePlayServicesFragment) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + IFragmentCallback.class.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance survives activity recreation, so the built client is kept and reused.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		mResolvingError = false;
		// A resolution still pending before recreation keeps blocking new ones.
		mResolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reports unavailable first; true is reported only after onConnected.
		iGooglePlayServicesChecker.googlePlayServiceIsAvailable(false);
		// Keeps the reference current, since a retained fragment is reattached to new activities.
		activity = this.getActivity();
	}

	/******************************************************************************************************/
	/** GooglePlayServices Methods **/
	/******************************************************************************************************/

	/*
	 * Step1: initialize GoogleApiClient and connect Step2: go to onStop() to
	 * disconnect
	 */

	@Override
	public void onStart() {
		super.onStart();
		// The client is built only once and then reused on every start.
		if (mGoogleApiClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this);
			for (Api api : apis) {
				builder.addApi(api);
			}

			mGoogleApiClient = builder.build();
		}

		// Connects on every start; paired with the disconnect in onStop.
		mGoogleApiClient.connect();
	}

	/*
	 * Disconnects the client
	 */
	@Override
	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	/******************************************************************************************************/
	/** Errori Methods **/
	/******************************************************************************************************/

	/*
	 * Resolving potential Google Play Services error
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reconnects whatever the result code, after both a successful and a cancelled resolution.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			doConnect();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}

	private void doConnect() {
		// Clears the flag so the next failure may start a new resolution. It connects only when
		// idle, so a connection already in progress is not started twice.
		mResolvingError = false;
		if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	/******************************************************************************************************/
	/** Callbacks of GoogleApiClient connection **/
	/******************************************************************************************************/

	@Override
	public void onConnected(Bundle connectionHint) {
		iGooglePlayServicesChecker.googlePlayServiceIsAvailable(true);
	}

	@Override
	public void onConnectionSuspended(int i) {
		iGooglePlayServicesChecker.googlePlayServiceIsAvailable(false);
		// Reports the loss, then asks to reconnect.
		doConnect();
	}

	/**
	 * Called when there was an error connecting the client to the service.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!result.hasResolution()) {
			// Show a localized error dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					getActivity(), REQUEST_RESOLVE_ERROR,
					new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					doConnect();
				}
			}).show();
			return;
		}
		if (mResolvingError) { // Already attempting to resolve an error.
			return;
		}
		// Set before launching, so further failures are ignored until doConnect clears the flag.
		mResolvingError = true;
		try {
			result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
		} catch (IntentSender.SendIntentException e) {
			// There was an error with the resolution intent. Try again.
			doConnect();
		}
	}

	/********************************************
	 * Activity Interface
	 ****************************************************************/

	public interface IGooglePlayServicesFragment {
		/**
		 * Receives false at activity creation and on suspension, and true once connected.
		 */
		void googlePlayServiceIsAvailable(boolean result);
	}
}
