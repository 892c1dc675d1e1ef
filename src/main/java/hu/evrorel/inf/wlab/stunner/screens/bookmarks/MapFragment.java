package hu.evrorel.inf.wlab.stunner.screens.bookmarks;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;

import java.text.MessageFormat;

/**
 * Shows the discoveries passed in the "data" argument as markers and fits the camera around them.
 */
public class MapFragment extends Fragment {

	// padding of the bounds
	private static final int	ZOOM_PADDING 	= 25;

	// map view object
	private MapView				mapView;
	private LatLngBounds.Builder boundsBuilder;

	// on create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_map, container, false);

		// The MapView needs the fragment's lifecycle callbacks forwarded to it, starting with
		// onCreate here. onResume, onPause, onDestroy and onLowMemory below do the same.
		mapView = (MapView) rootView.findViewById(R.id.mapView);
		
		// initialize map view
		mapView.onCreate(savedInstanceState);

		return rootView;
	}

	// on resume
	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();

		// Without a "data" array no markers are added and the camera is left where it is.
		if (getArguments() == null || !getArguments().containsKey("data")) {
			return;
		}

		// A fresh builder and a cleared map on each resume, so the map and the bounds hold only the
		// markers added in this pass.
		boundsBuilder = new LatLngBounds.Builder();
		mapView.getMap().clear();
		boolean anyMarker = false;
		
		// parcels arrive in DiscoveryDTO objects
		for (Parcelable parc : getArguments().getParcelableArray("data")) {
			addMarker(parc);
			anyMarker |= parc != null;
		}
		
		// initialize the maps API
		MapsInitializer.initialize(this.getActivity());

		// position the camera over all markers once the view is laid out; with none, it stays
		if (anyMarker) {
			initMapPosition();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Adds one discovery point to the map view
	 * @param discoveryParcelable discovery to be added on the map
	 */
	private void addMarker(Parcelable discoveryParcelable) {
		// Every element must be a DiscoveryDTO or the cast throws. Null elements are skipped and
		// add nothing to the bounds.
		DiscoveryDTO discovery = (DiscoveryDTO) discoveryParcelable;
		
		if (discovery != null) {
			// get info from discovery and put to marker
			StringBuilder snippetBuilder = new StringBuilder();
			// The snippet is the result text on one line and the local IP on the next. The title
			// below is the formatted timestamp, then the location.
			snippetBuilder
				.append(getString(discovery.getDiscoveryResult().getResourceId()) + "\n")
				.append(MessageFormat.format(getString(R.string.pattern_short_local_ip), discovery.getLocalIP()));
			
			StringBuilder titleBuilder = new StringBuilder();
			titleBuilder
				.append(DateFormat.format(this.getString(R.string.date_format), discovery.getTimeStamp()).toString() + "\n")
				.append(discovery.getLocation());
		
			LatLng latLng = new LatLng(discovery.getLatitude(), discovery.getLongitude());
			
			mapView.getMap().addMarker(
					new MarkerOptions()
						.position(latLng)
						.title(titleBuilder.toString())
						.snippet(snippetBuilder.toString()));
			
			// add to bounds builder
			boundsBuilder.include(latLng);
		}
	}

	// initializes map position on top of discoveries
	private void initMapPosition() {
		
		// newLatLngBounds needs the map to have a size, so the camera moves only after the first
		// layout. If the observer is no longer alive, the camera is not moved. onResume calls this
		// only after a marker was added, since build() throws without one.
		if (mapView.getViewTreeObserver().isAlive()) {      
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				// after view created execute task
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// remove listener
					if (Build.VERSION.SDK_INT < 16) {
						// The listener is removed at once so the camera animates only once per
						// registration. The older method name is used below API 16.
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}							

					// set zoom and position to fill every marker
					mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), ZOOM_PADDING));
				}
			});
		}

	}
}
