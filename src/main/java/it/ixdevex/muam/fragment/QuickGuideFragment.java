/*
 * Fills one page of a quick guide, chosen by the index argument, with an image, title and
 * description, and highlights that page's indicator. On devices without an HD GPU, the second
 * indicator is hidden and every index after 0 is shifted up by one, so the pages map to cases 0, 2
 * and 3. The last case hides the indicator row and shows the start button.
 */
package it.ixdevex.muam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.ixdevex.muam.R;
import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;

public class QuickGuideFragment extends Fragment {

    public static final String ARG_INDEX = "arg_index";
    private int index;

    public static QuickGuideFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);

        QuickGuideFragment fragment = new QuickGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The index is read only from the arguments on every view creation, so it survives
        // recreation with the fragment's arguments.
        index = getArguments().getInt(ARG_INDEX);

        return inflater.inflate(R.layout.fragment_quick_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setData(view);
    }

    private void setData(View view) {
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        // Shifting a local copy keeps the field holding the original argument.
        int index = this.index;

        if (!GPUPerformance.INSTANCE.isHdGpu()) {
            /* if not HD GPU the second page is skipped,
            * so every index after the first is shifted by one
            */
            view.findViewById(R.id.view2).setVisibility(View.GONE);
            // For example, on a non-HD device index 1 becomes 2 and index 2 becomes 3, so case 1
            // is reached only on HD devices.
            if (index > 0)
                index++;
        }

        switch (index) {
            case 0:
                imageView.setImageResource(R.mipmap.quick01);
                title.setText(R.string.quick01_title);
                description.setText(R.string.quick01_desc);
                //Show view to indicate
                view.findViewById(R.id.view1).setBackgroundResource(R.color.noma_blue);

                break;
            case 1:
                imageView.setImageResource(R.mipmap.quick02);
                title.setText(R.string.quick02_title);
                description.setText(R.string.quick02_desc);
                //Show view to indicate
                view.findViewById(R.id.view2).setBackgroundResource(R.color.noma_blue);

                break;
            case 2:
                imageView.setImageResource(R.mipmap.quick03);
                // Case 2 is reached by index 2 on HD devices or by index 1 on others, and the
                // title resource differs between the two.
                if(GPUPerformance.INSTANCE.isHdGpu()) {
                    title.setText(R.string.quick03_title);
                }else {
                    title.setText(R.string.quick02_title);
                }
                description.setText(R.string.quick03_desc);
                //Show view to indicate
                view.findViewById(R.id.view3).setBackgroundResource(R.color.noma_blue);

                break;
            // Final page: no indicator row, and the start button becomes visible. Indexes outside
            // 0 to 3 leave all views as inflated.
            case 3:
                imageView.setImageResource(R.mipmap.quick04);
                title.setText(R.string.quick04_title);
                description.setText(R.string.quick04_desc);

                //Hide view indicator
                view.findViewById(R.id.viewIndicator).setVisibility(View.GONE);

                //Show start button
                view.findViewById(R.id.start).setVisibility(View.VISIBLE);
                break;
        }

    }
}
