/*
 * Runs as a background Android service that reads device sensors and turns the readings into
 * periodic averages, once-per-second live updates and threshold-triggered motion records. One
 * SensorEventListener routes each event by sensor type into three parallel 15-slot arrays (latest
 * value, running sum, sample count) indexed by the idx_ constants. From the accelerometer path,
 * snd_evts broadcasts the current values, and sve_evt_str writes sum/count averages as one SQL row
 * and resets the sums; a Handler timer also calls sve_evt_str. Intent actions switch two
 * independent modes: general sensing (sns_on) and acceleration logging (acl_on). Both modes share
 * the motion-sensor registrations, which stay active while either flag is set.
 */
package com.lorrenia.mema;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * onCreate must run before any command, because it builds env, the SensorManager and the listener
 * that every register and unregister call passes.
 */
public class SnsSvc extends Service {

 	Env env;
	private SensorManager snsMgr;
 	private SensorEventListener sns_lstn;
 	private KeyguardManager key_mgr;

 	/**
 	 * Gets 1 or 0 per linear-acceleration sample; snd_evts multiplies its val() by 100 for the
 	 * sig_mtn key.
 	 */
 	private RolAvg mtn_avg;
 	private AclStrm lin_acl_strm;

	/**
	 * Static, so the previous accelerometer reading used for deltas is shared by all instances of
	 * the service.
	 */
	private static float
		prvX, prvY, prvZ,
		dltX, dltY, dltZ;

	private float[] acl_prv     = { 0.0f, 0.0f, 0.0f };
	private float[] acl_dlt     = { 0.0f, 0.0f, 0.0f };

    /**
     * Each index addresses the same slot in curLvl, cumLvls, cumCounts, snss, keys and
     * sensorTypes, so the order of keys and sensorTypes must follow these numbers.
     */
    private static final int     idx_acl     = 0;  // accelerometer
    private static final int     idx_lux     = 1;  // light
    private static final int     idx_prx     = 2;  // proximity
    private static final int     idx_mgn     = 3;  // magnetic field sensor
    private static final int     idx_lck     = 4;  // screen locked
    private static final int     idx_fg      = 5;  // app is in foreground  // not a sensor - this is inserted by custom code
    private static final int     idx_brt     = 6;  // screen brightness  // not a sensor - this is inserted by custom code
	private static final int     idx_stp_cnt = 7;  // step counter
	private static final int     idx_stp_det = 8;  // step detector
	private static final int     idx_hum     = 9;  // humidity
	private static final int     idx_tmp     = 10; // ambient temperature
	private static final int     idx_prs     = 11; // air pressure
    private static final int     idx_lin_acl = 12; // linear acceleration - this is a processed signal that removes gravity from acceleration sensor
    private static final int     idx_sig_mtn = 13; // significant motion signal
	private static final int     idx_gme_rot = 14; // game rotation

   	private static boolean  ori_on     = true;
    private Ori             ori        = null;

   	/**
   	 * Must equal the length of keys and sensorTypes; setUpSensors and snd_evts loop over the
   	 * arrays with these bounds.
   	 */
   	private static final int              sns_cnt    = 15;
	/**
	 * Per index: the latest value, the sum since the last reset, and the number of samples in that
	 * sum; sns_avg divides the sum by the count.
	 */
	private float[]         curLvl     = new float[sns_cnt];
	private float[]         cumLvls    = new float[sns_cnt];
	private float[]         cumCounts  = new float[sns_cnt];
	private static float                  curX, curY, curZ;

	private static Handler  tmr;
	private static Runnable rnr;
	private boolean         tmr_on     = false;
    private Sensor[]        snss       = new Sensor[sns_cnt];

	// make these reconfigurable?
	public float    min_chg    = 2.0f;
	/**
	 * Derived at field initialisation, so with the default min_chg of 2.0 it starts at 0.5;
	 * onStartCommand recomputes it for "enb_acl".
	 */
	public float    lin_min    = min_chg / 4;

	/**
	 * Static re-entry guard: while a row is being written, further calls to sve_evt_str from the
	 * timer or the accelerometer path do nothing.
	 */
	private static boolean is_svg = false;
	private boolean sns_on        = false;
	private boolean acl_on        = false;
	/**
	 * lst_ts holds the timestamp of the last saved row and gates the next save; sec_ts holds the
	 * timestamp of the last broadcast.
	 */
	private long lst_ts           = 0;
	private long sec_ts           = 0;
	private static final long max_sz         = (long)(256f * 1024f);

	// Indexes into snss of the general sensors
	private static final int[] gen_sns = { idx_lux, idx_prx, idx_stp_cnt, idx_stp_det,
			idx_sig_mtn, idx_hum, idx_tmp, idx_prs };
	private static final int[] ori_sns = { };
	private static final String keys[] = { "acl", "lux", "prx", "mgn", "lck", "fg", "brt", "stp_cnt", "stp_det", "hum", "tmp", "prs", 
		"lin_acl", "sig_mtn", "gme_rot" };

	// Sensor type for each index, -1 where the value is not read from a sensor
	private final int[] sensorTypes =   { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_MAGNETIC_FIELD, -1, -1, -1, Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PRESSURE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_SIGNIFICANT_MOTION, Sensor.TYPE_GAME_ROTATION_VECTOR };

	/**
	 * Created and registered at most once, on the first onStartCommand, and unregistered in
	 * onDestroy.
	 */
	ScrnRcvr scrn_rcvr  = null;

	/**
	 * Each accessor returns the formatted average of one slot since the last reset, as computed by
	 * sns_avg.
	 */
	public String lux_avg() { return sns_avg(idx_lux); }
	public String prx_avg() { return sns_avg(idx_prx); }
	public String acl_avg() { return sns_avg(idx_acl); }
	public String lin_acl_avg() { return sns_avg(idx_lin_acl); }
	public String lck_avg() { return sns_avg(idx_lck); }
	public String fg_avg()  { return sns_avg(idx_fg); }
	public String brt_avg() { return sns_avg(idx_brt); }
	public String tmp_avg() { return sns_avg(idx_tmp); }
	public String hum_avg() { return sns_avg(idx_hum); }
	public String prs_avg() { return sns_avg(idx_prs); }
	public String sig_mtn_avg() { return sns_avg(idx_sig_mtn); }

	/**
	 * Runs the foreground check on an AsyncTask thread; the caller in_fg waits on get() for the
	 * Boolean.
	 */
	class FgChkr extends AsyncTask<Context, Void, Boolean>  {
	  @Override
	  protected Boolean doInBackground(Context... con) { return in_fg(); }

	  /**
	   * Returns true only when a running process is at foreground importance and has a process
	   * name equal to the package name from env; a null process list or any exception gives false.
	   */
	  private boolean in_fg() {
		boolean fg = false;
		try {
	  	  ActivityManager actvST = env.act_mgr();
		  List<ActivityManager.RunningAppProcessInfo> actvtProc = actvST.getRunningAppProcesses();
		  if (actvtProc != null) {
            String pkg_nm = env.pkg_nm();
		    for(ActivityManager.RunningAppProcessInfo fgAppPrInfo : actvtProc) {
		      if(fgAppPrInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
			      fgAppPrInfo.processName.equals(pkg_nm)) {
			    fg = true;
			    break;
		      }
		    }
		  }
		} catch (Exception ex) {
			env.loge(ex);
		}
		return fg;
	  }
	}// AsyncTask


	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onCreate() {
		super.onCreate();
        // Env is created first because every later step, including service lookups and logging,
        // goes through it.
        env = new Env(this);

		key_mgr = (KeyguardManager)env.get_svc(KEYGUARD_SERVICE);
		snsMgr  = (SensorManager) env.get_svc(Context.SENSOR_SERVICE);
		setUpSensors();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			env.log("SnsSvc: Destroyed");
			// Keeps whatever unreg_rcvr returns, so onStartCommand would register a new receiver
			// if it found the field null.
			if (scrn_rcvr != null)
				scrn_rcvr = (ScrnRcvr)env.unreg_rcvr(scrn_rcvr);
			// If either mode is still on, the service asks to be restarted with the same modes
			// through a "restart_sensors" broadcast.
			if (sns_on || acl_on) {
                Intent inn = new Intent("com.lorrenia.mema.RstSvc");
                inn.putExtra("action", "restart_sensors");
                inn.putExtra("enb_sns", sns_on);
                inn.putExtra("enb_acl", acl_on);
                inn.putExtra("min_chg", min_chg);
                // The extras are set before these calls because dsbAcl and dsbSns clear acl_on and
                // sns_on; the motion sensors are unregistered by whichever call runs once the
                // other flag is already off.
                dsbAcl();
                dsbSns();
                sendBroadcast(inn);
			}
		} catch (Exception ex) {
			env.loge(ex);
		}
	}


	@Override
	// Called when the service is started with an intent; the "action" extra selects the command
	public int onStartCommand(Intent inten, int flags, int startId) {
	  super.onStartCommand(inten,  flags,  startId);
	  try {
		// A null intent or an intent without extras skips the switch, and an unknown action
		// matches no case, but the receiver and foreground checks below still run.
		if (inten != null) {
			Bundle bnd = inten.getExtras();
			if (bnd != null) {
				String action = Arg.get_arg(bnd, "action", "none");
				switch (action) {
					case "enb_sns":
						enbSns();  break;
					case "dsb_sns":
						dsbSns(); break;
					case "enb_acl":
						// The threshold comes from the "min_chg" extra, default 2.0; lin_min is a
						// quarter of it (2.0 gives 0.5), and a new AclStrm is built with that
						// minimum before the sensors are registered.
						min_chg = Arg.get_arg(bnd, "min_chg", 2.0f);
						lin_min = min_chg / 4;
						lin_acl_strm = new AclStrm(5, lin_min);
						enbAcl(); break;
					case "dsb_acl":
						dsbAcl(); break;
					case "enb_ori":
						enbOri(); break;
					case "dsb_ori":
						dsbOri(); break;
					case "restart_sensors":
						// enbSns and enbAcl register the sensors only while their flags are off
						min_chg = Arg.get_arg(bnd, "min_chg", 2.0f);
						if (Arg.get_arg(bnd, "enb_sns", false)) enbSns();
						if (Arg.get_arg(bnd, "enb_acl", false)) enbAcl();
						break;
				}
		  	}
		}
		if (scrn_rcvr == null) {
	  	  scrn_rcvr = new ScrnRcvr(env, this);
	  	  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  	  filter.addAction(Intent.ACTION_SCREEN_OFF);
	  	  filter.addAction(Intent.ACTION_USER_PRESENT);
		  env.reg_rcvr(scrn_rcvr, filter);
		}
		// With both modes off the service leaves the foreground and stops itself; otherwise
		// setNotification keeps it in the foreground with an ongoing notification.
		if (!sns_on && !acl_on) {
			env.log("Stopping Sensor Service");
			stopForeground(true);
			stopSelf();
		} else
			setNotification();
	  } catch (Exception ex) {
	  	env.loge(ex);
	  } 
	  //Sticky services keep alive
      return START_STICKY;
	}

	// Get sensor
	private Sensor get_sns(int type) {
		return snsMgr.getDefaultSensor(type);
	}

	/**
	 * Zeroes the three slot arrays, looks up the default sensor for each index, and builds the
	 * listener; this must finish before any regSns call.
	 */
	private void setUpSensors() {
	  try {
		lin_acl_strm = new AclStrm(5, lin_min);
		mtn_avg      = new RolAvg(5);
		for (int i=0; i<sns_cnt; i++) {
			curLvl[i]   = 0.0f;
			cumLvls[i]  = 0.0f;
			cumCounts[i]= 0.0f;
		}
    	for (int i=0; i<sensorTypes.length; i++) {
      	  int typ = sensorTypes[i];
          // Indexes with type -1 (lock state, foreground, brightness) get a null sensor, so regSns
          // and unregSns skip them; a sensor the device lacks also leaves a null.
          if (typ >= 0) snss[i] = get_sns(typ); else snss[i] = null;
    	}
		if (ori_on) ori  = new Ori(env);
		set_lstn();
	  } catch (Exception ex) { env.loge(ex);  }
    }

	/**
	 * Starts a new timer only while sns_on is set and the timer is off or missing, or when more
	 * than 10 timestamp units have passed since the last save.
	 */
	public void enbTmr() {
	  try {
		long ts = Dte.ts();
		if (sns_on && (!tmr_on || tmr == null || ts - lst_ts > 10)) {
			// Removing the old callbacks first stops two runnables from posting saves at the same
			// time.
			if (tmr != null) tmr.removeCallbacks(rnr);
			tmr = new Handler();
			rnr = new Runnable() { public void run() {
			  long ts = Dte.ts();
			  // The same condition as in aclChanged: lst_ts 100 and ts 110 saves (105 > 100 and
			  // 110 % 10 == 0), while ts 105 does not, because 100 > 100 is false.
			  if (sns_on && ts - 5 > lst_ts && ts % 10 == 0) // just make sure it is running every 10 seconds
				  sve_evt_str(ts);
				// The runnable reposts itself every 10 seconds while both tmr_on and sns_on are
				// set, so clearing sns_on ends the loop at the next run.
				if (tmr_on && sns_on) tmr.postDelayed(this, 10 * 1000); 
			  }
			};  // Runnable
			if (sns_on) {
				tmr.postDelayed(rnr, 10 * 1000);// 10 seconds
				tmr_on = true;
			}
		}
	  } catch (Exception ex) { env.loge(ex); }
	}

  	private void set_lstn() {
	  try {
		sns_lstn = new SensorEventListener() { 
			@Override
		    public void onSensorChanged(SensorEvent evt) {
			  try {
			  	// Events are ignored entirely while env.ntfsEnabled() is false, so nothing
			  	// accumulates during that time.
			  	if (env.ntfsEnabled()) {
		        	float[] vals = evt.values;
		        	int type  = evt.sensor.getType();
					switch (type) {
						case Sensor.TYPE_ACCELEROMETER:
							aclChanged(vals);
                            // Orientation work runs after aclChanged, so a failure in ori.proc is
                            // logged and ends only this event's handling, not the accumulation
                            // already done.
                            if (ori_on) {
                                if (ori == null) ori = new Ori(env);
                                try { ori.proc(evt); } catch (Exception ex) { env.loge(ex); return; }
                            }
							break;
                        case Sensor.TYPE_MAGNETIC_FIELD:
                            // Ori is created lazily in each branch in case it was not built in
                            // setUpSensors or ori_on was switched on later.
                            if (ori_on) { if (ori == null) ori = new Ori(env); ori.proc(evt); ori.dsp(); }
                        	break;
                    	case Sensor.TYPE_GAME_ROTATION_VECTOR:
                        	if (ori_on) { if (ori == null) ori = new Ori(env); ori.proc_gme(evt); ori.dsp_gme(); }
                        	break;
						case Sensor.TYPE_LINEAR_ACCELERATION:
							linAclChanged(vals);
                        	break;
                        case Sensor.TYPE_LIGHT:  // sensor.values[0] is in lux units
                            processChange(vals, idx_lux);
                            break;
                        case Sensor.TYPE_PROXIMITY: // sensor.values[0] is in cm units
                            processChange(vals, idx_prx);
                            break;
						case Sensor.TYPE_RELATIVE_HUMIDITY: // sensor.values[0] is in % of relative humidity
                            processChange(vals, idx_hum);
                            break;
						case Sensor.TYPE_AMBIENT_TEMPERATURE: // sensor.values[0] is in Celsius
                            processChange(vals, idx_tmp);
                            break;
						case Sensor.TYPE_PRESSURE: // sensor.values[0] is pressure in millibars
                            processChange(vals, idx_prs);
                            break;
						case Sensor.TYPE_STEP_COUNTER: // sensor.values[0] is the number of steps taken by the user since the last reboot while the sensor was activated
                            processChange(vals, idx_stp_cnt);
                            break;
						case Sensor.TYPE_STEP_DETECTOR:
                            processChange(vals, idx_stp_det);
                            break;
					}
				}
			  } catch (Exception ex) { env.loge(ex); }
			}
			//  when reported accuracy of this listener's associated Sensor changes.
			@Override
	    	public void onAccuracyChanged(Sensor snsr, int accuracy) { }
		};
	  } catch (Exception ex) { env.loge(ex); }
	}

	/**
	 * A null slot is skipped; all sensors share the single listener at SENSOR_DELAY_NORMAL.
	 */
	private void regSns(int idx) {
	  try {
		Sensor sns = snss[idx];
		if (sns != null) snsMgr.registerListener(sns_lstn, sns, SensorManager.SENSOR_DELAY_NORMAL);
	  } catch (Exception ex) { env.loge(ex); }
	}

	/**
	 * Unlike regSns it does not catch exceptions; its callers' try blocks handle them.
	 */
	private void unregSns(int idx) {
		Sensor sns = snss[idx];
		if (sns != null) snsMgr.unregisterListener(sns_lstn, sns);
	}

    // Reset cumulative counts and sums as if starting over
    protected void ini_cnts() {
        // Starts a new averaging window: enbSns, dsbSns and sve_evt_str all call this, so each
        // saved row covers only samples since the previous reset; it also writes 0 to usr_prs.txt.
        for (int i = 0; i < sns_cnt; i++) {
			cumCounts[i] = 0; cumLvls[i] = 0.0f;
        }
        env.filMgr().write("svys/dta/usr_prs.txt", 0);
    }

	protected void enbOri() { ori_on = true; }
    protected void dsbOri() { ori_on = false; }

	// Enable Sensors
    protected void enbSns() {
	  try {
		// Motion sensors are registered here only when acceleration mode has not already
		// registered them, since both modes share them.
		if (!sns_on) {
			if (!acl_on) {
				regSns(idx_acl);
				regSns(idx_mgn);
				regSns(idx_lin_acl);
				regSns(idx_gme_rot);
			}
      	  	for (int i : gen_sns) {
				regSns(i);
 			}
      	  	enbTmr();
		}
		// Runs even when sensing was already on, so repeating "enb_sns" also discards the current
		// window.
		ini_cnts();
		sns_on   = true;
	  } catch (Exception ex) { env.loge(ex); }
	}

	// Disable Sensor
    protected void dsbSns() {
	  try {
		// Sensors
		if (!acl_on) {
			// Motion sensors stay registered while acceleration mode still needs them.
			unregSns(idx_acl);
			unregSns(idx_mgn);
			unregSns(idx_lin_acl);
			unregSns(idx_gme_rot);
		}
      	for (int i : gen_sns) unregSns(i);
		ini_cnts();
		sns_on  = false;
	  } catch (Exception ex) { env.loge(ex);  }
	}

	/**
	 * When general sensing is on, the motion sensors are already registered by enbSns, so only the
	 * flag changes.
	 */
	protected void enbAcl() {
	  try {
		if (!sns_on) {
		  regSns(idx_acl);
	      regSns(idx_mgn);
			regSns(idx_lin_acl);
			regSns(idx_gme_rot);
		}
		acl_on = true;
	  } catch (Exception ex) { env.loge(ex);  }
	}

	protected void dsbAcl() {
	  try {
		// The registrations are kept when no listener exists or general sensing still uses them;
		// acl_on is cleared in every case.
		if (sns_lstn == null || sns_on) { // don't unregister sensor if sns sensing is still enabled
 		} else {
 		  unregSns(idx_acl);
	      unregSns(idx_mgn);
			unregSns(idx_lin_acl);
			unregSns(idx_gme_rot);
		}
		acl_on = false;
	  } catch (Exception ex) { env.loge(ex); }
	}

	/**
	 * Returns 1 while the keyguard restricts input and 0 otherwise or on error, so its average is
	 * the fraction of samples taken while locked.
	 */
	private int screenLocked() {
		int cnt = 0;
		try {
			if (key_mgr.inKeyguardRestrictedInputMode())
				cnt = 1;
		} catch (Exception ex) {
			env.loge(ex);
		}
		return cnt;
	}

    private float screenBrightness() {
        float cnt = 0.0f;
        try {
			// Reads the system brightness setting as an int; if the setting is missing the error
			// is logged and 0 is used.
			cnt = android.provider.Settings.System.getInt(env.con_res(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException ex) {
			env.loge(ex);
        }
        return cnt;
	}

	/**
	 * Besides motion, each accelerometer event also samples the lock, foreground and brightness
	 * slots, so those counts follow the accelerometer rate.
	 */
	private void aclChanged(float[] vls) {
	  try {
		long ts = Dte.ts();
		curX = vls[0];  curY = vls[1];  curZ = vls[2];
		int cnt = 0;
		// prvX is 0 until the first reading, so the first sample only sets the previous values and
		// adds nothing to the acl slot.
		if (prvX != 0) {
			dltX = Math.abs(curX - prvX);
			dltY = Math.abs(curY - prvY);
			dltZ = Math.abs(curZ - prvZ);
			// The non-short-circuit | evaluates all three comparisons; one axis over min_chg marks
			// a large change, e.g. with min_chg 2 a move from (1,9,0) to (4,9,0) gives dltX 3.
			if (dltX > min_chg | dltY > min_chg | dltZ > min_chg) cnt = 1;
			// The level is the length of the change vector; the example above gives sqrt(9 + 0 +
			// 0) = 3.
			float lvl = (float)Math.sqrt(dltX * dltX + dltY * dltY + dltZ * dltZ);
			cumLvls[idx_acl] += lvl;
			curLvl[idx_acl]  = lvl;
			cumCounts[idx_acl]++;
		}
		prvX = curX;
		prvY = curY;
		prvZ = curZ;

		// screenLocked is queried twice, once for the sum and once for the current value.
		cumLvls[idx_lck] += screenLocked();
		curLvl[idx_lck]  = screenLocked();
		cumCounts[idx_lck]++;

		// fg/app in foreground (checking how long it is, without checking who is using it)
		int fg = in_fg();
		cumLvls[idx_fg] += fg;
		curLvl[idx_fg] = fg;
		cumCounts[idx_fg]++;

        float brt = screenBrightness();
        cumLvls[idx_brt] += brt;
        curLvl[idx_brt] = brt;
        cumCounts[idx_brt]++;

		// Only in acceleration mode, and only for large changes, is the raw reading saved to
		// accel.sql.
		if (acl_on && cnt == 1) sveAcl(new float[] { curX, curY, curZ });

		if (ts > sec_ts) { snd_evts(); sec_ts = ts; }  // send current values at most once per second

		// This lets the accelerometer path also save a row whenever the timer condition holds.
		if (sns_on && ts - 5 > lst_ts && ts % 10 == 0)
		  sve_evt_str(ts);
	  } catch (Exception ex) { env.loge(ex); }
	}

	private void linAclChanged(float[] vls) {
	  try {
		// The stream returns the level for this sample and sets sig_chg when it judges the change
		// significant.
		float lvl = lin_acl_strm.add(vls);
		cumLvls[idx_lin_acl] += lvl;
		curLvl[idx_lin_acl]   = lvl;
		cumCounts[idx_lin_acl]++;
		// Significant changes are saved to linear_accel.sql only in acceleration mode, but mtn_avg
		// is fed in both modes.
		if (acl_on && lin_acl_strm.sig_chg == true) sveLinAcl(lin_acl_strm.vals());
		mtn_avg.add(lin_acl_strm.sig_chg == true ? 1.0f : 0.0f);
	  } catch (Exception ex) { env.loge(ex); }
	}

	// Event functions
    public void sve_evt_str(long ts) {
	  try {
		// is_svg is set before the work and cleared after the write or in the catch, so a failed
		// save does not block later ones.
		if (!is_svg) {
		  is_svg = true;
		  // The sample count is the accelerometer count, written as a float string.
		  String cnt = Float.toString(cumCounts[idx_acl]);
		  // The averages are read before ini_cnts clears the sums; step counter and detector are
		  // sent as raw sums, not averages.
		  String[] vls = { prx_avg(),          // proximity
						   acl_avg(),          // accelerometer
						   lux_avg(),          // amb_lgt (ambient light)
						   lck_avg(),          // Locked
	 				       brt_avg(),          // screen brightness
						   fg_avg(),           // app visible
						   cnt,                // sample count or catchall
						   Str.num(cumLvls[idx_stp_cnt]), // step count or total # of counts
						   Str.num(cumLvls[idx_stp_det]), // step det or total # of counts
						   hum_avg(), 		   // humid
						   tmp_avg(), 		   // temp
						   prs_avg(), 		   // air_prs
  	    				   lin_acl_avg(),      // linear accel
						   sig_mtn_avg() };
				// Columns are matched to vls by position, so both lists must keep the same 14-item
				// order; brightness goes under scr_on.
				String hdrs = "prx,acl,amb_lgt,lckd,scr_on,app_vis,smp_cnt,stp_cnt,stp_det,humid,temp,air_prs,lin_acl,motion";

				// Advance timestamp
				lst_ts = ts;

				// Reset cumulative values
				ini_cnts();

				// The row is written after the reset, so samples that arrive during the write
				// count toward the next window.
				env.filMgr().logToSql("svys/dta/sns_dta.sql", vls, hdrs.split(","), "sns_dta");
				is_svg = false;
		  }
		} catch (Exception ex) { is_svg = false; env.loge(ex); }
	}

    // Broadcast the current sensor values to the javascript handler
    public void snd_evts() {
      // Each of the 15 keys gets one entry; the step detector uses its sum since the last reset,
      // and sig_mtn uses the mtn_avg value times 100.
      try {
			Intent inn = new Intent("sns_ntf");
			List<Pair> keyps = new ArrayList<Pair>();
			for (int i = 0; i < sns_cnt; i++) {
				if (i == idx_stp_det) // use total, not current
					keyps.add(new Pair(keys[i], cumLvls[i]));
				else if (i == idx_sig_mtn)
					keyps.add(new Pair(keys[i], mtn_avg.val() * 100f));
				else 
					keyps.add(new Pair(keys[i], curLvl[i])); // cur value
			}
			// Game-rotation values x, y and z are added only after an Ori object exists.
			if (ori != null) {
				keyps.add(new Pair("x", ori.gmex()));
				keyps.add(new Pair("y", ori.gmey()));
				keyps.add(new Pair("z", ori.gmez()));
			}
				
            // The joined pairs become the argument of a mema_sns_vals.upd call wrapped in a
            // JavaScript try/catch, sent as the "javascript" extra of an "sns_ntf" broadcast.
            inn.putExtra("javascript", "try { mema_sns_vals.upd(" + Str.brace( Str.join(keyps, ", ") ) + ") } catch(e) {  }");
			sendBroadcast(inn);
       } catch (Exception ex) { env.loge(ex); }
	}

	/**
	 * Writes one row with the three axes and their vector length under the "avg" header, e.g. (3,
	 * 4, 0) gives 5.
	 */
	void sveAcl(float[] vls, String sqlf, String tbl) {
		float total = 0.0f;
		try {
			for (int i=0; i<3; i++) total += sqr(vls[i]);
			Double avg = Math.sqrt(total);
			String[] hdrs = { "x", "y", "z", "avg" };
			String[] vals = { Str.acl(vls[0]), Str.acl(vls[1]), Str.acl(vls[2]), Str.acl(avg) };
    	    env.filMgr().logToSql(sqlf, vals, hdrs, tbl);
		} catch (Exception ex) {
			env.loge(ex);
		}
	}
	/**
	 * Raw accelerometer readings go to accel.sql and linear-acceleration values to
	 * linear_accel.sql, each file with its own table.
	 */
	public void sveAcl(float[] vls) {
		sveAcl(vls, "svys/dta/accel.sql", "acceleration");
	}
	public void sveLinAcl(float[] vls) {
		sveAcl(vls, "svys/dta/linear_accel.sql", "linear_acceleration");
	}

	private float sqr(float f) { return f * f; }

	// Accumulate the first value of a sensor event under the given index
	private void processChange(float[] vls, int idx) {
		float vl = 0.0f;
		// Only the first value of the event is used; an empty array adds no sample.
		if (vls.length > 0) {
			vl = vls[0];
			cumLvls[idx]  += vl;
			curLvl[idx]    = vl;
			cumCounts[idx]++;
		}
	}

	/**
	 * Blocks the calling thread until FgChkr finishes; an interruption or failed execution is
	 * logged and counts as not in the foreground.
	 */
	private int in_fg() {
	  int fg = 0;
	  try {
	    fg = new FgChkr().execute(env.context).get() == true ? 1 : 0;
	  } catch (InterruptedException ex) { env.loge(ex); }
	    catch (ExecutionException ex)   { env.loge(ex); }
	  return fg;
	}

	/** Set this service to foreground with its own ongoing notification
	 */
	void setNotification() {
	  env.log("SNS_SVC: Starting Sensor Service");
	  NotificationManager svcNot;
	  svcNot  = (NotificationManager) env.get_svc(Context.NOTIFICATION_SERVICE);	
	  Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);

	  Intent it; 
	  // Tapping the notification opens Main with FLAG_ACTIVITY_SINGLE_TOP, so an existing instance
	  // at the top of the stack is reused.
	  it		  = new Intent(this, Main.class);
	  it     	  .setAction("com.lorrenia.sns_svc.action.main");
	  it          .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  PendingIntent pit = PendingIntent.getActivity(this, 0, it, 0);

	  // The channel is created at low importance without a badge on every call before the
	  // notification is built.
	  final String CHANNEL_ID = "mema2";
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "com.lorrenia.mema", NotificationManager.IMPORTANCE_LOW);
      channel.setDescription("mEMA Notification Channel 2");
	  channel.setShowBadge(false);
      svcNot.createNotificationChannel(channel);

	  Notification notification = new Notification.Builder(env.app, CHANNEL_ID)
			.setTicker("mEMA Sensor Service")
			.setContentTitle("mEMA Sensor Service")
			.setContentText("mEMA Sensor Service is now running.")
			.setSmallIcon(R.mipmap.icon)
			.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
			.setContentIntent(pit)
			.setOngoing(true).build();
	  // The fixed id 221 makes repeated calls update the same ongoing notification.
	  startForeground(221, notification);

	}

	// Functions
	private String sns_avg(int idx) {
		// Divides the sum by the count, using 1 when the count is 0, and truncates the decimal
		// part to at most four digits. For example, sum 10 and count 3 give "3.3333", and an empty
		// slot gives "0"; on error it returns an empty string.
		String avg = "";
		try {
			float div = (float)cumCounts[idx];
			if (div == 0) div = 1;
			// The float widens to double, so BigDecimal holds its exact binary value (10f/3f
			// becomes 3.3333332538604736), which the four-digit cut shortens.
			BigDecimal bd = new BigDecimal( cumLvls[idx] / div );
			avg = bd.toPlainString();
			String[] spl = avg.split("\\.");
			if (spl.length == 2 && spl[1].length() > 4) {
        	  spl[1] = spl[1].substring(0, 4);
        	  avg = spl[0] + "." + spl[1];
			}
		} catch (Exception ex) { env.loge(ex); }
		return avg;
	}

}
