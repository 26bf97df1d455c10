/*
 * Drives LocationService from the app side. Each control method builds an Intent whose action and
 * ACT_KEY extra name the request, adds settings or geofence JSON as extras, passes it to
 * env.bgn_svc, and keeps the last intent built in theService. The foreground service is started
 * and stopped through Util, and fgLocSvcIntent records whether a start succeeded. The toast flag
 * is stored in TST_ONOF_FIL and pushed to the page as dev.setLocToast. The latest location script
 * is kept in locJsStr so it can be run again.
 */
package com.lorrenia.mema;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocMgr {

    private final String PRM_FNE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final String PRM_CRS = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final int PRM_OK = PackageManager.PERMISSION_GRANTED;
    FilMgr filMgr;
    String tblNme = Loc.TBL_NME;
    String[] tblCols = Loc.TBL_COLS.clone();
    Env env;
    protected String locJsStr = "";

    Intent fgLocSvcIntent;
    protected boolean toastEnabled = true;


    public LocMgr(Env env) {
        this.env = env;
        this.filMgr = env.filMgr();
        // "true" is given as the fallback value; any stored text other than exactly "true" turns
        // toasts off.
        toastEnabled = filMgr.read(Loc.TST_ONOF_FIL, "true").equals("true");
    }

    /**
     * Asks the fused provider for the last known location only when fine or coarse permission is
     * granted; either one is enough here. The success callback can receive null.
     */
    public void getLocation(Context context) {

        // initialize the FusedLocationProviderClient
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // getLastLocation method gets the last received location
            fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            String prv = location.getProvider();
                            float acr = location.getAccuracy();
                            double lat = location.getLatitude();
                            double lng = location.getLongitude();
                        }
                    }
                });
        }
    }

    /**
     * Reads the stored flag again rather than using toastEnabled, then runs dev.setLocToast(true)
     * or dev.setLocToast(false) in the web view.
     */
    public void iniToast() {
        Boolean onOff = env.filMgr().read( Loc.TST_ONOF_FIL, "true" ).equals("true");
        String jsStr = "dev.setLocToast(" + ((onOff) ? "true" : "false") + ");";
        env.webvu.run_js(jsStr);
    }

    /**
     * Stores the flag first, then updates the page, then sends the service an ENB_TST intent
     * carrying the flag under ENABLED.
     */
    public void enableToast( boolean on ) {

        toastEnabled = on;
        filMgr.write(Loc.TST_ONOF_FIL, (on) ? "true" : "false");
        String jsStr = "dev.setLocToast(" + ((on) ? "true" : "false") + ");";
        env.webvu.run_js(jsStr);
        theService = new Intent( env.env, LocationService.class );
        theService.setAction(Loc.ENB_TST);
        theService.putExtra(Loc.ACT_KEY,Loc.ENB_TST);
        theService.putExtra(Loc.ENABLED,toastEnabled);
        env.bgn_svc(theService);
    }

    public void startLocFgSvc(Context context) {
        // Starts only when no started intent is held. The intent is kept only when Util returned one, so a
        // failed start can be retried.
        if (fgLocSvcIntent == null) {
            Intent ret = Util.startFgServiceIfOff( LocationService.class, context);
            if (ret != null) { fgLocSvcIntent = ret; }
        }
    }

    /**
     * Clearing the held intent lets the next startLocFgSvc call start the service again.
     */
    public void stopLocFgSvc(Context context) {
        if (fgLocSvcIntent != null) { Util.stopService(fgLocSvcIntent, context); fgLocSvcIntent = null; }
    }


    public void startStop( Boolean on, Context context ) {
        if (on) {
            startLocFgSvc(context);
        } else {
            stopLocFgSvc(context);
        }
    }

    /**
     * Needs both fine and coarse location, which is stricter than the either-one check in
     * getLocation.
     */
    protected boolean permitted() {
        return env.permitted(PRM_FNE) &&
               env.permitted(PRM_CRS);
    }

    protected void disable() { disable(env.env); }
    protected Intent theService;

    protected void disable( Context context ) {
        theService = new Intent( context, LocationService.class );
        theService.setAction(Loc.DSB);
        theService.putExtra(Loc.ACT_KEY,Loc.DSB);
        env.bgn_svc(theService);
    }

    /**
     * true sends the defaults: 0 seconds off, 0 seconds on, 10 m distance, a 30 s interval and no
     * fences.
     */
    protected void enable( boolean yesno ) {
        if (yesno) {
            enable(Loc.OFF_DEF, Loc.ON_DEF, Loc.DST_DEF, Loc.ITVL_DEF, null);
        } else {
            disable(env.env);
        }

    }

    protected void enable(int off, int on, int dst, int interval, String geoFences) {
        enable(off,on,dst,interval,geoFences,env.env);
    }

    /**
     * Sends nothing when permitted() is false, so without both permissions the call does nothing
     * at all. The geo_fncs extra is added only for a non-null string.
     */
    protected void enable(int off, int on, int dst, int interval, String geoFences, Context context) {

        if ((permitted())) {
            theService = new Intent(context, LocationService.class);
            theService.setAction(Loc.ENB);
            theService.putExtra(Loc.ACT_KEY, Loc.ENB);
            theService.putExtra(Loc.OFF_KEY, off);
            theService.putExtra(Loc.ON_KEY, on);
            theService.putExtra(Loc.DST_KEY, dst);
            theService.putExtra(Loc.ITVL_KEY, interval);
            if (geoFences != null) {
                theService.putExtra(Loc.FNCS_KEY, geoFences);
            }
            env.bgn_svc(theService);
        }
    }

    /**
     * -1 is passed as the fallback value when no survey id has been stored.
     */
    public int svy_id() {
        return filMgr.read(Loc.SVY_ID_FIL, -1);
    }

    /**
     * Returns the old id before writing the new one. For example, if 4 is stored, calling
     * svy_id(7) returns 4 and stores 7.
     */
    public int svy_id( int svy_id ) {
        int ret = svy_id();
        filMgr.write(Loc.SVY_ID_FIL, svy_id);
        return ret;
    }

    protected void addFence( String geoFences ) {
        theService = env.svc_int(LocationService.class);
        theService.setAction(Loc.ADD_GEO_FNC);
        theService.putExtra(Loc.ACT_KEY,Loc.ADD_GEO_FNC);
        theService.putExtra(Loc.FNCS_KEY,geoFences);
        env.bgn_svc(theService);
    }

    /**
     * Uses a survey id of -1, a radius of 100 and the mode "both".
     */
    protected void addFence( double lat, double lng ) {
        addFence(lat,lng, -1,100,"both");
    }

    /**
     * Wraps a single fence in the same {"geo_fncs":[...]} shape that a list of fences takes. The
     * radius is cast from long to int.
     */
    protected void addFence( double lat, double lng,
                             int svyId, long rdi, String mod ) {
        theService = env.svc_int(LocationService.class);
        theService.setAction(Loc.ADD_GEO_FNC);
        theService.putExtra(Loc.ACT_KEY,Loc.ADD_GEO_FNC);
        // the service adds the fences it is sent as geo_fncs; GeoFnc gives the fields not set here
        GeoFnc fnc = new GeoFnc(new org.json.JSONObject(), env);
        fnc.lat = lat; fnc.lng = lng; fnc.svy_id = svyId; fnc.rdi = (int) rdi; fnc.mod = mod;
        theService.putExtra(Loc.FNCS_KEY, "{\"" + Loc.FNCS_KEY + "\":[" + fnc.to_json_str() + "]}");
        env.bgn_svc(theService);
    }

    /**
     * An empty string is still not null, so enable(-1,-1,-1,-1,"") sends an empty geo_fncs extra.
     * Any other text goes with 0, 0, 0 and a 1 s interval. A null argument throws
     * NullPointerException.
     */
    public void addFences( String geoFences ) {
        if (geoFences.equals("")) enable(-1,-1,-1,-1,geoFences);
        else enable(0,0,0,1,geoFences);
    }

    /**
     * Only writes the mode file; the service gets no intent from this call.
     */
    protected void setMode( String mod ) {
        env.filMgr().write(Loc.MOD_FIL, mod);
    }

    protected void del_geo_fnc( String geoFences ) {
        theService = env.svc_int(LocationService.class);
        theService.setAction(Loc.DEL_GEO_FNC);
        theService.putExtra(Loc.ACT_KEY,Loc.DEL_GEO_FNC);
        theService.putExtra(Loc.FNCS_KEY,geoFences);
        env.bgn_svc(theService);
    }

    protected void pause()  {
        theService = env.svc_int(LocationService.class);
        theService.setAction(Loc.PAUSE);
        theService.putExtra(Loc.ACT_KEY,Loc.PAUSE);
        env.bgn_svc(theService);
    }

    protected void resume()  {
        theService = env.svc_int(LocationService.class);
        theService.setAction(Loc.RESUME);
        theService.putExtra(Loc.ACT_KEY,Loc.RESUME);
        env.bgn_svc(theService);
    }

    /**
     * The script is cached even when empty, and an empty string stops locToJs() from replaying
     * anything.
     */
    protected void locToJs(String js) {
        locJsStr = js;
        if (!locJsStr.equals("")) { env.webvu.run_js(locJsStr); }
    }

    protected void locToJs() {
        if (!locJsStr.equals("")) { env.webvu.run_js(locJsStr); }
    }

}
