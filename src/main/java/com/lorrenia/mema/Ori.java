/*
 * Derives device orientation angles from Android sensor events. proc takes accelerometer and
 * magnetometer events and stores each with its change from the previous event of the same kind.
 * Once both kinds exist, it computes azimuth, pitch and roll in degrees from the latest pair.
 * proc_gme fills a separate array from an event whose values are a rotation vector. ini must reset
 * the histories before any event is added, and the constructor calls it first.
 */
package com.lorrenia.mema;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class Ori {

    List<AclEvt> acl_evts;
    List<Object> acl_dlts;
    List<MgnEvt> mgn_evts;
    Env env;
    Sensor acl_snsr;
    Sensor grv_snsr;
    List<GrvEvt> grv_evts;
    Sensor mgn_snsr;
    List<Object> mgn_dlts;

    /**
     * rot_mtx is the 3x3 matrix built from accelerometer and magnetometer data; rot_mtx4 is the
     * 4x4 matrix built from a rotation vector in proc_gme.
     */
    protected float[] rot_mtx = new float[9];
    static final float DGR_FCTR = (float)(180.0 / Math.PI);
    protected float[] ori = new float[3], ori_gme = new float[3];
    protected float[] rot_mtx4 = new float[16];

    protected float degrees = 0;
    SensorManager snsMgr;
    long lst_upd = 0;
    boolean acl_on = false;

    Ori(Env en){
    	try{
            env = en;
            ini();
            snsMgr = env.snsMgr();

            acl_snsr = snsMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mgn_snsr = snsMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            grv_snsr = snsMgr.getDefaultSensor(Sensor.TYPE_GRAVITY);
    	}catch(Exception x){
            env.loge(x);
        }
    }

    /**
     * Moves lst_upd forward only when more than 1000 ms have passed since the last move.
     */
    public void dsp(){
        try {
            long now = Dte.ms();
            if ((now - lst_upd) > 1000) {
                lst_upd = Dte.ms();
            }
        }catch(Exception e){
            env.loge(e);
        }
    }

    /**
     * Uses the same one-second gate as dsp and shares lst_upd with it, so a call to either
     * restarts the interval for both.
     */
    public void dsp_gme(){
        try {
            long now = Dte.ms();
            if ((now - lst_upd) > 1000) {
                lst_upd = Dte.ms();
            }
        }catch(Exception e){
            env.loge(e);
        }
    }

    /**
     * Indices follow SensorManager.getOrientation: 0 is azimuth, 1 is pitch and 2 is roll, all in
     * degrees once proc has run.
     */
    public float azimuth(){return ori[0];}
    public float pitch(){return ori[1];}
    public float roll(){return ori[2];}
    /**
     * The game values map x to pitch, y to roll and z to azimuth, and they come from proc_gme.
     */
    public float gmex(){return ori_gme[1];}
    public float gmey(){return ori_gme[2];}
    public float gmez(){return ori_gme[0];}

    public float x(){return ori[1];}
    public float y(){return ori[2];}
    public float z(){return ori[0];}

    /**
     * The list must not be empty, or get(-1) throws; proc checks has_acl and has_mgn before
     * calling these.
     */
    public AclEvt lst_acl(){return acl_evts.get(acl_evts.size()-1);}
    public MgnEvt lst_mgn(){return mgn_evts.get(mgn_evts.size()-1);}
    public boolean has_acl(){return acl_evts.size() > 0;}
    public boolean has_mgn(){return mgn_evts.size() > 0;}
    /**
     * Each non-null accelerometer event is stored with its change from the previous one, or 0.0
     * for the first, which keeps acl_dlts index-aligned with acl_evts.
     */
    public void add_acl(SensorEvent evt){
        try {
            if(evt != null){
                AclEvt new_evt = new AclEvt(evt, env);
                double dlt = 0.0;
                if(acl_evts.size() > 0){
                    dlt = new_evt.dlt_prv(lst_acl());
                }
                acl_evts.add(new_evt);
                acl_dlts.add(dlt);
            }
        }catch(Exception e){
            env.loge(e);
        }
    }
    public void add_mgn(SensorEvent evt){
        try {
            MgnEvt new_evt = new MgnEvt(evt);
            double dlt = 0.0;
            if(mgn_evts.size() > 0){
                dlt = new_evt.dlt_prv(lst_mgn());
            }
            mgn_evts.add(new_evt);
            mgn_dlts.add(dlt);
        }catch(Exception e){
            env.loge(e);
        }
    }
    /**
     * Mean of the accelerometer deltas, computed by Arr.mean.
     */
    public float avg(){
        return (float)Arr.mean(acl_dlts);
    }
    /**
     * One loop over the nine matrix cells zeroes rot_mtx and also the three ori angles; ori_gme
     * and rot_mtx4 keep their values.
     */
    public void ini(){
        acl_evts = new ArrayList<AclEvt>();
        acl_dlts = new ArrayList<Object>();
        mgn_evts = new ArrayList<MgnEvt>();
        mgn_dlts = new ArrayList<Object>();
        rot_mtx = new float[9];
        for(int i=0; i < rot_mtx.length; i++){
            rot_mtx[i] = 0.0f;
            if(i < ori.length){
                ori[i] = 0.0f;
            }
        }
        degrees = 0.0f;
    }
    /**
     * Events are routed by sensor identity, so only the default accelerometer and magnetometer are
     * recorded. Once both exist, orientation is recomputed from the newest pair on every call,
     * including calls for other sensors.
     */
    public void proc(SensorEvent evt){
        if(evt.sensor == acl_snsr) {
            add_acl(evt);
        }else if(evt.sensor == mgn_snsr) {
            add_mgn(evt);
        }
        if(has_acl() && has_mgn()){
            AclEvt alst = lst_acl();
            MgnEvt mlst = lst_mgn();
            float[] a = alst.vals;
            float[] b = mlst.vals;
            SensorManager.getRotationMatrix(rot_mtx, null, a, b);
            SensorManager.getOrientation(rot_mtx, ori);
            // Convert radians to degrees in the range [0, 360)
            for (int i = 0; i < ori.length; i++) {
                // For example, -90° becomes 270° and 45° stays 45°.
                ori[i] = (float) (Math.toDegrees(ori[i]) + 360) % 360;
            }
            degrees = ori[0];
        }
    }

    /**
     * Rounds each angle to whole degrees, but % keeps the sign, so -45.6° becomes -46 rather than
     * an angle in [0, 360).
     */
    public void proc_gme(SensorEvent evt){

            SensorManager.getRotationMatrixFromVector(rot_mtx4, evt.values);
            SensorManager.getOrientation(rot_mtx4, ori_gme);

            for (int i = 0; i < ori_gme.length; i++) {
                ori_gme[i] = Math.round((float) Math.toDegrees(ori_gme[i]) % 360);
            }


    }
}
