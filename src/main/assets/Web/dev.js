// The pages' side of the bridge: the app (SysCalls, registered as "Android") is called from
// here, and the app calls back the dev.* functions below through javascript: URLs.
var dev = window.dev || {};
var rdr = window.rdr || { res: 0 };

dev.vrs = '%VRS%';
dev.bld = '%BLD%';
dev.model = '%MODEL%';
dev.api = '%API%';
dev.codChg = false;
dev.is_gmn = false;
dev.gmnBatPct = -1;

dev.el = function (id) { return document.getElementById(id); };
dev.set_inr = function (id, html) { var e = dev.el(id); if (e) e.innerHTML = html; };

// study code and server
dev.prc_mbl_cods_cb = function (chg) {
  dev.set_inr('status', chg ? 'Study code saved' : 'Study code unchanged');
  Android.goto_svys();
};
dev.setDeeplink = function (cod, urn) {
  if (dev.el('cod')) dev.el('cod').value = cod;
  if (dev.el('urn')) dev.el('urn').value = urn;
};

// surveys
dev.run_svy = function (sid, ts, mode) {
  window.location.href = 'file://' + window.location.pathname + '?svy_id=' + sid + '&ts=' + ts + '&mde=' + mode;
};
dev.setNtfsCb = function () { dev.set_inr('status', 'Notifications scheduled'); };
dev.read_doc = function (pth, cb) { return Android.read(pth, cb); };

// location
dev.setLocToast = function (on) {
  dev.locToast = on;
  if (dev.el('toast')) dev.el('toast').src = on ? 'toastOn.png' : 'toastOff.png';
};
dev.chg_loc = function (loc) { dev.loc = loc; dev.set_inr('loc', JSON.stringify(loc)); };
dev.prx_to_js = function (prx) { dev.prx = prx; dev.set_inr('prx', prx); };

// wearable
dev.gmnSetState = function (state, dly) { dev.gmnState = state; dev.set_inr('gmn_state', state); };
dev.gmnSho = function (on) { dev.set_inr('gmn', on ? 'Wearable on' : 'Wearable off'); };
// the device list's markup comes with ~ for its attribute quotes
dev.gmnShoDevs = function (devs) { dev.gmnDevs = devs.replace(/~/g, '"'); dev.set_inr('gmn_devs', dev.gmnDevs); };
dev.gmnScan = function () {
  var lbl = dev.el('scanLbl');
  if (lbl && lbl.textContent.indexOf('Stop') >= 0) Android.gmnScanOff(); else Android.gmnScanOn();
  return false;
};
dev.gmnPair = function (i) { Android.gmnPair(i); return false; };
dev.gmnForget = function (i) { Android.gmnForget(i); return false; };
dev.gmnTglAll = function (i) { Android.gmnTglAll(i); return false; };
dev.gmnSetSnsStates = function (states) { dev.gmnSnsStates = states; };
dev.gmnSetSnsState = function (idx, state) { (dev.gmnSnsStates = dev.gmnSnsStates || [])[idx] = state; };
dev.gmnSetDta = function (type, val) { (dev.gmnDta = dev.gmnDta || {})[type] = val; dev.set_inr('gmn_' + type, val); };
dev.gmnSetCums = function (cums) { dev.gmnCums = cums; };
