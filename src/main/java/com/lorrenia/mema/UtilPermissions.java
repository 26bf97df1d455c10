package com.lorrenia.mema;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

class UtilPermissions {
    // true when every one of the permissions is granted
    static boolean hasPermissions(Context ctx, String... prms) {
        for (String p : prms)
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
