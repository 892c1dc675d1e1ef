/*
 * Runs MapFragment inside a Robolectric activity, with discovery records passed as the "data"
 * parcelable array, then reads the map back from the fragment's view to check its markers and
 * camera bounds. discovery builds records that share one local IP and one time stamp, so only
 * position, place and result differ between markers. show attaches the fragment, forces its
 * transaction and drains the main looper before the map is read. The cases cover a plain bundle, a
 * bundle that went through a Parcel, and data that is absent or holds only null.
 */
package hu.evrorel.inf.wlab.stunner.screens.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.evrorel.inf.wlab.stunner.R;
import hu.evrorel.inf.wlab.stunner.database.dtos.DiscoveryDTO;
import hu.evrorel.inf.wlab.stunner.utils.enums.DiscoveryResult;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private static DiscoveryDTO discovery(double latitude, double longitude, String location, DiscoveryResult result) {
        DiscoveryDTO discovery = new DiscoveryDTO();
        discovery.setLatitude(latitude);
        discovery.setLongitude(longitude);
        discovery.setLocation(location);
        discovery.setDiscoveryResultCode(result.getCode());
        discovery.setLocalIP("10.0.0.2");
        discovery.setTimeStamp(new GregorianCalendar(2026, Calendar.MARCH, 4, 13, 5).getTimeInMillis());
        return discovery;
    }

    private GoogleMap show(Bundle arguments) {
        // setup() takes the activity to the resumed state, so the fragment added below goes
        // straight through to creating its view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add now rather than later on the looper; without it getView() below could still
        // be null.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Drains anything queued on the main looper, so work the fragment posts there has run
        // before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MapView) fragment.getView().findViewById(R.id.mapView)).getMap();
    }

    @Test
    public void showsEachDiscoveryAsAMarkerAndFitsTheCamera() {
        Bundle arguments = new Bundle();
        arguments.putParcelableArray("data", new DiscoveryDTO[]{
                discovery(47.5, 19.0, "Budapest", DiscoveryResult.OPEN_ACCESS),
                discovery(46.2, 20.1, "Szeged", DiscoveryResult.SYMMETRIC)});

        GoogleMap map = show(arguments);

        // Markers follow array order, and the bounds span both points. Southwest takes the lower
        // latitude 46.2 from the second record and the lower longitude 19.0 from the first, and
        // northeast takes the other two, so neither corner is an input point.
        assertEquals(2, map.getMarkers().size());
        assertEquals("2026-03-04 13:05\nBudapest", map.getMarkers().get(0).getTitle());
        // The snippet is the result's label, a line break, then the local IP after "Local IP: ".
        assertEquals("Open access\nLocal IP: 10.0.0.2", map.getMarkers().get(0).getSnippet());
        assertEquals("Symmetric\nLocal IP: 10.0.0.2", map.getMarkers().get(1).getSnippet());
        LatLngBounds bounds = map.getCameraBounds();
        assertEquals(46.2, bounds.southwest.latitude, 0);
        assertEquals(19.0, bounds.southwest.longitude, 0);
        assertEquals(47.5, bounds.northeast.latitude, 0);
        assertEquals(20.1, bounds.northeast.longitude, 0);
    }

    @Test
    public void showsADiscoveryThatCameThroughAParcel() {
        DiscoveryDTO wifiDiscovery = discovery(-33.9, 18.4, "Cape Town", DiscoveryResult.OPEN_ACCESS);
        // Only the Wi-Fi id is set, so the asserts below show that unset Long ids stay null, not
        // zero, after the parcel round trip.
        wifiDiscovery.setWifiInfoId(4L);
        Bundle arguments = new Bundle();
        arguments.putParcelableArray("data", new DiscoveryDTO[]{wifiDiscovery});
        Parcel parcel = Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        // Rewinds the parcel, since reading starts at the current position, which is the end after
        // writing.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The restored bundle needs this loader to rebuild DiscoveryDTO objects when the array is
        // unpacked.
        restored.setClassLoader(DiscoveryDTO.class.getClassLoader());

        DiscoveryDTO read = (DiscoveryDTO) restored.getParcelableArray("data")[0];
        assertEquals(Long.valueOf(4L), read.getWifiInfoId());
        assertNull(read.getMobileInfoId());
        assertNull(read.getIdentifier());
        GoogleMap map = show(restored);
        assertEquals("2026-03-04 13:05\nCape Town", map.getMarkers().get(0).getTitle());
        assertEquals(-33.9, map.getCameraBounds().southwest.latitude, 0);
    }

    @Test
    public void withoutDataOrWithOnlyNullsShowsNoMarkerAndLeavesTheCamera() {
        Bundle nulls = new Bundle();
        nulls.putParcelableArray("data", new DiscoveryDTO[]{null});
        // show(null) gives the fragment no arguments at all, and nulls gives an array holding one
        // null. In both cases the camera is never moved, so its bounds stay null.
        for (GoogleMap map : new GoogleMap[]{show(null), show(nulls)}) {
            assertTrue(map.getMarkers().isEmpty());
            assertNull(map.getCameraBounds());
        }
    }
}
