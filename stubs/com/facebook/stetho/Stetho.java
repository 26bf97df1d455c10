// Stand-in for Stetho (com.facebook.stetho:stetho, not served here): a debug bridge, not rebuilt.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {}

    public static void initializeWithDefaults(Context context) {}
}
