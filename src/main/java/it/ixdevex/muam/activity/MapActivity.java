/*
 * Shows either shops or stories as clustered markers on a Google Map, chosen by the boolean extra
 * set by the two static intent builders. onCreate reads the mode and lists from the intent or the
 * saved state and loads shop entries, and googleMapInit then waits for the map, wires the cluster
 * manager, renderer, info window adapter and click listeners, and finally adds the items. The
 * GoogleApiClient is connected in onStart and disconnected in onStop, and once connected it feeds
 * one-second location updates into lastLocation, which the my-location button uses to fit the user
 * and the nearest item. markersHashMap links the renderer to the click handling: the renderer
 * fills it with marker ids, and the info window adapter and the story click handler read it. The
 * camera position is stored in DataStoreSingleton in onPause and restored when items are next
 * added in the same mode.
 */
package it.ixdevex.muam.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import it.ixdevex.muam.R;
import it.ixdevex.muam.adapter.InfoWindowsAdapter;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.utils.AnalyticsUtils;
import it.ixdevex.muam.utils.DataStoreSingleton;
import it.ixdevex.muam.utils.ResourceUtils;
import it.ixdevex.muam.utils.UIutils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * MapActivity nel quale sono visualizzate negozi o storie a seconda di
 * cio che ha scelto l'utente
 */
public class MapActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private final static String BUNDLE_CATEGORIES = "BUNDLE_CATEGORIES";
    protected static final String BUNDLE_SHOPS = "BUNDLE_SHOPS";
    protected static final String BUNDLE_STORIES = "BUNDLE_STORIES";
    /**
     * Padding in pixels around every bounds fit (cluster click, initial fit and my-location fit),
     * so markers at the edge of the bounds stay inside the view.
     */
    protected static final int MAP_PADDING = 150;
    /**
     * Static and not final, so a change applies to every map configured after it; it is read once
     * per map in the onMapReady callback.
     */
    protected static boolean ENABLE_GESTURE = true;

    /**
     * Collects the position of every item added to the map; centerMaps uses it to fit the camera
     * only when no earlier camera position was stored. It is created fresh in onCreate, so it
     * never holds points from an earlier activity instance.
     */
    private LatLngBounds.Builder latLngBoundsBuilder;
    protected GoogleMap googleMap;
    private GoogleApiClient mGoogleApiClient;
    private AudioManager audioManager;
    private ClusterManager<ClusterItem> clusterManager;
    private Location lastLocation;

    private InfoWindowsAdapter infoWindowsAdapter;
    /**
     * Maps a rendered marker id to its cluster item; filled by
     * MyClusterRenderer.onClusterItemRendered and read by the info window click handler and the
     * InfoWindowsAdapter it is passed to.
     */
    private HashMap<String, ClusterItem> markersHashMap;
    private ArrayList<Entry> entries;
    protected ArrayList<Story> stories;
    ArrayList<String> categories;
    protected boolean isShops;

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (isShops) {
                addShopsToMaps();
            } else {
                addPoiToMaps();
            }
        }
    };

    /**
     * Story mode: passes the story list and sets the shops flag to false; no categories are sent,
     * so categories is null in this mode.
     */
    public static Intent getIntentForStories(Context context, ArrayList<? extends Parcelable> stories)
    {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putParcelableArrayListExtra(BUNDLE_STORIES, stories);
        intent.putExtra(BUNDLE_SHOPS, false);
        return intent;
    }

    /**
     * Shop mode: passes the categories and sets the shops flag to true; the shops themselves are
     * loaded in onCreate rather than sent in the intent.
     */
    public static Intent getIntentForShops(Context context, ArrayList<String> categories)
    {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putStringArrayListExtra(BUNDLE_CATEGORIES, categories);
        intent.putExtra(BUNDLE_SHOPS, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIutils.setOrientation(this);
        setContentView(R.layout.activity_maps);

        latLngBoundsBuilder = new LatLngBounds.Builder();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // On recreation the state comes from onSaveInstanceState, which writes the same keys; if
        // the intent has no shops flag the activity falls back to story mode.
        if (savedInstanceState == null) {
            stories = getIntent().getParcelableArrayListExtra(BUNDLE_STORIES);
            isShops = getIntent().getBooleanExtra(BUNDLE_SHOPS, false);
            categories = getIntent().getStringArrayListExtra(BUNDLE_CATEGORIES);
        } else {
            stories = savedInstanceState.getParcelableArrayList(BUNDLE_STORIES);
            isShops = savedInstanceState.getBoolean(BUNDLE_SHOPS);
            categories = savedInstanceState.getStringArrayList(BUNDLE_CATEGORIES);
        }

        // Entries are only loaded in shop mode and stay null otherwise; every place that iterates
        // entries runs only when isShops is true.
        if (isShops) {
            entries = ResourceUtils.getShops(this);
        }

        // Without fine location permission the activity closes instead of building the map, so
        // none of the map or location setup happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMapInit();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        if (isShops) {
            AnalyticsUtils.screen("Pizzo-free / Mappa");
        } else {
            AnalyticsUtils.screen("Le storie / Mappa");
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

        // the map may not be ready yet
        if (googleMap != null) {
            if (isShops) {
                DataStoreSingleton.INSTANCE.lastShopsMapPosition = googleMap.getCameraPosition();
            } else {
                DataStoreSingleton.INSTANCE.lastStoriesMapPosition = googleMap.getCameraPosition();
            }
        }
    }

    private void googleMapInit() {
        // The client is only built here; connect and disconnect happen in onStart and onStop, and
        // onConnected then starts location updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                MapActivity.this.googleMap = googleMap;

                if (ENABLE_GESTURE) {
                    MapActivity.this.googleMap.getUiSettings().setAllGesturesEnabled(true);
                } else {
                    MapActivity.this.googleMap.getUiSettings().setAllGesturesEnabled(false);
                }

                // If neither location permission is held, setup stops here: the cluster manager is
                // never created, no listeners are set and no items are added.
                if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                MapActivity.this.googleMap.setMyLocationEnabled(true);
                MapActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                MapActivity.this.googleMap.getUiSettings().setCompassEnabled(false);

                markersHashMap = new HashMap<>();
                clusterManager = new ClusterManager<ClusterItem>(MapActivity.this, MapActivity.this.googleMap);
                // The cluster manager is the camera idle listener so it re-clusters markers
                // whenever the camera stops moving.
                MapActivity.this.googleMap.setOnCameraIdleListener(clusterManager);
                clusterManager.setRenderer(new MyClusterRenderer(MapActivity.this, MapActivity.this.googleMap,
                        clusterManager));

                infoWindowsAdapter = new InfoWindowsAdapter(MapActivity.this, markersHashMap);
                MapActivity.this.googleMap.setInfoWindowAdapter(infoWindowsAdapter);
                // In shop mode the click is delegated to the adapter; in story mode the story is
                // looked up by marker id and its detail screen opens only when the story is
                // available.
                MapActivity.this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (isShops) {
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            infoWindowsAdapter.shopClicked();
                        } else {
                            Story story = (Story) markersHashMap.get(marker.getId());
                            if (story.getAvailableStory()) {
                                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                                Intent intent = StoryDetailsActivity.getIntent(MapActivity.this, story);
                                startActivity(intent);
                            }
                        }
                    }
                });

                // Marker clicks go to the cluster manager, which dispatches them to the cluster
                // and cluster item listeners set below.
                MapActivity.this.googleMap.setOnMarkerClickListener(clusterManager);

                // Returning true consumes the click, so the map's own jump to the user's position
                // does not run and onMyLocationClicked fits the user and the nearest item instead.
                MapActivity.this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        onMyLocationClicked();
                        return true;
                    }
                });

                // Fits the camera around every item in the clicked cluster, using the full display
                // size and MAP_PADDING; returning true stops the default cluster click handling.
                clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ClusterItem>() {
                    @Override
                    public boolean onClusterClick(Cluster<ClusterItem> cluster) {
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        Collection<ClusterItem> itemsInCluster = cluster.getItems();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (ClusterItem item : itemsInCluster) {
                            builder.include(item.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        Point point = UIutils.getDisplaySize(MapActivity.this);
                        MapActivity.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, point.x, point.y, MAP_PADDING));
                        return true;
                    }
                });
                clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItem>() {
                    @Override
                    public boolean onClusterItemClick(ClusterItem clusterItem) {
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        // The marker is matched to the item by exact coordinate equality; if
                        // several markers share the same position, each one triggers the camera
                        // move and shows its info window.
                        for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
                            if (marker.getPosition().latitude == clusterItem.getPosition().latitude &&
                                    marker.getPosition().longitude == clusterItem.getPosition().longitude) {
                                // The zoom is truncated to an int, so a fractional zoom such as
                                // 12.7 becomes 12 and the animation snaps the map to that whole
                                // level.
                                int currentZoom = (int) MapActivity.this.googleMap.getCameraPosition().zoom;
                                // shift the camera north so the info window fits above the marker
                                double offset = 180d/Math.pow(2, currentZoom);
                                double lat = clusterItem.getPosition().latitude + offset;
                                LatLng offsetPoint = new LatLng(lat, clusterItem.getPosition().longitude);
                                // The camera moves over 500 ms to the shifted point and keeps the
                                // truncated zoom, with no completion callback.
                                CameraUpdate newLatLngZoom = CameraUpdateFactory.newLatLngZoom(offsetPoint, currentZoom);
                                MapActivity.this.googleMap.animateCamera(
                                        newLatLngZoom,
                                        500,
                                        null);
                                marker.showInfoWindow();
                            }
                        }

                        // Returning true consumes the click, so the default behaviour of centering
                        // on the marker does not undo the shifted camera.
                        return true;
                    }
                });


                // Items are added only after the cluster manager and renderer exist, because
                // addShopsToMaps and addPoiToMaps call clusterManager.addItem.
                if (isShops) {
                    addShopsToMaps();
                }else {
                    addPoiToMaps();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The client is disconnected before super.onStop, which stops location updates while the
        // activity is not visible.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys the intent builders use, so onCreate reads either source the same
        // way; entries are not saved because onCreate reloads them in shop mode.
        outState.putParcelableArrayList(BUNDLE_STORIES, stories);
        outState.putStringArrayList(BUNDLE_CATEGORIES, categories);
        outState.putBoolean(BUNDLE_SHOPS, isShops);
        super.onSaveInstanceState(outState);
    }

    /**
     * A stored position takes priority over the bounds of the items; only its target and zoom are
     * used, so bearing and tilt are reset.
     */
    protected void centerMaps(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            // Uses moveCamera, not animateCamera, so the restored view appears at once without a
            // transition.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom);
            googleMap.moveCamera(update);
        } else {
            // build() needs at least one included point: at least one entry with a position, or
            // one non-test story with an address. With none, the camera stays where it is.
            LatLngBounds latLngBounds;
            try {
                latLngBounds = latLngBoundsBuilder.build();
            } catch (IllegalStateException e) {
                return;
            }
            Point point = UIutils.getDisplaySize(this);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, point.x, point.y, MAP_PADDING));
        }
    }

    /**
     * Every story with an address is clustered, but test stories are left out of the bounds, so
     * the first fit covers real stories only. When stories is null nothing is added and the camera
     * is not moved.
     */
    private void addPoiToMaps() {
        if (stories != null) {
            for (Story s : stories) {
                if (s.getAddress() != null) {
                    clusterManager.addItem(s);
                    if (!s.isTestStory())
                        latLngBoundsBuilder.include(s.getPosition());
                }

            }
            centerMaps(DataStoreSingleton.INSTANCE.lastStoriesMapPosition);
        }
    }

    /**
     * Entries without a position are skipped both for the map and for the bounds.
     */
    private void addShopsToMaps() {
        for (Entry entry: entries) {
            if (entry.getPosition() != null) {
                clusterManager.addItem(entry);
                latLngBoundsBuilder.include(entry.getPosition());
            }
        }
        centerMaps(DataStoreSingleton.INSTANCE.lastShopsMapPosition);
    }

    /**
     * Prefers the most recent position from onLocationChanged; if none has arrived yet and a
     * location permission is held, it asks the fused provider for its last known location. The
     * result can still be null, for example before the first fix.
     */
    public Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            if (lastLocation == null) {
                return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } else {
                return lastLocation;
            }
        }
        return lastLocation;
    }

    public boolean isShops() {
        return isShops;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // High-accuracy updates every 1000 ms, delivered to onLocationChanged, which only caches
        // the latest location for the my-location button.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        // Updates are requested only when at least one location permission is held; otherwise the
        // client stays connected without updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    public void onClickBackArrow(View view) {
        super.onBackPressed();
    }

    /**
     * Picks the item nearest to the user by great-circle distance in metres and fits the camera
     * around both points; when no location is known or no item qualifies, the camera does not
     * move.
     */
    public void onMyLocationClicked() {
        Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            ClusterItem closestItem = null;
            // The starting value is never compared against, because the closestItem null check
            // always accepts the first candidate.
            double closestDistance = 0;
            LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (isShops) {
                for (Entry entry: entries) {
                    if (entry.getPosition() != null) {
                        double distance = SphericalUtil.computeDistanceBetween(entry.getPosition(), myLatLng);
                        if (closestItem == null || distance < closestDistance) {
                            closestDistance = distance;
                            closestItem = entry;
                        }
                    }
                }
            } else {
                for (Story story: stories) {
                    // Uses the same filter as the bounds in addPoiToMaps: stories without an
                    // address or marked as test are never picked as nearest.
                    if (story.getAddress() != null && !story.isTestStory()) {
                        double distance = SphericalUtil.computeDistanceBetween(story.getPosition(), myLatLng);
                        if (closestItem == null || distance < closestDistance) {
                            closestDistance = distance;
                            closestItem = story;
                        }
                    }
                }
            }

            if (closestItem != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(myLatLng);
                builder.include(closestItem.getPosition());
                Point point = UIutils.getDisplaySize(this);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), point.x, point.y, MAP_PADDING));
            }
        }
    }


    /**
     * Chooses marker icons by mode and records each rendered item marker; it casts items to Entry
     * or Story based on isShops, so all items on the map must match the current mode.
     */
    class MyClusterRenderer extends DefaultClusterRenderer<ClusterItem> {

        /**
         * A single generator is reused to draw every cluster icon, so each cluster resets its
         * content view before making the bitmap.
         */
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());

        public MyClusterRenderer(Context context, GoogleMap map,
                                 ClusterManager<ClusterItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);

            if (isShops) {
                Entry entry = (Entry) item;
                // The shop icon depends on the entry's category type as returned by
                // UIutils.getPizzoFreeIcon.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(UIutils.getPizzoFreeIcon(entry.getExtra().getCatType())));
            }
            else {
                Story story = (Story) item;
                // Available stories get the normal pin, the others a coming-soon pin; the same
                // flag decides whether the info window click opens the story.
                if (story.getAvailableStory()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.storia_pinpoint));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.storia_coming_soon_pinpoint));
                }
            }
        }

        @Override
        protected void onClusterItemRendered(ClusterItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Registers the marker id so a later info window click can find the item; markers are
            // re-rendered when clustering changes, and each one adds its id again.
            markersHashMap.put(marker.getId(), clusterItem);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ClusterItem> cluster, MarkerOptions markerOptions) {

            // The cluster icon is a layout showing the item count with a plus sign, for example a
            // cluster of 7 items reads "+7".
            View view = getLayoutInflater().inflate(R.layout.cluster_icon, null);
            TextView textView = view.findViewById(R.id.count);
            textView.setText("+" + String.valueOf(cluster.getSize()));

            // Clearing the background removes the generator's default bubble, so only the inflated
            // layout is drawn as the icon.
            mClusterIconGenerator.setBackground(null);
            mClusterIconGenerator.setContentView(view);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon()));

        }
    }
}
