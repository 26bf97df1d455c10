/*
 * Remote-config helpers: loading key/value pairs from an XML resource, pretty-printing JSON, and
 * parsing numbers with a logged default on failure.
 */
package com.garmin.health;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

class RemoteConfigUtil {

  private static final String TAG = "RemoteConfigUtil";

  public static Map<String, String> loadXmlConfig(Context context, int xmlId) {
    Map<String, String> xmlConfig = new HashMap<>();
    XmlPullParser xmlResourceParser = context.getResources().getXml(xmlId);
    // key and value carry over between tags until both are set; the pair is then stored and both
    // are cleared. A second key that arrives before any value overwrites the first key.
    String key = null, value = null;
    try {
      while (xmlResourceParser.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
          String tag = xmlResourceParser.getName();
          if (tag.equals("key")) {
            key = xmlResourceParser.nextText();
          } else if (tag.equals("value")) {
            value = xmlResourceParser.nextText();
          }
        }
        if (key != null && value != null) {
          xmlConfig.put(key, value);
          key = value = null;
        }
        xmlResourceParser.next();
      }
    } catch (Exception e) {
      Log.e(
          TAG,
          "FIXME: Got exception while parsing default remote config.",
          e);
      // A parse failure is logged and rethrown unchecked, so callers never get a partial map.
      throw new IllegalStateException(e);
    }
    return xmlConfig;
  }

  /**
   * Converts the given json string to a pretty-printed json string with a 3 space indent.  For
   * invalid json strings, a copy of the bad json string is returned with a rudimentary warning line
   * prepended.
   */
  public static String prettyPrintJson(String input) {
    // Null or empty input returns an empty string.
    if (TextUtils.isEmpty(input)) {
      return "";
    }
    try {
      Object json = new JSONTokener(input).nextValue();
      if (json instanceof JSONObject) {
        return ((JSONObject) json).toString(3);
      }
      if (json instanceof JSONArray) {
        return ((JSONArray) json).toString(3);
      }
    } catch (JSONException e) {
      return "!!! BAD JSON STRING !!!\n\n" + input;
    }

    // Valid JSON that is neither an object nor an array, such as a bare number, is returned
    // unchanged.
    return input;
  }

  public static long parseLong(String key, String value, long defaultValue) {
    try {
      // requireNonNull sends a null value down the same logged-default path as unparsable text.
      // For example, parseLong("k", "12x", 5) returns 5.
      return Long.parseLong(Objects.requireNonNull(value));
    } catch (Exception e) {
      Log.w(TAG, "Failed to parse [" + key + ": " + value + "] as long.");
      return defaultValue;
    }
  }

  public static double parseDouble(String key, String value, double defaultValue) {
    try {
      // Same fallback as parseLong: null or unparsable text logs a warning and returns
      // defaultValue.
      return Double.parseDouble(Objects.requireNonNull(value));
    } catch (Exception e) {
      Log.w(TAG, "Failed to parse [" + key + ": " + value + "] as double.");
      return defaultValue;
    }
  }
}
