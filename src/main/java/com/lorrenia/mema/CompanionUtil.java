/*
 * Maps a device model to the drawable resource id for its picture. Null and any unlisted model get
 * defaultdevice, and related models share one image: every Fenix 5, MARQ, Tactix and Instinct
 * variant shows fenix5.
 */
package com.lorrenia.mema;

import com.garmin.health.DeviceModel;

/**
 * Helper methods for Garmin devices
 */

public class CompanionUtil
{

  /**
   * Adding a model needs both a case here and a matching drawable; without a case the model falls
   * through to the default image.
   */
  public static int getDeviceImageId(DeviceModel deviceModel) {
    if (deviceModel == null) {
      return R.drawable.defaultdevice;
    }
    switch(deviceModel) {
      case VIVOACTIVE_3_MUSIC:
      case VIVOACTIVE_3:
        return R.drawable.vivoactive3;
      case VIVOSMART_3:
        return R.drawable.vivosmart3;
      case VIVOSMART_4:
        return R.drawable.vivosmart4;
      case VIVOSPORT:
        return R.drawable.vivosport;
      case VIVOMOVE_HR:
        return R.drawable.vivomovehr;
      case FENIX_5:
      case FENIX_5S:
      case FENIX_5X:
      case FENIX_5_PLUS:
      case FENIX_5S_PLUS:
      case FENIX_5X_PLUS:
      case TACTIX_CHARLIE:
      case FENIX_INSTINCT:
      case MARQ_ATHLETE:
      case MARQ_CAPTAIN:
      case MARQ_EXPEDITION:
      case MARQ_DRIVER:
        return R.drawable.fenix5;
      case FORERUNNER_245:
      case FORERUNNER_245_MUSIC:
      case FORERUNNER_645:
      case FORERUNNER_645_MUSIC:
      case FORERUNNER_945:
        return R.drawable.forerunner_645;
      default:
        return R.drawable.defaultdevice;
    }
  }

}
