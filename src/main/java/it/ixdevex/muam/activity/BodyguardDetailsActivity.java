/*
 * Shows one Bodyguard in a full-screen BodyguardFragment. Callers build the launch intent with
 * getIntent, which packs the Bodyguard as a parcelable and a base URL string. onCreate unpacks
 * both and passes them to the fragment.
 */
package it.ixdevex.muam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import it.ixdevex.muam.R;
import it.ixdevex.muam.fragment.BodyguardFragment;
import it.ixdevex.muam.network.bean.Bodyguard;
import it.ixdevex.muam.utils.UIutils;

public class BodyguardDetailsActivity extends FragmentActivity {

    public static Intent getIntent(Context context, Bodyguard bodyguard, String baseUrl) {
        Intent intent = new Intent(context, BodyguardDetailsActivity.class);
        // Both extra keys must match the ones read back in onCreate.
        intent.putExtra("BUNDLE_BODYGUARD", bodyguard);
        intent.putExtra("BUNDLE_BASE_URL", baseUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_details_bodyguard);
        UIutils.setupWindowAnimations(this);

        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a second copy.
        if (savedInstanceState != null)
            return;


        Intent intent = getIntent();
        Bodyguard bodyguard = intent.getParcelableExtra("BUNDLE_BODYGUARD");
        String baseUrl = intent.getStringExtra("BUNDLE_BASE_URL");
        BodyguardFragment fragment = BodyguardFragment.newInstance(false, bodyguard, baseUrl);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.root_layout_details, fragment, BodyguardDetailsActivity.class.getCanonicalName())
                .commit();
    }


    public void onClickBackArrow(View view) {
        // Leaves this screen just as a normal back press would.
        super.onBackPressed();
    }
}
