/*
 * Activity that parses an incoming deep link URI into the shared static Deeplink and then opens
 * Main with DEEPLINK_KEY set. Only paths whose first segment is deeplink fill the object, and the
 * second segment selects the action. An app install link also sets Defs.MBL_COD and Defs.MBL_URN
 * when no code has been set yet.
 */
package com.lorrenia.mema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Class for the deep linking feature.
 */
public class DeeplinkHandler extends AppCompatActivity
{
  /**
   * The field is static, so the parsed data outlives this activity and is visible to any class in
   * the package.
   */
  static Deeplink deeplink = new Deeplink();
  private static boolean deepLinkIntent = false;

  // When the activity starts, check the intent, fill the class, and then go to the main activity.
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Any failure while parsing, including a missing URI or a short path, is logged here, and Main
    // is then not started.
    try
    {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      createDeeplink(intent);
    }
    catch (Exception e)
    {
      Log.e(Defs.LOG_TAG, e.getMessage());
    }
  }

  /**
   * Fill the deep link handler class with the deep link data
   * @param intent The Intent which is used to access the Uri data
   */
  private void createDeeplink(Intent intent)
  {
    Uri data = intent.getData();
    String path = data.getPath();
    // Example: "/deeplink/qrcode.php" splits into "", "deeplink" and "qrcode.php", so index 1 is
    // the app and index 2 is the type; fewer segments throw.
    String[] url_prts = path.split("/");
    String app = url_prts[1];
    String type = url_prts[2];

    if (app.equals( "deeplink" ))
    {
      deeplink.url = data.toString();
      deeplink.path = path;
      deeplink.params = data.getQuery();
      deeplink.active = true;
      deeplink.mbl_cod = data.getQueryParameter("mbl_cod");
      String svr_cod = data.getQueryParameter("svr_cod");

      switch (type)
      {
        case "app_install.php":
          {
            deeplink.action = "app_install";

            // A code below 1 means none has been set yet.
            if (Integer.parseInt(Defs.MBL_COD) < 1)
            {
              Defs.MBL_COD = deeplink.mbl_cod;
              Defs.MBL_URN = "US";

              if (svr_cod != null && !svr_cod.isEmpty())
              {
                deeplink.mbl_urn = svr_cod;
                Defs.MBL_URN = svr_cod;
              }
            }
            else
            {
              // When a code already exists it takes precedence: the parsed data is discarded and
              // active is false again.
              deeplink = new Deeplink();
            }

            break;
          }
        case "qrcode.php":
          {
            deeplink.action = "qrcode";
            String svy_id = data.getQueryParameter("svy_id");
            deeplink.svy_id = svy_id;

            break;
          }
        default:
          {
            deeplink.action = type;
            break;
          }
      }
    }

    // Main is started whether or not the path matched, and DEEPLINK_KEY is always true.
    Intent mainIntent = new Intent(this, Main.class);
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    mainIntent.putExtra("DEEPLINK_KEY", true);
    startActivity(mainIntent);
  }
}
