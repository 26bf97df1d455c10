/*
 * Runs as a sticky Android service that links one Garmin wearable through the Garmin Health SDK
 * and passes its real-time sensor data to the app's data logger. On create it refreshes the
 * enabled flag, initializes or restarts the SDK, registers itself for connection events, and scans
 * only when no connected paired device is found. A device that is found in the SDK's paired set,
 * or that has just paired, is appended to pDevs and its address is saved to shared preferences;
 * then listenOn subscribes to its data types. The head of pDevs serves as the active device
 * everywhere. Listening state is kept in isListening and the static snsState flags, which GmnUtil
 * helpers display, and a static map of triggers keyed by data type is managed alongside.
 */
package com.lorrenia.mema;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.AuthCompletion;
import com.garmin.health.ConnectionState;
import com.garmin.health.Device;
import com.garmin.health.DeviceConnectionStateListener;
import com.garmin.health.DeviceManager;
import com.garmin.health.GarminDeviceScanner;
import com.garmin.health.GarminHealth;
import com.garmin.health.PairingCallback;
import com.garmin.health.ScannedDevice;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.bluetooth.PairingFailedException;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * One instance acts as both the real-time data listener and the connection-state listener given to
 * the DeviceManager, so sample data and connect events all arrive here.
 */
public class GmnSvc extends Service implements RealTimeDataListener, DeviceConnectionStateListener {

	// environment 
	Env env;
	/**
	 * Taken from env rather than from the service itself; the toast and the passkey field are
	 * built with it.
	 */
	Context context;
	/**
	 * Private preference file PREF_FILE, opened in onCreate before anything reads lastBleMac.
	 */
	SharedPreferences preferences;
	/**
	 * Cached copy of the stored MAC; the scanner callback compares scanned addresses to it
	 * case-insensitively to decide on automatic pairing.
	 */
	private String lastBleMac;

	static final String LOG_TAG = GmnSvc.class.getSimpleName();
	Logger logger;
	static final String DTA_LOG_TAG = "GmnDta";
	Logger dtaLogger;

	// garmin 
	private GarminDeviceScanner scannerCallback;
	DevicePairingCallback pairingCallback;
	static List<String> devCon = new ArrayList<>();
	static List<String> viewCon = new ArrayList<>();
	/**
	 * Static, so the triggers outlive a service instance; keys are each trigger's dta_typ.
	 */
	static HashMap<String, GmnTrg> trgLst = new HashMap<>();

	// garmin state
	int state = 0;
	boolean valsInid = false;
	/**
	 * True while at least one data stream is enabled on the active device; listenOff recomputes it
	 * from snsState after turning off a single sensor.
	 */
	Boolean isListening = false;
	/**
	 * Refreshed by GmnStartSvc.getEnb(this) before startUp and onDestroy read it; it gates SDK
	 * init, scanning and the restart broadcast.
	 */
	Boolean isEnb = false;
	Boolean hasEnb = false;
	boolean logOn = true;
	int starCnt = 0;
	int starInc = 1;
	boolean pause = false;
	int batPct = 0;
	/**
	 * Scanned devices that were not in the SDK's paired set; pair(int) takes an index into this
	 * list.
	 */
	List<ScannedDevice> sDevs = new ArrayList<ScannedDevice>();
	Boolean isScanning = false;
	static Boolean isPairing = false;
        DeviceManager devMgr;
        String curAct;
	/**
	 * Non-null while a pairing request is pending; both pair overloads refuse to start another
	 * until stopPairing clears it.
	 */
	Future pairingFuture;
	ScannedDevice pairingDev = null;
	int pairingIdx = -1;
	/**
	 * Adopted devices in insertion order; srcDev() treats only the first entry as the active
	 * device.
	 */
	List<Device> pDevs = new ArrayList<Device>();
	static Map<String, Map<String, Integer>> snsCums = new HashMap<String, Map<String, Integer>>();
	static Map<String, String> dailyCums = new HashMap<String, String>();

	static final int snsCnt = 8;
	/**
	 * Indexed by sensor type, in parallel with Gmn.allDtaTyps. listenOn(-1) sets the first snsCnt
	 * entries, while listenOff(-1) clears every entry of the array.
	 */
	static boolean[] snsState = {false, false, false, false, false, false, false, false, false};
	String curDte; 
	/**
	 * Seconds, in the same unit as nowMs(). The scanner callback restarts listeners once the
	 * difference exceeds 60.
	 */
	double lastUpdate = 0;
	double lastLog = 0; 
	int activeIdx;  
	
    	public GmnSvc() {
  		super();	  	
	    	lastUpdate = 0.0;
	    	lastLog = 0.0;
	    	// Day stamp captured when the service object is built.
	    	curDte = Dte.shortNum();
  	}

  	@Override
  	public void onCreate() {
		super.onCreate();

   		// env must come first, because context, both loggers and the preferences are all derived
   		// from it.
   		this.env = new Env(this);
   		this.context = this.env.context;
   		this.logger = new Logger(env, LOG_TAG);
   		this.dtaLogger = new Logger(env, DTA_LOG_TAG);
		this.preferences = env.context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// Read before startUp, so a device seen by the first scan can already be matched against
		// the saved address.
		this.lastBleMac = this.getLastBleMac();
  		this.startUp();
  		
  	}

  	void startUp() {
		// The SDK setup below runs only when enabled. An already initialized SDK, for example one
		// left from an earlier instance in the same process, is restarted instead of being
		// initialized again.
		GmnStartSvc.getEnb(this);
  		
                if(this.isEnb) {
                	if (this.isIni()) {
	  	  		GarminHealth.restart(env.context);
	  	  	}
	  	  	else {
	  	  		this.iniSDK();
		  	}
                	
	                // Checked again, because iniSDK can return without initializing. In that case
	                // no manager, listener or scan is set up.
	                if(this.isIni()) {
	  	 		this.devMgr = DeviceManager.getDeviceManager();
			    	this.devMgr.addConnectionStateListener(this);
			    	
			    	GmnCums.iniDays(this);
			    	
			        // populate keys for Garmin device type enumerations	        
			        for(int i=0; i<Gmn.defDtaCods.length; i++) {
			        	// Pairs defDtaCods[i] with allDtaTyps[i] in both directions. The two
			        	// arrays must therefore be aligned by index, and allDtaTyps must be at
			        	// least as long as defDtaCods.
			        	Gmn.codToTyp.put(Gmn.defDtaCods[i], Gmn.allDtaTyps[i]);
			        	Gmn.typToCod.put(Gmn.allDtaTyps[i], Gmn.defDtaCods[i]);
			        }
	  	 		// start scanning
	      		this.scanIf();
	  			logger.log("GMN_SVC(STARTED)");
	  		}
	  		else logger.log("GMN_SVC(NOT STARTED)");
  		}
  		
  	}

  	
	/********************************************************************
	 * SDK init, kill, and restart
	 *******************************************************************/

  	boolean isIni() {
  		return GarminHealth.isInitialized();
	}

  	/**
  	 * Blocks the calling thread, polling every 300 ms, until the initialize future completes or is
  	 * cancelled. It is reached from onCreate, so on a service this waits on the main thread. Any
  	 * exception, including an interrupt during sleep, is logged, and the result falls back to
  	 * isIni(). The success message is logged even when nothing needed initializing.
  	 */
  	boolean iniSDK() {
 	  try {
 	  	if(!this.isIni() && this.isEnb) {    
 	  		ListenableFuture<Boolean> initialize =
 	  			GarminHealth.initialize(context, context.getString(R.string.companion_license));
 	  		while (!initialize.isDone() && !initialize.isCancelled()){
 	  			Thread.sleep(300);
 	  			env.logMsg("GMN_SVC", "Waiting on initializer ...");
 	  		} 
 	  	}
 	  	
 	  	env.logMsg("GMN_SVC", "Initialized via iniSDK");
 	  }
 	  catch(Exception e) { 
 	  	env.loge(e);
 	  }
 	  
          return this.isIni();
  	}

  	@Override 
  	public void onDestroy() {
  		super.onDestroy();
		try {
	 		super.onDestroy();
			try {
			    env.log("GMN_SVC(DESTROYED)");
			    // The listener is removed from the manager so this dead instance gets no more
			    // connection callbacks.
			    if (this.devMgr != null) this.devMgr.removeConnectionStateListener(this);
			    if(Gmn.isRealTimeDataListenerSet) {
			    	// Once set, this flag stops listenOn from setting isRealTimeDataListenerSet
			    	// and stops listenOff from removing the listener.
			    	Gmn.gmnSvcKilledWithRealTimeDataListenerSet = true;
			    	this.log("onDestroy", "gmnSvcKilledWithRealTimeDataListenerSet true");
			    }
	     			// bring back up
	    		GmnStartSvc.getEnb(this);
	                    // Only when still enabled is a broadcast sent with action extra
	                    // restart_garmin, asking a receiver to bring the service back up.
	                    if(isEnb) {
	        	    	env.log("GMN_SVC(REQUESTING RESTART)");
	                    	Intent intent = new Intent("com.lorrenia.mema.RstSvc");
	                    	intent.putExtra("action", "restart_garmin");
	                	sendBroadcast(intent);
	                    }
			}
	  	 	catch(Exception e) { 
	  	 		env.loge(e);
	  		}	
		} catch (Exception e) {
  	 		env.loge(e);
		}
  	}

  	@Override 
  	public int onStartCommand(Intent intent, int flags, int startID) {
	    super.onStartCommand(intent, flags, startID);
		try {
	    		// Under START_STICKY the system can recreate the service with a null intent, so
	    		// the extras are processed only when one is present.
	    		if (intent != null) {
				Bundle bundle = intent.getExtras();
				GmnStartSvc.procArgs(bundle, this);
		    	}
 	 	} catch (Exception e) {
 	 		env.loge(e);
		}

	    	// Asks Android to recreate the service after it is killed for memory.
	    	return START_STICKY;
  	}
  	
  	/**
  	 * Stops the SDK and then restarts it, only when it is initialized. scanOn uses this when asked
  	 * from the main screen.
  	 */
  	private void restart() {
  	  try {
	  	if (this.isIni()) {
	  		GarminHealth.stop(this.env.context);
	  		GarminHealth.restart(this.env.context);
	  	} else {
	  		this.log("GMN_SVC[restart]","GarminHealth uninitalized");
	  	}
  	  }
	  catch(Exception e) { 
	  	env.loge(e);
	  }
  	}  	

  	/********************************************************************
  	 * Bluetooth device scanner
  	 *******************************************************************/

  	Device srcDev() {
  		// Returns the first element of pDevs, or null when the list is empty; the loop exits after
  		// one step.
  		Device r = null;  		
  		
  		Iterator<Device> i = pDevs.iterator();
  		while (i.hasNext()) {
  			r = i.next();
  			break;
  		}

  		return r;
  	}

  	int srcIdx() {
  		// Yields 0 whenever an active device exists, since indexOf finds the head element at
  		// position 0, and -1 otherwise.
  		int r = -1;
  		
  		Device dev = this.srcDev();
  		if (dev != null) {
  			r = pDevs.indexOf(dev);
  		}
  		
  		return r;
  	}

  	private static double nowMs() {
  		// Converted to seconds: 1500 ms becomes 1.5.
  		double t = Calendar.getInstance().getTimeInMillis();
  		t = t / 1000.0;
  		return t;
  	}
  	
  	/**
  	 * Only builds the scanner object; scanOn registers it with the DeviceManager afterwards.
  	 */
  	void iniScan() {
	
        	// Add a scanner to print out devices that we find
		this.scannerCallback =
		new GarminDeviceScanner() {

	            @Override
	            public void onScannedDevice(ScannedDevice scannedDevice) {
	               		// Events arriving after scanOff nulled the scanner are ignored. The first
	               		// device that is handled stops scanning, so one scan handles at most one
	               		// device.
	               		if (GmnSvc.this.scannerCallback != null) {
	               			
		   			GmnSvc.this.scanOff(false);
		   			
	        		      	GmnSvc.this.logScan(scannedDevice);
		   	            	// With no active device, the scanned address is looked up in the SDK's
		   	            	// paired set. A match is adopted and subscribed at once; otherwise the
		   	            	// device is offered in sDevs, and it is paired automatically if it
		   	            	// matches the saved address.
		   	            	if (GmnSvc.this.srcDev() == null) {
		   	            		GmnSvc.this.dqDevice(scannedDevice.address());
		   	            		Set<Device> devLst = DeviceManager.getDeviceManager().getPairedDevices(); 
		   	            		boolean found=false;
		   	            		for(Device dLoop: devLst) {
		   	            			if(dLoop.address().equalsIgnoreCase(scannedDevice.address())) {
		   	            				GmnSvc.this.log("onScannedDevice", "Device found in paired list");
    					            	    pDevs.add(dLoop);
    								    // Persist the BLE MAC address to shared preferences so the app will 
    								    //   automatically connect next load.
    					            	    GmnSvc.this.putLastBleMac(dLoop.address());
    								    GmnSvc.this.listenOn(-1);
    								    found=true;
    								    break;
		   	            			}
		   	            		}
		   	            		if(found==true)
		   	            			return;
		   	            		else {
		   	            			GmnSvc.this.log("onScannedDevice", "Device Not Found in Paired List");
		   	            		}
				        	    	// we have to pair first and then send requests
				        	    	sDevs.add(scannedDevice);
			      		    	GmnSvc.this.showDevices();
               				// assume we always want to connect to the last device
               				if(scannedDevice.address().equalsIgnoreCase(GmnSvc.this.lastBleMac)) {
               					GmnSvc.this.log("onScannedDevice", "Device found in cached device list");
		            			GmnSvc.this.pair(scannedDevice);
		            			// Subscribes only if a device is already active, since listenOn
		            			// does nothing while srcDev() is null. For a new pairing,
		            			// completePairing subscribes once it succeeds.
		            			GmnSvc.this.listenOn(-1);
               				}
            			} else {
	        	            		// With an active device, listeners are restarted if nothing is
	        	            		// streaming or more than 60 seconds have passed since
	        	            		// lastUpdate.
	        	            		if (!GmnSvc.this.isListening || nowMs() - lastUpdate > 60) {
	        	            			GmnSvc.this.log("onScannedDevice", "Restarting Listeners");
			            			GmnSvc.this.listenOn(-1);
	        	            		}
	            			}
           			} 
	            }

	            @Override
	            public void onBatchScannedDevices(List<ScannedDevice> scannedDevices) {
	            	GmnSvc.this.log("BatchScannedDevices","Callback");  
	            }

	            @Override
	            public void onScanFailed(Integer errorCode) {
	            	String err = GmnUtil.scanErr(errorCode);	           
	            	GmnSvc.this.log("onScanFailed", errorCode + ", " + err);
	                // Unlike the other callers, this one refreshes the device UI while stopping.
	                GmnSvc.this.scanOff(true);
	                GmnSvc.this.sndNtf("GARMIN: Scanner failed with error: " + err);
	            }
	        };	
  	}
  	
  	/**
  	 * Logs the device, its bond state, whether it is in pairing mode, and its address.
  	 */
  	void logScan(ScannedDevice scannedDevice) {

		String paired = "";
		String addr;		
          	int b = scannedDevice.bondState();
          	if (scannedDevice.isInPairMode()) {
			paired = "Pairing";
          	} else {
			paired = "Not Pairing";
        	}
  
         	addr = scannedDevice.address();	            		
         	this.log("onScannedDevice" ,scannedDevice.toString() +
         	", Bond State=" + b + ", PairMode=" + paired + ", Address=" + addr);
  	}

	void scanIf() {
		// If we already have a connected paired device, 
		//   then we won't search for devices or pairing.
		this.log("scanIf", "isEnabled: " + this.isEnb);
		// getPaired() can adopt an already connected device as a side effect, in which case no
		// scan starts.
		if (this.isEnb && this.getPaired() == null) {
			this.scanOn(true);
		}
	}

  	void scanOn(boolean fromMain) {
  		
	  	try {
	  		this.log("scanOn", "fromMain=" + fromMain + ", isIni=" + this.isIni() + ", isEnb=" + this.isEnb);
	  		if(this.isEnb) {
	  			if(this.iniSDK()){
				    	GmnCums.iniCums(this);
	
	  	    			// A request from the main screen also stops and restarts the SDK before
	  	    			// scanning.
	  	    			if (fromMain) {
	  	    				this.restart();
	  	    			}
	  	    			
	  			// we've got to have a real init and scanner object
	  			this.scanOff(false);
	  			this.iniScan();
	  			this.isScanning = true;
	  			DeviceManager.getDeviceManager().registerGarminDeviceScanner(this.scannerCallback);
	  			this.showDevices();
	            		} else {
                    		// Reached when iniSDK still reports the SDK as not initialized.
                    		GmnUtil.sndNtf("GARMIN: Cannot connect to devices because the device SDK did not initialize", this);	
        			}
	  		}
	  	}
	  	catch(Exception e) { 
	  		GmnUtil.sndNtf("GARMIN: Failed to enable bluetooth scanner: " + e.getMessage(), this);
	  	}

  	}
  	
  	/**
  	 * Can be called repeatedly; once the scanner is null, a call only resets the flag and
  	 * optionally refreshes the UI. Nulling the scanner also makes late scan callbacks return
  	 * early.
  	 */
  	void scanOff(Boolean uiRefresh) {
        	this.log("scanOff", "value: " + uiRefresh);
		this.isScanning = false;
		if (this.scannerCallback != null) {
			DeviceManager.getDeviceManager().unregisterGarminDeviceScanner(this.scannerCallback);
			this.scannerCallback = null;
		}
		this.isScanning = false;
		if (uiRefresh)  	this.showDevices();
		
  	}

  	/********************************************************************
  	 * Bluetooth listen controls (for selected devices)
  	 *******************************************************************/

  	// listen on all sensors
  	void listenTgl(int snsTyp) {
  			
  	 	// Toggles every stream together, based on isListening. Nothing happens while there is no
  	 	// active device.
  	 	try {
  	  		this.log("listenTgl", "activeDev=" + (this.srcDev()!=null?this.srcDev().toString():"null"));
  	  		if(this.srcDev()!=null) {
	  			if(this.isListening)  {
		  			this.listenOff(-1); 
	  			}
	  			else {
	  				this.listenOn(-1); 
	  			}
  	  		}
	  	}
		catch(Exception e) { 
			env.loge(e);
  	  	}
  	}

  	// listen on a sensor
  	void tglSns(int snsTyp) {
  		// snsTyp indexes both snsState and Gmn.allDtaTyps, so it must be in range for both.
  		if(this.srcDev()!=null) {
	  		if(this.snsState[snsTyp]) {
	  			this.listenOff(snsTyp); 
	  		}
	  		else {
	  			this.listenOn(snsTyp); 
	  		}
  		}	
  	}
  	
  	/**
  	 * A negative snsTyp selects the default set Gmn.defDtaTyps; any other value selects the single
  	 * type allDtaTyps[snsTyp]. Without an active device it only logs.
  	 */
  	void listenOn(int snsTyp) {
  		Set<RealTimeDataType> dataTypesToListenTo = null;
  		try {
			Device dev = this.srcDev(); 	    			
  	  		this.log("listenOn", 
  	  		"snsTyp=" + snsTyp + 
  	  		", device=" + (dev==null?"NULL" : dev.toString()));
                        if (dev != null) {
	    			// Scanning stops before streaming, so the scanner callback cannot restart
	    			// listeners in the middle of setup.
	    			this.scanOff(false);
	    		
  	  			int i;
		        	if(snsTyp<0) {
			        	dataTypesToListenTo = new HashSet<>(Arrays.asList(Gmn.defDtaTyps));
			                // set all listen on flag to true
		  	  		for (i=0; i<this.snsCnt; i++)  	  	 	this.snsState[i] = true;	  	  			
		        	} else {
			        	dataTypesToListenTo = new HashSet<>(Arrays.asList(Gmn.allDtaTyps[snsTyp]));
		                // set this sensor's listen on flag to true
				this.snsState[snsTyp] = true;	  	  			
	  	  		}
                    
					// The listener is added for the types of each call, so every type enabled below
					// reaches it; adding it again for a type changes nothing.
					devMgr.addRealTimeDataListener(this, dataTypesToListenTo);
					// The shared flag is set only on the first subscription, and never after a
					// service instance died while it was set.
					if(!Gmn.isRealTimeDataListenerSet && !Gmn.gmnSvcKilledWithRealTimeDataListenerSet) {
						Gmn.isRealTimeDataListenerSet = true;
						this.log("listenOn", "addRealTimeDataListener: " + dataTypesToListenTo);
					}
					// set common program control information
					dev.samplingFrequency(AccelerometerSamplingRate.TWENTY_FIVE_HERTZ);
					// -now we're listening-
					devMgr.enableRealTimeData(dev.address(), dataTypesToListenTo);
					this.log("listenOn", "enableRealTimeData: " + dataTypesToListenTo);
                    
                        // The UI shows all sensor flags after a full change, or one flag after a
                        // single-sensor change.
                        if (snsTyp<0) {
                            GmnUtil.shoSnsStates(this);
                        } else {
                            GmnUtil.shoSnsState(snsTyp, this);	                    
                    	}
			            this.isListening = true;
					this.showDevices();
                	}
		}
		catch(Exception e) { 
		    env.loge(e);
		}
             
  	}
  	
	protected void listenOff(int snsTyp) {
		listenOff(snsTyp, true);
	}

    /**
     * A negative snsTyp turns off every type in Gmn.allDtaTyps, not just the default set enabled
     * by listenOn(-1). For a single sensor, the remaining flags are scanned: turning off sensor 2
     * while sensor 5 is on leaves isListening true.
     */
    protected void listenOff(int snsTyp, boolean isSvcRunning) {
        try {
            Set<RealTimeDataType> dataTypesToTurnOff = null;
            this.log("listenOff", "sensor=" + snsTyp);
            this.isListening = false;

            int i;
            if (snsTyp < 0) {
                dataTypesToTurnOff = new HashSet<>(Arrays.asList(Gmn.allDtaTyps));
                for (i = 0; i < this.snsState.length; i++) {
                    this.snsState[i] = false;
                }
            } else {
                dataTypesToTurnOff = new HashSet<>(Arrays.asList(Gmn.allDtaTyps[snsTyp]));
                this.snsState[snsTyp] = false;

                Loop:
                for (int j=0; j < this.snsState.length; j++) {
                    if (this.snsState[j]) {
                        this.isListening = true;
                        break Loop;
                    }
                }

            }

            // Device-side calls are made only when there is an active device, but flags and the UI
            // are updated either way.
            if (this.srcDev() != null) {
                // the listener is left in place if the service was killed while it was set
                if (Gmn.isRealTimeDataListenerSet && !Gmn.gmnSvcKilledWithRealTimeDataListenerSet) {
				    Gmn.isRealTimeDataListenerSet = false;
                    // Removes the listener only for the types being turned off.
                    devMgr.removeRealTimeDataListener(this, dataTypesToTurnOff);
					this.log("listenOff", "removeRealTimeDataListener: " + dataTypesToTurnOff);
				}
					// Streams are disabled on the device whether or not the listener was removed
					// above.
					devMgr.disableRealTimeData(this.srcDev().address(), dataTypesToTurnOff);
					this.log("listenOff", "disableRealTimeData: " + dataTypesToTurnOff.toString()
							+ ", isListening: " + this.isListening);
            }

            if (snsTyp < 0) {
                GmnUtil.shoSnsStates(this);
            } else {
                GmnUtil.shoSnsState(snsTyp, this);
            }
            this.showDevices();
        } catch (Exception e) {
            env.loge(e);
        }
    }

    private void logRealTimeData(String tag, String address, RealTimeDataType type, RealTimeResult result) {
        GmnLogDta.logRealTimeData(tag, address, type, result, this);
    }

	@Override
    	public void onDataUpdate(String address, RealTimeDataType type, RealTimeResult result) {
		String tag = Defs.LOG_TAG;
	    	this.logRealTimeData(tag, address, type, result);
    	}

    @Override
    public void onServiceDisconnected() {
	    RealTimeDataListener.super.onServiceDisconnected();
    }

    /**
     * True when no pairing is pending. The pairing callbacks use it to ignore events that arrive
     * after a pairing was stopped or cancelled.
     */
    boolean noPairingFuture() {
		return   (this.pairingFuture == null || this.pairingFuture.isCancelled()) ;
	}

    /**
	 * Adopts the first connected paired device as the active device and returns the active device.
	 */
    Device getPaired() {
    	
        // Stops at the first CONNECTED device. When none is connected, the result is whatever
        // srcDev() already held, possibly null, and scanIf reads null as the cue to scan.
        try {
            for (Device device : DeviceManager.getDeviceManager().getPairedDevices()) {
		        if (device.connectionState() == ConnectionState.CONNECTED) {
		           	this.log("CHECK_PAIRING", "address: " + device.address() + ", " +
		           		"id: " + device.unitId());
		           	this.dqDevice(device);
	            	pDevs.add(device);
	            	
	            	this.putLastBleMac(device.address());
		            break;
		        }
		    }
            
		} catch (Exception e) {
       		env.loge(e);
	    }
		
		this.log("CHECK_PAIRING", "Paired=" + this.srcDev());
		
    	return this.srcDev();
    }

   	void cancelPairing() {
		// cancel a pending pairing
		if (!this.noPairingFuture( )) {
			// Passing true lets the cancel interrupt a pairing that is running.
			this.pairingFuture.cancel(true);
			this.pairingFuture = null;
		}
	}

	/**
	 * Resets every pairing field, so a later pair call passes its pairingFuture == null check.
	 */
	void stopPairing() {
		this.cancelPairing();
    		this.pairingDev = null;
    		this.pairingIdx = -1;
    		this.pairingFuture = null;
    		isPairing = false;    		
	}

	/**
	 * idx comes from the UI list and must be a valid index into sDevs, otherwise get throws. The
	 * call is ignored while another pairing is pending, but the UI is still refreshed.
	 */
	void pair(int idx) {
	    	this.log("pair", "index=" + idx);
    	
	    	this.scanOff(false);
	    	
		ScannedDevice rDev = sDevs.get(idx); 
		if(rDev!=null && this.pairingFuture == null) {
			pairingDev = rDev;
			this.pairingIdx = idx;
			isPairing = true;
			
	        	    	pairingCallback = new GmnSvc.DevicePairingCallback();
	        	    	pairingFuture = DeviceManager.getDeviceManager().pair(pairingDev, pairingCallback);	            		    	
		}
	   	this.showDevices();
      	}

        /**
	 * Attempt to pair with the device immediately.
	 */
    void pair(ScannedDevice rDev) {
		// pairingIdx becomes -1 when the device is not in sDevs, which is the case for the
		// automatic pair from the scanner callback, since that device is added to sDevs first.
		if(rDev != null) {
			if(pairingFuture == null) {
				pairingDev = rDev;
				this.pairingIdx = sDevs.indexOf(rDev);
				isPairing = true;
				pairingCallback = new GmnSvc.DevicePairingCallback();
				pairingFuture = DeviceManager.getDeviceManager().pair(pairingDev, pairingCallback);
				this.log("pair", rDev.toString());
			}
		} else {
			this.log("pair", "device is null");
		}
		this.showDevices();
	}

    void forget(int idx) {
        try {
        	// idx indexes pDevs; an exception here is logged, and all streams are still turned off
        	// below.
        	Device dev = pDevs.get(idx);
        	this.log("FORGET", dev==null?"device is null" : dev.toString());
            
			if(dev != null) {
				this.dqDevice(dev);
				this.devMgr.forget(dev.address()); 
			} else {
				this.log("FORGET", "device is null");
			}
		}
		catch(Exception e) { 
	      		env.loge(e);
		}
		
		this.listenOff(-1);
	   	this.showDevices();
    }


	/**
	 * The order matters: stopPairing clears the future so later pairing is allowed, the device
	 * becomes the active head only if pDevs held no earlier entry, and listenOn then subscribes to
	 * it.
	 */
	private void completePairing(final Device pDev) {
		    	this.log("completePairing", pDev.toString());
	    	
            this.stopPairing();
            
            this.scanOff(false);

            this.dqDevice(pDev);
            pDevs.add(pDev);

            // Persist the BLE MAC address to shared preferences so the app will 
		    //   automatically connect next load.
		    this.putLastBleMac(pDev.address());

            // subscribe to data for that device
            this.listenOn(-1);
            
            this.showDevices();
	}

	/**
	 * An inner class, so its callbacks reach the service's logging, pairing state and UI helpers
	 * directly.
	 */
	private class DevicePairingCallback implements PairingCallback {

        @Override
        public void pairingSucceeded(final Device pDev) {
		log("pairingSucceeded", pDev.toString());

		try {
			completePairing(pDev);
			
		} catch (Exception e) {
			env.loge(e);
		}
        }

        @Override
        public void pairingFailed(PairingFailedException pfe) {
        	
        	// Failures are dropped once the pairing was stopped, because stopPairing has already
        	// reset the state.
        	if (noPairingFuture()) return;

		String reason = GmnUtil.pairErr(pfe.reason());
            log("pairingFailed", reason);            					
			scanOff(false);
			stopPairing();
			showDevices();
        }

        @Override
        public void authRequested(AuthCompletion completion) {
            try {

                log("authRequested", completion.toString());

                if (noPairingFuture()) return;

                Toast t = Toast.makeText(context, "Pairing authorization requested!", Toast.LENGTH_LONG);
                t.show();

                final AuthCompletion completionToProxy = completion;

                // The dialog needs the activity, so it is built on Main.singleton's UI thread; the
                // callback itself may arrive on another thread.
                Main.singleton.runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.singleton);
                    builder.setTitle(R.string.enter_passkey);
                    final EditText input = new EditText(env.context);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    builder.setView(input);
                    builder.setPositiveButton(
                            R.string.button_ok,
                            (dialog, whichButton) -> {
                                try {
                                    // Empty or non-numeric input throws NumberFormatException,
                                    // which is logged, and no passkey is sent.
                                    int passkey = Integer.parseInt(input.getText().toString());
                                    completionToProxy.setPasskey(passkey);
                                } catch (NumberFormatException e) {
                                    env.loge(e);
                                }
                            }
                    );
                    builder.setNegativeButton(R.string.button_cancel, (dialog, whichButton) -> {
                        dialog.cancel();
                    });
                    builder.show();
                    logger.log("GARMIN: Running Authorization Dialog");
                });

            } catch (Exception e) {
                env.loge(e);            					
            }
            
        }

        @Override
        public void authTimeout() {
            try {

                logger.log("GARMIN: Authorization Timed Out");
                AlertDialog.Builder builder = new AlertDialog.Builder(Main.singleton);
                builder.setTitle(R.string.auth_timed_out);
                builder.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {
                    dialog.cancel();
                });
                builder.show();
            } catch (Exception e) {
                env.loge(e);            					
            }

        }
    }

    /********************************************************************
  	 * Triggers and state
  	 *******************************************************************/

  	public void fireTrg(String trgTyp) {
		// Types with no stored trigger are ignored.
		logger.log("GmnSvc.fireTrg(" + trgTyp + ")");

            	if(trgLst.containsKey(trgTyp)) trgLst.get(trgTyp).writeTrgFil(20L);
  	}

	void setTrg(
		final String trgTyp, String desc, final int minAmt, final int maxAmt, 
		final int minDly, final int maxDly, final int cntPrd, final int dlyPrd,
		final String action 
	) {
		// The trigger is stored under its own dta_typ and replaces any existing trigger with the
		// same key.
		GmnTrg trg = new GmnTrg(
			trgTyp, desc, minAmt, maxAmt, minDly, maxDly, cntPrd, dlyPrd, 
			action, this.env, this
		);
		trgLst.put(trg.dta_typ, trg);
	}
	
	void unsetTrg(final String typ) {
		if(trgLst.containsKey(typ)) trgLst.remove(typ);
	}

	void unsetAllTrgs(){
		// Swaps in a new empty map. Because the field is static, every instance sees the change.
		trgLst = new HashMap<String, GmnTrg>();
	}

    	/**
    	 * Only types listed in Gmn.snsLst are visited, so a trigger stored under any other key
    	 * keeps its display.
    	 */
    	void dsbTrgs() { for (String typ : Gmn.snsLst) if(trgLst.containsKey(typ)) trgLst.get(typ).dsbDsp(); }
	/**
	 * Disables every listed trigger display first, so at most one display stays enabled.
	 */
	void shoTrgs(String typ, String desc) { dsbTrgs();   if (trgLst.containsKey(typ)) trgLst.get(typ).enbDsp(desc); }
	void hdeTrgs() { dsbTrgs(); }



 	/********************************************************************
 	 * Misc utility wrappers that pass through to GmnUtil
 	 *******************************************************************/
	
    protected void dqDevice(Device pDev) { 
	      GmnUtil.dqDevice(pDev, this); 
    }
    
	void dqDevice(String addr) {
		GmnUtil.dqDevice(addr, this); 
	}

	/**
	 * Called after nearly every scan, pairing or listen change to redraw the device list.
	 */
	void showDevices() { 
	      GmnUtil.showDevices(this); 
	}
	
	void sndNtf(String m) { 
	      GmnUtil.sndNtf(m, this); 
	}

	/**
	 * Every message gets the "GARMIN->" prefix on its tag.
	 */
	void log(String tag, String m) {
	    	logger.logMsg("GARMIN->" + tag, m);
	}
	
	public void setInr(String nam, String val) {
		GmnUtil.setInr(nam, val, env, this);
	}
		 	
	public void runJs(String jsCod) {
	 	GmnUtil.runJs(jsCod, this);
  	}

  	public void runDtaJs(String jsCod) {
	 	GmnUtil.runDtaJs(jsCod, this);
  	}

  	public void runInUi(String jsCod) {
	 	GmnUtil.runInUi(jsCod, this);
  	}

  	public void dtaInUi(String jsCod) {
	 	GmnUtil.dtaInUi(jsCod, this);
  	}

	public void runFunc(String func, String param) {
	    GmnUtil.runFunc(func, param, this);
	}
  
	/**
	 * Returns null, so the service cannot be bound and runs only through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) { return null; }
  
	// Device-based event callbacks that don't strictly belong to the scanner but indicate
	// device connectivity.

	@Override
	public void onDeviceConnected(final Device connectedDevice) {
		// Follows the scanner callback's adoption logic but never pairs. A connected device
		// missing from the paired set is only logged.
		this.log("onDeviceConnected", connectedDevice.toString());

		if (this.srcDev() == null) {
			this.dqDevice(connectedDevice.address());
			Set<Device> devLst = DeviceManager.getDeviceManager().getPairedDevices();
			boolean found=false;
			for(Device dLoop: devLst) {
				if(dLoop.address().equalsIgnoreCase(connectedDevice.address())) {
					this.log("onDeviceConnected", "Device found in paired list");
					pDevs.add(dLoop);
					// Persist the BLE MAC address to shared preferences so the app will 
					//   automatically connect next load.
					this.putLastBleMac(dLoop.address());
					this.listenOn(-1);
					found=true;
					break;
				}
			}
			// An adopted device returns early; listenOn has already refreshed the UI in that case.
			if(found==true)
				return;
			else {
				this.log("onDeviceConnected", "Device Not Found in Paired List");
			}
		} else {
			this.log("onDeviceConnected", "Restarting Listeners");
	        // With an active device already present, any connection event re-subscribes to the
	        // default streams.
	        this.listenOn(-1);
	    }
		this.showDevices();
	}

    	@Override
    	public void onDeviceDisconnected(final Device disconnectedDevice) {
    		// Only logs. pDevs and the listening flags are left as they are.
    		this.log("onDeviceDisonnected", disconnectedDevice.toString());
    	}

	@Override
	public void onDeviceConnectionFailed(final Device disconnectedDevice, final FailureCode failureCode) {
		// GmnUtil.conErr turns the failure code into readable text for the log.
		String failureMsg = GmnUtil.conErr(failureCode);		
	      	this.log("onDeviceConnectionFailed", "message: " + failureMsg + ", " + disconnectedDevice.toString());
	}


// ---------------------------------------------------------------------------------
// Long-term trigger storage & preferences 
//

	static final String PREF_FILE = "GmnSvcPref";
	static final String LAST_BLE_MAC_KEY = "lastBleMac";

	/**
	 * Also updates the cached field, so the scanner callback matches against the new address right
	 * away, before the write reaches disk.
	 */
	private void putLastBleMac(String v) {
		try {
			if (v!="" || v!=null) {
			    	SharedPreferences.Editor editor = this.preferences.edit();
			        editor.putString(LAST_BLE_MAC_KEY, v);
			        editor.apply(); // Use apply instead of commit, to make async.
				env.logMsg("STORED BLE MAC", v);
				this.lastBleMac = v;
			}
	    	} catch (Exception e) {
        		env.loge(e);            					
	    	}
	}
	
	/**
	 * Returns the preference default when nothing has been stored yet; onCreate calls it once and
	 * caches the result.
	 */
	private String getLastBleMac() {
	    	String v = "";
	    	try {
	    		v = this.preferences.getString(LAST_BLE_MAC_KEY, "");
	    		env.logMsg("RETRIEVED BLE MAC", v);	
	    	} catch (Exception e) {
        		env.loge(e);            					
	    	}
		return v;
	}

}
