package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API answer.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + jsonObject + "}";
    }
}
