/*
 * Lets the user pick a location from the map, from place-name suggestions or from saved addresses,
 * and hands it back to the calling screen; with a driver ID in the intent it instead follows that
 * driver on the map. onCreate reads the intent, wires the buttons and lists and requests the map.
 * onMapReady then places the camera, starts driver polling when needed and reverse-geocodes each
 * camera move on a worker thread. Those threads post address text to mapLocationSearchHandler,
 * which updates the pin label and search field on the UI thread. Results go back through setResult
 * with codes 202 or 207 before the activity finishes.
 */
package com.special.ResideMenuDemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.DialogManager;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import object.DriverLocationObject;
import object.RecordAddressDataObject;
import object.UploadErrorResponseObject;

public class MapActivity extends Activity implements OnMapReadyCallback {
    private Button tabButton1;
    private Button tabButton2;
    private Button backbtn;
    private Button donebtn;
    private ImageView pin;
    private TextView pinlabel;
    private View.OnClickListener listener;
    private LinearLayout locationSearchBarLayout;
    private AutoCompleteTextView locationSearchTextview;

    private RelativeLayout googlemapView;
    private ListView recordListview;

    private MapFragment mapFragment;
    SharedPreferences sp;
    /**
     * Source screen code from the intent, 203 when absent; the address handler compares it with
     * 205 to decide whether to skip filling the search field once.
     */
    private int intent_pageFrom;
    public GoogleMap mGoogleMap;
    private PlaceAutocompleteAdapter mAdapter;
    public enum TabType{
        ListSelection,
        MapSelection,
    }

    protected GeoDataClient mGeoDataClient;
    private GPSTracker mGPS;

    /**
     * Rectangle given by its south-west and north-east corners; here it is only used to bias the
     * autocomplete predictions.
     */
    private static final LatLngBounds BOUNDS_HONG_KONG = new LatLngBounds(
            new LatLng(22.1446231291, 113.8221950521), new LatLng(22.5624260359, 114.4402859797));

    private RecordListViewAdapter recordListListViewAdapter;

    // dispatch driver to show driver location on map
    private String driverLocationID;
    /**
     * Built on the thread that constructs the activity, so the poll runnable and its map calls run
     * on that thread.
     */
    private Handler driverLocationPollHandler = new Handler();
    /**
     * Markers added for the driver; each poll calls remove on every marker here before asking for
     * the new position.
     */
    List<Marker> driverLocationMarkers = new ArrayList<Marker>();

    /**
     * Cleared after the first geocoded address arrives when the source code is 205, so that first
     * address fills only the pin label.
     */
    private boolean isFirstTimeCalledForEndPoint = true;

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the self-reposting poll; without this the runnable would keep firing and touching
        // the map after the activity is destroyed.
        driverLocationPollHandler.removeCallbacks(driverLocationPollRunable);
    }

    public void Log(String message){
        Log.i("MapActivity",message);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtiltiesManager.updateLanguageLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        // getExtras must not be null here, so callers have to start this activity with extras; a
        // missing or empty ID means picking mode, any other value means driver-tracking mode.
        driverLocationID = getIntent().getExtras().getString("showDriverLocationID");

        intent_pageFrom = intent.getIntExtra("pageSource", 203);
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        googlemapView = (RelativeLayout) findViewById(R.id.googlemapView);
        recordListview = (ListView) findViewById(R.id.record_listview);

        backbtn = (Button) findViewById(R.id.titlebar_backbtn);
        tabButton1 = (Button) findViewById(R.id.button1);
        tabButton2 = (Button) findViewById(R.id.button2);
        donebtn = (Button) findViewById(R.id.titlebar_donebtn);
        locationSearchTextview = (AutoCompleteTextView) findViewById(R.id.location_search_textview);
        pin = (ImageView) findViewById(R.id.pin);
        pinlabel = (TextView) findViewById(R.id.pin_label);
        locationSearchBarLayout = (LinearLayout)findViewById(R.id.location_search_bar_layout);


        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mGeoDataClient = Places.getGeoDataClient(this, null);

        // The autocomplete predictions are given BOUNDS_HONG_KONG as their bounds.
        mAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, BOUNDS_HONG_KONG, null);
        locationSearchTextview.setAdapter(mAdapter);

        // One listener serves all four buttons by comparing the clicked view with each button
        // field.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v==backbtn) {
                    finish();
                }else if (v==tabButton1) {
                    switchTab(TabType.ListSelection);
                }else if (v==tabButton2) {
                    switchTab(TabType.MapSelection);
                } else if (v == donebtn){
                    // The typed text is saved through UtiltiesManager, then returned under
                    // mapLocationString with result code 202.
                    UtiltiesManager.setLocationRecrodData(MapActivity.this,locationSearchTextview.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("mapLocationString", locationSearchTextview.getText().toString());
                    setResult(202, intent);
                    finish();
                }
            }
        };
        tabButton1.setOnClickListener(listener);
        tabButton2.setOnClickListener(listener);
        backbtn.setOnClickListener(listener);
        donebtn.setOnClickListener(listener);
        locationSearchTextview.setOnItemClickListener(mAutocompleteClickListener);

        setupRecordListView();

        // switchTab makes the done button visible, so the driver-mode check must come after it to
        // hide the button again; in driver mode the list tab is also disabled.
        switchTab(TabType.MapSelection);
        if (driverLocationID != null && driverLocationID.length() != 0){
            tabButton1.setEnabled(false);
            donebtn.setVisibility(View.INVISIBLE);
        }
        else {
            tabButton1.setEnabled(true);
            donebtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks fine location permission for this process or its caller; onMapReady uses it to decide
     * whether the my-location layer and the device position may be used.
     */
    public boolean checkLocationPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final AutocompletePrediction item = mAdapter.getItem(i);
            // A null style argument gives the plain primary text, which replaces whatever the user
            // had typed.
            CharSequence addressText = item.getPrimaryText(null);
            locationSearchTextview.setText(addressText);
        }
    };

    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Below API level M the permission is granted at install time, so the layer is enabled
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(!checkLocationPermission()){
                googleMap.setMyLocationEnabled(false);
            }else{
                googleMap.setMyLocationEnabled(true);
            }
        }
        else{
            googleMap.setMyLocationEnabled(true);
        }

        // The first poll runs one second after the map is ready, since the runnable draws on
        // mGoogleMap, which is only set above; the centre pin is hidden because the driver marker
        // shows the spot.
        if (driverLocationID != null && driverLocationID.length() != 0){
            driverLocationPollHandler.postDelayed(driverLocationPollRunable,1000);
            pin.setVisibility(View.INVISIBLE);
            pinlabel.setVisibility(View.INVISIBLE);
        }
        else {
            pin.setVisibility(View.VISIBLE);
            pinlabel.setVisibility(View.VISIBLE);
        }


        // Camera start: GPS on with permission moves to the device position at zoom 18; GPS on
        // without permission on API M and up moves to a fixed point at zoom 13; GPS off moves to
        // another fixed point at zoom 11.
        mGPS = new GPSTracker(this);
        if (mGPS.isGPSEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!checkLocationPermission()) {
                    mGoogleMap.setMyLocationEnabled(false);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(22.332, 114.163), 13);
                    mGoogleMap.moveCamera(cameraUpdate);
                } else {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mGPS.getLatitude(), mGPS.getLongitude()), 18);
                    googleMap.moveCamera(cameraUpdate);
                }
            }
            else{
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mGPS.getLatitude(), mGPS.getLongitude()), 18);
                googleMap.moveCamera(cameraUpdate);
            }
        } else if (!mGPS.isGPSEnabled) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(22.369, 114.170), 11);
            googleMap.moveCamera(cameraUpdate);
        }

        // Each camera move starts a new thread because Geocoder lookups block on I/O and must stay
        // off the UI thread; the text is handed back through mapLocationSearchHandler.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition position)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Geocoder geocoder = new Geocoder(MapActivity.this, Locale.getDefault());
                        try
                        {
                            // Only one address is asked for, for the map centre that sits under
                            // the pin.
                            List<Address> addresses = geocoder.getFromLocation(position.target.latitude,
                                    position.target.longitude, 1);
                            if (addresses.size() > 0)
                            {
                                Message msg = mapLocationSearchHandler.obtainMessage();
                                // English joins the first two address lines, where there are two.
                                // Other locales show only the first line.
                                if (UtiltiesManager.getLanguageLocale(getApplicationContext()).equals("EN")) {
                                    msg.obj = addresses.get(0).getAddressLine(0) + (addresses.get(0).getMaxAddressLineIndex() > 0
                                            ? ", " + addresses.get(0).getAddressLine(1) : "");
                                    mapLocationSearchHandler.sendMessage(msg);
                                }
                                else{
                                    msg.obj = addresses.get(0).getAddressLine(0);
                                    mapLocationSearchHandler.sendMessage(msg);
                                }

                            }
                            else
                            {
                                if (isNetworkAvailable(MapActivity.this)) {
                                    Message msg = mapLocationSearchHandler.obtainMessage();
                                    msg.obj = getString(R.string.Searching);
                                    mapLocationSearchHandler.sendMessage(msg);
                                } else {
                                    Message msg = mapLocationSearchHandler.obtainMessage();
                                    msg.obj = getString(R.string.Searching);
                                    mapLocationSearchHandler.sendMessage(msg);
                                }

                            }
                        }
                        catch (IOException e)
                        {
                            // A failed lookup shows the same text as no match, not the last address.
                            Message msg = mapLocationSearchHandler.obtainMessage();
                            msg.obj = getString(R.string.Searching);
                            mapLocationSearchHandler.sendMessage(msg);
                        }
                    }
                }).start();

            }
        });

    }

    /**
     * Each run removes the previous markers, asks the server for the driver's position and
     * schedules itself again in 10 seconds whether or not the request succeeds; only onDestroy
     * ends the loop.
     */
    Runnable driverLocationPollRunable = new Runnable() {
        @Override
        public void run() {
            for(Marker marker : driverLocationMarkers){
                marker.remove();
            }
            RequestAPIManager api = RequestAPIManager.getInstance(getBaseContext());
            api.requestDriverLocationAPI(driverLocationID, new APIDataResponseStringInterface() {
                @Override
                public void onResponse(String response, String code) {
                    DriverLocationObject rs = new Gson().fromJson(response, DriverLocationObject.class);
                    setDriverLocationMarker(mGoogleMap,rs);
                }

                @Override
                public void onErrorResponse(String message, String code) {
                    DialogManager d = DialogManager.getInstance(getBaseContext());
                    try {
                        // The error text is parsed as JSON to show its msg field; if parsing or
                        // reading fails, a generic no-connection toast is shown instead.
                        UploadErrorResponseObject errorObject = new Gson().fromJson(message, UploadErrorResponseObject.class);
                        d.showToast(errorObject.getMsg());
                    } catch (Exception e) {
                        d.showToast(getString(R.string.No_connection));
                    }
                }
            });
            driverLocationPollHandler.postDelayed(driverLocationPollRunable,10000);
        }
    };

    private void setDriverLocationMarker(final GoogleMap googleMap, DriverLocationObject driverLocationObject) {

        Bitmap mMarkerIcon;
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.app_mapview_driver_icon);
        Bitmap b = bitmapdraw.getBitmap();
        // The drawable is scaled to 180 by 180 pixels without filtering on every update before it
        // becomes the marker icon.
        mMarkerIcon = Bitmap.createScaledBitmap(b, 180, 180, false);

        Marker newMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(driverLocationObject.getData().getLatitude(), driverLocationObject.getData().getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon)));
        driverLocationMarkers.add(newMarker);
        // Each new marker pulls the camera to it, so the view follows the driver at every poll.
        onLocationChanged(newMarker);
    }

    // move the camera to the driver location marker
    public void onLocationChanged(Marker marker) {
        CameraUpdate yourLocation;
        yourLocation = CameraUpdateFactory.newLatLngZoom(
                marker.getPosition(), 18);
        mGoogleMap.animateCamera(yourLocation);
    }

    /**
     * Runs on the thread that built the activity, so the worker threads from the camera listener
     * can update views through it; msg.obj carries the address or the Searching text.
     */
    Handler mapLocationSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            locationSearchTextview.clearFocus();
            // The size is chosen from the text before the text is set; see setTextSizeWithText for
            // the threshold.
            setTextSizeWithText(pinlabel,getApplication(),(CharSequence)msg.obj);
            pinlabel.setText((CharSequence) msg.obj);

            // When opened with source code 205, the first address only updates the label and the
            // search field keeps its current text; every later address fills both.
            if(intent_pageFrom == 205 && isFirstTimeCalledForEndPoint){

                isFirstTimeCalledForEndPoint = false;
            }
            else{
                locationSearchTextview.setText((CharSequence) msg.obj);

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a place-autocomplete screen started with request code 201; a cancelled result
        // leaves this activity open, while a chosen place is saved and returned like the done
        // button, with code 202.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                UtiltiesManager.setLocationRecrodData(this,place.getAddress().toString());
                Intent intent = new Intent();
                intent.putExtra("mapLocationString", place.getAddress().toString());
                setResult(202, intent);
                finish();
            }
        }
    }

    /**
     * Sums isChineseByREG over every char, giving a display width where each CJK ideograph counts
     * 2 and any other char counts 1; three ideographs and two spaces give 3×2 + 2 = 8.
     */
    public int isChinese(String strName){
        char[] ch = strName.toCharArray();
        int chineseSize = 0;
        for (int i = 0 ; i < ch.length ; i++){
            chineseSize += isChineseByREG(ch[i]);
        }

        return chineseSize;
    }

    public int isChineseByREG(char c) {
        // Matches ideographs in U+4E00 to U+9FBF; a whitespace char trims to an empty string,
        // fails the match and still scores 1.
        String reg = "[\\u4E00-\\u9FBF]+";
        String str = Character.toString(c);
        if(str == null){
            return 0;
        }else{
            return Pattern.compile(reg).matcher(str.trim()).find() ? 2 : 1;
        }
    }

    public void setTextSizeWithText(TextView pinLabel,Context applicationContext,CharSequence searchLabelText){
        // A weighted width of 25 or more switches to the smaller text_M size: 13 ideographs give
        // 26 and use text_M, while 24 Latin letters give 24 and keep text_XL.
        if(isChinese(searchLabelText.toString()) >=25 ){
            pinLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, applicationContext.getResources().getDimensionPixelSize(R.dimen.text_M));
        }
        else {
            pinLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, applicationContext.getResources().getDimensionPixelSize(R.dimen.text_XL));
        }
    }

    /**
     * Checks Wi-Fi first, then mobile; a network that is only connecting also counts as available,
     * and a missing network type is skipped instead of failing.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Here if condition check for wifi and mobile network is available or not.
        // If anyone of them is available or connected then it will return true, otherwise false;

        if (networkInfo != null) {
            NetworkInfo.State wifi = networkInfo.getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State mobile = networkInfo.getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    /**
     * List mode hides the map, done button and search bar and shows the saved addresses; map mode
     * does the reverse, and the two tab backgrounds swap so the active tab uses tab_btn2.
     */
    public void switchTab(TabType status){
        if(status == TabType.ListSelection){
            tabButton1.setBackgroundResource(R.drawable.tab_btn2);
            tabButton2.setBackgroundResource(R.drawable.tab_btn1);
            googlemapView.setVisibility(View.INVISIBLE);
            recordListview.setVisibility(View.VISIBLE);
            donebtn.setVisibility(View.INVISIBLE);
            locationSearchBarLayout.setVisibility(View.GONE);

        }else if(status == TabType.MapSelection){
            tabButton1.setBackgroundResource(R.drawable.tab_btn1);
            tabButton2.setBackgroundResource(R.drawable.tab_btn2);
            googlemapView.setVisibility(View.VISIBLE);
            recordListview.setVisibility(View.INVISIBLE);
            donebtn.setVisibility(View.VISIBLE);
            locationSearchBarLayout.setVisibility(View.VISIBLE);

        }
    }

    private void setupRecordListView() {
        recordListListViewAdapter = new RecordListViewAdapter(this);
        recordListview.setAdapter(recordListListViewAdapter);
        recordListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows are the stored addresses plus one clear-all row at the end, so with 3
                // stored addresses positions 0 to 2 return that address and position 3 clears them
                // all; with none stored, taps do nothing.
                if(UtiltiesManager.getLocationRecrodData(MapActivity.this).getAddress().size() != 0) {

                    if(position == UtiltiesManager.getLocationRecrodData(MapActivity.this).getAddress().size()){
                        // clicked to remove all records
                        UtiltiesManager.removeRecordAddressData(MapActivity.this);
                        // The list is rebuilt from storage straight after clearing; an empty or
                        // null record skips the clear-all row.
                        updateRecordListView(UtiltiesManager.getLocationRecrodData(MapActivity.this));
                    }
                    else {

                        Intent intent = new Intent();
                        // The chosen address goes back under recordString with result code 207.
                        intent.putExtra("recordString", UtiltiesManager.getLocationRecrodData(MapActivity.this).getAddress().get(position));
                        setResult(207, intent);
                        finish();
                    }

                }
            }
        });

        updateRecordListView(UtiltiesManager.getLocationRecrodData(this));

    }

    private void updateRecordListView(RecordAddressDataObject recordAddressDataObject){
        // add 清除全部記錄 to the listview
        if(recordAddressDataObject != null&&recordAddressDataObject.getAddress().size() != 0) {
            SharedPreferences recordPreferences = this.getSharedPreferences("locationRecord", Context.MODE_PRIVATE);
            String recordJson = recordPreferences.getString("RecordAddressDataObjectString", "");
            // The record is re-read from the locationRecord preferences instead of using the
            // argument, so the label is appended to a newly parsed instance and the stored JSON
            // stays unchanged.
            recordAddressDataObject = new Gson().fromJson(recordJson, RecordAddressDataObject.class);
            List<String> tempList =  recordAddressDataObject.getAddress();
            tempList.add(getResources().getString(R.string.clear_all_records));
            recordAddressDataObject.setAddress(tempList);
        }
        // notifyDataSetChanged must follow configData so the ListView redraws with the new rows.
        recordListListViewAdapter.configData(recordAddressDataObject);
        recordListListViewAdapter.notifyDataSetChanged();
    }

}
