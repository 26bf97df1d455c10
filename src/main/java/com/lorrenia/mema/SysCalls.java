/*
 * Exposes native device services to the scripts running in the app's web view. These cover
 * reading, writing and deleting files, uploads and downloads, audio capture and playback, location
 * tracking and geofences, camera capture, sensor and device-handler control, notification gating
 * and launching other apps. Every public method marked @JavascriptInterface can be called from
 * script, and most only forward to a manager reached through the shared Env, catching any
 * exception so it is logged through env.loge instead of crossing back into the script. Results
 * reach the script either as a return value or by running a named script function or statement
 * through wv. Several methods read or assign the static Defs fields and fields on env.main, so
 * this class shares that state with the rest of the app. The WebView invokes these methods on a
 * background thread rather than the main thread, and overloads differ only in argument count,
 * which is how a script call picks one.
 */
package com.lorrenia.mema;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pusher.pushnotifications.PushNotifications;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

// sys_calls
//   javascript interface class to java functions

public class SysCalls
  {
    // attributes
    Env     env     = null;                 // app environment attributes 
    /**
     * Copied from env.webvu in the constructor; a few methods below reach the same object as
     * env.webvu instead.
     */
    WebVu   wv      = null;
    /**
     * Every path argument a script passes for file work goes to this manager exactly as received,
     * so filMgr decides how paths are resolved.
     */
    FilMgr  filMgr   = null;
    Capture cap_mgr= null;
    AudMgr  aud_mgr= null;
    LocMgr  locMgr = null;

    // ctor
    public SysCalls(Env _env)
      {
         // All managers are fetched once here and kept in fields, so the Env must already hold
         // them when this object is built, and this object keeps whatever instances the accessors
         // returned at that moment.
         env    = _env;
         wv     = env.webvu;
         filMgr   = env.filMgr();
         cap_mgr= env.cap_mgr();
         aud_mgr= env.aud_mgr();
         locMgr = env.locMgr();
      }
    // sho_tst(_txt) .........................................................
    // shows the specified text in a short toast
    @JavascriptInterface
    public void sho_tst(String _txt)
      {
        // Unlike tst_shrt further down, this call has no try/catch, so an exception from
        // Str.tst_shrt goes back to the bridge instead of being logged.
        Str.tst_shrt(_txt);
      }
    // goto_svys() ...........................................................
    // loads svys into the webview pane
    @JavascriptInterface
    public void goto_svys()
      {
        // The fixed argument "DEV" is always passed; the script cannot choose another value
        // through this method.
        try { wv.goto_svys("DEV"); }
        catch (Exception e){ env.loge(e); }
      }
    /**
     * Forwards to wv.reload; any exception is logged through env.loge and nothing is reported to
     * the script.
     */
    @JavascriptInterface
    public void reload()
      {
        try { wv.reload(); }
        catch (Exception e){ env.loge(e); }
      }

    // goto_url(_url) ........................................................
    // cause the webview to navigate to the specified url
    @JavascriptInterface
    public void goto_url(String _url)
      {
        try
          {
            // The path is first resolved through filMgr.opn. When it names an existing local file,
            // wv.goto_pge is called with -1. Otherwise a script statement sets
            // window.location.href to the path with "./" prepended and wrapped by Str.qut, so the
            // page resolves it relative to its current location: "a/b.html" becomes "./a/b.html".
            File fil = filMgr.opn(_url);
            if (fil.exists())
              {
                wv.goto_pge(_url, -1);
              }
            else
              { wv.run_js("window.location.href=" + Str.qut("./" + _url)); }

          }
        catch (Exception e){ env.loge(e); }
      }

    // read(_pth) ............................................................
    // return the content of the specified file.
    // if cb is provided: invoke the provides function name with the contents
    @JavascriptInterface
    public String read(String _pth, String _cb)
      {
        // The contents are always returned. When a callback name is also given, the same string is
        // passed to that function through wv.run_func before returning, so the caller receives it
        // both ways. A null _cb skips the callback, and an exception from filMgr.read is not
        // caught here.
        String res = filMgr.read(_pth);
        if (_cb != null) wv.run_func(_cb, res);
        return res;
      }
    // ntf_off ...............................................................
    // suspend the distribution of notifications while downloading
    @JavascriptInterface
    public void ntf_off()
      {
        // Pairs with ntf_on. The handler is told a download begins before notifications are
        // disabled, and ntf_on reverses both, so a script that calls one should call the other
        // when its download finishes.
        env.gmnHndlr().bgnDownload();
        env.dsbNtfs();
      }
    // ntf_on ................................................................
    // resume the distribution of notifications after downloading
    @JavascriptInterface
    public void ntf_on()
      {
        // Ends the download state in the handler before re-enabling notifications. endDownload
        // further down only does the first of these two steps.
        env.gmnHndlr().endDownload();
        env.enbNtfs();
      }

    // str_to_fil(_pth, _str) ................................................
    @JavascriptInterface
    public void str_to_fil(String _pth, String _str)
      {
        // Same as the three-argument overload further down, but with the flag fixed to false and
        // without its special logging.
        filMgr.write(_pth, _str, false);
      }

    @JavascriptInterface
    public void setLanguage(String _mbl_lng)
      {
        // The static is assigned before filMgr.writeCods runs, so anything that call reads from
        // Defs already holds the new language. Reversing the two lines would persist the previous
        // value.
        Defs.MBL_LNG = _mbl_lng;
          filMgr.writeCods();
      }
    // mkdir(_dir) ...........................................................
    @JavascriptInterface
    public void mkdir(String _dir)
      {
        // File.mkdirs creates any missing parent directories too. Its boolean result is ignored,
        // so an existing directory or a failed creation both return silently.
        filMgr.opn(_dir).mkdirs();
      }
    // writeCods(_cod, _url, _urn,  _backup) ..................................
    @JavascriptInterface
    public void writeCods(String _cod, String _url, String _urn, boolean _backup)
      {
        // The backup must come before the assignment below because it is handed the current
        // Defs.MBL_COD. Moving it after would back up the new code instead of the old one.
        if (_backup)
          {
            filMgr.backup_mbl_cod(Defs.MBL_COD);
          }
        Defs.MBL_COD = _cod;
        Defs.MBL_URL = _url;
        Defs.MBL_URN = _urn;
        // Clearing first leaves the device subscribed to exactly one push interest, the new code.
        // Without the clear, interests for earlier codes would stay registered alongside it.
        PushNotifications.clearDeviceInterests();
        PushNotifications.addDeviceInterest(_cod);
        // The crash-report user id is the code prefixed with "MC", so a code of "123" becomes
        // "MC123".
        FirebaseCrashlytics.getInstance().setUserId("MC" + _cod);
        // Persisting happens only after all three Defs fields hold their new values, so the write
        // sees a consistent set.
        filMgr.writeCods();
        // The script callback runs last, after the codes are stored and persisted, with dev.codChg
        // as its argument.
        env.webvu.run_js("dev.prc_mbl_cods_cb(dev.codChg)");
      }

    // str_to_fil(_pth, _str, _apn) ..........................................
    @JavascriptInterface
    public void str_to_fil(String _pth, String _str, boolean _apn)
      {
        // Writes to this one path also log the whole string being written. Every other path is
        // written without logging.
        if (_pth.equals("svys/dta/cod_vals.js"))
          {
            env.log("writing COD_VALS: " + _str);
          }
        filMgr.write(_pth, _str, _apn);
      }

    // backup_mbl_cod() ......................................................
    @JavascriptInterface
    public void backup_mbl_cod()
      {
        filMgr.backup_mbl_cod(Defs.MBL_COD);
      }

    // rm_all(_dir) ..........................................................
    // removes all of the files within the specified directory
    @JavascriptInterface
    public void rm_all(String _dir)
      {
        // The single-argument form always passes false as the second flag and never restores a
        // code afterwards.
        try { filMgr.rm_all(_dir, false); }
        catch(Exception e){ env.loge(e); }
      }
    // rm_all(_dir, _upt, _cod) ..............................................
    @JavascriptInterface
    public void rm_all(String _dir, boolean _upt, String _cod)
      {
        try
          {
            // Removal happens before restoring, so the code restored by restore_mbl_cod is not
            // deleted by the rm_all call. The restore runs only when _upt is true.
            filMgr.rm_all(_dir, _upt);
            if (_upt) filMgr.restore_mbl_cod(_cod);
          }
        catch(Exception e){ env.loge(e); }
      }
    // rm_fil(_nme) ..........................................................
    // removes the specified file
    @JavascriptInterface
    public void rm_fil(String _nme)
      {
        try { filMgr.rm(_nme, false); }
        catch(Exception e){ env.loge(e); }
      }
    // rm_fils(_fil, _exp, _cb) ..............................................
    // removes the files matching the expression within the specified path
    @JavascriptInterface
    public void rm_fils(String _fil, String _exp, String _cb)
      {
        // The three arguments are logged before forwarding; any use of the callback name is left
        // to filMgr.rm.
        try { env.dbg("rm_fils: " + _fil + ", exp: " + _exp + ", cb: " + _cb); filMgr.rm(_fil, _exp, _cb); }
        catch(Exception e){ env.loge(e); }
      }
    // urlToFile(_url, _pth, _typ)
    @JavascriptInterface
    public void urlToFile(String _url, String _pth, int _typ)
      {
        try
          {
            boolean res;
            // URLs containing "pubs/0000" are taken from bundled assets instead of being fetched.
            // The regex drops everything up to and including "0000/" before "svys", so
            // "x/pubs/0000/svys/a/b.js" becomes "svys/a/b.js" and is copied from asset
            // "Web/svys/a/b.js". On this branch _pth and _typ are ignored and the result is always
            // reported as success.
            if (_url.contains("pubs/0000"))
              {
                String pth = _url.replaceFirst("^.*0000\\/svys","svys");
                filMgr.cpy_asset("Web/" + pth, true);
                res = true;
              } else {
                res = filMgr.urlToFile(_url, _pth, _typ);
              }
            // The outcome is not returned; the script reads it from rdr.res, which becomes 1 on
            // success or -1 on failure. If an exception is thrown before this line, rdr.res is
            // left unchanged.
            wv.run_js("rdr.res=" + (res ? "1" : "-1"));
          }
        catch (Exception e){ env.loge(e); }
      }
    // endDownload() .........................................................
    // notify the notification handler that downloads are complete
    @JavascriptInterface
    public void endDownload()
      {
        try
          {
            // Only the handler's download state is ended here; notifications stay as they were,
            // unlike ntf_on.
            env.gmnHndlr().endDownload();
          }
        catch (Exception e){ env.loge(e); }
      }
    // === directory, file methods ===
    // lst_fils(_dir, _fmt, _exp, _cb) .......................................
    // return a json encoded array of the files in the specified directory
    @JavascriptInterface
    public String lst_fils(String _dir, String _fmt, String _exp, String _cb)
      {
        // The keyword "instance" is replaced by a pattern matching names such as "12.3.js" but not
        // "a.js". Any other value is passed on unchanged. _exp must not be null, since equals is
        // called on it.
        if (_exp.equals("instance"))
          return filMgr.lst_fils(_dir, _fmt, "[0-9]+\\.[0-9]+\\.js", _cb);
        else
          return filMgr.lst_fils(_dir, _fmt, _exp, _cb);
      }
    // lstAll ................................................................
    // return all files of the specified directory to the callback
    @JavascriptInterface
    public void lstAll(String dir, String cb)
      {
        try
          {
            // An empty pattern array is passed to filMgr.lstAll, and the resulting array is handed
            // to the callback through wv.run_func. Nothing is sent to the callback if an exception
            // occurs.
            String[] rgx = new String[0];
            String[] fils = filMgr.lstAll(dir, rgx);
            wv.run_func(cb, fils);
          }
        catch(Exception e){ env.loge(e); }
      }
    // === file transfer methods ===
    // str_to_url(_strg, _url, _typ, _cb) .............................
    // upload the specified string to the url
    @JavascriptInterface
    public void str_to_url(String _strg, String _url, String _typ, String _cb)
      {
        // Upload and callback handling both happen inside Upl.str_to_url, which also receives env;
        // this method only logs exceptions.
        try { Upl.str_to_url(_strg, _url, _typ, _cb, env); }
        catch (Exception e){ env.loge(e); }
      }
    // fil_to_url(_pth, _url, _typ, _cb) .....................................
    // upload the specified file to the url
    @JavascriptInterface
    public void fil_to_url(String _pth, String _url, String _typ, String _cb)
      {
        try
          {
            // This one file is uploaded under a timestamped copy. ".sql" is replaced with "." +
            // Dte.ts() + ".sql", so if Dte.ts() returned "T" the copy would be
            // "svys/dta/garmin.T.sql". Other paths are uploaded as given.
            if (_pth.equals("svys/dta/garmin.sql"))
            {
              String _new = _pth.replace(".sql", "." + Dte.ts() + ".sql");
              env.filMgr().cpy(_pth, _new);
              Upl.fil_to_url(_new, _url, _typ, _cb, env);
              // The original and its companion "svys/dta/garmin.txt" are removed as soon as
              // Upl.fil_to_url returns, whatever the upload result. They are kept only if an
              // exception is thrown earlier in this block.
              env.filMgr().rm(_pth);
              env.filMgr().rm("svys/dta/garmin.txt");
            } else {
              Upl.fil_to_url(_pth, _url, _typ, _cb, env);
            }
          }
        catch (Exception e)
          { env.loge(e); }
      }
    // === notification methods ===
    // setNtfs(_ntf) .........................................................
    // store the provided notification details
    @JavascriptInterface
    public void setNtfs(String _ntf)
      {
        try
          {
            // dev.setNtfsCb runs only after add_ntfs returns without throwing, so a failed add is
            // seen by the script only as a missing callback.
            env.ntfs().add_ntfs(_ntf);
            env.log("Ntfs Set");
            wv.run_js("dev.setNtfsCb()");
          }
        catch (Exception e){ env.loge(e); }
      }
    // ==== sensor methods ===
    // snsEnbDsb(_sns, _rte) .................................................
    //   enable or disable the selected sensor
    @JavascriptInterface
    public void snsEnbDsb(String _sns)
      {
        // This overload passes no rate; the two-argument overload below forwards _rte to
        // Sns.enbDsb as well.
        try { Sns.enbDsb(_sns, env); }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void snsEnbDsb(String _sns, float _rte)
      {
        try { Sns.enbDsb(_sns, _rte, env); }
        catch (Exception e){ env.loge(e); }
      }
    // bgnWavCap(cb) .........................................................
    // start wav audio capture
    @JavascriptInterface
    public void bgnWavCap(String cb)
      {
        // Without RECORD_AUDIO permission nothing happens, so the callback named by cb is never
        // invoked and the script gets no failure signal.
        if (env.has_prm(Manifest.permission.RECORD_AUDIO))
          {
            aud_mgr.bgnWavCap(cb);
            env.log("Return to js");
          }
      }
    // endWavCap() ...........................................................
    // stop wav audio capture
    @JavascriptInterface
    public void endWavCap()
      {
        // Same permission gate as bgnWavCap; without permission the capture is not stopped through
        // this call.
        if (env.has_prm(Manifest.permission.RECORD_AUDIO))
          {
            aud_mgr.endWavCap();
          }
      }
    // setWavPrms(_rate, _chan, _dur, _src, _enc, _mode) .....................
    // save audio capture parameters
    @JavascriptInterface
    public void setWavPrms(int _rate, int _chan, int _dur, String _src, String _enc, String _mode)
      {
        // The mode is logged on its own before the JSON is built, so it is recorded even if
        // building the object fails.
        env.logParam("svys/dta/audio_mode", _mode);
        // Produces an object with the keys rate, chan, dur, src, enc and mode. For example the
        // arguments (8000, 1, 5, "a", "b", "c") give rate 8000, chan 1, dur 5, src "a", enc "b",
        // mode "c", stored as one string under "svys/dta/wav_prms".
        JSONObject prms = new JSONObject();
        try
          {
            prms.put("rate", _rate);
            prms.put("chan", _chan);
            prms.put("dur",  _dur);
            prms.put("src",  _src);
            prms.put("enc",  _enc);
            prms.put("mode", _mode);
            env.logParam("svys/dta/wav_prms", prms.toString());
          }
        catch (JSONException _e){ ; }
      }

    // enb_aud(_rmll, _stt) ..................................................
    @JavascriptInterface
    public void enb_aud(int _rmll, int _stt)
      {
        // Like the other audio calls, the request is dropped silently when RECORD_AUDIO is not
        // granted.
        if (env.has_prm(Manifest.permission.RECORD_AUDIO)) aud_mgr.enb_aud(_rmll, _stt);
      }
    // dsb_aud() .............................................................
    @JavascriptInterface
    public void dsb_aud()
      {
        if (env.has_prm(Manifest.permission.RECORD_AUDIO)) aud_mgr.dsb_aud();
      }
    // enb_spk_rec() .........................................................
    // no-op
    @JavascriptInterface

    public void enb_spk_rec()
      {
      }
    // dsb_spk_rec() .........................................................
    // no-op
    @JavascriptInterface
    public void dsb_spk_rec()
      {
      }
    // get_avg_amp() .........................................................
    // always reports an average amplitude of 0
    @JavascriptInterface
    public double get_avg_amp()
      {
        return 0.0;
      }
    // enb_vox(_lvl, _dly, _gst) .............................................
    @JavascriptInterface
    public void enb_vox(int _lvl, int _dly, boolean _gst)
      {
        // The level, delay and flag are forwarded unchanged, and only when RECORD_AUDIO is
        // granted.
        if (env.has_prm(Manifest.permission.RECORD_AUDIO)) aud_mgr.enb_vox(_lvl, _dly, _gst);
      }
    // dsb_vox() .............................................................
    @JavascriptInterface
    public void dsb_vox()
      {
        if (env.has_prm(Manifest.permission.RECORD_AUDIO)) aud_mgr.dsb_vox();
      }
    // === general methods ===
    // get_prms ..............................................................
    @JavascriptInterface
    public void get_prms(String _cb)
      {
        // The parameters string goes through wv.run_func_nq rather than the run_func used
        // elsewhere in this class.
        String prm = env.get_prms();
        wv.run_func_nq(_cb, prm);
      }
    // === Location Methods ===
    // get_loc ...............................................................
    // get the current location provided by the location manager
    @JavascriptInterface
    public void get_loc()
      {
        try
          {
            // Without fine location permission nothing is sent and nothing is logged. The location
            // itself is delivered to the script by locMgr.locToJs, not returned from this method.
            if (env.has_prm(Manifest.permission.ACCESS_FINE_LOCATION))
              {
                locMgr.locToJs();
                env.log("get_loc");
              }
          }
        catch (Exception e) { env.loge(e); }
      }
    // set_moc_loc ...........................................................
    @JavascriptInterface
    public void set_moc_loc(String _lat, String _lng)
      {
        try
          {
            Location lc = new Location("gps");
            lc.setLatitude(Double.valueOf(_lat));
            lc.setLongitude(Double.valueOf(_lng));
          }
        catch (Exception e){ env.loge(e); }
      }
    // dsb_loc ...............................................................
    // disable the device's ability to report geo-locations
    @JavascriptInterface
    public void dsb_loc()
      {
        try
          {
            // Any exception while disabling is logged, and the script is not told whether location
            // reporting stopped.
            locMgr.disable();
          }
        catch (Exception e){ env.loge(e); }
      }
    // enb_loc(_bgn) .........................................................
    // enable the device's ability to report geo-locations
    @JavascriptInterface
      public void enb_loc(boolean _bgn)
      {
        try
          {
            // The flag is forwarded unchanged to locMgr.enable.
            locMgr.enable(_bgn);
          }
        catch (Exception e){ env.loge(e); }
      }
    // enb_loc(_itm, _ido, _hcc, _vcc) .......................................
    @JavascriptInterface
    public void enb_loc(int _itm, int _ido, int _hcc, int _vcc)
      {
        try
          {
            // The argument order changes here. The script passes (_itm, _ido, _hcc, _vcc), but
            // locMgr.enable receives (_hcc, _vcc, _itm, _ido) followed by a null list. Keep this
            // mapping when editing either signature.
            locMgr.enable(_hcc, _vcc, _itm, _ido, null);
          }
        catch (Exception e){ env.loge(e); }
      }
    // enb_loc(_itm, _ido, _hcc, _vcc, _lst) .................................
    @JavascriptInterface
    public void enb_loc(int _itm, int _ido, int _hcc, int _vcc, String _lst)
      {
        try
          {
            // Same reordering as the four-argument overload, with the list string passed through
            // in place of null.
            locMgr.enable(_hcc, _vcc, _itm, _ido, _lst);
          }
        catch (Exception e){ env.loge(e); }
      }
    // enable the display of location updates in a toast
    @JavascriptInterface
    public void enbLocToast(boolean _enb)
      {
        // The flag is forwarded unchanged; any exception is logged.
        try { locMgr.enableToast(_enb); }
        catch (Exception e){ env.loge(e); }
      }
    // initialize the display of location updates in a toast
    @JavascriptInterface
    public void getLocToast()
      {
        // Forwards to locMgr.iniToast; nothing is returned to the script.
        try { locMgr.iniToast(); }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void setLocMode(String _mod)
      {
        // The mode string is forwarded unchanged, and any exception is logged.
        try { locMgr.setMode(_mod); }
        catch (Exception e){ env.loge(e); }
      }

    // add_geo_fences(_fnc) ...................................................
    @JavascriptInterface
    public void add_geo_fences(String _fnc)
      {
        // The plural call hands the whole string to locMgr.addFences. The add_geo_fnc overloads
        // below add a single fence, either from coordinates or from a string.
        try { locMgr.addFences(_fnc); }
        catch (Exception e){ env.loge(e); }
      }
    // add_geo_fnc(_lat, _lng) ...............................................
    @JavascriptInterface
    public void add_geo_fnc(float _lat, float _lng)
      {
        // The coordinates arrive as floats and go to locMgr.addFence unchanged.
        try { locMgr.addFence(_lat, _lng); }
        catch (Exception e){ env.loge(e); }
      }
    // add_geo_fnc(_fnc) .....................................................
    @JavascriptInterface
    public void add_geo_fnc(String _fnc)
      {
        try { locMgr.addFence(_fnc); }
        catch (Exception e){ env.loge(e); }
      }
    // del_geo_fnc ...........................................................
    @JavascriptInterface
    public void del_geo_fnc(String _nme)
      {
        // Removal is by name, and any exception is logged.
        try { locMgr.del_geo_fnc(_nme); }
        catch (Exception e){ env.loge(e); }
      }
    // === gmn handler methods ===
    // gmnClrTrg() ...........................................................
    // clear any device triggers
    @JavascriptInterface
    public void gmnClrTrg()
      {
        // Forwards to the handler's clrTrg; any exception is logged.
        try { env.gmnHndlr().clrTrg(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnClrAlrt() ..........................................................
    // clear any device alerts
    @JavascriptInterface
    public void gmnClrAlrt()
      {
        try { env.gmnHndlr().clrAlrt(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnClrTrgAlrt() .......................................................
    // clear any device alerts and triggers
    @JavascriptInterface
    public void gmnClrTrgAlrt()
      {
        try
          {
            // The trigger is cleared before the alert, and both share one try block. If clrTrg
            // throws, clrAlrt is skipped and only the exception is logged.
            env.logMsg("gmnClrTrgAlrt", "Clearing Trigger and Alert");
            env.gmnHndlr().clrTrg();
            env.gmnHndlr().clrAlrt();
          }
        catch (Exception e){ env.loge(e); }
      }
    // === app launch methods
    // launchApp(_url)
    @JavascriptInterface
    public void launchApp(String _url)
      {
        try
          {
            // Any URL string is turned into a view intent. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work when the starting context is not an Activity. If no app can
            // handle the URL, the resulting exception is caught and logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            env.app.startActivity(intent);
          }
        catch (Exception e) {
          env.loge(e);
        }
      }
    // === input level methods
    // cap_amp() ........................................................
    // start an amplitude capture
    @JavascriptInterface
    public void cap_amp()
      {
        // The three cap_amp overloads map to the matching start overloads on env.snd_mtr(),
        // passing the gain and channel flag through when given.
        try { env.snd_mtr().start(); }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void cap_amp(int _gain)
      {
        try  { env.snd_mtr().start(_gain); }
        catch (Exception e){ env.loge(e); }
      }
    // cap_amp(_gain, _vchan) ...........................................
    // start an amplitude capture
    @JavascriptInterface
    public void cap_amp(int _gain, boolean _vchan)
      {
        try  { env.snd_mtr().start(_gain, _vchan); }
        catch (Exception e){ env.loge(e); }
      }
    // cap_spk ...........................................................
    // start voice activity detection
    @JavascriptInterface
    public void cap_spk()
      {
        // The new VAD is not stored, so this class keeps no reference with which to stop it later.
        try
          { new VAD(env); }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void cap_spk(int _gain)
      {
        try { new VAD(env); }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void cap_spk(int _gain, boolean _vchan)
      {
        // Only this overload forwards the gain and channel flag to the VAD constructor.
        try  { new VAD(_gain, _vchan, env); }
        catch (Exception e){ env.loge(e); }
      }
    // bgn_snd_rec(_fil) .....................................................
    // selects the current sound recording output file
    @JavascriptInterface
    public void bgn_snd_rec(String _fil)
      {
        // The output file name is forwarded unchanged; end_snd_rec below closes it.
        try { env.snd_mgr().bgn_rec(_fil); }
        catch (Exception e){ env.loge(e); }
      }
    // end_snd_rec ...........................................................
    // closes the current sound recording output file
    @JavascriptInterface
    public void end_snd_rec()
      {
        try { env.snd_mgr().end_rec(); }
        catch (Exception e){ env.loge(e); }
      }
    // bgn_snd_ply(_pth) .....................................................
    // plays the specified audio file
    @JavascriptInterface
    public void bgn_snd_ply (String _pth, String _cb)
      {
        try
          {
            // The callback name is forwarded with the path, so any completion signal comes from
            // env.snd_mgr().
            env.snd_mgr().bgn_ply(_pth, _cb);
          }
        catch (Exception e){ env.loge(e); }
      }
    // end_snd_play ..........................................................
    // stop the currently playing audio file and release resources
    @JavascriptInterface
    public void end_snd_ply()
      {
        try
          {
            // Forwards to env.snd_mgr().end_ply; any exception is logged.
            env.snd_mgr().end_ply();
          }
        catch (Exception e){ env.loge(e); }
      }
    // clrCsh ................................................................
    // clear the devices file cache
    @JavascriptInterface
    public void clrCsh(boolean _all)
      {
        // The flag is forwarded unchanged to filMgr.clrCsh.
        try { filMgr.clrCsh(_all); }
        catch (Exception e){ env.loge(e); }
      }
    // sve_sns_lst(_lst, _nme) ...............................................
    // save the sensor list
    @JavascriptInterface
    public void sve_sns_lst(String _lst, String _nme)
      {
        // The list and name are forwarded unchanged to Sns.sve_sns_lst along with env.
        try { Sns.sve_sns_lst(_lst, _nme, env); }
        catch (Exception e){ env.loge(e); }
      }

    // sve_sms_log(_thr, _frm, _adr, _txt) ..................................
    @JavascriptInterface
    public void sve_sms_log(int _thr, int _frm, String _adr, String _txt)
      {
        // All four values are forwarded with env to Sms.log_info; nothing is returned.
        try { Sms.log_info(_thr,  _frm, _adr, _txt, env); }
        catch (Exception e){ env.loge(e); }
      }
    // sve_call_log(_thrd_id, _typ, _ntr, _name) .............................
    @JavascriptInterface
    public void sve_call_log(int _thrd_id, int _typ, String _ntr, String _name)
      {
        // Same shape as sve_sms_log, forwarding to Calls.log_info.
        try { Calls.log_info(_thrd_id, _typ, _ntr, _name, env); }
        catch (Exception e){ env.loge(e); }
      }
    // upd_sms_log(_pth, _cb) ................................................
    @JavascriptInterface
    public void upd_sms_log(String _pth, String _cb)
      {
        try
          {
            java.io.File fil = filMgr.opn(_pth);
            if (fil.exists())
              {
                long ms = fil.lastModified() / 1000;
              }
          }
        catch (Exception e){ env.loge(e); }
      }
    // upd_call_log(_pth, _cb) ...............................................
    @JavascriptInterface
    public void upd_call_log(String _pth, String _cb)
      {
        try
          {
            java.io.File fil = filMgr.opn(_pth);
            if (fil.exists())
              {
                long ms = fil.lastModified() / 1000;
              }
          }
        catch (Exception e){ env.loge(e); }
      }
    // enb_dbg(_flg) .........................................................
    @JavascriptInterface
    public void enb_dbg(boolean _flg)
      {
        // The flag is stored on env.main, so it reaches whatever code reads dbg_flg there.
        try { env.main.dbg_flg = _flg; }
        catch (Exception e){ env.loge(e); }
      }
    @JavascriptInterface
    public void enb_fontreset(boolean _flg)
      {
        try {
          // The setting is written to disk as the text "true" or "false" before being applied, so
          // it is persisted even if applying it fails.
          filMgr.write("svys/dta/fontreset.txt", String.valueOf(_flg), false);
          wv.enb_fontreset(_flg);
        }
        catch (Exception e){ env.loge(e); }
      }
  // tke_pic(_nme) ........................................................
    @JavascriptInterface
    public void tke_pic(String _nme, String _cb)
      {
        try
          {
            env.dbg("sys_calls.tke_pic(" + _nme + ", cb: " + _cb);
            // Only camera permission is checked here, while cap_img and tke_vid also require
            // storage permission below API level 33. Without it, a stored placeholder image is
            // copied to "svys/dta/" + _nme and the callback immediately receives "true", so the
            // script proceeds as if a picture had been taken.
            if (env.has_prm(Prm.CAM))
              {
                cap_mgr.do_cap(_nme, _cb, MediaStore.ACTION_IMAGE_CAPTURE, 1);
              } else
                {
                  filMgr.cpy("svys/imgs/no_cam.jpg", "svys/dta/" + _nme);
                  env.webvu.run_func(_cb, "true");
                }
          }
        catch (Exception e){ env.loge(e); }
      }
  // cap_img(_nme) ........................................................
    @JavascriptInterface
    public void cap_img(String _nme, String _cb)
      {
        try
          {
            env.dbg("sys_calls.cap_img(" + _nme + ", cb: " + _cb);
            // From API level 33 the storage permission check is skipped and only camera permission
            // decides the branch.
            if (env.has_prm(Prm.CAM) && (Build.VERSION.SDK_INT >= 33 || env.has_prm(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
              {
                cap_mgr.do_cap(_nme, _cb, MediaStore.ACTION_IMAGE_CAPTURE, 1);
              } else
                {
                  filMgr.cpy("svys/imgs/no_cam.jpg", "svys/dta/" + _nme);
                  env.webvu.run_func(_cb, "true");
                }
          }
        catch (Exception e){ env.loge(e); }
      }
    // tke_vid(_nme, _cb) ....................................................
    @JavascriptInterface
    public void tke_vid(String _nme, String _cb)
      {
        try
          {
            env.dbg("sys_calls.tke_vid(" + _nme + ", cb: " + _cb);
            // Uses the same two permission checks as cap_img, but requests video capture instead
            // of an image.
            if (env.has_prm(Prm.CAM) && (Build.VERSION.SDK_INT >= 33 || env.has_prm(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
              { cap_mgr.do_cap(_nme, _cb, MediaStore.ACTION_VIDEO_CAPTURE, 2); }
            else
              {
                // The fallback copies a stored placeholder video to the requested name and reports
                // "true", just as the image methods do.
                filMgr.cpy("svys/imgs/no_cam.mp4", "svys/dta/" + _nme);
                env.webvu.run_func(_cb, "true");
              }
          }
        catch (Exception e){ env.loge(e); }
      }
    // crash() .......................................................
      @JavascriptInterface
      public void crash()
      {
      }

    // backup(_bck_dir_pth, _bck_nwr_fil) ...........................
    @JavascriptInterface
    public void backup(String _bck_dir_pth, String _bck_nwr_fil)
      {
        try
          {
            // The three fields on env.main are assigned before the permission check, so they hold
            // these values even when the backup below is skipped.
            env.main.bckup_all  = false;
            env.main.bck_dir_pth = _bck_dir_pth;
            env.main.bck_nwr_fil = _bck_nwr_fil;
            // On API level 33 and above the backup runs without checking storage permission. Below
            // that it runs only if WRITE_EXTERNAL_STORAGE is already granted, and otherwise
            // returns without telling the script.
            if (Build.VERSION.SDK_INT >= 33 || env.has_prm (Manifest.permission.WRITE_EXTERNAL_STORAGE)) filMgr.backup(_bck_dir_pth, _bck_nwr_fil);
          }
        catch (Exception e){ env.loge(e); }

      }
    @JavascriptInterface
    public void req_prms()
      {
        try
          {
            env.log("req_prms");
          }
        catch (Exception e){ env.loge(e); }

      }
    // backup_all(_lpth, _rpth, _lstx, _apn) ........................
    @JavascriptInterface
    public void backup_all(String _lpth, String _rpth, String _lstx, String _apn)
      {
        try
          {
            env.dbg("sysCalls.backup_all(" + _lpth + ", " + _rpth + ", " + _lstx + ")");
            // The copy runs first, and the flag is set after it and before FilUtl.prep, so
            // FilUtl.prep and FilUtl.backup run only after the copy has finished.
            filMgr.cpyGmeFiles();
            env.dbg("sysCalls.backup_all(gmeFilsCopied)");
            env.main.bckup_all  = true;
            FilUtl.prep(_lpth, _rpth, _lstx, _apn);
            env.dbg("sysCalls.backup_all(dirPthPrepped)");
            // Thanks to short-circuit evaluation, env.main.req_prm is called only below API level
            // 33. If it returns false, the backup is skipped but the "complete" line is still
            // logged.
            if (Build.VERSION.SDK_INT >= 33 || env.main.req_prm(Manifest.permission.WRITE_EXTERNAL_STORAGE, 5))
              {
                FilUtl.backup(_lpth, _rpth, _lstx, _apn, env);
                env.dbg("sysCalls.backup_all(backedUp)");
              }
            env.dbg("sysCalls.backup_all(complete)");
          }
        catch (Exception e)
          { env.loge(e); }
      }
    @JavascriptInterface
    public String secToTme(Integer _sce)
      {
          Double sce = (_sce == null) ? Dte.ms() : _sce.intValue() * 1000.0;
          return Dte.tme(_sce.intValue());
      }
    @JavascriptInterface

    public String secToSql(Integer _sce)
    {
      // The seconds are multiplied as a double, so large values do not overflow the way an int
      // product would past about 2147483 seconds. A null _sce throws on unboxing, and that
      // exception is not caught here.
      Double sec = _sce * 1000d;
      Timestamp stamp = new Timestamp(sec.longValue());
      // A new formatter is built on every call, using the device's default time zone and locale.
      // An input of 0 gives "1970-01-01 00:00:00.000" when that zone is UTC.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      return sdf.format(stamp);
    }

    @JavascriptInterface
    public String secToDte(Integer _sce)
    {
      // Same conversion as secToSql but keeping only the date, so 86400 gives "1970-01-02" in UTC.
      Double sec = _sce * 1000d;
      Timestamp stamp = new Timestamp(sec.longValue());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      return sdf.format(stamp);
    }
    // log(_txt) ............................................................
    // provide a debug output routine for javascript
    @JavascriptInterface
    public void log(String _txt)
      {
        // The "JS: " prefix separates script messages from native ones in the same log.
        env.log("JS: " + _txt);
      }
    // logSpecial(_txt) ............................................................
      @JavascriptInterface
      public void logSpecial(String _txt)
        {
          // Always uses the tag "SPECIAL", an empty third argument and false.
          env.logSpecial("SPECIAL", _txt, "", false);
        }
    // === general sensor methods ===
    // lst_sns(_cbk) .........................................................
    // lst sensors to js using the provided callback
    @JavascriptInterface
    public void lst_sns(String _cbk)
      {
        // The sensor listing is built by Sns.sho_sns and passed to the named callback; it is not
        // returned from this method.
        String res = Sns.sho_sns(env);
        wv.run_func(_cbk, res);
     }
    // === Sound Methods ===

    Dlg plyr = null;

    /**
     * plyr is created on the first sound request and then reused, and setAlmSnd shares the same
     * instance.
     */
    @JavascriptInterface
    public void plySnd (String _nme)
      {
        try
          {
            if (plyr == null) plyr = new Dlg(env);
            plyr.plySnd(env.context, _nme);
          }
        catch (Exception e) { env.loge(e); }
      }
    // setAlmSnd(_uri) ...................................................
    // select an external file to be played upon an alarm
    @JavascriptInterface
    public void setAlmSnd(String _uri)
      {
        try
          {
            // Any sound currently playing through plyr is stopped before the new alarm source is
            // set with the static Dlg.setSnd.
            if (plyr == null) plyr = new Dlg(env);
            plyr.stopSnd(env.context);
            Dlg.setSnd(env, _uri);
          }
        catch (Exception e) { env.loge(e); }
      }
    // === development methods ===
    // tst_lng(_txt) .........................................................
    @JavascriptInterface
    public void tst_lng(String _txt)
      {
        // Forwards to Str.tst_lng; unlike sho_tst, any exception is caught and logged.
        try { Str.tst_lng(_txt); }
        catch (Exception e){ env.loge(e); }
      }
    // tst_shrt(_txt) ........................................................
    @JavascriptInterface
    public void tst_shrt(String _txt)
      {
        try { Str.tst_shrt(_txt); }
        catch (Exception e){ env.loge(e); }
      }
    // === gmn handler methods ===
    // gmnGetDevs() ..........................................................
    @JavascriptInterface
    public void gmnGetDevs()
      {
        try
          {
            // The device list is shown before the sensor states. If showDevices throws,
            // shoSnsStates is skipped.
            env.gmnHndlr().showDevices();
            env.gmnHndlr().shoSnsStates();
          }
        catch (Exception e){ env.loge(e); }
      }
    // gmnShoSnsStates() .....................................................
    // notify javascript about the sensors' states
    @JavascriptInterface
    public void gmnShoSnsStates()
      {
        try { env.gmnHndlr().shoSnsStates(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnShoSnsState(_gmn_no) ...............................................
    // notify javascript about the selected sensor's state
    @JavascriptInterface
    public void gmnShoSnsState(int _gmn_no)
      {
        try { env.gmnHndlr().shoSnsState(_gmn_no); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnUnsetAllTrgs() .....................................................
    // unset all device triggers
    @JavascriptInterface
    public void gmnUnsetAllTrgs()
      {
        // Forwards to the handler's unsetAllTrgs; any exception is logged.
        try { env.gmnHndlr().unsetAllTrgs(); }
        catch (Exception e){ env.loge(e); }
      }

    // gmnSetTrg(
    //   _nme, _gmnSns, _lo,  _hi, _px_hrs, _px_mns, _rpt_cts, _frz_tme, _act) ..
    @JavascriptInterface
    public void gmnSetTrg
      (
        String _nme, String _gmnSns, int _lo, int _hi,
        int _px_hrs, int _px_mns, int _rpt_cts, int _frz_tme, String _act
      )
      {
        // All nine values are forwarded in the same order they arrive from the script.
        try { env.gmnHndlr().setTrg(_nme, _gmnSns, _lo, _hi, _px_hrs, _px_mns, _rpt_cts, _frz_tme, _act); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnShoTrgs(_gmnSns, _cb) ..............................................
    // show the specified device triggers
    @JavascriptInterface
    public void gmnShoTrgs(String _gmnSns, String _cb)
      {
        // The callback name goes to the handler, which is responsible for answering the script.
        try { env.gmnHndlr().shoTrgs(_gmnSns, _cb); }
        catch (Exception e){ env.loge(e); }
      }

    // gmnHdeTrgs() ...................................................
    // hide the device triggers
    @JavascriptInterface
    public void gmnHdeTrgs()
      {
        try { env.gmnHndlr().hdeTrgs(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnPgeLoad(_pge) ......................................................
    // force the device specific commands to be rebound in javascript
    @JavascriptInterface
    public void gmnPgeLoad(String _pge)
      {
        // The page name is forwarded unchanged to the handler's pgeLoad.
        try { env.gmnHndlr().pgeLoad(_pge); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnPair(_dev_no) ......................................................
    // pair the specified device number
    @JavascriptInterface
    public void gmnPair(int _dev_no)
      {
        // The device number is forwarded unchanged; any exception is logged.
        try { env.gmnHndlr().pair(_dev_no); }
        catch (Exception e){env.loge(e);}
      }
    // gmnTglAll(_cod) ..................................................
    @JavascriptInterface
    public void gmnTglAll(int _cod)
      {
        try
          {
            // The value is forwarded to the handler's listenTgl, not to tglSns.
            env.gmnHndlr().listenTgl(_cod);
          }
        catch (Exception e){env.loge(e);}
      }
    // gmnForget(_dev_no) ....................................................
    // unpair with specified device number
    @JavascriptInterface
    public void gmnForget(int _dev_no)
      {
        // The device number is forwarded unchanged to forget.
        try { env.gmnHndlr().forget(_dev_no); }
        catch (Exception e){env.loge(e);}
      }
    // gmnScanIf() ...........................................................
    // scan for devices
    @JavascriptInterface
    public void gmnScanIf()
      {
        // Calls scanIf, unlike gmnScanOn, which calls scanOn directly.
        try { env.gmnHndlr().scanIf(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnScanOn() ...........................................................
    // scan for devices
    @JavascriptInterface
    public void gmnScanOn()
      {
        // scanOn always receives false from this method.
        try { env.gmnHndlr().scanOn(false); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnScanOff() ..........................................................
    // stop scanning for devices
    @JavascriptInterface
    public void gmnScanOff()
      {
        // scanOff always receives true from this method.
        try { env.gmnHndlr().scanOff(true); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnTglSns(_gmn_no) ....................................................
    @JavascriptInterface
    public void gmnTglSns(int _gmn_no)
      {
        // The number is forwarded unchanged to the handler's tglSns.
        try { env.gmnHndlr().tglSns(_gmn_no); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnFireTrg() ..........................................................
    // fire a test trigger
    @JavascriptInterface
    public void gmnFireTrg(String _trg)
      {
        try
          {
            // The argument is only logged; tstTrg always receives the same fixed value.
            env.log("Android.gmnFireTrg("+ _trg + ")");
            env.gmnHndlr().tstTrg(22000);
          }
        catch (Exception e){ env.loge(e); }
      }
    // gmnGetState() .........................................................
    // Show the device status
    @JavascriptInterface
    public void gmnGetState()
      {
        // Forwards to showState; nothing is returned to the script.
        try { env.gmnHndlr().showState(); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnEnb() ..............................................................
    // enable or disable the device handler
    @JavascriptInterface
    public void gmnEnb(boolean _flg)
      {
        // The flag is forwarded unchanged to setEnb.
        try { env.gmnHndlr().setEnb(_flg); }
        catch (Exception e){ env.loge(e); }
      }
    // gmnSetAlm() ...........................................................
    // Show an alarm upon receiving a trigger
    @JavascriptInterface
    public void gmnSetAlm()
      {
        // Forwards to setAlm; any exception is logged.
        try { env.gmnHndlr().setAlm(); }
        catch (Exception e){ env.loge(e); }
      }
    // launch the named app, or open its store page when it is not installed
    @JavascriptInterface
    public void launchAppByNme(String packageName) {
      try {
        Context context= env.app;

        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity or is
        // not visible to this app, and null sends control to the store-page branch.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
          env.log("Application Found");
          launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(launchIntent);
        } else {
          env.log("Application Not Found");
          // The fallback opens a view intent for the package's store page. If nothing can handle
          // that intent, the exception is caught and logged.
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setData(Uri.parse("market://details?id=" + packageName));
          context.startActivity(intent);
        }
      } catch (Exception e) {
        env.loge(e);
      }
    }

  @JavascriptInterface
  public boolean locationCheckPermissions() {
    // The permission check is delegated to the static method on LocationDisclosureActivity, and
    // its boolean is returned straight to the script.
    return LocationDisclosureActivity.checkLocationPermissions();
  }
  @JavascriptInterface
  public void showLocationDisclosureActivity() {
    Intent intent = new Intent(env.context, LocationDisclosureActivity.class);
    // setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK alone, which lets the
    // activity start from env.context even when that context is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    env.context.startActivity(intent);
  }

  @JavascriptInterface
  public void trigger_alert() {
  }

}
