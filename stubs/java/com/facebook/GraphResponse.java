// Stand-in for the Facebook SDK GraphResponse: the JSON answer of a stand-in Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String rawResponse;

    GraphResponse(JSONObject jsonObject, String rawResponse) {
        this.jsonObject = jsonObject;
        this.rawResponse = rawResponse;
    }

    /** The parsed answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The answer as JSON text (an {"error":{...}} object when the request failed). */
    public String getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + rawResponse + "}";
    }
}
