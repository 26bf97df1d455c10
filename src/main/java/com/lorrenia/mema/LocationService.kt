/*
 * Runs location collection as a foreground service that polls the fused location provider and
 * turns fixes into logged rows, geofence alerts and broadcasts. onStartCommand dispatches on the
 * intent action to pause, resume, enable with parameters, disable, edit geofences or toggle
 * toasts; with no command it restarts from the parameters and fences saved in files. runWithParams
 * chooses an operating mode from the distance, interval, seconds-off and seconds-on values and any
 * fences, saves the values it actually uses, then calls startForeground and startUpdates. Flags
 * such as isUpdating, didRunWithParams and isPaused, and the currentLoc/updatedLoc pair, are
 * shared across these paths.
 */
package com.lorrenia.mema

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

import java.io.Writer
import java.util.Timer
import java.util.TimerTask

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.apache.commons.csv.CSVPrinter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends LifecycleService so that startUpdates can launch its polling loop in lifecycleScope.
 */
class LocationService : LifecycleService() {

	// debug
	private var counter: Int = 0
	private var timer: Timer? = null
	private var timerTask: TimerTask? = null
	/**
	 * Pause between location requests in the startUpdates loop.
	 */
	private var DELAY_MILLIS = 1000L
	private var FLUSH_COUNT = 60
	/**
	 * Keeps the polling loop alive; onDestroy also checks it to decide whether to broadcast a
	 * restart.
	 */
	private var isUpdating = false
	/**
	 * Handle of the polling coroutine, cancelled by stopUpdates.
	 */
	private var pollJob: Job? = null
	private var TAG = "LOCATION SERVICE"
	// attributes
	private lateinit var ntfMgr: NotificationManager
	private lateinit var ntfBldr: NotificationCompat.Builder
	/**
	 * Used both by startForeground and by ntfMgr.cancel in disable, so both act on the same
	 * notification.
	 */
	private var notificationId = 3011
	private var pendingIntentRequestCode = 3012
	/**
	 * The builder and the channel created in createNotification share this id.
	 */
	private var channelId = "com.lorrenia.mema.LocationService"
	private var channelName = "mEMA Location Notifications"
	private var LOC_CHNL_ID = "com.foregroundLocationService"
	private var LOC_CHNL_IDX = 9923487
	/**
	 * On each accepted fix currentLoc takes the old updatedLoc and updatedLoc takes the new fix,
	 * so currentLoc lags one fix behind: after fixes A, B, C, currentLoc is B and updatedLoc is C;
	 * after the first fix both are A.
	 */
	private var updatedLoc : LocItm? = null
	private var currentLoc : LocItm? = null

	// Acceptable Values for PRM_OK are PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED

	private var PRM_OK = 0 // OK

	/**
	 * isPermitted accepts either this or the coarse permission.
	 */
	private var PRM_FNE = "android.permission.ACCESS_FINE_LOCATION" // Permission
	private var PRM_CRS = "android.permission.ACCESS_COARSE_LOCATION" // Permission

	/**
	 * True only after runWithParams has started updates; disable clears it, and pause and resume
	 * check it first.
	 */
	private var didRunWithParams = false
	private var filMgr: FilMgr? = null
	private var env: Env? = null
	private var toastEnabled = Loc.TOAST_DEFAULT
	/**
	 * Set only when an update is judged better; saveState writes no row until it is non-null.
	 */
	private var previousLoc : LocItm? = null
	private var writer: Writer? = null
	private var csvPrinter: CSVPrinter? = null
	private lateinit var locClient: FusedLocationProviderClient
	private var provider: String = "Unknown"
	private var locCb: LocationCallback? = null
	private var latitude: Double = 0.0
	private var longitude: Double = 0.0
	private var accuracy: Double = 0.0
	/**
	 * Time of the last accepted fix, in Dte.ts() units, compared against interval.
	 */
	private var lastUpdate : Long = 0
	private var request : LocationRequest? = null
	private var runCount : Int = 0
	private var permitted: Boolean = false
	private var available: Boolean = false
	/**
	 * Geofence JSON last applied by runWithParams, compared to skip a restart when nothing
	 * changed.
	 */
	private var fenceStr: String = ""
	private var fences: MutableList<GeoFnc> = mutableListOf<GeoFnc>()

	/**
	 * One of "off", "foreground-only", "always" or "geo-fence", set by runWithParams.
	 */
	private var oprMode: String = "off"
	// ITVL_IDX and DST_IDX are for computing/storing operatingMode
	private var ITVL_IDX: Int = 1
	/**
	 * Index positions follow orderedKeys: distance 0, interval 1, secs_off 2, secs_on 3.
	 */
	private var DST_IDX: Int = 0
	private var OFF_IDX: Int = 2
	private var ON_IDX: Int = 3
	private var DST_MAX: Double = 200.0

	/**
	 * Fixes the order of parameters in extras, in the saved params file and in defs, defStrs and
	 * lbls.
	 */
	private var orderedKeys = arrayOf("distance", "interval", "secs_off", "secs_on")
	/**
	 * Not constant: Enabling-Services and fetchParams write new values into this array.
	 */
	private var defs = intArrayOf(10, 30, 0, 0)
	private var defStrs = arrayOf("10", "30", "0", "0")
	private var lbls = arrayOf("Minimum Distance (m)", "Interval (s)", "Seconds Off", "Seconds On")
	private var fils = arrayOf("svys/dta/locDistance.txt", "svys/dta/locInterval.txt", "svys/dta/locSecondsOff.txt", "svys/dta/locSecondsOn.txt")
	/**
	 * Starts as the same array as defs; runWithParams replaces it with the applied values and
	 * disable points it back at defs.
	 */
	private var prms = defs
	/**
	 * Shares its array with defStrs; saveParams writes it to disk.
	 */
	private var prmStrs = defStrs
	private var secsOff = 0
	private var secsOn = 0
	private var distance = 0
	private var interval = 0
	/**
	 * Set only in "always" mode, where periodIsActive applies the on/off cycle.
	 */
	private var isPeriodic = false
	/**
	 * Set by App-Pausing and cleared by App-Resuming; saved rows are labelled BG or FG from it.
	 */
	private var inBackground = false
	private var foregroundStarted = false
	/**
	 * One distance per fence, filled by logProximities and grown when there are more fences than
	 * slots.
	 */
	private var dsts = doubleArrayOf(0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0)
	/**
	 * svy_id of the last crossed fence, persisted by setSvyId and sent with alerts.
	 */
	private var fenceSvyId : Int = -1
	private var isPaused: Boolean = true

	private fun i2s(i:Int): String { return i.toString() }
	/**
	 * Throws NumberFormatException on text that is not an integer.
	 */
	private fun s2i(s:String): Int { return s.toInt() }
	override fun onCreate() {
		super.onCreate()
		Log.d(TAG,"onCreate() called")
		// Must come first: filMgr, the toast flag and every log call go through env.
		env = Env(this)
		filMgr = env!!.filMgr()
		ntfMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		ntfBldr = NotificationCompat.Builder(this, channelId)
		locClient = LocationServices.getFusedLocationProviderClient(this)
		// The toast flag is stored as text and is on only if the file holds exactly "true".
		toastEnabled = (env!!.filMgr().read("svys/dta/locToastOnOff.txt","false") == "true")
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		super.onStartCommand(intent, flags, startId)
		var msg = ""
		log("onStart","intent: ${intent?.let{"SET"}?:"NULL"}, flags: $flags, startId: $startId")
		val extras = intent?.extras
		val act = intent?.action
		// Disabling-Services is accepted without extras because the notification's Stop action
		// sends none; any other intent without extras falls to the saved-params branch.
		if(extras != null || act == "Disabling-Services"){
			when(act){
				"App-Pausing" -> {
					var didUnrequest = false
					var notForeground = false
					inBackground = true
					// Before any successful run there is nothing to pause; foreground-only mode
					// stops polling, other modes keep running in the background.
					if(didRunWithParams){
						if(oprMode == "foreground-only"){
							log("Pause","Foreground-only")
							didUnrequest = stopUpdates()
							isPaused = true
						}
						else {
							log("Pause","Background Enabled")
							notForeground = true
						}
					}
					msg = "LocationService Paused: Did Unrequest: $didUnrequest, Not Foreground: $notForeground"
				}
				"App-Resuming" -> {
					inBackground = false
					if (oprMode == "foreground-only" || isPaused){
						// Polling restarts only if it ran before and was actually paused;
						// otherwise nothing is started.
						if(!didRunWithParams || !isPaused){
							msg = "LocationService.Resume (Not Initialized)"
						}else{
							startForeground(notificationId, createNotification())
							startUpdates()
							msg = "LocationService.Resume(Already Started)"
						}
					}
					else msg = "LocationService.Resumed(Not Paused)"
					isPaused = false
				}
				"Enabling-Services" -> {
					var geoStr: String = Arg.get_arg(extras,"geo_fncs","")
					// Each extra overrides the matching defs entry, defaulting to the current
					// value, so missing keys keep their previous setting.
					for(i in orderedKeys.indices){
						var key = orderedKeys[i]
						defs[i] = Arg.get_arg(extras,key,defs[i])
						prmStrs[i] = i2s(defs[i])
					}
					// A clone is passed because runWithParams rewrites negative entries and keeps
					// the array as prms.
					runWithParams(defs.clone(),geoStr)
					msg = "enabled Dist: {${defs}[0]}, Interval: {${defs}[1]}, Secs Off: {${defs}[2]}, Secs On: {${defs}[3]}, Fences: {${fences}.size}, Mode: ${oprMode}"
					isPaused = false
				}
				"Disabling-Services" -> {
					disable()
					msg = "LocationService: Disabled"
				}
				"Adding-Geofence" -> {
					val geoStr: String = Arg.get_arg(extras,"geo_fncs","")
					val size = fences.size
					if(geoStr != ""){
						// New fences are appended to the existing list and the whole list, not
						// just the new part, is saved.
						fences = parseFences(geoStr,fences)
						saveFences(fences)
					}
					msg = "LocationService: Added ${fences.size - size} fences"
				}
				"Deleting-Geofence" -> {
					val size = fences.size
					val geoStr: String = Arg.get_arg(extras,"geo_fncs","")
					if(geoStr != ""){
						deleteFences(geoStr)
						saveFences(fences)
					}
					msg = "LocationService: Deleted ${size - fences.size} fences"
				}
				"enableToast" -> toastEnabled = Arg.get_arg(extras,"enabled",Loc.TOAST_DEFAULT)
				else -> msg = "LocationService: Unrecognized Command"
			}
		} else {
			// started with no command (Main, a restart): runs with what it saved
			runWithParams(fetchParams(),fetchFences())
			msg = "LocationService: Started with saved params, Mode: ${oprMode}"
			isPaused = false
		}
		Log.d(Defs.LOG_TAG,"onStartCommand() called: $msg")
		// START_STICKY lets the system recreate the service with a null intent, which takes the
		// saved-params branch above.
		return START_STICKY
	}

	override fun onBind(intent: Intent): IBinder? {
		super.onBind(intent)
		Log.d(TAG,"onBind() called")
		// Binding is not supported; clients talk to the service only through start intents.
		return null
	}

	override fun onDestroy() {

		super.onDestroy()
		// Still updating means the service is going away without stopUpdates or disable, so a
		// Restart broadcast goes to RestartLocationService.
		if(isUpdating) {
			Log.d(TAG, "onDestroyed() called without selfStop()")
			stopSelf()
			var intent = Intent(this, RestartLocationService::class.java)
			intent.setAction("Restart")
			sendBroadcast(intent)
		}else{
			Log.d(TAG, "onDestroyed() called with selfStop()")
		}
	}

	private fun stopService() {
		stopUpdates()
		stopSelf()
		if(toastEnabled) Toast.makeText(this, "Location Collection Service stopped", Toast.LENGTH_LONG).show()
	}

	private fun stopUpdates() : Boolean {
		var didUnrequest = false
		// Cancelled unconditionally, while the rest runs only if updates were active; the return
		// value says whether it did.
		pollJob?.cancel()
		if(foregroundStarted || isUpdating) {
			// Clearing this also ends the while loop in startUpdates.
			isUpdating = false
			foregroundStarted= false
			locCb = null
			stopTimer()
			didUnrequest= true
			// STOP_FOREGROUND_REMOVE also removes the ongoing notification.
			stopForeground(Service.STOP_FOREGROUND_REMOVE)
		}
		return didUnrequest
	}

	private fun startUpdates(){
		if(hasProvider()){
			isUpdating = true
			// Each iteration asks for one fresh fix and waits DELAY_MILLIS without waiting for the
			// answer; the listener handles the result whenever the task completes.
			pollJob = lifecycleScope.launch(Dispatchers.IO) {
				while (isUpdating){
					runCount+=1
					//Fetch CurrentLocation
					var cts = CancellationTokenSource()
					var updateInterval = 100 // 100 = High Accuracy
					var tokn = cts.token
					var loc : Task<Location?> = locClient.getCurrentLocation(updateInterval,tokn)
					loc.addOnCompleteListener { closure ->
						val loc = closure.getResult()
						if(loc != null){
							latitude = loc.latitude
							longitude = loc.longitude
							accuracy = loc.accuracy.toDouble()
							provider = loc.provider!!
							var currentTax = Dte.ts()
							var next = LocItm(loc)
							var isDue = false
							var isDifferent = false
							if(currentLoc != null) {
								// Accepted if enough time passed or the fix moved far enough from
								// currentLoc, e.g. with interval 30 and distance 10, a fix 40 time
								// units later or 12 units away is kept.
								isDue = ( (currentTax - lastUpdate) > interval)
								isDifferent = next.distanceTo(currentLoc) > distance
							}
							if( (currentLoc == null) || isDue || isDifferent ) {
								if(currentLoc == null){
									updatedLoc = next
									currentLoc = updatedLoc
								}else {
									currentLoc = updatedLoc
									updatedLoc = next
								}
								lastUpdate = currentTax.toLong()
								var didAlert : Boolean = logProximities()
								// Proximities are logged for every accepted fix, but saving,
								// alerts and broadcasts happen only inside an active period.
								var isActive: Boolean = periodIsActive()
								if(isActive){
									var status = if(inBackground) "BG" else "FG"
									saveState("Location-Changed ${status}")
									// Passes true in geo-fence mode; only a better update moves
									// previousLoc and checks fences.
									if (updatedLoc!!.isBetter(currentLoc,oprMode == "geo-fence")) {
										previousLoc = currentLoc
										var crossedId: Int = crossedFence()
										// crossedFence returns -1 when no fence is hit, so only
										// positive survey ids raise an alert.
										if(crossedId > 0) {
											fenceSvyId = crossedId
											// The id is persisted before doAlert so the alert
											// paths read the same fenceSvyId.
											setSvyId()
											doAlert()
										}
									}
									sendLocation()
									if(!didAlert) sendToastable()
								}
							}
						}
					}
					delay(DELAY_MILLIS)
				}
			}
			if(toastEnabled) Toast.makeText(this, "Location collection service started.", Toast.LENGTH_LONG).show()
		}else{
			// Without a GPS or network provider nothing polls and the user is sent to location
			// settings.
			isUpdating = false
			if(toastEnabled) Toast.makeText(this, "Please enable access to location services.", Toast.LENGTH_LONG).show()
			val gpsSettingIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
			// a service has no task of its own to start the settings screen in
			gpsSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			startActivity(gpsSettingIntent)
		}
	}

	private fun parseFences(src:String, dst: MutableList<GeoFnc>? = null) : MutableList<GeoFnc> {
		// Appends to dst when given, otherwise to a new list; an empty src returns it unchanged.
		var rtn = dst?:mutableListOf<GeoFnc>()
		try {
			if(src != "") {
				// Expects an object of the form {"geo_fncs":[...]}, the same shape
				// saveFences(List) writes.
				var fences = JSONObject(src).optJSONArray("geo_fncs")
				val count = fences.length()
				for(i in 0 until count) {
					val jso = fences.getJSONObject(i)
					rtn.add(GeoFnc(jso,env))
				}
			}
		}catch(e:JSONException){
			log("parseFences",e)
		}
		return rtn
	}
	private fun runWithParams(vals:IntArray, geofenceStr:String) {
		try {
			FilMgr(env)
			var stateMsg = ""
			// checkParams
			for (i in vals.indices) if (vals[i] < 0) vals[i] = prms[i]
			// end checkParams
			val newFences = parseFences(geofenceStr)
			isPeriodic = false
			// Fences override all parameters. For example, with no fences, [10,30,0,0] gives
			// foreground-only with distance 10, interval 30, while [1,0,60,300] gives always with
			// interval max(1,0)=1 and distance max(2,1)=2.
			if(newFences.size > 0){
				saveFences(geofenceStr)
				oprMode = "geo-fence"
				secsOn = 0
				secsOff = 0
				interval = 10
				distance = 2
			} else {
				var offValue = vals[OFF_IDX]
				var onVal = vals[ON_IDX]
				// Both on and off seconds must be positive for the periodic "always" mode.
				if((offValue > 0) && (onVal > 0 )) {
					oprMode = "always"
					secsOn = onVal
					secsOff = offValue
					interval = max(1,vals[ITVL_IDX])
					distance = max(2,vals[DST_IDX])
					isPeriodic = true
				} else {
					var itvVal = vals[ITVL_IDX]
					var dstVal = vals[DST_IDX]
					oprMode = if((itvVal > 0) && (dstVal > 0)) "foreground-only" else "off"
					secsOn = 0
					secsOff = 0
					interval = if(oprMode == "off") 0 else max(1,itvVal)
					distance = if(oprMode == "off") 0 else max(2,vals[DST_IDX])
				}
			}
			// notice how the interval, distance reflect actual values used. i.e. not the intended values suppplied.
			prmStrs[0] = i2s(distance)
			prmStrs[1] = i2s(interval)
			prmStrs[2] = i2s(secsOff)
			prmStrs[3] = i2s(secsOn)
			if (oprMode != "off") {
				// start
				if(didRunWithParams && isUpdating && Mth.eql(vals,prms) && geofenceStr == fenceStr){
					stateMsg = "Started: No Config Changes"
				} else {
					if(didRunWithParams){
						// Stops the earlier poll loop so it does not run alongside the one started
						// below.
						stopUpdates()
					}
					prms = vals
					fenceStr = geofenceStr
					// Replaces the list, dropping fences added earlier through Adding-Geofence.
					fences = parseFences(geofenceStr)
					// The service is put in the foreground with its notification before polling
					// begins.
					startForeground(notificationId, createNotification())
					startUpdates()
					saveFences(geofenceStr)
					stateMsg = "Starting: fences: {${fences}.size}, mode: ${oprMode}"
					didRunWithParams = true
				}
			} else {
				// stop
				disable()
				// Clearing saved fences keeps a later restart from returning to geo-fence mode.
				saveFences("")
				stateMsg = "Starting: fences: 0, mode: ${oprMode}"
			}
			// Stores prmStrs, the effective values, which fetchParams reads back on a restart.
			saveParams() // update (stored) prms to reflect change(s)
			log("runWithParams",stateMsg)
			sendToast(stateMsg)
			logParams()
		}catch(e:Exception){
			log("runWithParams",e)
		}
	}
	private fun disable() : Boolean {
		var didUnrequest = false
		try {
			didUnrequest = stopUpdates()
			ntfMgr.cancel(notificationId)
			didRunWithParams = false
			// Resets to defs, which holds whatever Enabling-Services or fetchParams last wrote.
			prms = defs
			isUpdating = false
			log("disable","didUnrequest: ${didUnrequest}")
		}catch(e:Exception){
			log("disable",e)
		}
		return didUnrequest
	}

	private fun sendToasts (toasts: List<String>) = if(toastEnabled && toasts.size > 0) {
		val intent = Intent("com.lorrenia.mema.loc_rcvr").apply {
			putExtra("action", "toastGeneric")
			putExtra("toastMsg", toasts.joinToString("\n"))
		}
		sendBroadcast(intent)
	} else {}

	private fun logParams() {
		var paramStr = ""
		val paramLbls = lbls
		val count = prms.size
		// Labels and values are paired by index, so lbls must stay in orderedKeys order.
		for (i in 0 until count) paramStr += paramLbls[i] + ":" + prms[i] + ","

		log("runWithParams",Str.on_off(isUpdating) + ": " + paramStr)
	}

	/**
	 * Sends nothing when toasts are off; the message goes out as a broadcast for another component
	 * to show.
	 */
	private fun sendToast (toast: String) = if(toastEnabled) {
		val intent = Intent("com.lorrenia.mema.loc_rcvr").apply {
			putExtra("action", "toastGeneric")
			putExtra("toastMsg", toast)
		}
		sendBroadcast(intent)
	} else {}

	private fun createNotification(): Notification {
		// Tapping the notification opens Main.
		val pendingIntent : PendingIntent = Intent(this, Main::class.java).let{
				pendingIntent -> PendingIntent.getActivity(this, pendingIntentRequestCode, pendingIntent, PendingIntent.FLAG_MUTABLE)
		}
		val cancelIntent = Intent(this, LocationService::class.java)
		cancelIntent.action = "Disabling-Services"
		// The Stop action sends Disabling-Services to this service, which onStartCommand accepts
		// without extras.
		val cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
		ntfBldr.setOngoing(true)
				.setContentTitle(channelName)
				.setSmallIcon(R.mipmap.locon)
				.setContentIntent(pendingIntent)
				.setAutoCancel(false)
				.addAction(android.R.drawable.ic_media_pause, "Stop Service", cancelPendingIntent)
		val notificationChannel =
				NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
		// Runs on every call; creating a channel whose id already exists does not add a second
		// channel.
		ntfMgr.createNotificationChannel(notificationChannel)
		ntfBldr.setChannelId(channelId)
		log("CreateNotifChannel","Created")
		return ntfBldr.build()
	}

	private fun hasProvider(): Boolean {
		var lm = getSystemService(LOCATION_SERVICE) as LocationManager
		// Either provider is enough.
		var hasProps: Boolean = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		return hasProps
	}

	private fun log(func:String,msg:String){
		env!!.logMsg("LocSvc." + func,msg, "svys/dta/loc_log.txt",false)
		Log.d(Defs.LOG_TAG,"LocSvc." + func + "(" + msg + ")")
	}

	private fun log(func:String,msg:String,isErr:Boolean?){
		// isErr must not be null.
		env!!.logMsg("LocSvc." + func,msg, "svys/dta/loc_log.txt",isErr!!)
		Log.d(Defs.LOG_TAG,"LocSvc." + func + "(" + msg + ")")
	}

	private fun log(func:String,e:Exception){
		env!!.logMsg("LocSvc." + func,e.message, "svys/dta/loc_log.txt",true)
		Log.d(Defs.LOG_TAG,"LocSvc." + func + "(" + e.message + ")")
	}


	// timer
	fun startTimer() {
		timer = Timer()
		timerTask = object : TimerTask() {
			override fun run() {
				val count = counter++
				if (latitude == 0.0 || longitude == 0.0) {
				} else {
					var msg = "Location: " + latitude + ", " + longitude + "; Count: " + count
					log("startTimer",msg)
				}
			}
		}
		// Runs immediately and then every 1000 ms, logging only once both coordinates are nonzero.
		timer!!.schedule(timerTask, 0, 1000) //1 second
	}
	private fun stopTimer() {
		// Safe to call repeatedly; it logs which case applied.
		if (timer != null) {
			log("stopTimer","timer was set")
			timer!!.cancel()
			timer = null
		} else {
			log("stopTimer","timer was NOT set")
		}
	}
	private fun defParamStrs(): Array<String> {
		val keyCount = orderedKeys.size
		// Refreshes defStrs from the current defs so the default file content matches them.
		for (i in 0 until keyCount) defStrs[i] = i2s(defs[i])
		return defStrs
	}

	private fun fetchParams(): IntArray{
		// The file holds comma-separated integers in orderedKeys order, e.g. "10,30,0,0" gives
		// [10,30,0,0]; with no file the defs values are used.
		val paramStr = filMgr!!.read("dta/locParams.txt",defParamStrs().joinToString(","))
		val paramStrs = paramStr.split(",").dropLastWhile{it.isEmpty()}
		// This is defs itself, so parsed values overwrite the defaults; more than four entries
		// would index past its end.
		val prms = defs
		var count = paramStrs.size
		for(i in 0 until count) prms[i] = s2i(paramStrs[i])
		return prms
	}

	fun logProximities() : Boolean {
		var didAlert = false
		var proximities : MutableList<String> = mutableListOf()
		var cols : Array<String> = arrayOf("target_lat", "target_lng", "current_lat", "current_lng", "distance")
		var aStrings : MutableList<String> = mutableListOf()
		if(currentLoc != null) {
			val cLoc = currentLoc!!
			// Grows the array, e.g. to 12 slots for 12 fences, so every fence has a slot.
			if(dsts.size < fences.size) dsts = dsts.copyOf(fences.size)
			for((i,fence) in fences.withIndex()) {
				var dst: Double = fence.proximity(cLoc)
				dsts[i] = dst
				var aLat = "%.4f".format(fence.lat)
				var aLng = "%.4f".format(fence.lng)
				var aDst = "%.0f".format(dst)
				aStrings.add("Lat: ${aLat}, Long: ${aLng}, M: ${aDst}")
				var vals = arrayOf(Str.latLng(fence.lat),Str.latLng(fence.lng),Str.latLng(cLoc.lat),Str.latLng(cLoc.lng),Str.num(dst))
				// Each fence gives one row of five values matching the five column names in cols.
				env!!.filMgr().logToSql("svys/dta/geofences.txt",vals,cols,"geofences")
				var prox = Str.join(vals,",")
				proximities.add(prox)
			}
			var count = aStrings.size
			sendProximities()
		}
		return didAlert
	}

	private fun crossedFence(): Int {
		var rtn : Int = -1
		if(currentLoc != null) {
			for(fence in fences) {
				// No break, so when several fences are hit the last one in the list wins.
				if(fence.has_hit(currentLoc!!)) rtn = fence.svy_id
			}
		}
		return rtn
	}

	private fun getSvyId() : Int {
		val rtn : Int = filMgr!!.read("dta/loc_svy_id.txt",-1)
		return rtn
	}

	private fun setSvyId(){
		filMgr!!.write("dta/loc_svy_id.txt",fenceSvyId)
	}

	private fun saveSql(fn:String,ava:Boolean,stat:String, loc:LocItm, fncCnt: Int, prvLoc:LocItm){
		try {
			// The values and Loc.TBL_COLS are passed together, so their orders must line up; the
			// last value is the distance from the previous location.
			val vals = arrayOf(Str.sgl(fn),Str.bool(ava),Str.sgl(stat),Str.sgl(loc.src),Str.num(loc.acr),Str.latLng(loc.lat),Str.latLng(loc.lng),
					Str.num(secsOn),Str.num(secsOff), Str.num(interval), Str.num(distance), Str.num(fncCnt),
					Str.sgl(Dte.fmt_mils(loc.tme)), Str.num(loc.sats),Str.num(prvLoc.distanceTo(loc)))
			env!!.filMgr().logToSql("svys/dta/location.sql",vals, Loc.TBL_COLS, "location")
		}catch(e:Exception){
			log("saveSql",e)
		}
	}

	private fun sendProximities() {
		if(fences.size > 0){
			var intent = Intent("com.lorrenia.mema.geo_prx")
			val strs : MutableList<String> = mutableListOf()
			val count = fences.size
			// Only the first fences.size entries are sent, in fence order.
			for(i in 0 until count) strs.add(Str.num(dsts[i]))
			intent.putExtra("javascript","dev.prx_to_js(\"${Str.join(strs.toTypedArray(),",")}\")")
			sendBroadcast(intent)
		}
	}

	private fun saveState(fn:String){
		// Local copies let the null checks hold for the saveSql call.
		val currentLoc = this.currentLoc
		if(currentLoc != null){
			val prevLoc = this.previousLoc
			if(prevLoc != null){
				saveSql(fn,available,"active",currentLoc!!,fences.size,prevLoc!!)
			}
		} else {
			log("saveState","currentLoc is NULL")
		}
	}
	private fun periodIsActive(): Boolean {
		var rtn = true
		if(isPeriodic){ // true if both secsOn and secsOff > 0
			val now = Dte.ts()
			val today = Dte.startOfDayTs()
			val delta = now - today
			val period = secsOn + secsOff
			// Finds the position inside the repeating on/off cycle since the start of day; with
			// secsOn 300 and secsOff 60, delta 1000 gives start 720 and offset 280, which is
			// active, while delta 1050 gives offset 330, which is not.
			val nth = Math.floor((delta/period).toDouble()).toLong()
			val start = (nth * (secsOn + secsOff))
			val offset = delta - start
			rtn = offset < secsOn
		}
		return rtn
	}

	/**
	 * PRM_OK is 0, the value of PackageManager.PERMISSION_GRANTED.
	 */
	private fun checkPerm(prm: String): Boolean {return ActivityCompat.checkSelfPermission(this, prm) == PRM_OK }

	private fun isPermitted(): Boolean { return checkPerm(PRM_FNE) || checkPerm(PRM_CRS) }

	private fun doAlert(){
		try {
			// With the app in front a broadcast raises the alarm; in the background a notification
			// is shown instead.
			if (!env!!.appInBg()) sendAlarm() else sendNotif()
		}catch(e:Exception){
			log("doAlert",e)
		}
	}

	private fun sendAlarm(){
		val intent = Intent("com.lorrenia.mema.geo_ntf")
		intent.putExtra("SURVEY_ID",fenceSvyId)
		intent.putExtra("timestamp",Dte.ts())
		sendBroadcast(intent)
	}

	private fun sendNotif(){
		try {
			env!!.ntf_mgr().sho_ntf(fenceSvyId,Dte.ts(),"Your current location has triggered an assessment. Please tap to complete it.","Location Alert",true,"GeoCrossing")
		}catch(e:Exception){
			log("sendNotif",e)
		}
	}

	private fun sendToastable(){
		try {
			// Sends currentLoc, the lagging location, not the newest fix.
			if(toastEnabled && currentLoc != null) {
				val intent = Intent("com.lorrenia.mema.loc_rcvr").apply {
					putExtra("action", "toast")
					putExtra("latitude", currentLoc!!.lat)
					putExtra("longitude", currentLoc!!.lng)
				}
				sendBroadcast(intent)
			}
		}catch(e:Exception){
			log("sendToastable",e)
		}
	}
	private fun sendLocation(){

		try {
			if (currentLoc != null) {
				val intent = Intent("com.lorrenia.mema.loc_rcvr").apply {
					putExtra("action", "loc_chg")
					// The fields are joined into an object literal for the dev.chg_loc JavaScript
					// call; stat and gps_stat are fixed "N/A" and sat_cnt is 0.
					val aStrings = mutableListOf<Any>(Pair("enb", permitted.toString()), Pair("actv", available.toString()))
					aStrings.add(Pair("stat", "N/A"))
					val ts = Dte.tzXsetSecs()
					aStrings.add(Pair("tz_xset", ts))
					aStrings.add(Pair("loc_use", currentLoc!!.itemList()))
					// updatedLoc is set together with currentLoc, so it is non-null here whenever
					// currentLoc is.
					aStrings.add(Pair("loc_upd", updatedLoc!!.itemList()))
					aStrings.add(Pair("gps_stat", "N/A"))
					aStrings.add(Pair("sat_cnt", 0))
					putExtra("javascript","dev.chg_loc(${Str.brace(Str.join(aStrings,", "))})")
				}
				sendBroadcast(intent)
			}
		} catch (e: Exception) {
			log("sendLocation",e)
		}
	}

	private fun saveFences(fenceStr:String){
		filMgr!!.write("dta/fences.txt",fenceStr)
	}

	private fun saveFences(fences:List<GeoFnc>){
		// Writes {"geo_fncs":[...]}, which parseFences reads back.
		saveFences(JSONObject().put("geo_fncs", JSONArray(fences.map { it.to_json() })).toString())
	}

	private fun fetchFences() : String {
		// An empty result parses to no fences, so the mode then comes from the parameters.
		val rtn = filMgr!!.read("dta/fences.txt","")
		return rtn
	}

	private fun saveParams(){
		// Saved in orderedKeys order, the format fetchParams parses.
		val paramsStr = prmStrs.joinToString(",")
		filMgr!!.write("dta/locParams.txt",paramsStr)
	}

	private fun deleteFences(src:String){
		val goners = parseFences(src)
		val iterator = fences.iterator()
		// Removal goes through the iterator so the list can change while it is being walked; every
		// fence that matches any given fence is removed.
		while (iterator.hasNext()) {
			if(iterator.next().matches(goners))
				iterator.remove()
		}
	}
	companion object {
		const val ACTION_STOP_SERVICE = "STOP_SERVICE"
	}
}
