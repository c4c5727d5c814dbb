/*
 * Supplies the Google Maps info window for markers in one of two modes, shop entries or stories,
 * fixed at construction by the activity's isShops flag. A single view is inflated once and reused
 * for every marker. Its holder, kept in the view tag, fills it from the item found in the shared
 * marker-id map. Maps draws the window as a snapshot, so later changes only appear after
 * showInfoWindow is called again. imageUpdated does that when a remote image arrives, and
 * shopClicked does it after toggling details. The last shown marker is remembered so those redraws
 * don't rebind the view.
 */
package it.ixdevex.muam.adapter;

import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterItem;

import it.ixdevex.muam.R;
import it.ixdevex.muam.activity.MapActivity;
import it.ixdevex.muam.network.NetUtils;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.volley.CustomNetworkImageView;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.view.AutoResizingTextView;

import java.util.HashMap;

public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter, CustomNetworkImageView.CustomNetworkImageViewListener {

    private final View infoWindows;
    private final MapActivity activity;
    /**
     * Maps marker ids to the cluster items they show. Values must be Entry in shops mode and Story
     * otherwise, because getInfoWindow casts by mode.
     */
    private HashMap<String, ClusterItem> markersHashMap;
    /**
     * Last marker whose window was requested; imageUpdated and shopClicked read it to redraw that
     * window.
     */
    private Marker marker;

    public InfoWindowsAdapter(final MapActivity activity, HashMap<String, ClusterItem> markersHashMap) {
        this.activity = activity;
        this.markersHashMap = markersHashMap;
        LayoutInflater inflater = activity.getLayoutInflater();

        // The layout and holder type are chosen once here. The casts in getInfoWindow and
        // shopClicked rely on isShops giving the same answer later.
        if (activity.isShops()) {
            infoWindows = inflater.inflate(R.layout.infowindows_shop, null);
            infoWindows.setTag(new ShopHolder(infoWindows));
        } else {
            infoWindows = inflater.inflate(R.layout.infowindows_story, null);
            infoWindows.setTag(new StoryHolder(infoWindows));
        }

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The view is rebound only when a different marker is shown. Repeat calls for the same
        // marker come from the redraws in imageUpdated and shopClicked, and rebinding would let
        // setShop collapse the details that shopClicked just expanded.
        boolean markerHasChanged = !marker.equals(this.marker);
        this.marker = marker;

        if (activity.isShops()) {
            Entry shop = (Entry) markersHashMap.get(marker.getId());
            if (shop != null){
                if (markerHasChanged){
                    ShopHolder holder = (ShopHolder) infoWindows.getTag();
                    holder.setShop(shop, activity.getLastLocation());
                }

                return infoWindows;
            }
        } else {
            Story story = (Story) markersHashMap.get(marker.getId());
            if (story != null) {
                if (markerHasChanged){
                    StoryHolder holder = (StoryHolder) infoWindows.getTag();
                    holder.setStory(story, activity.getLastLocation());
                }
                return infoWindows;
            }
        }

        // A marker with no map entry gets null, which makes Maps ask getInfoContents. That also
        // returns null, so the default window is used.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void imageUpdated(CustomNetworkImageView view) {
        // Redraw only while the window is still open, since showInfoWindow on a closed marker
        // would open it.
        if (marker != null && marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    /**
     * Toggles the extra contact block and the image together, then redraws. It expects shops mode
     * and a marker already shown, since it casts the tag to ShopHolder and uses marker directly.
     */
    public void shopClicked(){
        ShopHolder holder = (ShopHolder) infoWindows.getTag();

        if (holder.more_info.getVisibility() == View.VISIBLE){
            holder.more_info.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
        } else {
            holder.more_info.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        }

        marker.showInfoWindow();

    }

    /**
     * Picks a unit by size and fills the distance format string with the number and the unit.
     * Values are ints, so 2500 gives 2 km by truncation and 1000 stays 1000 m. Only 0 or below
     * reach the mm branch; for example, 0 becomes 0 mm.
     */
    private String formatDistance(int distanceInMeters){

        int distance = distanceInMeters;
        String uM = " m";
        if (distance < 1) {
            distance = distance * 1000;
            uM = " mm";
        } else if (distance > 1000) {
            distance = distance / 1000;
            uM = " km";
        }

        return String.format(activity.getString(R.string.distance), distance, uM);

    }

    private class StoryHolder {
        private final View infoWindows;
        private final AutoResizingTextView title;
        private final TextView address;
        private final TextView distance;
        private final CustomNetworkImageView image;
        private final TextView comingSoon;

        public StoryHolder(View infoWindows) {
            this.infoWindows = infoWindows;
            title = infoWindows.findViewById(R.id.title);
            address = infoWindows.findViewById(R.id.address);
            distance = infoWindows.findViewById(R.id.distance);
            image = infoWindows.findViewById(R.id.image);
            comingSoon = infoWindows.findViewById(R.id.coming_soon);
        }

        public void setStory(Story story, Location userPosition){

            // Available stories get the blue callout, plus a distance when the user position is
            // known. Others get grey colours, the coming soon label and no distance.
            if (story.getAvailableStory()) {
                infoWindows.setBackground(activity.getResources().getDrawable(R.drawable.callout_blue));
                comingSoon.setVisibility(View.GONE);
                distance.setVisibility(View.VISIBLE);
                title.setTextColor(activity.getResources().getColor(R.color.noma_blue));
                address.setTextColor(activity.getResources().getColor(android.R.color.black));

                if (userPosition != null){
                    // Spherical distance in meters from the user to the story, truncated to whole
                    // meters by the cast.
                    int dist = (int) SphericalUtil.computeDistanceBetween(new LatLng(userPosition.getLatitude(), userPosition.getLongitude()), story.getPosition());
                    distance.setText(formatDistance(dist));
                    distance.setVisibility(View.VISIBLE);
                } else {
                    distance.setVisibility(View.GONE);
                }

            } else {
                infoWindows.setBackground(activity.getResources().getDrawable(R.drawable.callout_grey));
                title.setTextColor(activity.getResources().getColor(R.color.noma_gray));
                address.setTextColor(activity.getResources().getColor(R.color.noma_light_gray));
                comingSoon.setVisibility(View.VISIBLE);
                distance.setVisibility(View.GONE);
            }

            title.setText(story.getName());
            address.setText(story.getAddress().getStreet());
            // Clearing first keeps the previous marker's picture from showing while the new one
            // loads. This adapter is passed as the image listener, so the window redraws when the
            // image arrives.
            image.setImageBitmap(null);
            ResourceUtils.putImage(NetUtils.composePath(NetUtils.getServerNomaUrl(story.getResourceBaseUrl()), story.getMapIcon()), image, VolleySingleton.INSTANCE.getImageLoader(), InfoWindowsAdapter.this, -1, R.mipmap.map_fotoplaceholder);
        }
    }

    private class ShopHolder {
        private final TextView title;
        private final TextView address;
        private final TextView phone;
        private final TextView email;
        private final TextView distance;
        final LinearLayout more_info;
        final CustomNetworkImageView image;

        public ShopHolder(View infoWindows) {
            title = infoWindows.findViewById(R.id.title);
            address = infoWindows.findViewById(R.id.address);
            phone = infoWindows.findViewById(R.id.phone);
            email = infoWindows.findViewById(R.id.email);
            distance = infoWindows.findViewById(R.id.distance);
            more_info = infoWindows.findViewById(R.id.more_info);
            image = infoWindows.findViewById(R.id.image);
        }

        public void setShop(Entry shop, Location userPosition){

            // Every rebind starts with details collapsed; shopClicked expands them.
            more_info.setVisibility(View.GONE);
            image.setVisibility(View.GONE);

            ImageLoader imageLoader = VolleySingleton.INSTANCE.getImageLoader();
            // The callout picture path is built from the shop's category type, and the same mipmap
            // is passed for both resource arguments.
            ResourceUtils.putImage(NetUtils.composePizzoFreePath("callout", "pf_call_", shop.getExtra().getCatType(), ".jpg"), image, imageLoader, InfoWindowsAdapter.this,  R.mipmap.pizzo_free_mappa, R.mipmap.pizzo_free_mappa);

            title.setText(shop.getName());
            address.setText(shop.getLocation().getAddress().getStreet());

            // Missing contacts hide both lines. Otherwise each line is hidden when its value is
            // null or empty. The email view shows the contacts' web value.
            if (shop.getContacts() != null){
                if (TextUtils.isEmpty(shop.getContacts().getPhone())){
                    phone.setVisibility(View.GONE);
                } else {
                    phone.setText(shop.getContacts().getPhone());
                    phone.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(shop.getContacts().getWeb())){
                    email.setVisibility(View.GONE);
                } else {
                    email.setText(shop.getContacts().getWeb());
                    email.setVisibility(View.VISIBLE);
                }
            } else {
                phone.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            }

            // Same distance rule as for stories: shown in formatted units when a position is
            // known, hidden otherwise.
            if (userPosition != null){
                int dist = (int) SphericalUtil.computeDistanceBetween(new LatLng(userPosition.getLatitude(), userPosition.getLongitude()), shop.getPosition());
                distance.setText(formatDistance(dist));
                distance.setVisibility(View.VISIBLE);
            } else {
                distance.setVisibility(View.GONE);
            }

        }
    }
}
