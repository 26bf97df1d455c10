/*
 * Maps app-relative names to absolute paths and provides text and byte file I/O, append-and-rotate
 * logging, recursive listing, copying, moving, deletion, backups and HTTP downloads, with most
 * failures logged through env rather than thrown. Most methods go through get_pth, which turns a
 * logical name into an absolute path, and opn, which wraps that path in a File and creates its
 * parent directories. Writes then use out_strm. Reads use opn_strm, or the asset of the same name
 * when no file exists. Before a download replaces a file, urlToFile keeps a copy under temp/, and
 * restoreFiles copies those back when the transfer or its size check fails. The shared Env
 * supplies the files directory, context, asset manager, logging and the web view that receives
 * callbacks.
 */
package com.lorrenia.mema;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <HR>
 * <BLOCKQUOTE>
 * <P>
 *   Helper class for writing/reading files.
 * </P>
 * </BLOCKQUOTE>
 * <HR>
 * <BR/><BR/>
 */
public class FilMgr {

    /**
     * RD_ONLY and MNTD are compared against Environment.getExternalStorageState() in has_ext_strg
     * and can_wte_ext_strg, so they must keep the exact state strings the platform reports.
     */
    public final String RD_ONLY    =   "mounted_ro";
    public final String MNTD       =   "mounted";
    public final String SPR        =   File.separator;
    /**
     * get_pth inserts WEB_ROOT for every relative name that is not under temp/ or backup/, so
     * "svys/dta/x.txt" resolves to cwd()/Web/svys/dta/x.txt.
     */
    public final String WEB_ROOT   =   "Web/";
    /**
     * Rotation threshold in bytes (256 KiB) used by log_and_split, logToFil, logSpecial and
     * logToSql: once a file's length exceeds it, the file is renamed with a timestamp suffix and
     * the next write starts a new file.
     */
    public final int    MAX_SZ     =   262144;

    /**
     * Platform directory-type names passed to pub_dir for shared public folders and to env.ext_dir
     * for app-specific external folders.
     */
    public final String MUS_DIR    =   Environment.DIRECTORY_MUSIC;
    public final String DOC_DIR    =   Environment.DIRECTORY_DOCUMENTS;
    public final String NTF_DIR    =   Environment.DIRECTORY_NOTIFICATIONS;
    public final String PIC_DIR    =   Environment.DIRECTORY_PICTURES;
    public final String VID_DIR    =   Environment.DIRECTORY_MOVIES;

    /**
     * Each line is a complete JavaScript assignment ending in a semicolon, so add_mgr_vars can
     * paste the whole block verbatim in place of the %MGR_VARS% token inside a page's script.
     */
    String mgr_vars =   "mgr.mbl_cod='0000';\n" +
            "cfg.mblCod='0000';\n" +
            "mgr.mbl_url='https://app.example';\n" +
            "mgr.mbl_pubs='/org_mema/pubs';\n" +
            "mgr.mbl_lng='english';\n" +
            "cfg.lng='english';\n" +
            "mgr.grp_ids=[];\n" +
            "mgr.auto_upl=false;\n" +
            "mgr.org='mema';\n" +
            "mgr.locs=[];\n" +
            "mgr.loc_on=true;\n" +
            "mgr.loc_mod='periodic';\n" +
            "mgr.scr_nme='Admin';\n" +
            "cfg.usr='Admin';\n" +
            "mgr.brsh_tgt=4;\n" +
            "mgr.fls_tgt=4;\n" +
            "mgr.loc_itvl=20;\n" +
            "mgr.loc_dist=4;\n" +
            "mgr.loc_secs_off=60;\n" +
            "mgr.loc_secs_on=60;\n" +
            "mgr.sho_intro=false;\n" +
            "mgr.get_sms=false;\n" +
            "mgr.get_cal_log=false;\n" +
            "mgr.get_aud=false;\n" +
            "mgr.acl_on=true;\n" +
            "mgr.sns_on=true;\n" +
            "mgr.arts=[];\n" +
            "mgr.rsp_id=1;\n" +
            "mgr.aud_secs_off=0;\n" +
            "mgr.aud_secs_on=0;\n" +
            "mgr.aud_mod='vox';\n" +
            "mgr.vox_secs_off=300;\n" +
            "mgr.vox_secs_on=5;\n" +
            "mgr.vox_fg_only=false;\n" +
            "mgr.aclMinChg=1.0;\n" +
            "mgr.log_ok=true;\n" +
            "mgr.fil_ok=true;\n" +
            "mgr.dbg_on=true;\n" +
            "mgr.vu_loc=false;\n" +
            "mgr.is_adm=true;\n" +
            "mgr.by_sec=false;\n" +
            "mgr.sec_nms={};\n" +
            "mgr.sec_cnts={};\n" +
            "mgr.sec_id=-1;\n" +
            "mgr.qus_id=-1;\n" +
            "mgr.def_svy_id=-1;\n" +
            "mgr.def_ts=-1;\n" +
            "mgr.all_grps=true;\n" +
            "mgr.eml='user@mail.example';\n" +
            "mgr.chts=[];\n" +
            "mgr.did_download=true;\n" +
            "mgr.closeOnDone=true;\n" +
            "mgr.prv_vals=[];\n";
    /**
     * A complete style element; its :root custom properties set the page, canvas, text and border
     * colours that the later rules read through var().
     */
    String mgr_css  =   "<style type='text/css'>\n" +
            ":root {\n" +
            "  --main-bg: #ffffff;\n" +
            "  --cnvs-bg: #eeeeee;\n" +
            "  --main-clr: #2222222;\n" +
            "  --border-clr: #ccc;\n" +
            "}\n" +
            "\n" +
            "body, td, th, textarea, table {\n" +
            "\tfont-family: Helvetica Neue, Helvetica, Arial, sans-serif;\n" +
            "\tfont-size: 18px;\n" +
            "\tcolor: var(--main-clr);\n" +
            "\tmargin: 0pt;\n" +
            "\tpadding: 0pt;\n" +
            "\t-webkit-text-size-adjust: 100%;\n" +
            "\tbackground: var(--main-bg);\n" +
            "\toverflow: hidden;\n" +
            "}\n" +
            "input { font-size: 18px; }\n" +
            "body\t{ position: relative; height: 100%; width: 100%; overflow: hidden; background: var(--main-bg); }\n" +
            "\n" +
            ".console { display: block; position: relative; width: 100%; height: 10%; border: solid 1px #dedede; font-size: 18px; padding: 5px; color: #ffffff; background-color: #000000; opacity: 0.8; overflow: scroll; }\n" +
            ".cnvs\t{ display: block; position: absolute; top: 0px; left: 0px; margin: 0pt; padding: 0pt; width: 100%; height: 100%; opacity: 0.7; background: #ffeeee; }\n" +
            "div { margin: 0pt; padding: 0pt; -moz-user-select: -moz-none; -khtml-user-select: none; -webkit-user-select: none; user-select: none; }\n" +
            "#pge\t{ display: block; position: relative; height: 70%; overflow: auto; padding: 0pt; background-color: var(--main-bg); color: var(--main-clr);}\n" +
            "#hdr\t{ height: 10%; width: 96%; text-align: center; position: relative; display: block; padding: 8px; background: #f8f8f8; border-bottom: 1px solid #888; background-color: var(--main-bg); color: var(--main-clr);}\n" +
            "#ftr\t{ width: 100%; text-align: left; position: relative; display: block; vertical-align: bottom; background-color: var(--main-bg); color: var(--main-clr); }\n" +
            "#pge_cvr { position: absolute; display: none; top: 0px; left: 0px; width: 100%; height: 100%; background:rgba(255,255,255,0.75); }\n" +
            "#pge_cvr2 { position: absolute; display: none; top: 0px; left: 0px; width: 100%; height: 100%; background:rgba(255,255,255,0.75); }\n" +
            "#pge_cvr_txt { width: 75%; margin-left: 10%; text-align: center; vertical-align: middle; font-size: 24px; margin-top: 25%; border: 3px solid #44f; padding: 2%; background-color: var(--main-bg); color: var(--main-clr); visibility: hidden; }\n" +
            "a:link, a:visited, a:hover, a:active {\n" +
            "    text-decoration: none;\n" +
            "    color: var(--main-clr);\n" +
            "}\n" +
            "\n" +
            "table.grid { padding: 0pt; margin: 0pt; border-top: 1px solid var(--border-clr); border-left: 1px solid var(--border-clr); width: 100%; }\n" +
            "table.grid td { padding: 0pt; margin: 0pt; border-bottom: 1px solid var(--border-clr); border-right: 1px solid var(--border-clr); font-size: 18px; }\n" +
            "table.grid th { padding: 0pt; margin: 0pt; border-bottom: 1px solid var(--border-clr); border-right: 1px solid var(--border-clr); font-size: 20px; }\n" +
            "\n" +
            "\n" +
            "table.gmn { padding: 0pt; margin: 0pt;width: 95%; }\n" +
            "table.gmn td { padding: 0pt; margin: 0pt; font-size: 0.75em; }\n" +
            "table.gmn th { padding: 0pt; margin: 0pt; font-size: 0.75em; }\n" +
            "\n" +
            "textarea { width: 80%; }\n" +
            ".logo\t{ width: 30%; height: 30%; }\n" +
            ".txt_box { width: 80%; height: 80px; background: var(--main-bg); color: var(--main-clr); }\n" +
            ".ans_dsp { display: none; position: relative; width: 100%; }\n" +
            "#svy_hdr { display: block; position: relative; width: 1410px; height: 180px; text-align: center; margin: 0pt; }\n" +
            "#svy_content { }\n" +
            ".qus_hdr { display: block; position: relative; width: 90%; margin: 0pt; padding: 0pt; height: 24px; padding-bottom: 30px; }\n" +
            "\n" +
            ".pkr_box { display: block; position: relative; overflow: hidden; height: 320px; padding: 0pt; margin: 0pt; margin-top: -1em; }\n" +
            ".pkr_num_box { display: block; position: relative; overflow: hidden; height: 320px; padding: 0pt; margin: 0pt; margin-top: -24px; margin-bottom: -24px; }\n" +
            ".pkr_lst { display: block; position: absolute;   }\n" +
            ".pkr_cvr { display: block; position: absolute; top: -10px; left: 0px; height: 340px; }\n" +
            ".pkr_num_cvr { display: block; position: absolute; top: -10px; left: 0px; height: 340px; }\n" +
            ".pkr_ln  { position: absolute; top: 100px; left: 0px; width: 100%; height: 1px; }\n" +
            ".pkr_itm { text-align: right; }\n" +
            ".pkr_num_itm { text-align: right; }\n" +
            ".pkr_itm_off { -webkit-transform: scaleY(.5); -moz-transform: scaleY(.5); }\n" +
            "\n" +
            ".rdo\t\t{ height: 24px; width: 24px; }\n" +
            ".rdo_on  { background: url(imgs/rdo-on.png)  no-repeat; width: 24px; height: 24px; background-size: 24px 24px; }\n" +
            ".rdo_off { background: url(imgs/rdo-off.png) no-repeat; width: 24px; height: 24px; background-size: 24px 24px; }\n" +
            "\n" +
            ".itm_win { width: 100%; vertical-align: top; padding: 0pt; margin: 0pt; overflow: hidden; }\n" +
            "\n" +
            ".btn_prv { float: left;  background: url(imgs/prev_blank.png) no-repeat; width: 48px; height: 22px; background-size: 48px 22px; text-align: center; padding-top: 6px; color: white; font-size: 14px; }\n" +
            "a.btn_prv {color: white; font-size: 14px; }\n" +
            ".btn_nxt { float: right; background: url(imgs/next_blank.png) no-repeat; width: 48px; height: 22px; background-size: 48px 22px; text-align: center; padding-top: 6px; color: white; font-size: 14px; }\n" +
            ".btn_nxt_dsb { float: right; background: url(imgs/next_blank_dsb.png?1) no-repeat; width: 48px; height: 22px; background-size: 48px 22px; text-align: center; padding-top: 6px; color: white; font-size: 14px;}\n" +
            ".btn_ff { float: right; background: url(imgs/btn_ff.png) no-repeat; width: 48px; height: 22px; background-size: 48px 22px;  }\n" +
            "\n" +
            ".btn_dne { float: right; background: url(imgs/done_blank.png) no-repeat; width: 48px; height: 22px; background-size: 48px 22px; text-align: center; padding-top: 6px; color: white; font-size: 14px; }\n" +
            ".btn_dne_dsb { float: right; background: url(imgs/done_blank_dsb.png) no-repeat; width: 48px; height: 22px; background-size: 48px 22px; text-align: center; padding-top: 6px; color: white; font-size: 14px; }\n" +
            ".btn_hom { background: url(imgs/home.png); width: 24px; height: 24px; background-size: 24px 24px; float: left; margin-right: 1%;}\n" +
            ".btn_web { background: url(imgs/launch.png); width: 24px; height: 24px; background-size: 24px 24px; float: left; }\n" +
            ".btn_icn { width: 24px; height: 24px; }\n" +
            ".lnk_icn { width: 24px; height: 24px; }\n" +
            "\n" +
            "table { padding: 0pt; margin: 0pt; border: none; }\n" +
            "table tr { padding: 0pt; margin: 0pt; border: none;  }\n" +
            "table tr td { padding: 0pt; margin: 0pt; }\n" +
            "\n" +
            ".sld_box \t{ display: block; position: relative; width: 1410px; height: 108px; }\n" +
            ".sld_dbox \t{ display: block; position: relative; width: 1410px; height: 108px; }\n" +
            ".sld_ttl \t{ display: block; position: relative; text-align: center; width: 80%; height: 120px; padding-top: 40px; }\n" +
            ".sld_trk \t{ display: block; position: absolute; left: 0pt; top: 0pt; height: 108px; width: 1410px; }\n" +
            ".sld_trkw     { display: block; position: absolute; left: 0pt; top: 0pt; height: 108px; width: 1410px; }\n" +
            ".sld_dtrk \t{ display: block; position: absolute; left: 0pt; top: 0pt; height: 108px; width: 1410px; }\n" +
            ".sld_wrp \t{ display: block; position: relative; height: 108px; width: 1410px; }\n" +
            ".sld_dwrp \t{ display: block; position: relative; height: 108px; width: 2000px; }\n" +
            ".sld_end \t{ display: block; float: left; height: 108px; width: 108px; margin: 0pt; padding: 0pt; }\n" +
            ".sld_ctr \t{ display: block; float: left; height: 108px; width: 1410px; margin-left: -2px;}\n" +
            ".sld_ctrw     { display: block; float: left; height: 108px; width: 1410px; margin-left: -2px;}\n" +
            ".sld_dctr \t{ display: block; float: left; height: 108px; width: 1410px; }\n" +
            ".sld_fil \t{ display: block; position: absolute; height: 104px; width: 1306px; left: 59px; top: 0pt; }\n" +
            ".sld_btn \t{ display: block; position: absolute; height: 108px; width: 108px; left: 0pt; top: 0pt; }\n" +
            ".sld_lft \t{ width: 100px; text-align: right; padding-right: 10px; }\n" +
            ".sld_rgt \t{ width: 100px; text-align: left; padding-left: 10px; }\n" +
            "\n" +
            ".sld_hitms\t{ display: block; position: relative; margin: 0pt; padding: 0pt;  width: 100%; margin-top: 12px; text-align: left; }\n" +
            ".sld_hitm \t{ display: block; position: relative; margin: 0pt; padding: 0pt;  width: 33%;  float: left; text-align: center; }\n" +
            ".sld_himg\t{ position: relative; width: 930px; height: 100px; padding: 0pt; margin: 0pt; }\n" +
            ".sld_hcvr\t{ display: block; position: absolute; overflow: hidden; padding: 0pt; margin: 0pt; height: 108px; }\n" +
            "\n" +
            "table.mtx \t\t{ padding: 0pt; margin: 0pt; border-left: 1px solid var(--border-clr); border-top: 1px solid var(--border-clr) }\n" +
            "table.mtx tr\t{ padding: 0pt; margin: 0pt; border: none; }\n" +
            "table.mtx tr td { padding: 0pt; margin: 0pt; border-right: 1px solid var(--border-clr); border-bottom: 1px solid var(--border-clr); text-align: center; }\n" +
            "table.mtx tr th { padding: 0pt; margin: 0pt; border-right: 1px solid var(--border-clr); border-bottom: 1px solid var(--border-clr); text-align: center; }\n" +
            "\n" +
            "table.dta \t\t{ padding: 0pt; margin: 0pt; border: none; border-left: 1px solid var(--border-clr); border-top: 1px solid var(--border-clr);  }\n" +
            "table.dta tr\t{ padding: 0pt; margin: 0pt; border: none; }\n" +
            "table.dta tr td { padding: .4em; margin: 0pt; border: none; border-right: 1px solid var(--border-clr); border-bottom: 1px solid var(--border-clr); text-align: center; font-size: 18px; }\n" +
            "table.dta tr th { padding: .4em; margin: 0pt; border: none; border-right: 1px solid var(--border-clr); border-bottom: 1px solid var(--border-clr); text-align: center; font-size: 18px; }\n" +
            "\n" +
            ".img_on\t\t\t{ width: 32px; height: 32px; filter: alpha(opacity=100); opacity: 1; }\n" +
            ".img_off\t\t{ width: 32px; height: 32px; filter: alpha(opacity=30); opacity: .3; }\n" +
            "\n" +
            ".pic_on\t\t\t{ filter: alpha(opacity=100); opacity: 1;  }\n" +
            ".pic_off\t\t{ filter: alpha(opacity=30); opacity: .3;  }\n" +
            "\n" +
            ".txt_btn\t\t{ width: 32px; height: 32px; }\n" +
            "\n" +
            ".lst_itm\t\t{ border-bottom: 1px solid #ccc; }\n" +
            "\n" +
            ".lnk_btn\t\t{ float: left; }\n" +
            ".lnk_txt\t\t{ float: left; border: none; height: 32px; vertical-align: middle; margin-left: 1%; }\n" +
            ".lnk_row\t\t{ display: block; position: relative; width: 100%; padding-bottom: 6px;  }\n" +
            ".pls_wait\t\t{ display: block; position: relative; width: 100%; height: 100%; vertical-align: middle; text-align: center; }\n" +
            "\n" +
            "\n" +
            ".txt {\n" +
            "    padding: 12px;\n" +
            "    border-radius: 3px;\n" +
            "    border: 1px solid var(--border-clr);\n" +
            "    background-image: none;\n" +
            "    color: var(--main-clr); background-color: var(--main-bg);\n" +
            "    width: 480px;\n" +
            "    font-size: 32px;\n" +
            "}\n" +
            "\n" +
            ".txt:focus {\n" +
            "    outline-color: #54B4AD;\n" +
            "}\n" +
            "\n" +
            ".tme_pkr { position: relative; float: left; font-family: Arial; font-size: 18px; }\n" +
            ".tme_pkr select {  display: none; font-size: 18px; /*hide original SELECT element:*/ }\n" +
            ".tme_pkr_selected { background-color: var(--main-clr);  background: var(--main-bg); font-size: 18px;}\n" +
            ".tme_pkr_selected:after { position: absolute;  content: '';  top: 14px;  right: 10px;  width: 0;  height: 0; border: none; border-color: none; }\n" +
            ".tme_pkr_selected.select-arrow-active:after { border-color: none; top: 7px; }\n" +
            ".tme_pkr_items div,.tme_pkr_selected {\n" +
            "  color: var(--main-clr); background-color: var(--main-bg);  padding: 0pt;  border: 1px solid transparent;  border-color: transparent transparent rgba(0, 0, 0, 0.1) transparent;  cursor: pointer;\n" +
            "  user-select: none;  font-size: 18px;\n" +
            "}\n" +
            ".tme_pkr_items {  position: absolute;  background-color: whitesmoke;  top: 100%;  left: 0;  right: 0;  z-index: 99;}\n" +
            ".tme_pkr_hide {  display: none;}\n" +
            ".tme_pkr_items div:hover, .same-as-selected {  background-color: rgba(0, 0, 0, 0.1); }\n" +
            "</style>";

    /**
     * Shared environment used by every method for the files directory, context, asset manager,
     * content resolver, logging and web view callbacks.
     */
    Env env;

    protected FilMgr(Env env) {
        this.env  = env;
    }

    /*
     ********************************************************************
     *                          TOUCH
     ********************************************************************
     */
    public void touch(String filePath) {
        // Resolving through opn creates any missing parent directories before the file is created;
        // IO errors are logged and not rethrown.
        try {
            touch(opn(filePath));
        } catch (FileNotFoundException e) {
            env.loge(e);
        } catch (IOException e) {
            env.loge(e);
        }
    }
    /**
     * Touch file, setting its modification time to now
     * @param fil File to touch
     * @throws IOException
     */
    public void touch(File fil) throws IOException {
        // Stamps the current wall-clock time in milliseconds, which is the unit
        // File.setLastModified expects.
        touch(fil, System.currentTimeMillis());
    }
    /**
     * Open output stream on file
     * @param filPth Path to file to update
     */
    protected FileOutputStream out_strm(String filPth) {

        // Returns null instead of throwing when the file cannot be opened, so every caller must
        // null-check; opening this way truncates an existing file.
        FileOutputStream oStrm = null;

        try {
            File outFil = opn(filPth);
            oStrm = new FileOutputStream(outFil);

        } catch (Exception e) {
            env.loge(e);
        }

        return oStrm;
    }
    /**
     * With apnd true, bytes go after the existing contents; with false, the file is truncated. A
     * null apnd fails on unboxing inside the try, so the error is logged and null is returned.
     */
    protected FileOutputStream out_strm(String filPth, Boolean apnd) {

        FileOutputStream oStrm = null;

        try {
            oStrm = new FileOutputStream(opn(filPth), apnd);

        } catch (Exception e) {
            env.loge(e);
        }

        return oStrm;
    }
    /**
     * Unlike the String overloads, this one does not resolve the path or create parent
     * directories, so the caller must pass a File whose directory already exists.
     */
    protected FileOutputStream out_strm(File fil) {

        FileOutputStream oStrm = null;

        try {
            oStrm = new FileOutputStream(fil);

        } catch (Exception e) {
            env.loge(e);
        }

        return oStrm;
    }

    /**
     * Create/update file
     * @param fil File to touch
     * @param tme Time
     * @throws IOException
     */
    public void touch(File fil, long tme) throws IOException {

        // Creates an empty file only when it is missing, so existing contents are never truncated;
        // the timestamp is then set in both cases.
        if(!fil.exists()) {
            FileOutputStream out = out_strm(fil);
            out.close();
        }

        fil.setLastModified(tme);
    }
    /**
     * Asks the media scanner to index the file so other apps can see it; passing null MIME types
     * and a null callback lets the scanner infer the type and gives no completion notice.
     */
    protected void upd_env(File fil){
        MediaScannerConnection.scanFile(env.context, new String[]{fil.toString()}, null, null);
    }

    /*
     ********************************************************************
     *                  SAVE TRACE FILE
     ********************************************************************
     */
    protected String get_trce(){
        // read() falls back to the bundled asset of the same name and returns "" when neither a
        // file nor an asset exists.
        return read("svys/dta/stack.txt");
    }
    protected void sve_trce(){
        // An empty trace is skipped so trace.txt does not collect timestamp-only entries.
        String trce = get_trce();
        if(!trce.equals(""))
            sve_trce(trce);
    }
    protected void sve_trce(String trce){
        // Each entry appended is a formatted timestamp line, the trace text and a trailing
        // newline, so successive entries stay apart.
        write("svys/dta/trace.txt", Dte.fmt_secs() + "\n" + trce + "\n", true);
    }

    /**
     * Prefixes nme with cwd() unless it already starts with it. With cwd() returning D, "Web/a.js"
     * becomes D/Web/a.js and D/Web/a.js is returned unchanged. Unlike get_pth, no Web/ segment is
     * inserted.
     */
    protected String dta_pth(String nme){
        String file = "";

        try{
            String dir = cwd();
            file = dir + "/" + nme;

            if(nme.startsWith(dir))
                file = nme;
        }catch(Exception e){
            env.loge(e);
        }
        return file;
    }
    /**
     * Replaces the whole file with dta. If the stream cannot be opened, nothing is written and
     * nothing is reported here beyond what out_strm logs.
     */
    protected void write(String filNme, byte[] dta){
        try{
            FileOutputStream nFil = out_strm(filNme);
            if(nFil != null) {
                nFil.write(dta);
                nFil.close();
            }
        }catch(IOException e){
            env.loge(e);
        }
    }

    protected boolean is_abs(String s){
        File f = new File(s);

        return f.isAbsolute();
    }
    /**
     * All relative names are resolved against this app files directory taken from Env.
     */
    protected String cwd(){
        return env.fils_pth();
    }

    /**
     * Resolution rules, checked in order: already-absolute app or storage paths pass through,
     * "/mema…" goes into the public Documents folder, temp/ and backup/ go directly under cwd(),
     * and everything else goes under cwd()/Web/. If an exception occurs, it is logged and s is
     * returned unchanged.
     */
    protected String get_pth(String s){

        String npth = s;
        cwd();

        try{
            // The parent of cwd() covers sibling directories of the files folder; paths produced
            // by earlier resolution start with it, so resolving them a second time returns them
            // unchanged.
            if(s.startsWith(new File(cwd()).getParent()) || s.startsWith("/data/data") || s.startsWith("/data/user") || s.startsWith("/sdcard/") || s.startsWith("/storage/")){
                npth = s;
            } else if(s.startsWith("/mema")){
                npth = pub_docs().getAbsolutePath() + s;
            } else if(s.startsWith("temp/")){
                npth = cwd() + "/" + s;
            } else if(s.startsWith("backup/")){
                npth = cwd() + "/" + s;
            } else {
                // Any other name, including an absolute path outside the roots above, is placed
                // under the web root; "svys/index.html" becomes cwd()/Web/svys/index.html.
                npth = cwd() + "/" + WEB_ROOT + s;
            }

        }catch(Exception e){
            env.loge(e);
        }

        return npth;
    }
    /**
     * Make directories in specified path
     * @param fil Path to create
     */
    protected boolean mk_dirs(String fil){
        // Creates only the parent directories of the resolved path, never the path itself; returns
        // true when the parent already existed or every level was created.
        File fil_ = new File(get_pth(fil));
        env.log("FIL_MGR.MK_DIRS(" + fil_.getAbsolutePath() + ")");
        return fil_.getParentFile().exists() || fil_.getParentFile().mkdirs();
    }
    /**
     * Takes an already-resolved File, so no get_pth mapping is applied.
     */
    protected boolean mk_dirs(File fil_){
        return fil_.getParentFile().exists() || fil_.getParentFile().mkdirs();
    }

    /**
     * Open File
     * @param filPth
     * @return File reference
     */
    protected File opn(String filPth){
        // Creating the parent directories is a side effect of every call, so even read-only checks
        // such as exists(), is_fil() or sz() leave empty directories behind. null is returned only
        // if resolution throws.
        File fil = null;

        try {
            fil = new File(get_pth(filPth));
            mk_dirs(fil);

        } catch (SecurityException se) {
            env.log(se.getMessage());
        } catch (Exception e) {
            env.loge(e);
        }

        return fil;
    }
    /**
     * Is file empty
     * @param s1 --- path to file
     * @return true if 0 bytes or non-existent
     */
    protected boolean is_empty(String s1){
        // A missing file reports length 0, so it counts as empty just like a zero-byte file.
        File f = opn(s1);
        return f == null || f.length() == 0;
    }

    /**
     * Read all text from stream
     * @param inStrm
     * @return file contents
     */
    protected String read_strm(InputStream inStrm){
        // Sizes the buffer from available() and decodes it with the platform default charset.
        // Returns "" for a null stream or when an IOException is logged, and closes the stream on
        // success.
        String cntn = "";

        if(inStrm != null) {
            try {

                int size = inStrm.available();

                byte[] buffer = new byte[size];

                inStrm.read(buffer);

                inStrm.close();

                cntn = new String(buffer);

                inStrm.close();

            } catch (IOException e) {
                env.loge(e);
            }
        }

        return cntn;
    }
    /**
     * Open input stream on file
     * @param filPth
     * @return stream, or null if file does not exist
     */
    protected InputStream opn_strm(String filPth){

        // Returns null for a missing file instead of throwing, which read(String, String) turns
        // into its default value.
        InputStream inpStrm = null;

        try {
            File inFil = opn(filPth);

            if(inFil.exists())
                inpStrm = new FileInputStream(inFil);

        } catch (IOException e) {
            env.loge(e);
        }

        return inpStrm;
    }

    /**
     * Appends vl, then rotates when the file has grown past MAX_SZ: "log.txt" at 262145 bytes is
     * renamed to "log-<Dte.ts_str()>.txt", and the next append creates a fresh log.txt.
     */
    protected void log_and_split(String nm, String vl) {
        write(nm, vl, true);

        if(opn(nm).length() > MAX_SZ)
            mv(nm, nm.replace(".txt", "-" + Dte.ts_str() + ".txt"));
    }
    /**
     * Joins Dte.ms_flt_str() and Dte.tzx_mins() with a comma into one CSV-style field pair.
     */
    protected String ts(){
        return Dte.ms_flt_str() + "," + Dte.tzx_mins();
    }
    /**
     * Breaks after each "}," and then indents every continuation line with two tabs so the value
     * nests under its timestamp: "{a:1},{b:2}" is logged as "{a:1},\n\t\t{b:2}". Writes go through
     * writeErr, and failures go to Log.e instead of env.loge.
     */
    protected void logToFil(String nm, String vl) {

        try {

            vl = vl.replace("},",  "},\n");
            vl = vl.replace("\n", "\n\t\t");
            writeErr(nm, Dte.fmt_mils() + " | " + vl + "\n", true);

            if(opn(nm).length() > MAX_SZ)
                mv(nm, nm.replace(".txt", "-" + Dte.ts_str() + ".txt"));

        }catch(Exception e){ Log.e(Defs.LOG_TAG, e.getMessage());}
    }
    /**
     * Same formatting, rotation and error handling as logToFil, applied to whichever file name the
     * caller passes.
     */
    protected void logSpecial(String nm, String vl) {

        try {

            vl = vl.replace("},",  "},\n");
            vl = vl.replace("\n", "\n\t\t");
            writeErr(nm, Dte.fmt_mils() + " | " + vl + "\n", true);

            if(opn(nm).length() > MAX_SZ)
                mv(nm, nm.replace(".txt", "-" + Dte.ts_str() + ".txt"));

        }catch(Exception e){ Log.e(Defs.LOG_TAG, e.getMessage());}
    }

    /**
     * Converts the calendar time to seconds with a fractional millisecond part: 1500 ms gives 1.5.
     */
    private static double nowMs() {
        return Calendar.getInstance().getTimeInMillis() / (double)1000;
    }
    /**
     * Builds a SQL script one row per call. The first call for a file writes a delete statement
     * and an insert header; each later call appends one value tuple ending in ",\n". vl must
     * already be SQL-formatted literals matching the columns in fl. RSP_ID, MBL_COD and UPL_TS are
     * written as literal tokens, not values.
     */
    void logToSql(String nm, String vl, String fl, String tbl) {

        try {

            // The header is written only when the file is absent, which also happens right after a
            // rotation, so each rotated .sql file begins with its own delete and insert header.
            if(!exists(nm)) {
                writeErr(nm, "delete from " + tbl + " where rsp_id=RSP_ID and upload_ts=UPL_TS;\ninsert into " + tbl + " (dte_tme, ts, timezone_offset, " + fl + ", rsp_id, sbj_id, mbl_cod, added, upload_ts) values \n", true);
            }

            String n = Str.nowMs();
            writeErr(nm, "('" + Dte.fmt_mils() + "', " + n + ", " + Dte.tzx_mins() + ", " + vl + ",RSP_ID,RSP_ID,MBL_COD,now(),UPL_TS),\n", true);

            // Rotation renames by replacing ".sql" rather than ".txt", so the timestamp lands
            // before the .sql extension.
            if(opn(nm).length() > MAX_SZ)
                mv(nm, nm.replace(".sql", "-" + Dte.ts_str() + ".sql"));

        }catch(Exception e){ Log.e(Defs.LOG_TAG, e.getMessage());}
    }
    /**
     * Same as the single-column form, but the column names and values are each joined with ", "
     * before being written.
     */
    void logToSql(String nm, String[] vl, String[] fl, String tbl) {

        try {

            if(!exists(nm)) {
                writeErr(nm, "delete from " + tbl + " where rsp_id=RSP_ID and upload_ts=UPL_TS;\ninsert into " + tbl + " (dte_tme, ts, timezone_offset, " + Str.join(fl, ", ") + ", rsp_id, sbj_id, mbl_cod, added, upload_ts) values \n", true);
            }

            writeErr(nm, "('" + Dte.fmt_mils() + "', " + Str.nowMs() + ", " + Dte.tzx_mins() + ", " + Str.join(vl, ", ") + ",RSP_ID,RSP_ID,MBL_COD,now(),UPL_TS),\n", true);

            if(opn(nm).length() > MAX_SZ)
                mv(nm, nm.replace(".sql", "-" + Dte.ts_str() + ".sql"));

        }catch(Exception e){ Log.e(Defs.LOG_TAG, e.getMessage());}
    }

    /*
     ********************************************************************
     *              APPEND TO FILES
     ********************************************************************
     */
    protected void apnd(String fl, short[] vl, String dlt, int prc){
        // Formats the samples through Str.join with delimiter dlt and precision prc, then appends
        // the result as text.
        apnd(fl, Str.join(vl, dlt, prc));
    }
    /**
     * Overwrites rather than appends; the typed overloads below format their value through Str and
     * then call this.
     */
    protected void write(String fl, String vl){
        write(fl, vl, false);
    }
    protected void apnd(String fl, String vl){
        write(fl, vl, true);
    }
    protected void write(String fl, boolean vl){
        write(fl, Str.bstr(vl));
    }
    protected void write(String fl, int vl){
        write(fl, Str.num(vl));
    }
    protected void write(String fl, double vl){
        write(fl, Str.num(vl));
    }
    protected void write(String fl, float vl){
        write(fl, Str.num(vl));
    }
    /**
     * Seeds the file with vl when it is missing, then reads it back. "true" gives true and "false"
     * gives false; any other content falls back to vl. For example, content "yes" with vl false
     * returns false.
     */
    protected boolean writeRead(String fl, Boolean vl){
        if(!exists(fl)){
            write(fl, vl.toString());
        }

        String r = read(fl, "");
        return r.equals("true") || (!r.equals("false") && vl);
    }
    /**
     * Same parsing as writeRead, but a missing file is not created; it reads as "" and so yields
     * vl.
     */
    protected boolean read(String fl, boolean vl){
        String r = read(fl, "");
        return r.equals("true") || (!r.equals("false") && vl);
    }
    /**
     * Falls back to vl when the file is missing or its text fails is_num, for example when it ends
     * with a newline.
     */
    protected int read(String fl, int vl){
        String r = read(fl, "");
        return is_num(r) ? Integer.parseInt(r) : vl;
    }
    protected float read(String fl, float vl){
        String r = read(fl, "");
        return is_num(r) ? Float.parseFloat(r) : vl;
    }
    protected double read(String fl, double vl){
        String r = read(fl, "");
        return is_num(r) ? Double.parseDouble(r) : vl;
    }
    /**
     * Unlike read(String), this overload has no asset fallback. df is returned only when the file
     * is missing; an existing empty file returns "".
     */
    protected String read(String fl, String df){
        InputStream nFil = opn_strm(fl);
        return nFil != null ? read_strm(nFil) : df;
    }

    /**
     * Accepts an optional sign, optional integer digits, an optional dot and at least one trailing
     * digit: "-3", "+.5" and "2.0" match, while "1.", "1e3", "" and any whitespace do not.
     */
    protected boolean is_num(String num) {
        return num.matches("[-+]?\\d*\\.?\\d+");
    }
    /**
     * Returns null instead of throwing for text that java.net.URL rejects.
     */
    protected URL opn_url(String url){
        URL url_ = null;
        try {
            url_ = new URL(url);
        } catch (MalformedURLException e) {
            // not a valid URL: return null
        }
        return  url_;
    }
    /**
     * True only when java.net.URL accepts the string, which needs a known scheme such as http,
     * https or file. Plain relative paths return false, which is how cpy(String, String) chooses
     * between downloading and copying a file.
     */
    protected boolean is_url(String url){
        URL url_;
        boolean ret = false;
        try {
            url_ = new URL(url);
            ret  = true;
        } catch (MalformedURLException e) {
            // not a valid URL
        }
        return  ret;
    }

    /**
     * Open Asset Stream
     * @param filPth
     * @return asset stream, or null if no such asset
     */
    protected InputStream opn_ast(String filPth){

        // Checking env.has_ast first turns a missing asset into a null return instead of an
        // exception from AssetManager.open.
        InputStream aStrm = null;

        try {
            if(env.has_ast(filPth)) {
                aStrm = env.ast_mgr().open(filPth);
            }

        } catch (IOException e) {
            env.loge(e);
        }

        return aStrm;
    }

    /**
     * Read all text from file, falling back to the asset of the same name
     * @param filPth
     * @return file contents
     */
    protected String read(String filPth){

        // The file in app storage wins. The asset at the same relative path is used only when no
        // file exists, and "" is returned when neither exists. opn here also creates parent
        // directories.
        boolean isAst = !opn(filPth).exists();
        InputStream nFil = isAst ? opn_ast(filPth) : opn_strm(filPth);

        return nFil != null ? read_strm(nFil) : "";
    }
    /**
     * Alias of read(filPth), with the same asset fallback.
     */
    protected String to_str(String filPth){ return read(filPth); }

    /**
     * Write text to file
     * @param filPth
     * @param cntn
     */
    protected void writeErr(String filPth, String cntn, boolean apnd){

        // Behaves like write(String, String, boolean), but write failures go to Log.e under
        // Defs.LOG_TAG instead of env.loge; logToFil, logSpecial and logToSql write through this.
        File nFil = opn(filPth);
        Boolean del = true;

        // When overwriting, the old file is deleted first; if that delete fails, del becomes false
        // and nothing is written, so the previous contents stay.
        if(!apnd && nFil.exists())
            del = nFil.delete();

        if(del){

            FileOutputStream outStrm = out_strm(filPth, apnd);

            if(outStrm != null){
                try {
                    outStrm.write(cntn.getBytes());
                    outStrm.close();

                } catch (Exception e) {
                    Log.e(Defs.LOG_TAG, e.getMessage());
                }
            }
        }
    }
    /**
     * Encodes cntn with the platform default charset; with apnd false, an existing file is deleted
     * before a new one is opened for writing.
     */
    protected void write(String filPth, String cntn, boolean apnd){

        File nFil = opn(filPth);
        Boolean del = true;

        if(!apnd && nFil.exists())
            del = nFil.delete();

        if(del){

            FileOutputStream outStrm = out_strm(filPth, apnd);

            if(outStrm != null){
                try {
                    outStrm.write(cntn.getBytes());
                    outStrm.close();

                } catch (Exception e) {
                    env.loge(e);
                }
            }
        }
    }

    /*
     ********************************************************************
     *                          FILE/DIRECTORY
     ********************************************************************
     */
    protected boolean is_dir(File file) { return file.isDirectory(); }
    /**
     * Convenience for opn(filPth).isFile()
     * @param filPth
     * @return true if path specifies an existing file
     */
    protected boolean is_fil(String filPth){
        // opn creates the parent directories even when the file is absent.
        File fil = opn(filPth);
        return fil.exists() && fil.isFile();
    }
    /**
     * Convenience for opn(filPth).isDirectory()
     * @param filPth
     * @return true if path specifies a folder
     */
    protected boolean is_dir(String filPth){
        File dir = opn(filPth);
        return dir.exists() && dir.isDirectory();
    }
    /**
     * Remove file specified by filePth
     * @param filePth
     * @param rot - rotate if true otherwise remove
     */
    protected void rm(String filePth, boolean rot) {
        // With rot true, the file is renamed to "<name>-<Dte.ts_str()>.txt" and kept. With rot
        // false, it is deleted, and a failed delete is only logged.
        try {
            if(rot){
                if(opn(filePth).exists())
                    mv(filePth, filePth.replace(".txt", "-" + Dte.ts_str() + ".txt"));
            }else {
                File fil = opn(filePth);
                if (fil.exists() && !fil.delete())
                    env.log("Could not remove file: " + filePth);
            }
        } catch (Exception e) { env.loge(e); }
    }
    protected void rm(String filePth) { rm(filePth, false); }
    /**
     * Remove all files matching specified pattern
     * @param filPth
     * @param pat
     * @param cb
     */
    public void rm(String filPth, String pat, String cb){

        // Deletes each direct child of the resolved directory whose whole name matches the Java
        // regex pat, for example log-.*\.txt. An empty pat deletes nothing. Subdirectories are not
        // searched, and a matching non-empty directory fails to delete and is only logged.
        try {
            File dir = opn(filPth);
            File [] files = dir.listFiles();

            if(files != null) {
                List<String> fils = new ArrayList<String>();

                for (File fil : files) {

                    if(fil.exists()) {

                        String filNme = fil.getName();

                        if(!pat.equals("") && filNme.matches(pat)) {
                            if(!fil.delete()) {
                                env.log("Could not delete file: " + filNme);

                            }
                        }
                    }

                }

            }

            // The web view callback cb runs with an empty argument even when nothing matched; an
            // empty cb skips the callback, and an exception before this point skips it too.
            if(!cb.equals("")){
                env.webvu.run_func(cb, "");
            }

        } catch (Exception e) { env.loge(e); }
    }
    /**
     * Each value is escaped for a single-quoted JavaScript literal. The same script goes to two
     * locations under Web/, and cods.txt gets the raw values as one comma-separated line.
     */
    protected void writeCods() {
        String cods = "dev.mbl_cod='"+Deeplink.js_esc(Defs.MBL_COD)+"';\n"+
                "dev.mbl_url='"+Deeplink.js_esc(Defs.MBL_URL)+"';\n"+
                "dev.mbl_urn='"+Deeplink.js_esc(Defs.MBL_URN)+"';\n"+
                "dev.mbl_lng='"+Deeplink.js_esc(Defs.MBL_LNG)+"';";
        env.log("writeCods, js: " + cods);
        write("mbl_cod.js", cods, false);
        write("svys/mbl_cod.js", cods, false);
        write("cods.txt", Defs.MBL_COD+","+Defs.MBL_URL+","+Defs.MBL_URN+","+Defs.MBL_LNG, false);
    }
    /**
     * List all files below a directory, recursively
     * @param dir
     */
    protected String[] lstAll(String dir, String[] flst) {
        try {
            String resolved = get_pth(dir);
            File dirFl = new File(resolved);
            if(dirFl.isDirectory()) {
                String name_base = dir.replaceAll("^.*/Web/", "");
                for (File fil : dirFl.listFiles()) {
                    if (is_dir(fil)) {
                        flst = lstAll(fil.toString(), flst);
                    } else {
                        flst = Str.add(flst, fil.toString().replaceAll("^.*/Web/", ""));
                    }
                }
            }
        } catch (Exception e) {
            env.loge(e);
        }

        return flst;
    }
    /**
     * Returns everything after the last '/'; a string with no slash is returned whole.
     */
    String getFilNme(String filPth){
        return filPth.substring(filPth.lastIndexOf("/") + 1);
    }
    /**
     * List names of files matching specified pattern and newer than the backup file
     * @param dir
     * @param backup
     * @param filPat
     */
    public List<Object> ls(String dir, String backup, String filPat){

        // Returns bare file names, sorted lexicographically, of the direct children that match
        // filPat as a whole and are newer than the backup marker file. A backup name of one
        // character or less, or a missing marker, disables the time filter.
        List<Object> fils = new ArrayList<Object>();

        try {
            File dirFil = opn(dir);

            File bkFil;
            Long bkupTme = Long.valueOf(0);
            if(backup.length() > 1) {
                bkFil = opn(backup);
                if (bkFil.exists())
                    bkupTme = bkFil.lastModified();
            }

            File[] files = dirFil.listFiles();
            if (files != null) {
                List<String> filNmes = new ArrayList<String>();

                for (File fil : files) {
                    String filNme = fil.getName();
                    Long lMod = fil.lastModified();
                    Boolean pMat = true;

                    // An empty filPat keeps every name; otherwise the final matcher.matches()
                    // requires the entire name to match, so "a.*" does not select "ba.txt".
                    if(!filPat.equals("")) {
                        pMat = false;
                        Pattern pattern = Pattern.compile(filPat);
                        Matcher matcher = pattern.matcher(filNme);
                        while (matcher.find()) {
                        }
                        pMat = matcher.matches();
                    }

                    // A file is kept when no marker time exists or its modification time is
                    // strictly greater; for a marker at time T, a file modified at exactly T is
                    // excluded.
                    boolean nBkup = !(bkupTme != 0 && lMod.longValue() <= bkupTme.longValue());

                    if (pMat && nBkup) {
                        filNmes.add(filNme);
                    }
                }

                Collections.sort(filNmes);
                for (String filNme : filNmes)
                    fils.add(filNme);

            }
        } catch (Exception e) {
            env.loge(e);
        }

        return fils;
    }
    /**
     * List files matching specified pattern and pass them to a web view callback
     * @param dir
     * @param bkup
     * @param filPat
     * @param cb
     * @return comma separated file names
     */
    public String lst_fils(String dir, String bkup, String filPat, String cb){
        // Passes the comma-joined names to the web view function cb and returns the same string;
        // the callback fires even for an empty list, and "" is returned when an exception is
        // logged.
        String fileLst = "";
        try {

            List<Object> fils = ls(dir, bkup, filPat);
            fileLst = Str.join(fils, ",");
            env.webvu.run_func(cb, fileLst);

        } catch (Exception e) { env.loge(e); }

        return fileLst;
    }

    /**
     * Back up files in src changed since the bkup file was modified
     * @param src
     * @param bkup
     */
    public void backup(String src, String bkup){ backup(src, bkup, null); }
    /**
     * Joins segments with single slashes, trimming one leading slash from every segment after the
     * first and one trailing slash from each: slsh("a/", "/b", "c") gives "a/b/c", and slsh("/x/",
     * "y") gives "/x/y" because the first segment keeps its leading slash.
     */
    public String slsh(String... strs){
        String str = "";

        for(String s : strs){
            boolean frst = s.startsWith("/") && str.length() > 0;
            boolean lst = s.endsWith("/");

            str += (str.length() > 0 ? "/" : "")
                    + s.substring(frst ? 1 : 0, s.length() - (lst ? 1 : 0));
        }

        return str;
    }
    /**
     * Does nothing when backup/<mbl_cod> is missing, so current data is never cleared without a
     * backup to replace it. Otherwise svys/dta is emptied (the directory itself is kept) and every
     * backup entry is copied in.
     */
    public void restore_mbl_cod(String mbl_cod){
        try {

            File nFil = opn("backup/" + mbl_cod);

            if (nFil.exists()) {
                String dta = "svys/dta";
                File dtaFil = opn(dta);
                if (dtaFil.exists())
                    clr_all(dtaFil.getAbsolutePath());

                // Makes sure svys/, the parent of the data directory, exists before copying into
                // it.
                mk_dirs(dtaFil);

                File [] files = nFil.listFiles();
                if(files != null) {
                    List<String> fils = new ArrayList<String>();
                    // Each entry is copied as a single file; nested directories are not recursed,
                    // and copying a directory entry fails and is logged in cpy.
                    for(File fil : files) cpy(fil, opn(dta + "/" + fil.getName()));
                }
            }

        } catch (Exception e) { env.loge(e); }
    }
    /**
     * Incremental copy from svys/dta to backup/<mbl_cod>: a file is copied only when its backup is
     * missing or older. A data file at time 200 with a backup at 100 is copied; with equal times
     * it is skipped.
     */
    public void backup_mbl_cod(String mbl_cod){

        try {
            String dta = "svys/dta/";
            File dta_fil    = opn(dta.substring(0, dta.length()-1));
            File backup     = opn("backup/" + mbl_cod);

            // This creates only backup/ (the parent); backup/<mbl_cod> itself appears when
            // opn(bck_pth) creates parents for the first copied file.
            mk_dirs(backup);

            File [] files = dta_fil.listFiles();
            if(files != null) {
                List<String> fils = new ArrayList<String>();

                for(File fil : files) {
                    String bck_pth = "backup/" + mbl_cod + "/" + fil.getName();
                    File bck_fil = new File(get_pth(bck_pth));

                    boolean cpy = !bck_fil.exists() || bck_fil.lastModified() < fil.lastModified();

                    if(cpy) cpy(fil, opn(bck_pth));
                }
            }
        } catch (Exception e) { env.loge(e); }
    }
    /**
     * Collects the absolute paths of every direct entry in svys/dta and zips them into
     * zip/<mbl_cod>/dta.<dt.longNum()>.zip.
     */
    public void zip_mbl_cod(String mbl_cod){

        try {
            env.log("FilMgr.ZIP_MBL_COD(" + mbl_cod + ")");
            String dta = "svys/dta/";
            File dta_fil    = opn(dta.substring(0, dta.length()-1));
            File zip        = opn("zip/" + mbl_cod);

            // mk_dirs creates only zip/, the parent; zip/<mbl_cod> itself is not created here.
            if(!zip.exists()) mk_dirs(zip);

            File [] files = dta_fil.listFiles();
            if(files != null) {
                String[] fils = new String[files.length];
                int cnt = 0;
                for(File fil : files) {
                    fils[cnt++] = fil.getAbsolutePath();
                }
                Dte dt = new Dte();
                Zip.zip(fils, zip.getAbsolutePath() + "/" + "dta." + dt.longNum() + ".zip");
            }
        } catch (Exception e) { env.loge(e); }
    }
    /**
     * Copies every file in src modified strictly after the bkup marker's time, except log.txt,
     * into one folder per call named by Dte.fmt_nm(). Because the path starts with "/mema",
     * get_pth places that folder in the public Documents directory. cb is accepted but not used by
     * this code.
     */
    public void backup(String src, String bkup, String cb){
        try {
            File srcFil = opn(src);
            String ts =  Dte.fmt_nm();
            Long bkupTme = Long.valueOf(0);
            if(bkup.length() > 1) {
                File bkFil = opn(bkup);
                if (bkFil.exists())
                    bkupTme = bkFil.lastModified();
            }

            File[] files = srcFil.listFiles();
            if(files != null) {
                List<String> fils = new ArrayList<String>();

                for (File fil : files) {
                    String name = fil.getName();
                    Long lMod = fil.lastModified();

                    if (name.equals("log.txt")) {
                        continue;
                    }

                    if (lMod.longValue() <= bkupTme.longValue())
                        continue;

                    // opn creates the timestamped folder on the first copy; files with the same
                    // name from later calls land in a new timestamped folder rather than
                    // overwriting.
                    cpy(fil, opn("/mema/backup/" + ts + "/" + name));
                }

            }

        } catch (Exception e) { env.loge(e); }
    }

    /*
     ********************************************************************
     *                       SURVEY PLUMBING
     ********************************************************************
     */
    public String svy_fil_nm(int svy_id
            , int ts_id) {

        // Builds the per-survey data name "svys/dta/<svy_id>.<ts_id>.js", with both numbers
        // formatted by Str.num.
        return "svys/dta/" + Str.num(svy_id) + "." + Str.num(ts_id) + ".js";
    }
    public boolean svy_has_fil(int svy_id
            , int ts_id) {

        String fil_nm = svy_fil_nm( svy_id, ts_id );

        // exists() resolves through opn, so svys/dta is created as a side effect of the check.
        return exists(fil_nm);
    }
    /**
     * Check call log file
     * @param caLog
     * @param xpkt
     */
    public void upd_call_log(String caLog, String xpkt){

        try {

            File nFil = opn(caLog);
            Dte.ts();

            if (nFil.exists()) {

                long lMod = (long) (nFil.lastModified()/1000);
            }

        } catch (Exception e) { env.loge(e); }
    }
    /**
     * Check sms log file
     * @param smsLog
     * @param xpkt
     */
    public void upd_sms_log(String smsLog, String xpkt){

        try {

            File nFil = opn(smsLog);
            Dte.ts();

            if (nFil.exists()) {

                long lMod = (long) (nFil.lastModified()/1000);
            }

        } catch (Exception e) { env.loge(e); }
    }
    /*
     ********************************************************************
     *                         COPY/MOVE/DELETE
     ********************************************************************
     */

    /**
     * Backup all important update files
     * @param src --- data directory
     */
    public void backup_all(FilSvc svc, String src, String bkup, String sns, String msg){
        // Errors from the backup or from saving the sensor list are logged and do not stop the
        // message; a null msg sends nothing.
        try {
            backup(src, bkup);
            Sns.sve_sns_lst("svys/dta/sensor_list.txt", sns, env);

        }catch(Exception e){ env.loge(e); }

        if(msg != null) svc.snd_msg(msg);
    }

    /**
     * Walks the asset tree under pth. Names ending in .png, .js, .html, .css or .jpg are added
     * without listing, and anything else is recursed into; a path whose listing is empty is added
     * as a leaf. For "Web/imgs" holding a.png and sub/, it adds "Web/imgs/a.png" and then walks
     * "Web/imgs/sub".
     */
    protected ArrayList<String> lst_assets(String pth, ArrayList<String> l){
        AssetManager mngr = env.ast_mgr();

        try {
            if(l == null) l = new ArrayList<String>();
            String[] lst = mngr.list(pth);
            if (lst.length == 0) l.add(pth);
            else {
                for (String s : lst) {
                    s = pth + "/" + s;
                    if (s.endsWith(".png") || s.endsWith(".js") || s.endsWith(".html") || s.endsWith(".css") || s.endsWith(".jpg"))
                        l.add(s);
                    else
                        l = lst_assets(s, l);
                }
            }
        }catch (IOException e){ env.loge(e); }

        return l;
    }
    /**
     * Uses the app-specific external pictures folder and returns null only when that folder is
     * missing and cannot be created; the returned File is not created on disk.
     */
    protected File get_img_fil(String image_name) throws IOException {
        File mImgPth = pub_pics();

        if(!mImgPth.exists()) {
            if (!mImgPth.mkdirs()) {
                return null;
            }
        }

        return new File(mImgPth, image_name);
    }

    /**
     * Same contract as get_img_fil for the app-specific movies folder, logging when the folder
     * cannot be created.
     */
    protected File get_vid_fil(String video_name) throws IOException {
        File mImgPth = pub_vids();

        String msg = "";

        if(!mImgPth.exists()) {
            if (!mImgPth.mkdirs()) {
                msg = "Failed create mema_vids directory";
                env.log(msg);
                return null;
            }
        }

        return new File(mImgPth, video_name);
    }
    /**
     * get_pth already yields an absolute path under cwd()'s parent, so the second resolution
     * inside opn leaves it unchanged and only creates its parents.
     */
    protected void img_to_fil(File fil, String alt_nme){
        String res_nme  = get_pth(alt_nme);

        cpy(fil, opn(res_nme));
    }

    /**
     * Reads the "_data" column of the first row returned for uri; the cursor is closed in finally,
     * while query or column errors propagate to the caller.
     */
    public String get_vid_pth(Uri uri) {
        String result = null;
        String[] proj = {"_data"};
        Cursor cursor = null;

        try{
            cursor = env.con_res().query(uri, proj, null, null, null);
            int column_index =cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            result = cursor.getString(column_index);

        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Inserts two script tags referencing files one directory up immediately after the first
     * "<head>". A document without "<head>" throws on ndxAry[1], which is logged, and the file is
     * left unchanged.
     */
    protected void add_dev_js(String flNme){
        try {
            String ndxHtml = read(flNme);
            String [] ndxAry = ndxHtml.split("<head>");

            ndxHtml = ndxAry[0] + "<head>\n<script src='../dev.js'></script>\n<script src='../garmin_enb.js'></script>" + ndxAry[1];
            write(flNme, ndxHtml);

        }catch (Exception e){
            env.loge(e);
        }
    }
    /**
     * Fills %MGR_VARS% with mgr_vars and %CSS% with the text of svys/svys.css wrapped in a style
     * element; both reads can fall back to assets, and the page is overwritten in place.
     */
    protected void add_mgr_vars(String hstry){
        try {
            String ndxHtml = read("svys/svys.css");
            String html = read(hstry);
            html = html.replace("%MGR_VARS%", mgr_vars);
            html = html.replace("%CSS%", "<style type='text/css'>\n" + ndxHtml +"\n" + "</style>");
            write(hstry, html, false);
        }catch (Exception e){ env.loge(e); }
    }
    /**
     * Keeps a snapshot at temp/<same relative name> (directly under cwd(), outside Web/) for
     * rst_fil and restoreFiles. An existing snapshot is replaced; if it cannot be deleted, the
     * older one is kept.
     */
    protected void sve_cpy(String fil){
        File fl_ = opn(fil);
        if(fl_.exists()) {
            File tmp = opn("temp/" + fil);
            if(!tmp.exists() || tmp.delete()) {
                cpy(fl_, tmp);
            }
        }
    }
    /**
     * Deletes only the files lstAll reports; directories stay. Paths under temp/ come back
     * absolute from lstAll, and opn returns them unchanged.
     */
    protected void clr_dir(String dir) {
        env.log("FIL_MGR.CLR_DIR(" + dir + ")");
        String[] lst = lstAll(dir, new String[0]);
        for (String s : lst) {
            File fil = opn(s);
            if (fil.exists()) {
                fil.delete();
            }
        }
    }
    /**
     * Restores one file from its temp/ snapshot; if the current file cannot be deleted, it is left
     * as is.
     */
    protected void rst_fil(String fl){
        try{
            File org = opn(fl);
            File bak = opn("temp/" + fl);

            if(bak.exists()){
                if(!org.exists() || org.delete()) {
                    cpy(bak, org);
                }
            }

        }catch (Exception e){ env.loge(e); }
    }
    /**
     * Copies every snapshot back over its original. cwd()/temp/svys/index.html has everything
     * through "/temp/" stripped to "svys/index.html", which get_pth resolves to
     * cwd()/Web/svys/index.html. Snapshots stay in temp/ afterwards.
     */
    private void restoreFiles(){
        try{

            String[] files = lstAll("temp/", new String[0]);

            for(String nme : files) {
                String orgNme = nme.replaceAll("^.*/temp/", "");
                File bak = opn(nme);
                File org = opn(orgNme);

                if(bak.exists()) {
                    if(org.exists()) org.delete();
                    cpy(bak, org);
                }
            }
        }catch(Exception e){ env.loge(e); }
    }

    /**
     * <H2>&nbsp;</H2>
     * <P>
     *   Simple method for updating/downloading index.html file
     * </P>
     * <H2>&nbsp;</H2>
     * @param urlStr - url to html file
     * @param toFil	 - name of file to place contents in
     * @param szNew  - expected size, 0 if unknown
     */
    boolean urlToFile(String urlStr, String toFil, long szNew) {

        // Order matters: temp/ is cleared when the size is unknown, the existing file is saved to
        // temp/ and deleted, the body is streamed in, and then the size is checked. rtn becomes
        // true only once the body is fully written, and any exception restores every snapshot.
        boolean rtn = false;

        try {

            URL url         = new URL(urlStr);
            File hmlFil     = opn(toFil);

            // With szNew 0, earlier snapshots are removed, so a later restoreFiles brings back
            // only files saved from this call onward.
            if(szNew == 0)
                clr_dir("temp/");

            if(hmlFil.exists()) {
                sve_cpy(toFil);
                hmlFil.delete();
            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);

            urlConnection.connect();

            FileOutputStream fileOutStrm = new FileOutputStream(hmlFil);
            InputStream inpStrm          = urlConnection.getInputStream();

            // Streams the response in 1 KiB chunks until read returns -1 at end of stream.
            byte             buf[]  = new byte[1024];
            int              lgth   = 0;

            while ((lgth = inpStrm.read(buf)) > 0) {
                fileOutStrm.write(buf, 0, lgth);
            }

            fileOutStrm.close();

            rtn = true;

            long szOrg = opn(toFil).length();
            // The downloaded length must equal szNew unless it is 0: expecting 2048 but receiving
            // 2000 flips rtn to false and restores every snapshot in temp/, not only this file.
            boolean sane= szNew == 0 || szNew == szOrg;
            if(!sane){
                restoreFiles();
                env.log(toFil + ": File Sizes DO NOT match");
                rtn = false;
            }

            // Script injection runs after the size check, so it does not affect the comparison
            // with szNew.
            if(toFil.contains("index.html"))
                add_dev_js(toFil);

        } catch (Exception e) {
            restoreFiles();
            env.loge(e);
        }

        return rtn;
    }
    /**
     * Initialize assets managed by App
     */
    protected void ini_assets() {

        // Refreshes the bundled web files, fills build details into dev.js, and migrates an old
        // key in stored code values.
        env.log("FilMgr.INI_ASSETS()");

        String [] pub_fils = new String[] {
                "dev.js",
                "cods.html",
                "lst.png",
                "download.png",
                "chk-on.png",
                "chk-off.png",
                "vivosmart4.png",
                "vivosmart4_dsb.png",
                "launch.png",
                "toastOn.png",
                "toastOff.png",
                "ntf_on.png",
                "ntf_off.png",
                "alarm.png",
                "unlock_location.png"
        };

        // rm true deletes each existing copy first, so these files always come from the current
        // assets and local edits to them are lost.
        for(int cnt=0; cnt < pub_fils.length; cnt++) {
            String fl_nm = "Web/" + pub_fils[cnt];
            cpy_asset(fl_nm, true);
        }

        // rm false copies cods.txt only when it is missing, so values already written by writeCods
        // are kept.
        cpy_asset("Web/cods.txt", false);

        // dev.js was just recopied from assets, so its %VRS%, %BLD%, %MODEL% and %API% tokens are
        // present again and are replaced with the version name, build, device model and API level.
        String devJs    = read("dev.js", "");
        if(!devJs.isEmpty()) {
            String version  = env.vrs_nme();
            String build    = env.app_bld();
            String model    = Env.devMdl();
            String api      = Integer.toString(env.api());
            write("dev.js", devJs.replace("%VRS%", version).replace("%BLD%", build).replace("%MODEL%", model).replace("%API%", api), false);
        }

        // Renames the object svy.cod_vals to prv_dta.cod_vals inside an existing cod_vals.js; the
        // default argument is used only if the file disappears between the check and the read.
        boolean devCodExists = opn("svys/dta/cod_vals.js").exists();
        if(devCodExists){
            String devCods = read("svys/dta/cod_vals.js", "prv_dta.cod_vals = {};");
            if(devCods.matches(".*svy\\.cod_vals.*"))
                write("svys/dta/cod_vals.js", devCods.replace("svy.cod_vals", "prv_dta.cod_vals"), false);
        }

        env.log("FIL_MGR.INI_ASSETS(COMPLETE)");
    }
    /**
     * Takes a raw path without get_pth resolution and creates a single directory level, ignoring
     * the result.
     */
    protected void mkdir(String nm) {
        File f_obj = new File(nm);
        if (!f_obj.exists())
            f_obj.mkdir();
    }
    /**
     * Copy files from asset to public directory
     * @param pth - path prefix
     */
    protected void cpy_assets(String pth) {
        // Mirrors the asset tree into cwd(). An empty listing is treated as a file and copied with
        // replacement; otherwise a matching directory is made at dta_pth(pth) and each child is
        // processed, so asset "Web/x" lands at cwd()/Web/x.
        String[] files = null;
        try {
            files = env.ast_mgr().list(pth);
            if (files.length == 0)
            {
                cpy_asset(pth, true);
            }
            else
            {
                mkdir(dta_pth(pth));
                for(int i = 0, l = files.length; i < l; i++){
                    cpy_assets(pth + "/" + files[i]);
                }
            }
        } catch (IOException e) {
            env.loge(e);
        }
    }
    /**
     * Deletes everything beneath src depth first but keeps src itself; children are removed before
     * their directory, so each directory is empty when it is deleted.
     */
    protected void clr_all(String src) {
        env.log("CLR_ALL(" + src + ")");
        File fil = new File(get_pth(src));
        if(fil.isDirectory()) {
            for (File fObj : fil.listFiles()) {
                if(is_dir(fObj))
                    clr_all(fObj.getAbsolutePath());
                fObj.delete();
            }
        }
    }
    /**
     * Like clr_all, but unless purge is true it skips any entry whose path contains "svys/dta".
     * That keeps survey data, and the deletes of directories above it then fail because they are
     * not empty.
     */
    protected void rm_all(String src, boolean purge) {
        env.log("RM_ALL(" + src + ")");
        File fil = new File(get_pth(src));
        if(fil.isDirectory()) {
            for (File fObj : fil.listFiles()) {
                if(fObj.toString().contains("svys/dta") && !purge)
                    env.log("Not removing dta directory");
                else {
                    if (is_dir(fObj))
                        rm_all(fObj.toString(), purge);
                    fObj.delete();
                }
            }
        }
    }
    /**
     * opn creates parent directories, so this check is not free of side effects.
     */
    protected boolean exists(String pth){
        return opn(pth).exists();
    }
    /**
     * Returns 0 both for a missing file and when an error is logged.
     */
    protected long sz(String pth){
        long sz = 0;
        try {
            File f = opn(pth);

            if (f.exists())
                sz = f.length();

        }catch(Exception e){ env.loge(e);  }
        return sz;
    }
    /**
     * Copy file from asset to public directory
     * @param file - file to copy
     * @param rm   - Remove before copying
     */
    protected void cpy_asset(String file, boolean rm) {
        // The destination is dta_pth of the asset name with every "_alt" removed, so
        // "Web/logo_alt.png" lands at cwd()/Web/logo.png. With rm false, an existing destination
        // is kept. Any name ending in index.html then triggers add_mgr_vars on svys/index.html,
        // even when no copy was made.
        try {
            AssetManager assetManager = env.ast_mgr();

            String pth = dta_pth(file.replace("_alt", ""));
            // pth is already absolute under cwd(), so rm resolves it unchanged.
            if(rm) rm(pth);
            File nFil = opn(pth);
            String nme  = pth.substring(pth.lastIndexOf("/") + 1);

            if (!nFil.exists()) {
                InputStream in = assetManager.open(file);
                // opn above has already created the parent directories, so the stream can be
                // opened on the raw path.
                OutputStream out = new FileOutputStream(pth);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            }

            if(nme.equals("index.html"))
                add_mgr_vars("svys/index.html");

        } catch (Exception e) {
            env.loge(e);
        }
    }
    protected String abs_pth(File fil){ return fil.getAbsolutePath(); }
    /**
     * Clear asset cache
     */
    protected void clrCsh(boolean purge){
        // Clears the cache directory from Env; purge decides whether paths containing svys/dta are
        // removed too.
        File csh = env.cshDir();
        rm_all(abs_pth(csh), purge);
    }
    /**
     * Move text file
     * @param from_fil
     * @param to_fil
     */
    protected void mv(String from_fil, String to_fil){
        // Any existing destination is deleted first, then the source is renamed. The renameTo
        // result is not checked, so on failure the source stays where it was. Both paths get their
        // parent directories created by opn.
        try {

            File p_from   = opn(from_fil);
            File p_to     = opn(to_fil);

            if(p_to.exists())
                p_to.delete();

            p_from.renameTo(p_to);

        }catch(Exception e){ env.loge(e); }
    }

    /**
     * Check if external storage is mounted
     * @return true/false
     */
    public boolean has_ext_strg(){
        // True for both fully mounted and read-only mounted external storage.
        String ste = ext_stor_ste();
        return MNTD.equals(ste) || RD_ONLY.equals(ste);
    }
    /**
     * Check if external storage can be written to
     * @return true/false
     */
    public boolean can_wte_ext_strg(){
        // Excludes read-only mounts, so only a full mount counts as writable.
        String ste = ext_stor_ste();
        return has_ext_strg() && !RD_ONLY.equals(ste);
    }

    /**
     * Adds the separator only when base lacks it: both "/a" and "/a/" with "b" give "/a/b".
     */
    public String add_to_pth(String base, String fl) {
        return (base.endsWith(SPR) 	? base : base + SPR)
                + fl;
    }
    /**
     * Shared public folder of the given type on external storage, as opposed to the app-specific
     * folders from env.ext_dir.
     */
    public File pub_dir(String typ){
        return Environment.getExternalStoragePublicDirectory(typ);
    }
    public String ext_stor_ste(){
        return Environment.getExternalStorageState();
    }
    public File ext_stor_dir(){
        return Environment.getExternalStorageDirectory();
    }

    public File pub_root() 	{ return ext_stor_dir();	}
    public File pub_docs() 	{ return pub_dir(DOC_DIR);	}
    public String pub_docs_pth() { return abs_pth(pub_docs());	}
    public String pub_root_pth() { return abs_pth(pub_root());	}
    public File pub_music() { return pub_dir(MUS_DIR);	}
    public File pub_ntfs()  { return pub_dir(NTF_DIR);	}
    /**
     * Unlike the other pub_ accessors, pictures and videos come from the app-specific external
     * folders, which get_img_fil and get_vid_fil then create on demand.
     */
    public File pub_pics()  { return env.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES); }
    public File pub_vids()  { return env.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES); }

    public File ext_root()		{ return env.ext_dir(null);	}
    public File ext_docs() 		{ return env.ext_dir(DOC_DIR);	}
    public File ext_music() 	{ return env.ext_dir(MUS_DIR);	}
    public File ext_ntfs()		{ return env.ext_dir(NTF_DIR);	}
    public File ext_pics() 		{ return env.ext_dir(PIC_DIR);	}
    public File ext_vids()		{ return env.ext_dir(VID_DIR);	}

    /**
     * A source that java.net.URL accepts is downloaded to to_nm; anything else is copied as a
     * local file, with both names resolved through get_pth.
     */
    public void cpy(String fil_nm, String to_nm){
        if(is_url(fil_nm))
            cpy(opn_url(fil_nm), to_nm);
        else
            cpy(opn(fil_nm), opn(to_nm));
    }
    /**
     * Any existing target is deleted before the request and no snapshot is kept, so a failed
     * download leaves no file. Returns true only after the body is fully written, and injects the
     * script tags when the target name contains index.html.
     */
    protected boolean cpy(URL url, String to_nm) {
        boolean ret = false;
        try {
            File outFil = opn(to_nm);
            if(outFil.exists())
                outFil.delete();

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);

            urlConnection.connect();

            FileOutputStream fileOutStrm = new FileOutputStream(outFil);
            InputStream inpStrm          = urlConnection.getInputStream();

            byte             buf[]  = new byte[1024];
            int              lgth   = 0;

            while ((lgth = inpStrm.read(buf)) > 0) {
                fileOutStrm.write(buf, 0, lgth);
            }

            fileOutStrm.close();

            if(to_nm.contains("index.html"))
                add_dev_js(to_nm);

            ret = true;
        } catch (Exception e) { env.loge(e); }
        return ret;
    }

    /**
     * When dst is a directory, the copy goes inside it under src's name. The whole source size is
     * passed to one FileChannel.transferTo call, and both channels are closed in finally.
     */
    public void cpy(File src, File dst) {

        FileChannel in  = null;
        FileChannel out = null;

        File dst_ = dst.isDirectory()
                ? opn(dst.getAbsolutePath() + "/" + src.getName()) : dst;

        try {

            in  	= new FileInputStream(src).getChannel();
            FileOutputStream oStrm = out_strm(dst_);
            // If the destination cannot be opened, the input channel is closed before returning,
            // so no file handle is left open.
            if(oStrm == null) { close(in); return; }
            out 	= oStrm.getChannel();

        } catch (FileNotFoundException e) {
            env.loge(e);
            return;
        }

        try {
            long sz = in != null ? in.size() : 0;
            in.transferTo(0, sz, out);
        } catch (SecurityException se) {
            env.log(se.getMessage());

        } catch (IOException e) {
            env.loge(e);
        } finally {
            close(in);
            close(out);
        }
    }
    /**
     * Tolerates null so callers can close channels that were never opened; close errors are
     * logged.
     */
    public void close(FileChannel ch) {
        if (ch != null) {
            try {
                ch.close();
            } catch (IOException e) { env.loge(e); }
        }
    }

    /**
     * Scans two fixed subdirectories of the external storage root and copies each file modified
     * after the previous run into svys/dta/cog_gme.<yyyyMMddHHmmss>.txt, named by the source
     * file's own modification time.
     */
    public void cpyGmeFiles() {
        try {
            String dir = pub_root_pth() + "/dolphin/data/9999/Go-No-Go-Fade";
            env.log("CPY_GME_FILS(" + dir + ")");

            File tme_fil = opn("svys/dta/gme_cpy_tme.txt");
            // The cutoff is the marker's old modification time; rewriting the marker then sets its
            // time to now, so the next call copies only files changed after this run.
            long tme = tme_fil.exists() ? tme_fil.lastModified() : 0;
            write("svys/dta/gme_cpy_tme.txt", tme);

            for(int i = 0; i < 2; i++) {
                File src_dir = new File(dir);

                if (src_dir.exists()) {
                    File[] src_fils = src_dir.listFiles();
                    if (src_fils == null) src_fils = new File[0];
                    for (File src_fil : src_fils) {
                        if (src_fil.lastModified() > tme) {
                            Date d = new Date(src_fil.lastModified());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String dst_tme = sdf.format(d);

                            String src_nme = src_fil.getName();
                            env.log("CPY_GME_FILS(srcNme: " + src_nme + ")");

                            String src_pth = dir + "/" + src_nme;
                            String dst_nme = get_pth("svys/dta/cog_gme." + dst_tme + ".txt");
                            File dst_fil = new File(dst_nme);

                            env.log("CPY_GME_FILS(" + src_pth + "->" + dst_nme + ")");

                            cpy(src_fil, dst_fil);
                        }
                    }
                }

                // Second pass: the loop runs twice, first over the initial directory and then over
                // this one.
                dir = pub_root_pth() + "/dolphin/data/9999/Symbol-Search";
            }
        }catch(Error e) { env.loge(e); };
    }

    /* Checks if external storage is available for read and write */
    public boolean canWtExMem() {
        // Only a full read-write mount counts; MEDIA_MOUNTED_READ_ONLY returns false here.
        String state = ext_stor_ste();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean canRdExMem() {
        // Read access accepts both full and read-only mounts.
        String state = ext_stor_ste();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Set the web view used by the environment
     *
     * @param webVu
     */
    protected void set_web_vu(WebVu webVu) {
        // rm with a callback and lst_fils call env.webvu.run_func, so the web view must be set
        // here before either is used.
        env.webvu = webVu;
    }
}
