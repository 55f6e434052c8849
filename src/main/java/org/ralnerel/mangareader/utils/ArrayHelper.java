package org.ralnerel.mangareader.utils;

import org.json.JSONArray;
import org.json.JSONException;

/** Arrays of strings kept in one text column (history.last_index), as a JSON array. */
public class ArrayHelper {

    public static String serializeArray(String[] array) {
        JSONArray json = new JSONArray();
        for (String item : array) {
            json.put(item);
        }
        return json.toString();
    }

    /** Null for null or text that is no JSON array. */
    public static String[] deserializeArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray json = new JSONArray(text);
            String[] array = new String[json.length()];
            for (int i = 0; i < array.length; i++) {
                array[i] = json.getString(i);
            }
            return array;
        } catch (JSONException e) {
            return null;
        }
    }
}
