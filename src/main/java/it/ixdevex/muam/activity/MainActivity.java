/*
 * Runs the home screen. It adds a GooglePlayServicesFragment with no UI, whose callback enables or
 * disables five of the six menu buttons. On a launch where the intro flag is still set, it plays
 * an intro video and then shows a swipeable quick guide. Two flags in the default
 * SharedPreferences decide whether the intro video or the quick guide appears. Every button press
 * goes through one touch listener, which animates the press, disables the buttons, dispatches by
 * view id and re-enables them shortly after. The story entry needs fine-location permission, and
 * it can also be started from the permission result callback.
 */
package it.ixdevex.muam.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import it.ixdevex.muam.R;
import it.ixdevex.muam.SharedVariable;
import it.ixdevex.muam.adapter.QuickGuideAdapter;
import it.ixdevex.muam.fragment.GooglePlayServicesFragment;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.UIutils;

import java.util.Locale;

/**
 * Implements the fragment callback so that Play Services availability, reported after the fragment
 * is added, can switch the menu buttons on or off.
 */
public class MainActivity extends FragmentActivity implements GooglePlayServicesFragment.IGooglePlayServicesFragment {

    public static final String TAG = "MainActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    /**
     * Remote source for the intro video, handed to FullScreenVideoActivity only when the network
     * check in addFragments passes.
     */
    private static final String VIDEO_INTRO_URI_HD = "https://player.vimeo.com/external/132081402.hd.mp4?s=77cbe70ac46ee8094f8e07652587529b330ba5f8&profile_id=113";


    private View buttonStory;
    private View buttonPizzoFree;
    private View buttonProject;
    private View buttonIsopravvisuti;
    private View buttonExtra;
    private View ButtonIpicciriddi;
    private View contentView;
    private ViewPager viewPager;
    /**
     * Last value reported by googlePlayServiceIsAvailable; it is false until that callback runs,
     * so setEnabledButtons leaves the five Play Services buttons alone before then.
     */
    private boolean gpsIsAvailable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_main);

        // Every view field is assigned before addFragments, because showQuickGuide reads viewPager
        // and the fragment callback writes the button fields.
        contentView = findViewById(R.id.content);
        buttonStory = findViewById(R.id.button_story);
        buttonPizzoFree = findViewById(R.id.button_pizzofree);
        buttonProject = findViewById(R.id.button_project);
        buttonIsopravvisuti = findViewById(R.id.button_Isopravvisuti);
        buttonExtra = findViewById(R.id.button_Extra);
        ButtonIpicciriddi = findViewById(R.id.button_Ipicciriddi);
        viewPager = findViewById(R.id.pager);

        initDebugFunction();

        addFragments();
        // All six buttons share one listener instance, so its touch coordinates and click flag
        // belong to whichever button was touched last.
        buttonStory.setOnTouchListener(onTouchListener);
        buttonPizzoFree.setOnTouchListener(onTouchListener);
        buttonProject.setOnTouchListener(onTouchListener);
        buttonIsopravvisuti.setOnTouchListener(onTouchListener);
        buttonExtra.setOnTouchListener(onTouchListener);
        ButtonIpicciriddi.setOnTouchListener(onTouchListener);
    }

    /**
     * Applies the enabled state through contentView.postDelayed, so even a delay of 0 runs later
     * on the UI thread, not inside the caller.
     */
    private void setEnabledButtons(final boolean enabled, int delay) {
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The five Play Services buttons follow `enabled` only while Play Services is
                // reported available; otherwise they stay as googlePlayServiceIsAvailable left them.
                // buttonProject always follows `enabled`.
                if (gpsIsAvailable) {
                    buttonStory.setEnabled(enabled);
                    buttonPizzoFree.setEnabled(enabled);
                    buttonIsopravvisuti.setEnabled(enabled);
                    buttonExtra.setEnabled(enabled);
                    ButtonIpicciriddi.setEnabled(enabled);
                }

                buttonProject.setEnabled(enabled);
            }
        }, delay);
    }

    private void addFragments() {
        FragmentManager fragmentManager = getFragmentManager();

        // Looking the fragment up by tag keeps a recreated activity, for example after rotation,
        // from adding a second copy next to the restored one.
        GooglePlayServicesFragment googlePlayServicesFragment =
                (GooglePlayServicesFragment) fragmentManager.findFragmentByTag(GooglePlayServicesFragment.TAG);

        if (googlePlayServicesFragment == null) {
            googlePlayServicesFragment = new GooglePlayServicesFragment();
            fragmentManager.beginTransaction().add(googlePlayServicesFragment, GooglePlayServicesFragment.TAG)
                    .commit();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means a fresh install takes the intro path.
        boolean showIntro = sharedPreferences.getBoolean(SharedVariable.PREF_INTRO_VIDEO, true);

        if (showIntro) {
            // Without network, only a popup is shown: the intro flag stays true, so the video is
            // tried again on the next launch, and the quick guide is not shown on this path.
            if (NetworkUtils.INSTANCE.isNetworkAvailable()) {
                Intent intent = FullScreenVideoActivity.getIntent(this, VIDEO_INTRO_URI_HD, getIntroSubtitleUrl(), FullScreenVideoActivity.TYPE_INTRO);
                startActivityForResult(intent, 0);
                // The flag is cleared as soon as the video is launched, so backing out of the
                // video still counts as having seen it.
                sharedPreferences.edit().putBoolean(SharedVariable.PREF_INTRO_VIDEO, false).apply();
            } else {
                UIutils.showPopUp(this, R.string.call_title, R.string.call_nonetworkverify, null);
            }
        } else {
            showQuickGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.screen("Home");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so any return from the intro video, including a
        // cancel, leads to the quick guide.
        showQuickGuide();
    }

    /**
     * Shows the guide overlay only while its flag is still true; onStartClick clears the flag.
     */
    private void showQuickGuide() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showQuickGuide = sharedPreferences.getBoolean(SharedVariable.PREF_QUICK_GUIDE, true);
        if (showQuickGuide) {
            // The pager's parent acts as the overlay container and is both shown here and hidden
            // by onStartClick.
            View viewContainer = (View) viewPager.getParent();
            // Setting a click listener, even a null one, marks the container clickable, so taps on
            // the overlay are consumed instead of reaching views behind it.
            viewContainer.setOnClickListener(null);
            viewContainer.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new QuickGuideAdapter(getSupportFragmentManager()));
            viewPager.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickStory() {
        // With permission already granted the story opens at once; otherwise it opens from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startStoriesActivity();
        } else {
            requestPermission();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickIsopravvisuti() {
        startIsopravvissutiActivity();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickExtra() {
        startExtraActivity();
    }
    @SuppressWarnings("UnusedParameters")
    public void onClickIpicciriddi() {
        startIpicciriddiActivity();
    }


    @SuppressWarnings("UnusedParameters")
    public void onClickPizzoFree() {
        Intent intent = new Intent(this, PizzoFreeActivity.class);
        // Scene transition options are built only on API 21 and above; older devices get null
        // options and a plain start.
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }


    @SuppressWarnings("UnusedParameters")
    public void onClickProject() {
        Intent intent = new Intent(this, ProjectActivity.class);
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }

    @SuppressWarnings("UnusedParameters")
    public void onStartClick(View view) {
        ((View) viewPager.getParent()).setVisibility(View.GONE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(SharedVariable.PREF_QUICK_GUIDE, false);
        edit.apply();
    }

    @Override
    public void googlePlayServiceIsAvailable(boolean gpsIsAvailable) {
        this.gpsIsAvailable = gpsIsAvailable;
        buttonStory.setEnabled(gpsIsAvailable);
        buttonPizzoFree.setEnabled(gpsIsAvailable);
        buttonIsopravvisuti.setEnabled(gpsIsAvailable);
        buttonExtra.setEnabled(gpsIsAvailable);
        ButtonIpicciriddi.setEnabled(gpsIsAvailable);
    }

    private void requestPermission() {
        // When a rationale should be shown, the request waits until the user taps the action on an
        // indefinite Snackbar; otherwise a short Snackbar is shown and the system dialog is
        // requested right away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(contentView, R.string.location_permission_not_available,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                }
            }).show();
        } else {
            Snackbar.make(contentView, R.string.location_permission_not_available, Snackbar.LENGTH_SHORT)
                    .show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION) {
            // Exactly one permission is requested, so a granted result has length 1; an empty
            // array, as after an interrupted request, does not start the story.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startStoriesActivity();
            }
        }
    }

    // Subtitles are only shown when the device language is not Italian
    private String getIntroSubtitleUrl() {
        String introSubtitleUrl = null;
        // Compares only language codes, so any Italian regional locale also gets no subtitles.
        if (!Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            introSubtitleUrl = "muam/intro_subtitles.srt";
        }
        return introSubtitleUrl;
    }

    private void startStoriesActivity() {
        Intent intent = new Intent(this, StoryActivity.class);
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }
    private void startIsopravvissutiActivity() {
        Intent intent = new Intent(this, IsopravvissutiActivity.class);
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }
    private void startExtraActivity() {
        Intent intent = new Intent(this, ExtraActivity.class);
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }
    private void startIpicciriddiActivity() {
        Intent intent = new Intent(this, IpicciriddiActivity.class);
        startActivity(intent, (Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(this).toBundle() : null));
    }

    private void initDebugFunction() {
    }


    /**
     * Restores first-launch state: the quick guide and intro video will show again, and the VR
     * tutorial flag is set to false.
     */
    private void resetIntro() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(SharedVariable.PREF_QUICK_GUIDE, true);
        edit.putBoolean(SharedVariable.PREF_INTRO_VIDEO, true);
        edit.putBoolean(SharedVariable.PREF_VR_TUTORIAL, false);
        edit.apply();
    }



    /**
     * Turns raw touches into a press animation and a click that fires only after the release
     * animation, and cancels the click if the finger drifts too far.
     */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        private float initialTouchX;
        private float initialTouchY;
        // True from ACTION_DOWN until a move beyond the 50-pixel threshold; read when the release
        // animation ends to decide whether to dispatch.
        private boolean onClick;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    onClick = true;

                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    // Shrinks the touched button to 80% on both axes over 50 ms as press feedback.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f);
                    scaleX.setDuration(50);
                    scaleY.setDuration(50);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleX).with(scaleY);
                    animatorSet.start();

                    break;
                }
                // Restores full scale over 50 ms; the click action waits for this animation to
                // end, so the release is visible before a new screen opens.
                case MotionEvent.ACTION_UP: {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f);
                    scaleX.setDuration(50);
                    scaleY.setDuration(50);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleX).with(scaleY);
                    animatorSet.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Disables the buttons as the release starts so a second tap cannot
                            // start another activity during the animation or transition.
                            setEnabledButtons(false, 0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A cancelled click still falls through to re-enabling the buttons
                            // below, so a drag never leaves the menu disabled.
                            if (onClick) {
                                view.playSoundEffect(SoundEffectConstants.CLICK);

                                // Dispatches by view id; a view with none of these ids only gets
                                // the sound and the re-enable.
                                if (view.getId() == R.id.button_story) {
                                    onClickStory();
                                } else if (view.getId() == R.id.button_pizzofree) {
                                    onClickPizzoFree();
                                } else if (view.getId() == R.id.button_project) {
                                    onClickProject();
                                } else if (view.getId() == R.id.button_Isopravvisuti) {
                                    onClickIsopravvisuti();
                                } else if (view.getId() == R.id.button_Extra) {
                                    onClickExtra();
                                } else if (view.getId() == R.id.button_Ipicciriddi) {
                                    onClickIpicciriddi();
                                }
                            }

                            // Re-enables after 100 ms; the five Play Services buttons come back
                            // only if gpsIsAvailable is true, and buttonProject always does.
                            setEnabledButtons(true, 100);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSet.start();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Raw screen coordinates are used so the offset is not skewed by the button's
                    // own scaling. For example, down at x=200 and a move to x=260 gives 60, which
                    // is over 50 and cancels the click; a move to 240 gives 40 and keeps it.
                    int differenceTouchX = (int) (event.getRawX() - initialTouchX);
                    int differenceTouchY = (int) (event.getRawY() - initialTouchY);
                    // Moving too far away cancels the click
                    if (Math.abs(differenceTouchX) > 50 || Math.abs(differenceTouchY) > 50) {
                        onClick = false;
                    }
                    break;
                }
                default:
                    // Other actions are not consumed and get no scale reset.
                    return false;
            }

            // Consuming ACTION_DOWN keeps the rest of the gesture, moves and the release, coming
            // to this listener.
            return true;
        }
    };
}
