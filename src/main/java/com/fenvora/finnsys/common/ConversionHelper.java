/*
 * Turns a JSON array of goals into a list of its objects in order; a null array gives an empty
 * list, and an element that is not an object throws JSONException.
 */
package com.fenvora.finnsys.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConversionHelper {

    public static List<JSONObject> convertToGoalsList(JSONArray goals) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; goals != null && i < goals.length(); i++)
            list.add(goals.getJSONObject(i));
        return list;
    }
}
