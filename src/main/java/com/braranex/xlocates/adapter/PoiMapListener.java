/*
 * Callbacks for loading a division, handling a JSON map event and supplying a JSONArray.
 */
package com.braranex.xlocates.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PoiMapListener {
	void loadData(int divisionID);
	void mapEvent(final JSONObject json);
	JSONArray getNewJSONArray();
}
