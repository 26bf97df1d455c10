/*
 * Shows a disclosure screen before asking for background location. Continue requests
 * ACCESS_BACKGROUND_LOCATION, while skip opens Main straight away. The result callback opens Main
 * only when that permission comes back granted, so a denial leaves the user on this screen.
 * checkLocationPermissions is a static check against Main._env.context.
 */
package com.lorrenia.mema;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class LocationDisclosureActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    protected static int DISCLOSURE_PERMISSION_REQUEST_CODE = 1011;
    protected static String LOG_TAG = "BACKGROUND_LOCATION_DISCLOSURE";
    Intent main;

    String[] locationPermissions = {
            ACCESS_BACKGROUND_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = new Intent(this, Main.class);
        setContentView(R.layout.activity_location_usage_disclosure);

        Button continueButton = findViewById(R.id.disclosure_continue_button);
        Button skipButton = findViewById(R.id.disclosure_skip_button);

        continueButton.setOnClickListener(v -> {
            Log.d(LOG_TAG, "Agree button clicked.");

            // onRequestPermissionsResult does not compare requestCode with 1011, so any result
            // that lists background location is handled the same way.
            ActivityCompat.requestPermissions(this, locationPermissions, DISCLOSURE_PERMISSION_REQUEST_CODE);
        });

        skipButton.setOnClickListener(v -> {
            startActivity(main);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(LOG_TAG, "Permission result returned");
        // Walks permissions and grantResults side by side by index. An empty result, as when the
        // request is cancelled, opens nothing.
        for (int i = 0; i < permissions.length; i++) { //loops through permission list
            Log.d(LOG_TAG, "Permission: " + permissions[i]);

            if (permissions[i].equals(ACCESS_BACKGROUND_LOCATION)) { //checks if the result is for background location access
                Log.d(LOG_TAG, "Result includes background location access");
                Log.d(LOG_TAG, "Grant Results: " + grantResults[i]);

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //opens the main screen if permission is granted
                    Log.d(LOG_TAG, "Background location access granted");
                    startActivity(main);
                }
            }
        }
    }

    static boolean checkLocationPermissions() {
        // Without coarse or fine location access there is nothing more to check.
        boolean locationPermissionsGranted = true;

        // For example, coarse granted with background denied returns false, while neither coarse
        // nor fine returns true.
        if (UtilPermissions.hasPermissions(Main._env.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || UtilPermissions.hasPermissions(Main._env.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationPermissionsGranted = UtilPermissions.hasPermissions(Main._env.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return locationPermissionsGranted;
    }
};
