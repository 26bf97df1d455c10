package com.lorrenia.mema;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the parts of Android that Robolectric leaves to its caller, for the tests and the start:
 * it creates and runs the services the app starts (and destroys those that are stopped), fires
 * alarms as the clocks move on, hands the work enqueued for a JobIntentService to that
 * service, as JobScheduler would, and reports GPS fixes and whether the user is in the app.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static final List<Object[]> work = new ArrayList<>();
    private static final List<String> loaded = new ArrayList<>();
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

    /** Forgets the services and work of an earlier run. */
    public static void reset() {
        for (ServiceController<? extends Service> c : running.values()) try { c.destroy(); } catch (RuntimeException e) { }
        running.clear();
        work.clear();
        loaded.clear();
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
