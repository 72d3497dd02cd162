package com.SyleNex.common.server;

import android.content.Context;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.preferences.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the server requests that failed, so that they can be sent again later.
 */
public class SyncService {

    private static final String TAG = "SyncService";

    /**
     * The preference that holds the kept requests: a JSON array of {url, function, params, post},
     * oldest first.
     */
    public static final String UNSYNCED_URLS = "UNSYNCED_URLS";

    /**
     * Adds the request (its server URL, action, parameters and whether it goes by POST) to the
     * kept requests.
     */
    public static synchronized void updateUnsyncedUrls(Context context, String url, String function, ArrayList<CAServerParameter> parameters, boolean post) throws JSONException {
        JSONObject params = new JSONObject();
        for (CAServerParameter parameter : parameters) {
            params.put(parameter.getKey(), parameter.getValue());
        }
        JSONObject request = new JSONObject();
        request.put("url", url);
        request.put("function", function);
        request.put("params", params);
        request.put("post", post);
        JSONArray requests = new JSONArray(Preferences.get(context, UNSYNCED_URLS, "[]"));
        requests.put(request);
        Preferences.put(context, UNSYNCED_URLS, requests.toString());
        CALogUtility.d(TAG, "Kept to send again: " + function);
    }
}
