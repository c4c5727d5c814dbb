/*
 * Shows the story menu as a list with a close button and an intro animation. The item list comes
 * from the arguments on first creation or from saved state later. Debug items are filtered out
 * before display. A click reports a screen name to analytics by menu type and then asks the host
 * to skip to the item's step. On the first pre-draw the visible rows are shrunk to zero scale, and
 * 100 ms later expandMenu grows them back. lastVisiblePosition carries the row count between the
 * two steps.
 */
package it.ixdevex.muam.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.MenuArrayAdapter;
import it.ixdevex.muam.network.bean.Item;
import it.ixdevex.muam.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Menu Fragment
 */
public class MenuFragment extends Fragment {

    /**
     * Public key used both for the creation arguments and for saved state.
     */
    public static final String BUNDLE_ITEMS = "BUNDLE_ITEMS";

    private IFragmentCallback iFragmentCallback;
    private ListView listView;
    private ArrayList<Item> items;
    /**
     * Set in the pre-draw pass and read by expandMenu, so expandMenu must run after it.
     */
    private int lastVisiblePosition;

    public static MenuFragment newInstance(ArrayList<Item> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_ITEMS, items);

        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public MenuFragment() {
        // empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the interface required
        // Otherwise throw an exception with an human readable message
        try {
            // The host must implement IFragmentCallback for the close button and item clicks to
            // work.
            iFragmentCallback = (IFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + IFragmentCallback.class.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        listView = rootView.findViewById(R.id.list);

        ImageView closeBtn = rootView.findViewById(R.id.button_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button always reports button 0 to the host.
                iFragmentCallback.onButtonPressed(0);
            }
        });
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state holds the unfiltered list, so the debug filter below runs again after a
        // restore.
        if (savedInstanceState == null) {
            items = getArguments().getParcelableArrayList(BUNDLE_ITEMS);
        } else {
            items = savedInstanceState.getParcelableArrayList(BUNDLE_ITEMS);
        }

        // Remove DEBUG items from list
        ArrayList<Item> itemsFiltered = new ArrayList<>();
        // Assumes a non-null list; an empty list gives an empty menu.
        for (Item i : items) {
            if (!i.isDebug()) itemsFiltered.add(i);
        }

        final Activity activity = getActivity();

        // The adapter holds only the filtered items, so the click position indexes that list, not
        // items.
        final MenuArrayAdapter adapter = new MenuArrayAdapter(activity, itemsFiltered);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {

                Item item = adapter.getItem(location);
                // Menu types not listed log no screen, but the skip below still happens.
                switch (item.getMenuType()) {
                    case Item.MENUTYPE_DINAMICA:
                        AnalyticsUtils.screen("Dinamica dell'attentato");
                        break;
                    case Item.MENUTYPE_VIDEO:
                        AnalyticsUtils.screen("Intervista");
                        break;
                    case Item.MENUTYPE_BIO:
                        AnalyticsUtils.screen("Biografia");
                        break;
                    case Item.MENUTYPE_FOTO:
                        AnalyticsUtils.screen("Foto e video");
                        break;
                    case Item.MENUTYPE_MAPPA:
                        AnalyticsUtils.screen("Guardati intorno");
                        break;
                }
                final String stepId = item.getStepId();
                // Every click skips to the item's step id with the flag true, whatever its menu
                // type.
                iFragmentCallback.onSkipTo(true, stepId);
            }
        });

        // animate the list as intro
        listView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the shrink run only on the first draw.
                    listView.getViewTreeObserver().removeOnPreDrawListener(this);
                    lastVisiblePosition = listView.getLastVisiblePosition();

                    // Visible rows are scaled to zero before they are drawn, so they don't flash
                    // at full size before the expansion.
                    for (int i = 0; i <= lastVisiblePosition; i++) {
                        final View v = listView.getChildAt(i);
                        v.setScaleY(0f);
                        v.setScaleX(0f);
                    }

                    // The expand is posted from here, 100 ms on, so it always follows the
                    // pre-draw pass that set lastVisiblePosition and shrunk the rows.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expandMenu();
                        }
                    }, 100);
                    // Returning true lets this frame draw, with the rows already shrunk.
                    return true;
                }
        });

    }

    /**
     * Animate list items
     */
    private void expandMenu() {
        // Grows each visible row from zero to full scale while fading it in, all started together.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorY;
        ObjectAnimator animatorX;
        ObjectAnimator animatorAlpha;
        final ArrayList<Animator> animatorList = new ArrayList<>();

        // Durations are staggered, so the rows finish in turn. For example, three visible rows get
        // 100, 200 and 300 ms.
        int offset = 100;
        for (int i = 0; i <= lastVisiblePosition; i++) {
            final View v = listView.getChildAt(i);
            // The default pivot is the view's center, so doubling it moves the pivot to the right
            // edge; with Y at 0 the row grows from its top-right corner.
            v.setPivotX(v.getPivotX() * 2.0f);
            v.setPivotY(0.0f);
            animatorX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f);
            animatorY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f);
            animatorAlpha = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
            animatorList.add(animatorX.setDuration(offset));
            animatorList.add(animatorY.setDuration(offset));
            animatorList.add(animatorAlpha.setDuration(offset));
            offset += 100;
        }

        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the unfiltered list, matching what the arguments held.
        outState.putParcelableArrayList(BUNDLE_ITEMS, items);
        super.onSaveInstanceState(outState);
    }
}
