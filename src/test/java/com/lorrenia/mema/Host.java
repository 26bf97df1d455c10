package com.lorrenia.mema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the parts of Android that Robolectric leaves to its caller, for the tests and the start:
 * it creates and runs the services the app starts (and destroys those that are stopped, or that
 * Android reclaims), fires alarms as the clocks move on, hands the work enqueued for a
 * JobIntentService to that service, as JobScheduler would, and reports GPS fixes, sensor
 * readings, what the microphone hears and whether the user is in the app. Its phone has the
 * sensors the app reads, a camera app, and the length of each sound the app plays; the user taps
 * notifications and follows links, and Android brings Main back with them.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static final List<Object[]> work = new ArrayList<>();
    private static final List<String> loaded = new ArrayList<>();
    private static final Map<Sensor, float[]> readings = new LinkedHashMap<>();
    private static int startId;

    private Host() {}

    /** JobScheduler that keeps the work JobIntentService.enqueueWork hands it (robolectric.properties). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[] {job.getService(), item.getIntent()});
            return super.enqueue(job, item);
        }
    }

    /** WebView that keeps each URL or javascript: loaded into it (robolectric.properties). */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** The URLs and javascript: the app loaded into its WebView since the last call. */
    public static List<String> loaded() {
        List<String> l = new ArrayList<>(loaded);
        loaded.clear();
        return l;
    }

    /** Forgets the services and work of an earlier run, and sets up the phone. */
    public static void reset() {
        for (ServiceController<? extends Service> c : running.values()) try { c.destroy(); } catch (RuntimeException e) { }
        running.clear();
        work.clear();
        loaded.clear();
        readings.clear();
        Application app = RuntimeEnvironment.getApplication();
        // the app's sounds: six seconds each
        ShadowMediaPlayer.setMediaInfoProvider(src -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // the sensors SnsSvc and Ori read
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_SIGNIFICANT_MOTION, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_STEP_COUNTER}) {
            Sensor s = ShadowSensor.newInstance(type);
            shadowOf(s).setName(s.getStringType().substring("android.sensor.".length()));
            shadowOf(app.getSystemService(SensorManager.class)).addSensor(s);
        }
        // a camera app for pictures and videos
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo cam = new ResolveInfo();
            cam.activityInfo = new ActivityInfo();
            cam.activityInfo.packageName = "org.example.camera";
            cam.activityInfo.name = "org.example.camera.Shoot";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), cam);
        }
    }

    /** The running instance of a service the app started, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = running.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Runs the main looper, then every service started and all work enqueued, until nothing is left. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = shadowOf(app);
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent i;
            while ((i = sa.getNextStartedService()) != null) {
                busy = true;
                controller(i.getComponent(), i).withIntent(i).startCommand(0, ++startId);
            }
            while ((i = sa.getNextStoppedService()) != null) {
                busy = true;
                ServiceController<? extends Service> c = running.remove(i.getComponent().getClassName());
                if (c != null) c.destroy();
            }
            for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> c = it.next();
                if (shadowOf(c.get()).isStoppedBySelf()) {
                    busy = true;
                    it.remove();
                    c.destroy();
                }
            }
            while (!work.isEmpty()) {
                busy = true;
                Object[] w = work.remove(0);
                handleWork(controller((ComponentName) w[0], null).get(), (Intent) w[1]);
            }
            if (!busy) return;
        }
        throw new IllegalStateException("the app keeps starting services");
    }

    /**
     * Moves the looper's clock on second by second, fires the alarms that fall due, and settles
     * after each. The app reads the wall clock (System.currentTimeMillis), which only real time
     * moves: its RTC alarms fall due by that clock, the others by the looper's.
     */
    public static void advance(long seconds) {
        for (long s = 0; s < seconds; s++) step();
    }

    /** Lets seconds pass on both clocks: real time for the wall clock, and the looper's as in advance. */
    public static void pass(long seconds) throws InterruptedException {
        for (long s = 0; s < seconds; s++) {
            Thread.sleep(1000);
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        readings.forEach(Host::report);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime()))
                alarms.fireAlarm(a);
        }
        settle();
    }

    /** A fix from the phone's GPS, as LocationManager reports it. */
    public static void fix(double lat, double lng, float acr) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(acr);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        settle();
    }

    /**
     * A reading of the phone's sensor of that type (the end of its string type, as
     * "accelerometer"), which it then reports again each second that passes.
     */
    public static void sense(String type, float... values) {
        for (Sensor s : RuntimeEnvironment.getApplication().getSystemService(SensorManager.class).getSensorList(Sensor.TYPE_ALL))
            if (s.getStringType().equals("android.sensor." + type)) report(s, values);
        settle();
    }

    private static void report(Sensor s, float[] values) {
        readings.put(s, values);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(s).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), s);
    }

    /** What the microphone hears from now on: a tone of that amplitude (0 is silence). */
    public static void mic(double level) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                for (int i = 0; i < n; i++) a[off + i] = (short) (level * Math.sin(i / 3.0));
                return n;
            }
        });
    }

    /** Android stops a running service of the app (by its simple name) to reclaim memory. */
    public static void kill(String name) {
        ServiceController<? extends Service> c = running.remove(RuntimeEnvironment.getApplication().getPackageName() + "." + name);
        if (c == null) throw new IllegalArgumentException("no running service " + name);
        c.destroy();
        settle();
    }

    /**
     * Android starts the activity an intent names: Main is brought to the front with it, another
     * of the app's activities is created, and what that one starts is opened in turn.
     */
    public static void open(ActivityController<? extends Activity> main, Intent i) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        if (cls != main.get().getClass()) {
            Intent next = shadowOf(Robolectric.buildActivity(cls, i).setup().get()).getNextStartedActivity();
            if (next != null) open(main, next);
        } else if (((LifecycleOwner) main.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            main.pause().newIntent(i).resume();
        } else {
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            main.newIntent(i).restart().start().resume();
        }
        settle();
    }

    /** The user follows a link: DeeplinkHandler takes the VIEW intent, then Main. */
    public static void link(ActivityController<? extends Activity> main, String url) throws ClassNotFoundException {
        open(main, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), DeeplinkHandler.class));
    }

    /** The user taps the notification with that id: its content intent is sent, and what it starts opened. */
    public static void tap(ActivityController<? extends Activity> main, int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        if (n == null) throw new IllegalArgumentException("no notification " + id);
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(NotificationManager.class).cancel(id);
        n.contentIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) open(main, next); else settle();
    }

    /**
     * The camera app answers the last capture the app asked for: with a small picture or video
     * (the app's own placeholders) written where the app asked and RESULT_OK, or cancelled.
     */
    public static void shot(Activity main, boolean ok) throws IOException {
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (r.intent.hasExtra("output")) last = r;
        if (last == null) throw new IllegalStateException("the app asked for no capture");
        if (ok) try (InputStream in = main.getAssets().open("Web/svys/imgs/no_cam." + (MediaStore.ACTION_VIDEO_CAPTURE.equals(last.intent.getAction()) ? "mp4" : "jpg"));
                     OutputStream out = main.getContentResolver().openOutputStream(last.intent.getParcelableExtra("output"))) {
            in.transferTo(out);
        }
        shadowOf(main).receiveResult(last.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        settle();
    }

    /** What Android reports of the app's process once the user has left it or come back. */
    public static void importance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        p.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(p));
        settle();
    }

    private static ServiceController<? extends Service> controller(ComponentName cn, Intent intent) {
        return running.computeIfAbsent(cn.getClassName(), name -> {
            try {
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                return Robolectric.buildService(cls, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
        });
    }

    private static void handleWork(Service svc, Intent intent) {
        try {
            Method m = svc.getClass().getDeclaredMethod("onHandleWork", Intent.class);
            m.setAccessible(true);
            m.invoke(svc, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(svc.getClass().getName() + " can't take work", e);
        }
    }
}
