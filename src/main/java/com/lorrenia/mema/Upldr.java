package com.lorrenia.mema;

import android.os.AsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Posts a file (part "file") or a string (part "data") to the URL the page gave, as multipart form
 * data with the page's parameters in part "parameters". On an HTTP 2xx answer UplSvc broadcasts
 * the page's callback.
 */
class Upldr extends AsyncTask<Void, Void, Boolean> {
    UplSvc svc;
    String src, dst, prms, cb;
    boolean isFil;
    Env env;
    long sent = 0;

    Upldr(UplSvc svc, String src, String dst, String prms, String cb, boolean isFil, Env env) {
        this.svc = svc; this.src = src; this.dst = dst; this.prms = prms; this.cb = cb; this.isFil = isFil; this.env = env;
    }

    Upldr(UplSvc svc, String src, String dst, String prms, String cb, Env env) {
        this(svc, src, dst, prms, cb, false, env);
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        HttpURLConnection con = null;
        try {
            MltiPrtEnt ent = new MltiPrtEnt(HttpMultipartMode.BROWSER_COMPATIBLE, n -> sent = n);
            if (isFil) {
                File fil = env.filMgr().opn(src);
                ent.addPart("file", new FileBody(fil));
            } else {
                ent.addPart("data", new StringBody(src, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8)));
            }
            if (prms != null) ent.addPart("parameters", new StringBody(prms, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8)));

            con = (HttpURLConnection) new URL(dst).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", ent.getContentType().getValue());
            try (OutputStream out = con.getOutputStream()) { ent.writeTo(out); }
            int code = con.getResponseCode();
            env.log("Upldr(" + src + " -> " + dst + "): HTTP " + code + ", " + sent + " bytes");
            return code / 100 == 2;
        } catch (Exception e) {
            env.loge(e);
            return false;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && cb != null) svc.snd_msg(cb);
    }
}
