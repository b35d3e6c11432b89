/*
 * Volley JSON request that keeps a caller-supplied map and hands it back from getParams; the JSON
 * body, method, URL and listeners go straight to JsonObjectRequest.
 */
package com.zenmenix;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley's JsonObjectRequest that sends the given JSON body and offers the given map as its POST
 * params.
 */
public class JSONObjectRequest extends JsonObjectRequest {

    private Map<String, String> mParams;

    public JSONObjectRequest(int method, String url, JSONObject jsonRequest, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Stored as given, so a null map makes getParams return null.
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}
