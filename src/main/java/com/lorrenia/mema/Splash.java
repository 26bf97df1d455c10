/*
 * Shows a splash screen that makes sure the permissions in Perms.all are granted and then opens
 * Main after 1.5 seconds. onCreate builds one launch task and then either requests the permissions
 * or schedules the task. onRequestPermissionsResult then schedules that same task or closes the
 * app, so Main opens only once a path ends with fine location granted.
 */
package com.lorrenia.mema;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class Splash extends Activity {

    private Handler handler;
    private Runnable launchMainTask;

    private static final int PERMISSION_ALL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Calling finish() after startActivity takes the splash off the back stack, so pressing
        // Back in Main does not return here.
        launchMainTask = new Runnable() {
            @Override
            public void run() {
                Intent startIntent = new Intent(Splash.this, Main.class);
                startActivity(startIntent);
                finish();
            }
        };

        // When every permission is already granted, no dialog appears and the launch is scheduled
        // at once.
        if (!UtilPermissions.hasPermissions(this, Perms.all)) {
                ActivityCompat.requestPermissions(this, Perms.all, PERMISSION_ALL);
        } else {
            handler.postDelayed(launchMainTask, 1500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Results are keyed by permission name, so the check below does not depend on the order in
        // which permissions were requested.
        Map<String,Integer> perms = new HashMap<>();
        int idx = 0;
        for (String perm : permissions) {
            perms.put(perm, grantResults[idx++]);
        }

        // Only fine location decides the outcome. An empty result leaves get() returning null,
        // which never equals the boxed GRANTED value, so the activity closes.
        if(!Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(perms.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
            Toast.makeText(this, "Location and SMS permissions are a must", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            handler.postDelayed(launchMainTask, 1500);
        }
    }
}
