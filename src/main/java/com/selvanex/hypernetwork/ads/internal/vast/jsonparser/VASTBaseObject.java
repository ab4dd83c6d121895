/*
 * Default JSON serialization whose methods do nothing: writing yields null, reading ignores its
 * input, and every instance reports itself invalid.
 */
package com.selvanex.hypernetwork.ads.internal.vast.jsonparser;

import org.json.JSONObject;

public class VASTBaseObject implements VASTJSONSerializable {

    public VASTBaseObject(){
    }
    public VASTBaseObject(JSONObject session) {
        readFromJson(session);
    }

    @Override
    public JSONObject writeToJson() {
        return null;
    }

    @Override
    public void readFromJson(JSONObject jsonObject) {

    }

    @Override
    public boolean isValid() {
        return false;
    }
}
