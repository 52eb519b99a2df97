/*
 * Lets the user pick a place by typing into an autocomplete field, shows it on a map as a marker
 * with a circle, and sets the circle's radius with a seek bar; the choice is kept in a
 * LocationMethod that callers read through getLocationMethod. Each edit runs afterTextChanged,
 * which starts a DownloadTask for an autocomplete URL; its result goes to a ParserTask that fills
 * the suggestion dropdown. Picking a suggestion starts a detail DownloadTask and ParserTask chain,
 * which places the marker and circle and centers the camera. If setMessageId gave a nonzero id
 * before the activity was created, handleLocationFromMessage loads that message's saved location
 * from the content provider instead. Two static broadcast receivers show or hide the setup
 * container as connectivity changes, reaching it through a static field that onCreateView sets and
 * onDestroyView clears.
 */
package com.torvolin.ttylmessenger.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvolin.ttylmessenger.R;
import com.torvolin.ttylmessenger.data.LocationMethod;
import com.torvolin.ttylmessenger.parser.PlaceDetailJSONParser;
import com.torvolin.ttylmessenger.parser.PlaceJSONParser;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.util.Utils;
import com.torvolin.ttylmessenger.widget.CustomPlaceAutoCompleteTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own listener for the clear button, the search field's text and item clicks,
 * and the radius seek bar, so every callback wired in onCreateView lands on this instance.
 */
public class ByLocationFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener,
		TextWatcher,
		View.OnClickListener {

    private static final String TAG = "ByLocationFragment";
    /**
     * Zoom used for a freshly picked place; it also equals setZoom at progress 0, so the camera
     * does not jump when the user first touches the bar.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 16;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes passed to DownloadTask and ParserTask; they choose the URL's consumer, the
     * parser and how the parsed rows are applied.
     */
    private static final int PLACE_AUTO_COMPLETE = 1;
    private static final int PLACE_DETAIL = 2;
    private static final int DEFAULT_STROKE_WIDTH = 3;
	/**
	 * Radius in meters given to a newly picked place and to every new circle's options.
	 */
	public static final Float DEFAULT_RADIUS = 100f;
    /**
     * Seek bar progress 100 stands for one mile, so each step is one percent of this many meters.
     */
    public static final float METERS_IN_MILE = 1609.34f;

    // Contains the layout views
    private ImageButton mClearSearchLocationField;
    private CustomPlaceAutoCompleteTextView mSearchLocation;
    private SeekBar mRadiusSeekBar;
    private SupportMapFragment mMapFragment;
    /**
     * Static and reassigned from the map fragment each time a place is shown; onProgressChanged
     * reads it, so it must be set before the bar is moved.
     */
    private static GoogleMap sMap;
	/**
	 * Static so the static network receivers below can reach the container; it is null while no
	 * view exists.
	 */
	private static FrameLayout sFragmentSetupByLocation;
    private LinearLayout mRadiusParentLayout;

    // Contains the values for the selected location
    private LocationMethod mLocationMethod = new LocationMethod();

    // Contains fields for the map
    private CircleOptions mCircleOptions = null;
    /**
     * The circle currently drawn; a new detail result removes it before adding a replacement, so
     * only one circle is on the map from that path.
     */
    private Circle mCircle = null;
    /**
     * Added once and then moved on later detail results instead of being added again.
     */
    private Marker mMarker;

	// Contains fields for places
    private DownloadTask placeAutoCompleteDownloadTask = null;
    /**
     * cancelTasks touches only the autocomplete references, so a detail download or parse in
     * flight keeps running while the user types.
     */
    private DownloadTask placeDetailDownloadTask = null;
    private ParserTask placeAutoCompleteParserTask = null;
    private ParserTask placeDetailParserTask = null;
	
	// Working message for editing a previous message
	private long mWorkingMessageId = 0; 
	
    /**
     * The map fragment is looked up through the fragment manager, not the inflated view, so it
     * must already exist in the host's layout; it stays hidden until a place is shown.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_by_location, container, false);
        sFragmentSetupByLocation = (FrameLayout) rootView.findViewById(R.id.fragment_schedule_by_location);
        mClearSearchLocationField = (ImageButton)rootView.findViewById(R.id.clear_search_location_field);
        mClearSearchLocationField.setOnClickListener(this);
        mSearchLocation = (CustomPlaceAutoCompleteTextView)rootView.findViewById(R.id.search_location);
        mSearchLocation.addTextChangedListener(this);
        mSearchLocation.setOnItemClickListener(this);
        mRadiusParentLayout = (LinearLayout)rootView.findViewById(R.id.radius_parent_layout);
        mRadiusSeekBar = (SeekBar)rootView.findViewById(R.id.radius);
        mRadiusSeekBar.setOnSeekBarChangeListener(this);
        mMapFragment = (SupportMapFragment)this.getFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getView().setVisibility(View.GONE);
        return rootView;
	}

    /**
     * The identity check leaves the static field alone when another instance has since stored its
     * own container there.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static container must not keep this view and its activity alive.
        if (sFragmentSetupByLocation == getView().findViewById(R.id.fragment_schedule_by_location))
            sFragmentSetupByLocation = null;
    }

    /**
     * The saved location is loaded here because both the views from onCreateView and the activity
     * exist by now; it does nothing unless setMessageId supplied a nonzero id first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleLocationFromMessage();
    }

	/**
	 * When the fragment becomes visible and is attached, the container is shown only for a new
	 * message (id 0) with connectivity; when editing, its visibility is left as it is, and offline
	 * the user only gets a toast.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			// if there is connection show the fragment setup unless we are editing a previous message 
			if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
		        if(mWorkingMessageId == 0 && sFragmentSetupByLocation != null)
					sFragmentSetupByLocation.setVisibility(View.VISIBLE);
			} else {
		        Utils.showToast(getActivity().getApplicationContext(), "You are not connected to internet. Please connect and re-try.");
			}
		} 
	}

	/**
	 * Static nested so it can be created without a fragment instance; it acts only through the
	 * static container field and does nothing while no view exists.
	 */
	public static class LocationNetworkStateReceiver extends BroadcastReceiver {
        private static final String TAG = "LocationNetworkStateReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive()");
            if (isConnected(context)) {
                Log.i(TAG, "Network connected");
				if(sFragmentSetupByLocation != null)
                sFragmentSetupByLocation.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "There's no network connectivity");
				if(sFragmentSetupByLocation != null)
               	sFragmentSetupByLocation.setVisibility(View.GONE);
            }
        }

        /**
         * Counts as connected only when an active network exists and reports itself connected; no
         * active network gives false.
         */
        private boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        }
    }

	/**
	 * Behaves the same as LocationNetworkStateReceiver, under its own log tag.
	 */
	public static class NetworkStateReceiver extends BroadcastReceiver {
        private static final String TAG = "NetworkStateReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive()");
            if (isConnected(context)) {
                Log.i(TAG, "Network connected");
				if(sFragmentSetupByLocation != null)
					sFragmentSetupByLocation.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "There's no network connectivity");
				if(sFragmentSetupByLocation != null)
					sFragmentSetupByLocation.setVisibility(View.GONE);
            }
        }
		
        private boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        }
    }
	
	/**
	 * Only the clear button uses this listener, so any click empties the field and drops the
	 * chosen place by replacing mLocationMethod; setText also runs the text watcher, which cancels
	 * autocomplete work and hides the map and radius controls, while the empty text starts no new
	 * request.
	 */
	@Override
	public void onClick(View v) {
		mSearchLocation.setText("");
		mLocationMethod = new LocationMethod();
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The keyboard is hidden first so the map shown by the detail result is not covered.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if(Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            SimpleAdapter adapter = (SimpleAdapter) adapterView.getAdapter();
            // The cast holds because the adapter is the SimpleAdapter that ParserTask built from
            // HashMap rows; the "reference" key comes from those autocomplete rows.
            final HashMap<String, String> hm = (HashMap<String, String>) adapter.getItem(position);
            String url = getDetailUrl(hm.get("reference"));
            placeDetailDownloadTask = new DownloadTask(PLACE_DETAIL);
            placeDetailDownloadTask.execute(url);
        } else {
            Utils.showToast(getActivity().getApplicationContext(), "You are not connected to internet. Please connect and re-try.");
        }
    }

    /**
     * Every non-empty edit starts its own autocomplete request; empty text and offline edits start
     * nothing and give no message.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(s.toString().length() > 0 && Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            String url = getAutoCompleteUrl(s.toString());
            placeAutoCompleteDownloadTask = new DownloadTask(PLACE_AUTO_COMPLETE);
            placeAutoCompleteDownloadTask.execute(url);
        }
    }

    /**
     * Runs before every edit, so the previous autocomplete download and parse are cancelled before
     * afterTextChanged starts the next one, and the map stays hidden until a new detail result
     * arrives.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cancelTasks();
        mRadiusParentLayout.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seek bar position is a percent of a mile. sMap and mCircle must already exist,
        // which holds only after a place has been shown.
        mLocationMethod.setRadius(progress / 100f * METERS_IN_MILE);
		// Example: progress 25 sets the radius to 0.25 × 1609.34 ≈ 402.3 meters and setZoom
		// returns 16 − 0.25 × 3 = 15.25, so the camera recenters on the place while the circle
		// grows.
		sMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocationMethod.getLatLng(), setZoom(progress)));
		mCircle.setRadius(mLocationMethod.getRadius());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * A nonzero id switches to editing: handleLocationFromMessage loads that message's location,
	 * and setUserVisibleHint stops forcing the container visible; the Long is unboxed, so it must
	 * not be null.
	 */
	public void setMessageId(Long id) {
		mWorkingMessageId = id;
	}
	
    // Sets the amount of zoom according to progress
    public float setZoom(int progress) {
        // progress 0 => zoomLevel 16.0, progress 100 => zoomLevel 13.0
		// Worked example: progress 50 gives 16 - 0.5 * 3 = 14.5, so zoom moves linearly from 16
		// down to 13 across the bar.
		float currentZoom = DEFAULT_ZOOM_LEVEL - (progress / 100f) * (DEFAULT_ZOOM_LEVEL - 13);		
		// Only computes a value; onProgressChanged applies it to the camera.
		return (currentZoom);
    }

    /**
     * Unlike setZoom this rounds to a whole level: a radius of 402.3 meters gives 16 − 0.75 =
     * 15.25, returned as 15, so a loaded message may open one step off from what the bar would
     * set.
     */
    public int getZoomFromRadius(Float radius) {
        // radius 0 => zoomLevel 16, radius of one mile => zoomLevel 13
        int currentZoom = Math.round(DEFAULT_ZOOM_LEVEL - radius / METERS_IN_MILE * 3);
        return (currentZoom);
    }
	
    /**
     * Does nothing when no message id is set, the fragment is detached or the activity is
     * finishing; each matching row overwrites mLocationMethod, so after the loop it holds the last
     * row's values.
     */
    public void handleLocationFromMessage() {
        if(mWorkingMessageId != 0 && getActivity() != null && !getActivity().isFinishing()) {
            Cursor cursor = getActivity().getContentResolver().query(MessengerContract.ScheduleByLocation.CONTENT_URI,
                    new String[] {"latitude", "longitude", "radius", "formatted_address", "place_name"},
                    MessengerContract.ScheduleByLocationColumns.MESSAGE_ID + "=?",
                    new String[] { String.valueOf(mWorkingMessageId) },
                    null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    float radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                    String formattedAddress = cursor.getString(cursor.getColumnIndex("formatted_address"));
                    String placeName = cursor.getString(cursor.getColumnIndex("place_name"));
                    mLocationMethod.setLatitude(lat);
                    mLocationMethod.setLongitude(lng);
                    mLocationMethod.setRadius(radius);
                    mLocationMethod.setFormattedAddress(formattedAddress);
                    mLocationMethod.setPlaceName(placeName);
                    // setText runs the text watcher, which hides the map and radius controls, so
                    // the visibility calls below must come after it.
                    mSearchLocation.setText(mLocationMethod.getFormattedAddress());
                    mSearchLocation.dismissDropDown();
					sFragmentSetupByLocation.setVisibility(View.VISIBLE);
                    mMapFragment.getView().setVisibility(View.VISIBLE);
                    mRadiusParentLayout.setVisibility(View.VISIBLE);
                    // Stored in the static field so onProgressChanged, fired by setProgress below,
                    // can move the camera.
                    sMap = mMapFragment.getMap();
                    mMarker = sMap.addMarker(new MarkerOptions()
                            .position(mLocationMethod.getLatLng())
                            .draggable(false));
                    // The circle starts at the default radius; the setProgress call below resizes
                    // it through onProgressChanged when the progress value changes.
                    mCircleOptions = new CircleOptions()
                            .center(mLocationMethod.getLatLng())
                            .radius(DEFAULT_RADIUS)
                            .strokeWidth(DEFAULT_STROKE_WIDTH)
                            .strokeColor(getResources().getColor(R.color.purple))
                            .fillColor(getResources().getColor(R.color.green));
                    mCircle = sMap.addCircle(mCircleOptions);
                    // Example: a stored radius of 804.67 meters gives progress 50; if that changes
                    // the bar, onProgressChanged overwrites the radius with 50% of a mile, so the
                    // kept value snaps to whole percents of a mile.
                    mRadiusSeekBar.setProgress(Math.round((mLocationMethod.getRadius() / METERS_IN_MILE) * 100));
                    sMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationMethod.getLatLng(), getZoomFromRadius(mLocationMethod.getRadius())));
                }
                // Closed after the loop; with no rows it is still closed and nothing on screen
                // changes.
                cursor.close();
            }
        }
    }

    /**
     * Reads the whole response line by line and joins the lines with no separator; any exception
     * inside the try is swallowed and yields "", and only closing the stream in finally can throw
     * IOException out.
     */
    public static String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb  = new StringBuffer();
            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }catch(Exception e){
        }finally{
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * The base can be replaced through the "ttyl.places.base" system property; Uri.encode keeps
     * spaces and ampersands in the input from breaking the query, e.g. "New York" is sent as
     * New%20York.
     */
    public static String getAutoCompleteUrl(String place) {
        String PLACES_API_BASE = System.getProperty("ttyl.places.base", "https://maps.googleapis.com/maps/api/place");
        String TYPE_AUTOCOMPLETE = "/autocomplete";
        String OUT_JSON = "/json";
        String API_KEY = "YOUR_PLACES_API_KEY";

        StringBuilder url = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
        url.append("?key=" + API_KEY);
        url.append("&input=" + Uri.encode(place));
        return url.toString();
    }

    /**
     * Built like getAutoCompleteUrl but for the details endpoint, keyed by the reference taken
     * from an autocomplete row.
     */
    public static String getDetailUrl(String referenceId) {
        String PLACES_API_BASE = System.getProperty("ttyl.places.base", "https://maps.googleapis.com/maps/api/place");
        String TYPE_DETAIL = "/details";
        String OUT_JSON = "/json";
        String API_KEY = "YOUR_PLACES_API_KEY";

        StringBuilder url = new StringBuilder(PLACES_API_BASE + TYPE_DETAIL + OUT_JSON);
        url.append("?key=" + API_KEY);
        url.append("&reference=" + Uri.encode(referenceId));
        return url.toString();
    }

    /**
     * Cancelling a download also keeps it from chaining a parser, since AsyncTask calls
     * onCancelled instead of onPostExecute for a cancelled task.
     */
    private void cancelTasks() {
        if (placeAutoCompleteDownloadTask != null && (placeAutoCompleteDownloadTask.getStatus() == AsyncTask.Status.PENDING
                || placeAutoCompleteDownloadTask.getStatus() == AsyncTask.Status.RUNNING
                || placeAutoCompleteDownloadTask.getStatus() == AsyncTask.Status.FINISHED))
            placeAutoCompleteDownloadTask.cancel(true);
        if (placeAutoCompleteParserTask != null && (placeAutoCompleteParserTask.getStatus() == AsyncTask.Status.PENDING
                || placeAutoCompleteParserTask.getStatus() == AsyncTask.Status.RUNNING
                || placeAutoCompleteParserTask.getStatus() == AsyncTask.Status.FINISHED))
            placeAutoCompleteParserTask.cancel(true);
    }

    /**
     * Downloads on a background thread, then on the UI thread chains a ParserTask of the same
     * type, so parsing and applying follow the download's order.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        int downloadType = 0;

        public DownloadTask(int type) {
            downloadType = type;
        }

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Only the first URL is used; a failed download passes "" on to the parser.
                data = downloadUrl(url[0]);
            } catch(Exception e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // A type that matches neither code starts no parser.
            switch(downloadType) {
                case PLACE_AUTO_COMPLETE:
                    placeAutoCompleteParserTask = new ParserTask(PLACE_AUTO_COMPLETE);
                    placeAutoCompleteParserTask.execute(result);
                    break;
                case PLACE_DETAIL:
                    placeDetailParserTask = new ParserTask(PLACE_DETAIL);
                    placeDetailParserTask.execute(result);
                    break;
                }
            }
        }

    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>> {

        /**
         * Chooses both the JSON parser in doInBackground and how onPostExecute applies the rows.
         */
        int parserType = 0;

        public ParserTask(int type){
            parserType = type;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            // Stays empty when the JSON cannot be built or parsed.
            List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

            try{
                // An empty string from a failed download makes this constructor throw, which
                // leaves places empty instead of crashing the task.
                JSONObject jObject = new JSONObject(jsonData[0]);

                switch(parserType){
                    case PLACE_AUTO_COMPLETE:
                        PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                        places = placeJsonParser.parse(jObject);

                        break;
                    case PLACE_DETAIL:
                        PlaceDetailJSONParser placeDetailJSONParser = new PlaceDetailJSONParser();
                        places = placeDetailJSONParser.parse(jObject);

                        break;
                }
            }catch(Exception e){

            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // The user may have left the screen while the request ran.
            if (getActivity() == null) {
                return;
            }
            String[] from;
            int[] to;
            // For autocomplete each row's "description" is shown in text1, and the whole row map
            // stays in the adapter so onItemClick can read its "reference".
            switch(parserType){
                case PLACE_AUTO_COMPLETE:
                    from = new String[] {"description"};
                    to = new int[] {R.id.text1};

                    // Creating a SimpleAdapter for the AutoCompleteTextView
                    SimpleAdapter adapter = new SimpleAdapter(
                            getActivity().getApplicationContext(),
                            result,
                            R.layout.custom_simple_list_item_1,
                            from,
                            to);

                    // Setting the adapter
                    mSearchLocation.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                break;

                case PLACE_DETAIL:
                    // Only the first detail row is used; a failed lookup has none.
                    if (result.isEmpty()) {
                        break;
                    }
                    // Keys "lat", "lng", "formatted_address" and "place_name" are read from this
                    // first row as produced by PlaceDetailJSONParser; lat and lng are parsed as
                    // doubles.
                    HashMap<String, String> address = result.get(0);
                    mCircleOptions = null;
                    if(mCircle != null) {
                        mCircle.remove();
                    }
                    mMapFragment.getView().setVisibility(View.VISIBLE);
                    mRadiusParentLayout.setVisibility(View.VISIBLE);
                    sMap = mMapFragment.getMap();

                    // A newly picked place always starts at the 100 meter default, matching the
                    // circle drawn below.
                    mLocationMethod.setRadius(DEFAULT_RADIUS);
                    mLocationMethod.setLatitude(Double.parseDouble(address.get("lat")));
                    mLocationMethod.setLongitude(Double.parseDouble(address.get("lng")));
                    mLocationMethod.setFormattedAddress(address.get("formatted_address"));
                    mLocationMethod.setPlaceName(address.get("place_name"));

                    if(mMarker != null) {
                        mMarker.setPosition(mLocationMethod.getLatLng());
                    } else {
                        mMarker = sMap.addMarker(new MarkerOptions()
                                .position(mLocationMethod.getLatLng())
                                .draggable(false));
                    }

                    mCircleOptions = new CircleOptions()
                            .center(mLocationMethod.getLatLng())
                            .radius(DEFAULT_RADIUS)
                            .strokeWidth(DEFAULT_STROKE_WIDTH)
                            .strokeColor(getResources().getColor(R.color.purple))
                            .fillColor(getResources().getColor(R.color.green));
                    mCircle = sMap.addCircle(mCircleOptions);

                    // Uses the fixed default zoom, the same level setZoom gives at progress 0.
                    sMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationMethod.getLatLng(), DEFAULT_ZOOM_LEVEL));

                    break;
            }
        }
    }

    /**
     * Returns the fragment's own instance, so seek bar changes show up in it later, while a clear
     * replaces it with a new object that an older reference will not see.
     */
    public LocationMethod getLocationMethod() {
        return mLocationMethod;
    }
}
