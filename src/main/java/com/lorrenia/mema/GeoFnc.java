/*
 * Models one geofence: a center, a radius in meters, a survey id, a mode (enter, exit or both), a
 * minimum gap between hits and a daily cap. It is built from a "key:value,..." string or from a
 * JSON object, and to_json writes it back in the JSON form. has_hit is fed successive location
 * fixes. The first call only records whether the position starts inside; later calls detect
 * crossings, using a wider radius for entering and a narrower one for leaving. A crossing counts
 * only after min_tme has passed and while the day's count is under max_cnt.
 */
package com.lorrenia.mema;

import android.app.PendingIntent;
import android.location.Location;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFnc {
    public static final String ENT = "enter";
    public static final String EXT = "exit";
    public static final String BTH = "both";
    public static final int MAX_EXT_RDI = 10;
    public static final int MIN_ENT_RDI = 300;
    public static final int DEF_MAX_CNT = 10;

    @SuppressWarnings("SpellCheckingInspection")
    public Env env;
    public double lat;
    public double lng;
    public int rdi;
    public int svy_id;
    public int min_tme;
    public int max_cnt;
    public int day_cnt;
    /**
     * day_ts is the Dte.day_bgn() value of the day being counted, and day_cnt is the number of
     * hits since then. lst_ts is the Dte.ts() value of the last counted hit.
     */
    public int day_ts;
    public int lst_ts;
    public String mod;
    public String max_uni;
    public boolean inid;
    public boolean valid;
    public boolean is_in;
    public boolean was_in;
    public boolean is_out;
    public double dst;
    public double last_lat;
    public double last_lng;
    public long lst_alm;
    public static PendingIntent pi;

    /**
     * All keys are required except max_cnt, which defaults to DEF_MAX_CNT. If any other key is
     * missing, valid becomes false and the fields keep their defaults. For example,
     * "lat:1.5,lng:2,rdi:100,svy_id:3,mod:enter,min_tme:10,max_uni:day" gives max_cnt 10 and
     * min_tme 600.
     */
    public GeoFnc(String str_ver) {
        max_cnt = 0; min_tme = 600; max_uni = "day"; day_cnt = 0;
        day_ts = 0; inid = false; last_lat = 0; last_lng = 0; lst_alm = 0;
        HashMap<String, String> map = Str.to_pairs(str_ver, ",", ":");
        valid = true;

        String[] reqs = {
                "lat", "lng", "rdi", "svy_id",
                "mod", "min_tme", "max_cnt", "max_uni",
        };

        for (String req : reqs) {
            if (map.containsKey(req)) continue;

            if (req.equals("max_cnt")) {
                map.put("max_cnt", Str.num(DEF_MAX_CNT));
            } else {
                valid = false; break;
            }
        }

        if (valid) {
            this.lat = Str.to_dbl(map.get("lat"));
            this.lng = Str.to_dbl(map.get("lng"));
            this.rdi = Str.to_int(map.get("rdi"));
            this.max_cnt = Str.to_int(map.get("max_cnt"));
            this.max_uni = map.get("max_uni");
            this.min_tme = Str.to_int(map.get("min_tme")) * 60;
            this.svy_id = Str.to_int(map.get("svy_id"));
            this.mod = map.get("mod");
            this.is_in = this.was_in = this.inid = false;
            this.lst_ts = 0;
        }
    }

    /**
     * min_tme arrives in minutes and is stored multiplied by 60. On a JSONException, fields read
     * before the failing key keep their values and the rest keep the defaults set above.
     */
    public GeoFnc(JSONObject json_obj, Env env) {
        max_cnt = 0; min_tme = 600; max_uni = "day"; day_cnt = 0;
        day_ts = 0; inid = false; last_lat = 0; last_lng = 0; lst_alm = 0;

        try {
            this.env = env;
            this.lat = json_obj.getDouble("lat");
            this.lng = json_obj.getDouble("lng");
            this.rdi = json_obj.getInt("rdi");
            this.max_cnt = json_obj.getInt("max_cnt");
            this.max_uni = json_obj.getString("max_uni");
            this.svy_id = json_obj.getInt("svy_id");
            this.min_tme = json_obj.getInt("min_tme") * 60;
            this.mod = json_obj.getString("mod");
        } catch (JSONException ignored) {}
    }

    public JSONObject to_json() {
        JSONObject json = new JSONObject();

        try {
            json.put("lat", this.lat);
            json.put("lng", this.lng);
            json.put("rdi", this.rdi);
            json.put("max_cnt", this.max_cnt);
            json.put("max_uni", this.max_uni);
            json.put("svy_id", this.svy_id);
            // Divides by 60 to return to minutes, so the JSON constructor can read the output
            // back.
            json.put("min_tme", (this.min_tme / 60));
            json.put("mod", this.mod);
        } catch (JSONException ignored) {}

        return json;
    }

    public String to_json_str() { return this.to_json().toString(); }
    /**
     * For example, rdi 100 gives an enter radius of 300 and an exit radius of 10, and rdi 5 gives
     * 300 and 5.
     */
    protected int ent_rdi() { return Math.max(this.rdi, MIN_ENT_RDI); }
    protected int ext_rdi() { return Math.min(this.rdi, MAX_EXT_RDI); }

    public boolean has_hit(LocItm loc) {
        boolean hit = false;
        // When Dte.day_bgn() changes, day_cnt is reset, so max_cnt limits hits per day.
        int tod = Dte.day_bgn();

        if (tod != this.day_ts) {
            this.day_ts = tod;
            this.day_cnt = 0;
        }

        this.dst = distanceTo(loc.lat, loc.lng, this.lat, this.lng);

        // The first call only records whether the position starts inside and never reports a hit.
        // Exit fences test this with the enter radius; the other modes use the exit radius.
        if (!this.inid) {
            if (this.mod.equals("exit"))
                this.was_in = this.dst < this.ent_rdi();
            else
                this.was_in = this.dst < this.ext_rdi();

            String state = this.was_in ? "inside" : "outside";
            this.inid = true;
            this.env.log("Initializing Geo Fence to " + state);
        } else if (this.max_cnt != 0 && this.max_cnt <= day_cnt) {
            this.env.log("Reached the maximum count for geofence");
        } else {
            tod = Dte.ts();
            int ext_rdi = ext_rdi();
            // lst_ts starts at 0, so the first crossing after initialization is normally far
            // enough from it to pass the min_tme check.
            int dff = (tod - this.lst_ts);

            switch (this.mod) {
                case ENT:
                    int rdi = this.ent_rdi();
                    this.is_in = this.dst < rdi;
                    hit = !this.was_in && this.is_in;
                    break;
                case EXT:
                    this.is_in = this.dst < ext_rdi;
                    hit = this.was_in && !this.is_in;
                    break;
                case BTH:
                    // The radius depends on the side last recorded. For example, with rdi 100, an
                    // outside fix at 250 m counts as entering (250 < 300). Once inside, a fix at
                    // 50 m counts as leaving, because 50 is not below 10.
                    if (this.was_in) {
                        this.is_in = this.dst < ext_rdi;
                    } else {
                        Integer rdi_1 = ent_rdi();
                        this.is_in = this.dst < rdi_1;
                    }

                    hit = (!this.was_in && this.is_in || (this.was_in && !this.is_in));
                    break;
                default:
                    hit = false;
                    break;
            }

            this.env.log(
                    "Geofence mode: " + this.mod
                            + "; was in: " + Str.bool(this.was_in)
                            + "; is in: " + Str.bool(this.is_in)
                            + "; hit: " + Str.bool(hit)
                            + "; too early: " + Str.bool(dff <= this.min_tme)
            );

            // was_in changes only on a counted hit. A crossing rejected by min_tme is therefore
            // tested again on the next fix.
            if (dff > this.min_tme) {
                if (hit) {
                    this.day_cnt++;
                    this.lst_ts = tod;
                    this.was_in = this.is_in;
                }
            } else {
                this.env.log("Too soon to process geofence");
                hit = false;
            }
        }

        return hit;
    }

    /**
     * Two fences match when their centers are exactly equal as doubles and their survey ids are
     * equal. Radius and mode are not compared.
     */
    public boolean matches(GeoFnc fnc) {
        return (fnc.lat == this.lat && fnc.lng == this.lng && fnc.svy_id == this.svy_id);
    }

    public boolean matches(List<GeoFnc> fncs) {
        for (GeoFnc fnc : fncs) {
            if (this.matches(fnc))
                return true;
        }

        return false;
    }

    public double proximity(Double lat_1, Double lng_1) {
        return distanceTo(this.lat, this.lng, lat_1, lng_1);
    }

    public double proximity(LocItm loc) {
        return distanceTo(loc.lat, loc.lng, this.lat, this.lng);
    }

    /**
     * Location.distanceTo gives the distance in meters as a float, which is widened to double
     * here.
     */
    protected static double distanceTo(
            double lat_a, double lng_a, double lat_b, double lng_b) {
        Location loc_a = new Location("");
        loc_a.setLatitude(lat_a);
        loc_a.setLongitude(lng_a);

        Location loc_b = new Location("");
        loc_b.setLatitude(lat_b);
        loc_b.setLongitude(lng_b);

        return loc_b.distanceTo(loc_a);
    }
}
