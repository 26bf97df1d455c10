package com.lorrenia.mema;

import android.Manifest;

class Prm {
    static String CAM = Manifest.permission.CAMERA;
}
