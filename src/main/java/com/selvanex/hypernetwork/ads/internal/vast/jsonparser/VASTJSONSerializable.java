/*
 * Contract for objects that write themselves to JSON, read from JSON, and report validity.
 */
package com.selvanex.hypernetwork.ads.internal.vast.jsonparser;

import org.json.JSONObject;

public interface VASTJSONSerializable<T> {

    public JSONObject writeToJson();

    public void readFromJson(JSONObject jsonObject);

    public boolean isValid();

}
