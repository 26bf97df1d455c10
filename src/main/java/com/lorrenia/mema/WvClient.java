package com.lorrenia.mema;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WvClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if(host != null && !"host.example".equals(host)) {
            return true;
        } else return false;
    }
}
