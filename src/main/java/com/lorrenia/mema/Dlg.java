/*
 * Shows the app's alert, notice and input-prompt dialogs, and plays a short alarm sound with each
 * one. All instances share one static MediaPlayer, the playing flag and one Handler/Runnable pair,
 * so starting, stopping and the timed auto-stop all act on the same player. The alert sound is
 * picked by a name stored in a file. That name maps to a bundled raw resource, and the system
 * default alarm, notification or ringtone is used when it matches none. Acknowledging an alert
 * stops the sound and hands the survey id and timestamp to env.webvu.run_svy.
 */
package com.lorrenia.mema;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

public class Dlg extends Dialog{

	/**
	 * Shared by every dialog and by the static play and stop helpers.
	 */
	protected static MediaPlayer mdaPlyr;
	/**
	 * Each constructor call sets this, so the most recently built Dlg decides which Env all static
	 * helpers use.
	 */
	protected static Env env;
	static Dlg cmn;
	Main main;
	/**
	 * True from a successful start until stopPlayer runs; plySnd will not start a new sound while
	 * it is set.
	 */
	static boolean playing;

	/**
	 * The pending auto-stop task and the Handler it was posted on, kept so stopSnd can cancel it
	 * before a new sound starts.
	 */
	static Runnable runnable;
	static Handler handler;
	static final String FIL_PTH="svys/dta/alarmSound.txt";

	/**
	 * Creates the shared instance on the first call; later calls return it unchanged and do not
	 * use the given env.
	 */
	static Dlg get(Env env) {
		if(cmn==null)
			cmn=new Dlg(env);
		return cmn;
	}

	public Dlg(Env env) {
		super(env.env);
		Dlg.env=env;
	}

	/**
	 * Stops only when the flag says a sound is running, then clears it so the next plySnd call may
	 * build a new player.
	 */
	static void stopPlayer() {

		if(playing) {

			mdaPlyr.stop();
			playing = false;


		}
	}

	/**
	 * Stores the chosen sound name in FIL_PTH; any error is logged and not rethrown, so the stored
	 * name may stay unchanged.
	 */
	static void setSnd(Env env,String snd)
	{
		try
		{

			FilMgr fm=env.filMgr();

			fm.write(FIL_PTH,snd,false);
		}
		catch(Exception ex)
		{
			env.loge(ex);
		}
	}

	/**
	 * Reads the stored sound name and maps it through getSound(String), first writing the default
	 * "acoustic" when the file does not exist yet. Returns null when reading or mapping throws.
	 */
	static Uri getSound()
	{

		Uri sound=null;

		try
		{
			if(!env.filMgr().exists(FIL_PTH))
			{
				setSnd(env,"acoustic");

			}

			String snd=env.filMgr().read(FIL_PTH);
			sound=getSound(snd);
		}
		catch(Exception e)
		{
			env.loge(e);
		}
		return sound;

	}
	static Uri getSound(String val)
	{

		Uri sound=null;
		String pth="android.resource://"+env.activity.getApplicationContext().getPackageName()+"/";
		String uri="";

		switch(val)
		{

			case "acoustic":
				uri=pth+R.raw.acoustic;
				break;
			case "funky_piano":
				uri=pth+R.raw.funky_piano;
				break;
			case "alt_acoustic":
				uri=pth+R.raw.alt_acoustic;
				break;
			case "ballad_guitar":
				uri=pth+R.raw.ballad_guitar;
				break;
			case "classical_guitar":
				uri=pth+R.raw.classical_guitar;
				break;
			case "folk_mandolin":
				uri=pth+R.raw.folk_mandolin;
				break;
			case "funky_guitar_01":
				uri=pth+R.raw.funky_guitar_01;
				break;
			case "funk_organ":
				uri=pth+R.raw.funk_organ;
				break;
		}


		// An unknown name leaves uri empty, so the system default alarm is tried, then
		// notification, then ringtone; the result can still be null if none of them is set.
		if(!uri.equals(""))
			sound=Uri.parse(uri);
		if(sound==null)
		{
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (sound == null) {
				sound = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION);
				if (sound == null) {
					sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
			}
		}
		return sound;
	}
	static Dialog dlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void sho_dlg(int typ,int svy_id,int svy_ts)
	{
		sho_dlg(typ,null,svy_id,svy_ts);
	}

	public void sho_dlg(int typ,int svy_id,int svy_ts,boolean gmnTrigger)
	{
		sho_dlg(typ,null,svy_id,svy_ts,gmnTrigger);
	}
	public void sho_dlg(int type, String txtStr,int svy_id,int svy_ts)
	{
		this.sho_dlg(type, txtStr, svy_id, svy_ts,false);
	}
	/**
	 * Dismisses any alert still showing and stops its sound first, so at most one alert is open
	 * and sounding.
	 */
	public void sho_dlg(int type, String txtStr,int svy_id,int svy_ts,boolean gmnTrigger)
	{

		try {

			if(dlg!=null)
			{
				stopPlayer();
				dlg.dismiss();
				env.log("Dismissing dialog");
			}
			dlg = new Dialog(env.activity);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setCancelable(true);
			dlg.setContentView(R.layout.alm_rcv);

			// set the custom dialog components - text, title

			if(txtStr!=null)
			{
				TextView msg = (TextView) dlg.findViewById(R.id.msg);
				msg.setText(txtStr);
			}

			Button okBtn = (Button) dlg.findViewById(R.id.ok);
			// With gmnTrigger set, the OK handler also deletes the gmn_trg_on.txt flag file and
			// passes true to run_svy.
			if(gmnTrigger) {

				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						stopPlayer();

						env.logEvt("Alert Acknowledged");

						dlg.dismiss();
						env.filMgr().rm("svys/dta/gmn_trg_on.txt");
						env.webvu.run_svy(svy_id, svy_ts,true);
					}
				});
			}else{
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						stopPlayer();

						env.logEvt("Alert Acknowledged");

						dlg.dismiss();
						env.webvu.run_svy(svy_id, svy_ts,false);
					}
				});
			}



			// Cancel only stops the sound, closes the dialog and logs; no survey is started.
			Button decBtn = (Button) dlg.findViewById(R.id.cancel);
			decBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					stopPlayer();

					dlg.dismiss();
					env.logEvt("Alert Ignored");
				}
			});



			// Only type 2 is logged as a geofence alert; every other type counts as scheduled.
			String alertFor=type==2?"Geo Fence Trigger":"Scheduled Assessment";
			env.logEvt("SHOWING ALERT FOR "+alertFor);


			dlg.show();
			// Plays the stored sound once, not looping; a button or the six second timer stops it.
			plySnd(env.context, getSound());
		}
		catch(Exception ex)
		{
			env.loge(ex);
		}
	}

	/**
	 * Shows a non-cancelable notice on env.main that closes only through OK; errors appear as a
	 * long toast instead of being logged.
	 */
	public void notify(String txt) {

		try {
			final Dialog dlg = new Dialog(env.main);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setCancelable(false);
			dlg.setContentView(R.layout.notify);

			// set the custom dialog components - text, title
			if (txt != null) {
				TextView msg = (TextView) dlg.findViewById(R.id.msg);
				msg.setText(txt);
			}
			Button okBtn = (Button) dlg.findViewById(R.id.ok);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlayer();
					dlg.dismiss();
				}
			});

			dlg.show();
			plySnd(env.context, get_snd());
		} catch (Exception ex) {
			Str.tst_long(ex.getMessage());
		}
	}
	/**
	 * Asks for text; OK passes the typed value to the callback before closing, and Cancel closes
	 * without calling it.
	 */
	public void gmnPrompt(String txt, final GmnHndlr.CallBack callback) {

		try {
			final Dialog dlg = new Dialog(env.main);
			dlg.setCancelable(false);
			dlg.setContentView(R.layout.auth_enter);

			// set the custom dialog components - text, title
			TextView textView=(TextView)dlg.findViewById(R.id.title);
			textView.setText(txt);

			Button okBtn = (Button) dlg.findViewById(R.id.ok);
			final EditText input = (EditText) dlg.findViewById(R.id.input);

			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlayer();
					String value = input.getText().toString();
					callback.show(value);
					env.log("Get Input: " + value);
					dlg.dismiss();
				}
			});

			Button decBtn = (Button) dlg.findViewById(R.id.cancel);
			decBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlayer();
					dlg.dismiss();
				}
			});

			dlg.show();
			plySnd(env.context, get_snd());
		} catch (Exception ex) {
			env.loge(ex);
		}

	}
	/**
	 * Cancels any current sound and its timer, then plays the named sound looping, which the six
	 * second timer still cuts off.
	 */
	void plySnd(Context c,String sndStr)
	{
		stopSnd(c);
		plySnd(c,getSound(sndStr),true);
	}
	void stopSnd(Context c)
	{
		// Acts only while the player is actually playing; a player that never started is left
		// alone.
		if(mdaPlyr != null && mdaPlyr.isPlaying())
		{

			if(handler!=null && runnable!=null)
				handler.removeCallbacks(runnable);
			stopPlayer();
		}
	}
	public static void plySnd(Context c,Uri uri)
	{
		boolean repeat=false;
		plySnd(c,uri,repeat);
	}
	/**
	 * Starts nothing while a sound is playing. When the alarm stream volume is zero, the new
	 * player is created and given its source but never prepared or started, so playing stays
	 * false. Only IOException is caught here; other failures reach the caller.
	 */
	public static void plySnd(Context c,Uri uri,Boolean repeat) {

		try {

			if(!playing) {
				// Only replace the player when none is playing, so the running one can still be stopped.
				mdaPlyr = new MediaPlayer();
				mdaPlyr.setDataSource(c, uri);
				final AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

				if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
					mdaPlyr.setAudioStreamType(AudioManager.STREAM_ALARM);
					mdaPlyr.prepare();
					mdaPlyr.start();
					mdaPlyr.setLooping(repeat);
					playing = true;


					// Set to stop playing after 6 seconds.
					handler = new Handler();
					runnable = new Runnable() {
						public void run() {
							stopPlayer();
							Log.i("tag", "This'll run 300 milliseconds later");
						}
					};

					// Every start makes a new Handler tied to the calling thread's Looper, so
					// stopSnd can cancel only the latest task.
					handler.postDelayed(runnable, 6000);

				}
			}
		}
		catch (IOException e) {

			env.loge(e);
		}

	}
	/**
	 * Always resolves the bundled funky_guitar_01 sound, ignoring the stored choice; notify and
	 * gmnPrompt use it.
	 */
	protected static Uri get_snd()
	{
		String pth="android.resource://"+env.activity.getApplicationContext().getPackageName()+"/";
		String uri=pth+R.raw.funky_guitar_01;



		Uri sound=Uri.parse(uri);
		if(sound==null)
		{
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (sound == null) {
				sound = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION);
				if (sound == null) {
					sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
			}
		}
		return sound;
	}
}
