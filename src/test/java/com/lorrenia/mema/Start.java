package com.lorrenia.mema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start, with Robolectric as the app's host: it launches the Application and
 * Splash, grants what Splash asks for, lets Splash hand over to Main, then reads lines from
 * standard input and plays the page's part. A line such as
 * {@code writeCods("1234","http://127.0.0.1:8765","US",false)} calls that method on the object
 * Main registered as "Android" on its WebView; then the main looper and the services the app
 * started run, and the start prints the return value, each URL or javascript: the app loaded
 * into the WebView since the line before, what the user was shown (toasts, dialogs,
 * notifications, activities started) and the app's new log lines. Other lines play the user's or
 * the other hosts' part: {@code wait N} (N seconds pass, on the wall clock too, and due alarms
 * fire), {@code location LAT LNG} (a fix), {@code sensor TYPE V1 [V2 V3]} (a sensor reading),
 * {@code mic LEVEL} (what the microphone hears), {@code push KEY=VALUE ...} (a push message; a
 * value with spaces in double quotes), {@code press TEXT} (a button of the dialog showing),
 * {@code tap N} (notification N), {@code link URL}, {@code shot} / {@code shot cancel} (the camera
 * app answers), {@code kill NAME} (Android stops a service),
 * {@code background} / {@code foreground} (the user leaves Main / comes back), {@code quit}.
 *
 * <p>Run: {@code mvn -q test-compile exec:java} (pom.xml names this class for exec:java).
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            new Start(System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
    }

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> main;
    private Object bridge;
    private long logPos;
    private int toasts, dialogs;
    private final java.util.Map<Integer, Notification> notified = new java.util.HashMap<>();

    Start(PrintStream out) { this.out = out; }

    void run(BufferedReader in) throws Exception {
        Host.reset();
        // the study server the page points the app at (writeCods), on this machine at port 8765
        // (-Dstudy.port), or at a free port when that one is taken
        File dir = java.nio.file.Files.createTempDirectory("study").toFile();
        studyserver.StudyServer svr;
        try { svr = new studyserver.StudyServer(dir, Integer.getInteger("study.port", 8765)); }
        catch (java.net.BindException e) { svr = new studyserver.StudyServer(dir, 0); }
        out.println("study server " + svr.url() + ", its files in " + svr.root);
        try { session(in); } finally { svr.stop(); }
    }

    private void session(BufferedReader in) throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            out.println("granted " + String.join(" ", asked.requestedPermissions));
        }
        Host.advance(2);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) { out.println("Splash opened nothing"); return; }
        main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Host.settle();
        WebView wv = main.get().findViewById(app.getResources().getIdentifier("webView", "id", app.getPackageName()));
        bridge = shadowOf(wv).getJavascriptInterface("Android");
        out.println("opened " + main.get().getClass().getSimpleName() + (bridge == null ? "" : ", bridge \"Android\": " + bridge.getClass().getSimpleName()));
        report();

        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            out.println("> " + line);
            try {
                step(line);
            } catch (Exception e) {
                Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                out.println("! " + t);
            }
            report();
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "wait":
                Host.pass(Long.parseLong(w[1]));
                return;
            case "location":
                Host.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 5);
                return;
            case "sensor": {
                float[] v = new float[w.length - 2];
                for (int i = 0; i < v.length; i++) v[i] = Float.parseFloat(w[i + 2]);
                Host.sense(w[1], v);
                return;
            }
            case "mic":
                Host.mic(Double.parseDouble(w[1]));
                return;
            case "press": {
                Dialog showing = null;
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) showing = d;
                String text = line.substring(5).trim();
                for (TextView b : showing == null ? List.<TextView>of() : texts(showing.getWindow().getDecorView(), new ArrayList<>()))
                    if (b instanceof Button && b.getText().toString().equalsIgnoreCase(text)) { b.performClick(); Host.settle(); return; }
                throw new IllegalArgumentException("no button " + text + " showing");
            }
            case "tap":
                Host.tap(main, Integer.parseInt(w[1]));
                return;
            case "link":
                Host.link(main, w[1]);
                return;
            case "shot":
                Host.shot(main.get(), !line.endsWith("cancel"));
                return;
            case "kill":
                Host.kill(w[1]);
                return;
            case "push": {
                Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClassName(app, app.getPackageName() + ".FirebaseMessagingService");
                java.util.regex.Matcher kv = java.util.regex.Pattern.compile("(\\w+)=(\"([^\"]*)\"|\\S*)").matcher(line);
                while (kv.find()) push.putExtra(kv.group(1), kv.group(3) != null ? kv.group(3) : kv.group(2));
                app.startService(push);
                Host.settle();
                return;
            }
            case "background":
                main.pause().stop();
                Host.importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                return;
            case "foreground":
                Host.importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                main.restart().start().resume();
                Host.settle();
                return;
            default:
                call(line);
        }
    }

    private void call(String line) throws Exception {
        int open = line.indexOf('('), close = line.lastIndexOf(')');
        if (open < 0 || close < open) throw new IllegalArgumentException("not a call: " + line);
        if (bridge == null) throw new IllegalStateException("Main registered no bridge");
        String name = line.substring(0, open).trim().replaceFirst("^Android\\.", "");
        List<String> args = args(line.substring(open + 1, close));
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            Object[] vals = new Object[args.size()];
            Class<?>[] types = m.getParameterTypes();
            try {
                for (int i = 0; i < vals.length; i++) vals[i] = value(args.get(i), types[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object res = m.invoke(bridge, vals);
            Host.settle();
            if (m.getReturnType() != void.class) out.println("= " + res);
            return;
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** Splits a JS argument list: quoted strings (with backslash escapes), numbers, true, false, null. */
    static List<String> args(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        boolean any = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == '\\' && i + 1 < s.length()) cur.append(c).append(s.charAt(++i));
                else { cur.append(c); if (c == quote) quote = 0; }
            } else if (c == '"' || c == '\'') { quote = c; cur.append(c); any = true; }
            else if (c == ',') { out.add(cur.toString().trim()); cur.setLength(0); }
            else { cur.append(c); if (!Character.isWhitespace(c)) any = true; }
        }
        if (any || !out.isEmpty()) out.add(cur.toString().trim());
        return out;
    }

    static Object value(String a, Class<?> t) {
        boolean quoted = a.length() >= 2 && (a.charAt(0) == '"' || a.charAt(0) == '\'') && a.charAt(a.length() - 1) == a.charAt(0);
        if (a.equals("null") && !t.isPrimitive()) return null;
        if (t == String.class) {
            if (!quoted) throw new IllegalArgumentException(a);
            return a.substring(1, a.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        if (quoted) throw new IllegalArgumentException(a);
        if (t == boolean.class || t == Boolean.class) {
            if (!a.equals("true") && !a.equals("false")) throw new IllegalArgumentException(a);
            return Boolean.parseBoolean(a);
        }
        if (t == int.class || t == Integer.class) return Integer.parseInt(a);
        if (t == long.class || t == Long.class) return Long.parseLong(a);
        if (t == float.class || t == Float.class) return Float.parseFloat(a);
        if (t == double.class || t == Double.class) return Double.parseDouble(a);
        throw new IllegalArgumentException(a);
    }

    /** The TextViews (buttons among them) with text that a view shows, in order. */
    static List<TextView> texts(View v, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        if (v instanceof TextView && ((TextView) v).length() > 0) found.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /**
     * Prints what the app loaded into the WebView, what the user was shown (toasts, dialogs,
     * notifications, activities started) and the app's new log lines since the last report.
     */
    private void report() throws Exception {
        for (String url : Host.loaded()) out.println("loaded " + url);
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) out.println("toast " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
            List<String> said = new ArrayList<>(), buttons = new ArrayList<>();
            for (TextView t : texts(ShadowDialog.getShownDialogs().get(dialogs).getWindow().getDecorView(), new ArrayList<>()))
                (t instanceof Button ? buttons : said).add(t.getText().toString());
            out.println("dialog " + String.join(": ", said) + (said.isEmpty() ? "" : " ") + buttons);
        }
        for (StatusBarNotification s : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications())
            if (notified.put(s.getId(), s.getNotification()) != s.getNotification())
                out.println("notification " + s.getId() + " " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + s.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) out.println("started " + i);
        File log = new File(app.getFilesDir(), "Web/svys/dta/log.txt");
        if (!log.exists()) return;
        if (log.length() < logPos) logPos = 0;
        try (RandomAccessFile f = new RandomAccessFile(log, "r")) {
            f.seek(logPos);
            byte[] b = new byte[(int) (f.length() - logPos)];
            f.readFully(b);
            logPos = f.length();
            for (String l : new String(b, StandardCharsets.UTF_8).split("\n"))
                if (!l.isEmpty()) out.println("log " + l);
        }
    }
}
