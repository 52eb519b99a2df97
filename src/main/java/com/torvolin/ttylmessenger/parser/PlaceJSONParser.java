package com.torvolin.ttylmessenger.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the Google Places autocomplete predictions in JSON format.
 */
public class PlaceJSONParser {

    private static final String TAG = "PlaceJSONParser";

    /** Receives a JSONObject and returns a list */
    public List<HashMap<String, String>> parse(JSONObject jObject) {
        JSONArray jPlaces = null;
        // Get the predictions array
        try {
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without predictions, such as an error status, lists no place.
            return new ArrayList<HashMap<String, String>>();
        }
        return getPlaces(jPlaces);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        try {
            for (int i = 0; i < jPlaces.length(); i++) {
                placesList.add(getPlace((JSONObject) jPlaces.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placesList;
    }

    private HashMap<String, String> getPlace(JSONObject jPlace) {
        HashMap<String, String> place = new HashMap<String, String>();
        try {
            place.put("description", jPlace.getString("description"));
            place.put("reference", jPlace.getString("reference"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
