package com.lorrenia.mema;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pusher.pushnotifications.PushNotifications;

import java.io.File;
import java.lang.reflect.Method;

public class WebVu {
    private static WebVu shared;
    Logger logger;
    public WebView _wv;
    Bundle wvBndl;
    boolean isOpn = false, dbg = true;
    public String curPge;
    public boolean dbg_on, fontreset_on;
    public int fontreset_default = 0;
    int svy_id, ts;

    public WebVu get() {
        if (shared == null)
            shared = this;
        return shared;
    }
    protected void log(String mth, String msg) {
        if (dbg) logger.logMsg("WV." + mth.toUpperCase(), msg);
    }

    protected Env env;
    protected SysCalls sys_cal;
    protected FilMgr filMgr;
    protected LocMgr locMgr;
    protected void setLanguage(String lng) { Defs.MBL_LNG=lng; filMgr = new FilMgr(env); filMgr.writeCods(); }
    public void setMblCod(String cod, String urn) { Defs.MBL_COD=cod; Defs.MBL_URN=urn; filMgr = new FilMgr(env); filMgr.writeCods(); }
    public void setUnknownDeeplink(String dl) { filMgr.write("svys/dta/deeplink.js", dl);}

    protected void ini(Main main, WebViewClient client) {
        try {
            env = new Env(main, this);
            logger = new Logger(env, "WebVu");
            enb_dbg((main.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            filMgr = new FilMgr(env);
            filMgr.ini_assets();

            String cod_txt = filMgr.read("cods.txt");
            String[] new_cods = cod_txt.split(",");
            if(new_cods.length>=2) {
                log("ini", Defs.MBL_COD);

                boolean deeplink = false;
                if(Main.deeplink.mbl_cod.length() == 8 && "app_install".equals(Main.deeplink.action)) {
                    Defs.MBL_COD =Main.deeplink.mbl_cod;
                    if(Main.deeplink.mbl_urn.length()==2) {
                        Defs.MBL_URN =Main.deeplink.mbl_urn;
                        deeplink = true;
                    } else deeplink = false;
                } else {
                    Defs.MBL_COD = new_cods[0];
                }

                Defs.MBL_URL =new_cods[1];

                if(new_cods.length==3) {
                    Defs.MBL_LNG =new_cods[2];
                    if (!deeplink) Defs.MBL_URN ="US";
                }
                if(new_cods.length==4) {
                    Defs.MBL_LNG =new_cods[3];
                    if (!deeplink) Defs.MBL_URN =new_cods[2];
                }
                filMgr.writeCods();

                PushNotifications.clearDeviceInterests();
                PushNotifications.addDeviceInterest(Defs.MBL_COD);
                FirebaseCrashlytics.getInstance().setUserId("MC"+ Defs.MBL_COD);
            }

            WebView wv = main.findViewById(R.id.webView);
            if(wv!=null) {
                wv.getSettings().setDomStorageEnabled(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);

                boolean do_font_reset = filMgr.read("svys/dta/fontreset.txt", false);
                if(fontreset_default==0)
                    fontreset_default = wv.getSettings().getTextZoom();
                if(do_font_reset==true) {
                    wv.getSettings().setTextZoom(100);
                }

                wv.setWebViewClient(client);
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
                wv.getSettings().setAllowFileAccess(true);
                wv.getSettings().setAllowContentAccess(true);
                wv.setWebChromeClient(new ChrmClnt());

                sys_cal = new SysCalls(env);
                wv.addJavascriptInterface(sys_cal, "Android");
                wv.clearCache(true);
                _wv = wv;
            } else { env.logMsg("WebVu.ini", "wv is null"); }

            locMgr = env.locMgr();

            log("ini","End");
        } catch(Exception e) { env.loge(e); }
    }

    void saveState(Bundle s) { _wv.saveState(s); }
    void restoreState(Bundle s) { if(s!=null) _wv.restoreState(s); }
    void doPause() { _wv.pauseTimers(); _wv.onPause(); }
    void doResume() { _wv.onResume(); _wv.resumeTimers(); }
    void doOnResume() {
        if(_wv!=null) {
            if(wvBndl!=null) {
                _wv.restoreState(wvBndl);
                wvBndl = null;
            }
            _wv.resumeTimers();
            _wv.onResume();
        }
    }
    protected void reload() { logger.log("WV.RELOAD()"); if(_wv!=null) _wv.reload(); }
    protected void clr() { env.log("WV.CLEARCACHE()"); if(_wv!=null) _wv.clearCache(true); }
    protected boolean go_back(int keyCode) { boolean admv = false; if(_wv!=null) { if (keyCode == KeyEvent.KEYCODE_BACK && _wv.canGoBack()) { _wv.goBack(); admv = true; } } return admv;}
    protected void run_svy(int sid, int tid, boolean svy_expcd) {
        try {
            if(idx_exists()) {
                String fun = "dev.run_svy(" + sid + ", " + tid + ", '" + (svy_expcd==true?"trigger":"demand") + "')";
                log("RUN_SVY", sid + ", " + tid + ", " + svy_expcd + ", " + fun + ", Index Exists");
                run_js(fun);
            }
        } catch (Exception e) { env.loge(e); }
    }


    private void opn(final String loc) {
        try {
            if(_wv!=null) {
                log("OPN", loc + ", is_open=" + isOpn+")");
                Activity main = env.main;
                if (main != null) {
                    main.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        _wv.post(new Runnable() { public void run() { _wv.loadUrl(loc); } } );
                                    } catch (Exception e) {  env.loge(e); }
                                }
                            });
                }
                isOpn = true;
            }
        } catch (Exception e) { env.loge(e); }
    }

    protected void goto_cods(String sndr) {
        log(sndr+"->GOTO_CODS", "Begin");
        goto_pge("cods.html", -1);
    }


    protected void run_func_nl(String nam, String[] data) { String dat = Str.join(data, ","); run_func_nl(nam, dat); }
    protected void run_func_nl(String nam, String dat) {
        String dat_str = nam + "(" + Str.qut(dat) + ")";
        log("run_func_nl", dat_str); run_js_nl(dat_str);
    }
    protected void run_func_nq_nl(String nam, String dat) {
        String dat_str = nam + "(" + dat + ")";
        log("run_func_nq_nl", dat_str); run_js_nl(dat_str);
    }
    protected void set_inr_nl(String inr, String tval) {
        run_js_nl("dev.set_inr('"+inr+"', \""+tval+"\");");
    }


    protected void run_func(String nam, String[] data) { String dat = Str.join(data, ","); log("run_func", Str.join(data, ",")); run_func(nam, dat); }
    protected void run_func(String nam, String dat) { String dat_str = nam + "(" + Str.qut(dat) + ")"; log("run_func", dat_str); run_js(dat_str); }
    protected void run_func_nq(String nam, String dat) { String dat_str = nam + "(" + dat + ")"; log("run_func_nq", dat_str); run_js(dat_str); }
    protected void set_inr(String inr, String tval) { log("SET_INR", inr+", "+tval); run_js("dev.set_inr('"+inr+"', \""+tval+"\");"); }

    boolean idx_exists() { return filMgr.opn("svys/index.html").exists(); }

    protected void goto_svys(String sndr) {
        try {
            if(idx_exists()) goto_pge("svys/index.html", -1 );
            else goto_pge("cods.html", -1);
        } catch(Exception e) { env.loge(e); }
    }

    protected void goto_svy_deeplink(String pg, int tid) {
        try {
            if(idx_exists()) goto_pge(pg, tid );
            else goto_pge("cods.html", -1);
        } catch(Exception e) { env.loge(e); }
    }

    protected void goto_pge(String pg, int svy_id) { goto_pge(pg, svy_id, -1, false); }
    protected void goto_pge(String pg, int svy_id, int tid, boolean svy_expcd) {
        try {
            log("GOTO_PGE", pg + ", " + svy_id + ", " + tid+ ", " + svy_expcd );
            File def_f = filMgr.opn(pg);
            if(def_f.exists()) {
                log("GOTO_PGE", "Target Exists");
                String loc = "file://" + def_f.getAbsolutePath();
                if (svy_id > 0) {
                    loc = loc+ "?svy_id="+svy_id;
                    if (tid > 0)
                        loc = loc+ "&ts="+tid;
                    if (svy_expcd == true ) {
                        loc = loc+ "&mde="+(svy_expcd==true?"trigger":"demand");
                    }
                }
                log("goto_pge", loc );
                curPge = pg;
                log("goto_pge curPge", curPge);
                opn(loc);
            } else {
                log("goto_page", pg + " Does Not Exist");
                run_js("window.location.href="+Str.qut("./"+pg));
            }
        } catch (Exception e) { env.loge(e);  }
    }

    protected void run_js(String js) {
        if(!js.matches("^javascript:"))
            js = "javascript:" + js;
        if(!js.equals("")) {

            log("run_js", js);
            run_and_log(js);
        }
    }
    protected void run_js_nl(String js) {
        if(!js.matches("^javascript:"))
            js = "javascript:" + js;
        if(!js.equals("")) {
            run_nl(js);
        }
    }
    protected boolean can_go_bck() { if(_wv!=null) return _wv.canGoBack(); else return false; }

        void run_in_ui_nl(final String js, final boolean clr_cache) {
        try {
            if(_wv!=null) {
                Activity main = env.main;
                if (main != null) {
                    main.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        _wv.post(() -> {
                                                        if (clr_cache) _wv.clearCache(true);
                                                        _wv.loadUrl("javascript:" + js);
                                                    });
                                    } catch (Exception e) { log("ERROR: RUN_IN_UI", js + ":: " + e.getMessage()); }
                                }
                            });
                } else { log("run_in_ui_nl", "NO MAIN"); }
            }
        } catch (Exception e) { env.loge(e); }
    }

    protected void run_in_ui(final String js, final boolean clr_cache) {
        try {
            if(_wv!=null) {
                Activity main = env.main;
                if (main != null) {
                    main.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        _wv.post(new Runnable() { public void run() { if (clr_cache) _wv.clearCache(true); _wv.loadUrl("javascript:" + js); } } );
                                    } catch (Exception e) { env.loge(e); }
                                }
                            });
                } else { log("run_in_ui", "no MAIN"); }
            }
        } catch (Exception e) { env.loge(e); }
    }

    protected void run_and_log(String js) { run_in_ui(js, false); }
    protected void run_nl(String js) { run_in_ui_nl(js, false); }

    protected void enb_dbg(boolean new_dbg_on) {
        if(env.main!= null) {
            try {
                if(dbg_on != new_dbg_on) {
                    Method setWebContentsDebuggingEnabled = WebView.class.getMethod("setWebContentsDebuggingEnabled", new Class[]{Boolean.TYPE});
                    setWebContentsDebuggingEnabled.invoke(null, new_dbg_on);
                    dbg_on = new_dbg_on;
                }
            } catch (Exception e) { env.loge(e); }
        }
    }

    protected void enb_fontreset(final boolean enabled) {
        if(env.main!= null) {
                Activity main = env.main;
                if (main != null) {
                    main.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        _wv.post(() -> {
                                            if (enabled == true) _wv.getSettings().setTextZoom(100); else _wv.getSettings().setTextZoom(fontreset_default);
                                        });
                                    } catch (Exception e) { env.loge(e); }
                                }
                            });
                }
        }
    }
}
