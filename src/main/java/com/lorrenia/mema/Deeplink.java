package com.lorrenia.mema;

/**
 * Deep link data passed on to the web page.
 */
public class Deeplink extends Main
{
  String page;
  boolean active = false;
  String url = "";
  String path = "";
  String params = "";
  String mbl_cod = "";
  String mbl_urn = "US";
  String svy_id = "";
  String action = "";

  public String unknown(String page)
  {
    String ts = Dte.now_scs_str();
    String date = Dte.sqlDteTme();

    String dpl = "dev.deeplink = {url: '" + js_esc(this.url) + "', path: '" + js_esc(this.path) + "', page: '" + js_esc(page) + "'" +
      ", params: '" + js_esc(this.params) + "'" +
      ", mbl_cod: '" + js_esc(this.mbl_cod) + "'" +
      ", mbl_urn: '" + js_esc(this.mbl_urn) + "'" +
      ", ts: '" + ts + "'" +
      ", date: '" + date + "'};";
    return dpl;
  }

  // Escapes a value for use inside a single-quoted JavaScript string, also in a javascript: URL,
  // whose % escapes are decoded before it runs.
  static String js_esc(String s)
  {
    if (s == null)
      return "null";
    return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
  }
}
