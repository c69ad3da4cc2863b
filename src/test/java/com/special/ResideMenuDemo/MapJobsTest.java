/*
 * Drives MapActivity under Robolectric through four jobs. First, picking the camera centre's
 * address through a geocoder whose answer the tests set. Second, place autocomplete in the search
 * field. Third, the saved-address list and its clear row. Fourth, following a driver whose
 * position the API server holds. The pageSource extra gives the calling field (203 for start, 205
 * for end), and the results come back as code 202 with mapLocationString or code 207 with
 * recordString; showDriverLocationID switches the map to following a driver. Geocoding, place
 * lookups and polls finish asynchronously, so the tests wait with idleUntil on the main looper
 * rather than asserting right away.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.madmadgroup.godtaxi.R;
import com.manager.UtiltiesManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The map screen. */
public class MapJobsTest extends AppTestBase {

    /**
     * The Robolectric application, used to build intents, reach system services and read the saved
     * address records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetGeocoder() {
        ShadowGeocoderAnswer.answer = new ArrayList<Address>(); // a static: shared with later tests
    }

    /**
     * setup runs the activity through create, start and resume, so its views and map exist when
     * this returns.
     */
    private MapActivity openMap(Intent intent) {
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * Picks the putExtra overload from the value's runtime type, so an Integer is stored as an int
     * extra and anything else as a String.
     */
    private Intent mapIntent(String extra, Object value) {
        Intent intent = new Intent(app, MapActivity.class);
        return value instanceof Integer ? intent.putExtra(extra, (Integer) value) : intent.putExtra(extra, (String) value);
    }

    /**
     * The target is compared to within 1e-9 degrees and the zoom exactly, so the camera must sit
     * on the given point, not merely near it.
     */
    private static void assertCamera(MapActivity map, double lat, double lng, float zoom) {
        CameraPosition camera = map.mGoogleMap.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lng, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    @Config(shadows = {ShadowToastWithView.class, ShadowGeocoderAnswer.class})
    public void mapPickFillsStartAndKeepsAddress() throws Exception {
        // The two address lines are expected back joined by a comma and a space, as picked shows.
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "18 Nathan Road");
        address.setAddressLine(1, "Tsim Sha Tsui");
        ShadowGeocoderAnswer.answer = Collections.singletonList(address);
        final String picked = "18 Nathan Road, Tsim Sha Tsui";
        // Granting fine location, enabling GPS and setting a last known fix at 22.2988, 114.1722
        // lets the map open on the device position.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2988);
        here.setLongitude(114.1722);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        HomeFragment home = (HomeFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment");
        // Tapping the start field may start several activities. The loop skips intents with no
        // component or for another class until it reaches the MapActivity one.
        home.getView().findViewById(R.id.linearLayout1).performClick();
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(menu).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null
                || !started.intent.getComponent().getClassName().equals(MapActivity.class.getName()));
        // The start field passes pageSource 203.
        assertEquals(203, started.intent.getIntExtra("pageSource", 0));

        final MapActivity map = openMap(started.intent);
        // Reverse geocoding fills the pin label asynchronously, so the test waits for it before
        // checking the camera.
        idleUntil(() -> picked.equals(text(map.getWindow().getDecorView(), R.id.pin_label)));
        // With a GPS fix the camera goes to the device position at zoom 18.
        assertCamera(map, 22.2988, 114.1722, 18);
        // For the start field the first geocoding fills the search text too, unlike the end field
        // below.
        assertEquals(picked, text(map.getWindow().getDecorView(), R.id.location_search_textview));
        map.findViewById(R.id.titlebar_donebtn).performClick();
        // Done returns code 202 with the address in mapLocationString, and it adds the address to
        // the saved records, which then hold only this entry.
        assertEquals(202, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(picked, result.getStringExtra("mapLocationString"));
        assertEquals(Collections.singletonList(picked), UtiltiesManager.getLocationRecrodData(app).getAddress());
        // Passing the result back to the menu puts the address into the home start field.
        shadowOf(menu).receiveResult(started.intent, 202, result);
        assertEquals(picked, text(home.getView(), R.id.startTextView));

        // GPS off, end field (205): the fixed point at zoom 11; the first address fills only the pin label.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final MapActivity end = openMap(mapIntent("pageSource", 205));
        final View endRoot = end.getWindow().getDecorView();
        idleUntil(() -> picked.equals(text(endRoot, R.id.pin_label)));
        assertCamera(end, 22.369, 114.170, 11);
        // For the end field the first geocoding leaves the search field empty; only a camera move
        // made after opening fills it.
        assertEquals("", text(endRoot, R.id.location_search_textview));
        end.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.28, 114.16), 16));
        idleUntil(() -> picked.equals(text(endRoot, R.id.location_search_textview)));

        // An address of one line shows just that line.
        Address oneLine = new Address(Locale.ENGLISH);
        oneLine.setAddressLine(0, "1 Harbour Road");
        // The static answer is replaced before the move, so the next geocoding returns the
        // one-line address.
        ShadowGeocoderAnswer.answer = Collections.singletonList(oneLine);
        end.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.27, 114.17), 16));
        idleUntil(() -> "1 Harbour Road".equals(text(endRoot, R.id.location_search_textview)));
    }

    @Test
    public void placeSearchOffersPlacesAndPicksOne() throws Exception {
        final MapActivity map = openMap(mapIntent("pageSource", 203));
        final AutoCompleteTextView search = map.findViewById(R.id.location_search_textview);
        final TextView pinLabel = map.findViewById(R.id.pin_label);
        idleUntil(() -> pinLabel.getText().length() > 0); // the first camera geocoding has filled the field
        search.setText("station");
        final ListAdapter adapter = search.getAdapter();
        // Predictions arrive asynchronously from the places lookup, so the adapter count is
        // polled.
        idleUntil(() -> adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            String full = ((AutocompletePrediction) adapter.getItem(i)).getFullText(null).toString();
            // Every prediction must contain the query; lowercasing in Locale.ROOT makes the
            // comparison independent of case and of the device locale.
            assertTrue(full, full.toLowerCase(Locale.ROOT).contains("station"));
        }
        AutocompletePrediction first = (AutocompletePrediction) adapter.getItem(0);
        // The listener is called directly for position 0; the field then shows that prediction's
        // primary text, not its full text.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(first.getPrimaryText(null).toString(), search.getText().toString());
    }

    @Test
    public void addressRecordsListPickAndClearAll() throws Exception {
        // Two records in insertion order; the list shows them followed by a clear-all row, three
        // rows in all.
        UtiltiesManager.setLocationRecrodData(app, "Times Square");
        UtiltiesManager.setLocationRecrodData(app, "Ocean Park");
        MapActivity map = openMap(mapIntent("pageSource", 203));
        // button1 hides the search bar and shows the record list in its place.
        map.findViewById(R.id.button1).performClick();
        ListView list = map.findViewById(R.id.record_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.location_search_bar_layout).getVisibility());
        List<String> rows = Arrays.asList("Times Square", "Ocean Park", map.getString(R.string.clear_all_records));
        assertEquals(rows.size(), list.getAdapter().getCount());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i), text(list.getAdapter().getView(i, null, list), R.id.record_list_text_view));
        }
        // Picking row 1 returns "Ocean Park" with code 207 and finishes the map.
        list.performItemClick(null, 1, 1);
        assertEquals(207, shadowOf(map).getResultCode());
        assertEquals("Ocean Park", shadowOf(map).getResultIntent().getStringExtra("recordString"));
        assertTrue(map.isFinishing());

        // A fresh map reads the records again. Row 2, the clear-all entry, empties both the list
        // and the stored records, and the activity stays open.
        MapActivity again = openMap(mapIntent("pageSource", 203));
        ListView list2 = again.findViewById(R.id.record_listview);
        again.findViewById(R.id.button1).performClick();
        list2.performItemClick(null, 2, 2);
        assertEquals(0, list2.getAdapter().getCount());
        assertTrue(UtiltiesManager.getLocationRecrodData(app).getAddress().isEmpty());
        assertFalse(again.isFinishing());
    }

    @Test
    public void driverMarkerFollowsThePolls() throws Exception {
        // System.nanoTime makes the deviceId differ on every run.
        String order = callServer("POST", "order",
                "clientPhone=91234567&startPoint=Central&endPoint=Admiralty&deviceId=map-driver-" + System.nanoTime());
        // oID is taken from the raw reply with a regex; if it is missing, the find assertion
        // prints the whole reply.
        Matcher m = Pattern.compile("\"oID\":(\\d+)").matcher(order);
        assertTrue(order, m.find());
        String oid = m.group(1);
        // The driver's status and position are posted before the map opens so that the first poll
        // already finds a location.
        callServer("POST", "driver/" + oid, "status=2&orderStatus=TAKE_ORDER_LOCATION&latitude=22.3001&longitude=114.1701");

        // Opened with showDriverLocationID, the map hides the pin and the done button and shows no
        // marker until the first poll.
        final MapActivity map = openMap(mapIntent("showDriverLocationID", oid));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, map.findViewById(R.id.pin).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.titlebar_donebtn).getVisibility());
        assertTrue(map.mGoogleMap.getMarkers().isEmpty());

        // One second of looper time lets the first poll run; it places one marker on the driver
        // and moves the camera there at zoom 18.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> map.mGoogleMap.getMarkers().size() == 1);
        assertEquals(22.3001, map.mGoogleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertCamera(map, 22.3001, 114.1701, 18);

        // After the driver moves, ten seconds of looper time are run so that a later poll picks up
        // the new position.
        callServer("POST", "driver/" + oid, "latitude=22.3102&longitude=114.1803");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The wait ends when the single marker has moved or when a second marker appears, so the
        // size check that follows catches a poll that adds a marker instead of moving the old one.
        idleUntil(() -> {
            List<Marker> markers = map.mGoogleMap.getMarkers();
            return markers.size() == 1 && markers.get(0).getPosition().latitude == 22.3102
                    || markers.size() > 1;
        });
        assertEquals(1, map.mGoogleMap.getMarkers().size());
        assertCamera(map, 22.3102, 114.1803, 18);
    }
}
