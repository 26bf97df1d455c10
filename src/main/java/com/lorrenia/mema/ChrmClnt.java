package com.lorrenia.mema;

import android.webkit.WebChromeClient;

/**
 * The WebView's chrome client; with one set, the page's alert, confirm and prompt dialogs show.
 */
class ChrmClnt extends WebChromeClient {
}
