/*
 * Flattens a remote config JSON document into a map from parameter name to string value:
 * parseParameters walks the parameters object, and for each parameter resolveValue prefers a
 * conditional value for a listed condition over the default.
 */
package com.garmin.health;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigParser {

  private static final String TAG =  "RemoteConfigParser";

  private static final String PARAMETERS_KEY =  "parameters";
  private static final String DEFAULT_VALUE_KEY =  "defaultValue";
  private static final String CONDITIONAL_VALUES_KEY =  "conditionalValues";
  private static final String VALUE_KEY = "value";

  private ArrayList<String> conditions = new ArrayList<>();

  public RemoteConfigParser() {
    this(null);
  }

  public RemoteConfigParser(List<String> conditions) {
    if (conditions != null) {
      // Copies the list; with null or empty conditions only default values are used.
      this.conditions.addAll(conditions);
    }
  }

  public Map<String, String> parseParameters(String remoteConfigJson) {
    Map<String, String> parameters = new HashMap<>();
    try {
      JSONObject json = new JSONObject(remoteConfigJson);
      JSONObject parametersJson = json.getJSONObject(PARAMETERS_KEY);
      Iterator<String> it = parametersJson.keys();
      while (it.hasNext()) {
        String parameterName = it.next();
        JSONObject parameterJson = parametersJson.getJSONObject(parameterName);
        parameters.put(parameterName, resolveValue(parameterJson));
      }
    } catch (JSONException e) {
      Log.e(TAG, "Got exception while parsing remote config.", e);
      // One malformed entry, such as a parameter that is not an object, makes the whole parse
      // return null rather than a partial map.
      return null;
    }
    return parameters;
  }

  private String resolveValue(JSONObject parameterJson) {
    JSONObject defaultValueJson = parameterJson.optJSONObject(DEFAULT_VALUE_KEY);
    JSONObject conditionalValueJson = null;
    if (conditions.size() > 0) {
      JSONObject conditionalValues = parameterJson.optJSONObject(CONDITIONAL_VALUES_KEY);
      if (conditionalValues != null) {
        Iterator<String> it = conditionalValues.keys();
        int lastConditionIdx = -1;
        while (it.hasNext()) {
          String conditionName = it.next();
          // Later list positions win: with conditions [a, b] and both keys present, b (index 1)
          // beats a (index 0) whatever the JSON key order; unlisted names give -1 and never win.
          int idx = conditions.lastIndexOf(conditionName);
          if (idx > lastConditionIdx) {
            conditionalValueJson = conditionalValues.optJSONObject(conditionName);
            lastConditionIdx = idx;
          }
        }
      }
    }
    if (conditionalValueJson != null) {
      defaultValueJson = conditionalValueJson;
    }
    // Missing default and conditional objects, or a missing value key, resolve to the empty
    // string.
    return defaultValueJson != null ? defaultValueJson.optString(VALUE_KEY) : "";
  }

}
