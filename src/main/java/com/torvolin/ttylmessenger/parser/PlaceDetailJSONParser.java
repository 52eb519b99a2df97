/*
 * Turns a place-details JSON reply into a list holding at most one map with keys lat, lng,
 * formatted_address and place_name. parse unwraps the result object, getResults adds the address
 * and name, and getGeometry copies the coordinates; a missing result, location, address or name
 * yields an empty list.
 */
package com.torvolin.ttylmessenger.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the Google Places details in JSON format.
 */
public class PlaceDetailJSONParser {

    private static final String TAG = "PlaceDetailJSONParser";

    /** Receives a JSONObject and returns a list */
    public List<HashMap<String, String>> parse(JSONObject jObject) {
        JSONObject jResults = null;
        // Get the result object
        try {
            jResults = jObject.getJSONObject("result");
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a result, such as an error status, has no place.
            return new ArrayList<HashMap<String, String>>();
        }
        return getResults(jResults);
    }

    private List<HashMap<String, String>> getResults(JSONObject jObject) {
        List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject location = jObject.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> coord = getGeometry(location);
            coord.put("formatted_address", jObject.getString("formatted_address"));
            coord.put("place_name", jObject.getString("name"));
            // Added last, so if the address or name lookup throws, the list stays empty.
            results.add(coord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    private HashMap<String, String> getGeometry(JSONObject location) {
        HashMap<String, String> loc = new HashMap<String, String>();
        try {
            // Both values are read before either is stored, so a missing lat or lng leaves the map
            // without coordinates while the address and name are still added.
            String lat = location.getString("lat");
            String lng = location.getString("lng");
            loc.put("lat", lat);
            loc.put("lng", lng);
            return loc;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loc;
    }
}
