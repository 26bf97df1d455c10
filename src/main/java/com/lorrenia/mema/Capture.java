/*
 * Launches the system camera to take a photo or video into a file from FilMgr, then reports the
 * outcome to a JavaScript callback in the web view. The string-taking do_cap stores the request
 * and asks Main for the camera permission. do_cap(boolean) receives the permission outcome and
 * picks req_vid or req_img by typ, which start the capture activity with typ as the request code.
 * When the result returns, proc_cap checks the storage permission and result code, routes through
 * proc_vid or proc_img, and calls the callback with "true" or "false". sve_state and rst_state
 * carry the pending request across activity recreation.
 */
package com.lorrenia.mema;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class Capture
{
  /**
   * nm names the media file and its copy under Defs.DTA_DIR; cb is the web view function that
   * receives "true" or "false".
   */
  protected String nm = "";
  protected String cb = "";
  protected String req;
  /**
   * A typ of 2 selects video and any other value selects an image; the same value is also used as
   * the activity request code.
   */
  protected int typ;
  protected int res_cod;
  protected Intent dta;

  protected File mediaFile = null;
  protected Uri uri;
  protected String upl_url = "https://survey.example/img_upl.php";
  protected String upl_cod = "0000";

  Env env;

  FilMgr filMgr;

  public Capture(Env e)
  {
    env = e;
    filMgr = env.filMgr();
  }

  protected boolean has_cam()
  {
    return env.pkg_mgr().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  /**
   * When req_prm returns true the capture starts at once; otherwise do_cap(boolean) must be called
   * later with the permission result, and it relies on the fields stored here.
   */
  protected void do_cap(String n, String c, String r, int t)
  {
    nm = n;
    cb = c;
    typ = t;
    req = r;

    if (env.main.req_prm(Prm.CAM, Defs.REQ_CAM))
      do_cap(true);
  }

  protected void do_cap(boolean grant)
  {
    if (grant)
    {
      if (typ == 2)
        req_vid();
      else
        req_img();
    }
    else
    {
      env.webvu.run_func(cb, "false");
    }
  }

  protected void req_vid()
  {
    Intent intent = new Intent(req);

    // If no activity handles the action, or the file cannot be created, nothing is started and cb
    // is never called.
    if (intent.resolveActivity(env.pkg_mgr()) != null)
    {
      try { mediaFile = filMgr.get_vid_fil(nm); } catch (IOException e)
      {
        env.loge(e);
      }

      if (mediaFile != null)
      {
        uri = FileProvider.getUriForFile(env.context,
                                         "com.lorrenia.mema",
                                         mediaFile);
        // "output" is the key the capture app reads for the destination URI, and the grant flags
        // let it write through the FileProvider URI.
        intent.putExtra("output", uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        env.bgn_act_for_res(intent, typ);
      }
    }
  }

  protected void req_img()
  {
    Intent intent = new Intent(req);

    if (intent.resolveActivity(env.pkg_mgr()) != null)
    {
      // Create the file where the photo should go
      try { mediaFile = filMgr.get_img_fil(nm); } catch (IOException e)
      {
        env.loge(e);
      }

      // Continue only if the file was successfully created
      if (mediaFile != null)
      {
        uri = FileProvider.getUriForFile(env.context,
                                         "com.lorrenia.mema",
                                         mediaFile);
        intent.putExtra("output", uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        env.bgn_act_for_res(intent, typ);
      }
    }
  }

  /**
   * The keys must match rst_state; mediaFile is stored as an absolute path string and rebuilt as a
   * File on restore.
   */
  protected void sve_state(Bundle b)
  {
    b.putParcelable("cap_uri", uri);
    b.putString("cap_nm", nm);
    b.putString("cap_cb", cb);
    b.putInt("cap_typ", typ);
    if (mediaFile != null)
      b.putString("cap_fil", mediaFile.getAbsolutePath());
  }

  /**
   * A null bundle keeps the current values; getInt yields 0 for a missing typ, which selects the
   * image path.
   */
  protected void rst_state(Bundle b)
  {
    if (b != null)
    {
      uri = b.getParcelable("cap_uri");
      nm = b.getString("cap_nm");
      cb = b.getString("cap_cb");
      typ = b.getInt("cap_typ");
      String fil = b.getString("cap_fil");
      if (fil != null)
        mediaFile = new File(fil);
    }
  }

  /**
   * Example: with nm "p1.jpg", mediaFile and "svys/dta/p1.jpg" go to img_to_fil. The "true" result
   * depends only on add_to_gal and res_cod, not on what img_to_fil does.
   */
  protected String proc_img(boolean add_to_gal)
  {
    String img_upl;
    
    // If image capture failed, report back to web page.
    if (add_to_gal && (res_cod == Activity.RESULT_OK))
    {
      filMgr.img_to_fil(mediaFile, Defs.DTA_DIR + nm);
      img_upl = "true";
    }
    else
    {
      img_upl = "false";
    }

    return img_upl;
  }

  protected String proc_vid(boolean add_to_gal)
  {
    String vid_upl;

    if (add_to_gal && (res_cod == Activity.RESULT_OK))
    {
      filMgr.img_to_fil(mediaFile, Defs.DTA_DIR + nm);
      vid_upl = "true";
    }
    else
    {
      vid_upl = "false";
    }
    
    return vid_upl;
  }

  // Handle callback from Intent that collects photo.
  protected void proc_cap(int res_cod, Intent dta, int cap_typ)
  {
    String img_upl;
    
    // Below Android 13 without READ_EXTERNAL_STORAGE the result is "false", and the stored result
    // fields stay unchanged.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && !env.has_prm(Manifest.permission.READ_EXTERNAL_STORAGE))
      img_upl = "false";
    else
    {
      this.res_cod = res_cod;
      this.dta = dta;
      this.typ = cap_typ;

      if (res_cod == Activity.RESULT_OK)
      {
        if (cap_typ == 2)
          img_upl = proc_vid(true);
        else
          img_upl = proc_img(true);
      }
      else
        img_upl = "false";
    }
    
    env.webvu.run_func(cb, img_upl);
  }
}
