/*
 * Static helpers for the Garmin service. They map device models and error codes to display values,
 * send UI commands, render the device list, prune device lists and read the battery level. UI
 * commands travel as broadcast Intents with action 'com.lorrenia.mema.gmn_rcvr', an 'action' extra
 * naming the operation, and its arguments. Each command is simply not sent while env.appInBg()
 * reports the app in the background. showDevices reads the scanned and paired lists, pairing
 * index, listening flag and battery percent from GmnSvc, so those fields must be current before it
 * is called.
 */
package com.lorrenia.mema;

import android.content.Intent;
import android.util.Log;

import com.garmin.health.Device;
import com.garmin.health.DeviceModel;
import com.garmin.health.ScannedDevice;
import com.garmin.health.bluetooth.FailureCode;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class GmnUtil {
    /**
     * The listed models map to 1 and every other model to 2; each call also logs at error level.
     */
    public static int devImg(DeviceModel dev) {
        Log.e("GMN_LOG", "Util.getDeviceImageId");
        switch (dev) {
            case VIVOACTIVE_3_MUSIC:
            case VIVOACTIVE_3:
            case VIVOSMART_3:
            case VIVOSMART_4:
            case VIVOSPORT:
            case VIVOMOVE_HR:
            case FENIX_5:
            case FENIX_5S:
            case FENIX_5X:
            case FENIX_5_PLUS:
            case FENIX_5S_PLUS:
            case FENIX_5X_PLUS:
            case TACTIX_CHARLIE:
            case FENIX_INSTINCT:
            case FORERUNNER_645:
            case FORERUNNER_645_MUSIC:
                return 1;
            default:
                return 2;
        }
    }
    /**
     * Unlisted failure codes fall back to 'Timed Out'.
     */
    static String conErr(FailureCode cde) {
        switch (cde) {
            case AUTHENTICATION_EXCEPTION: return "Bluetooth authentication failed";
            case BLE_CONNECTION_TIMEOUT: return "Bluetooth timed out";
            case BLE_CONNECTION_STATE_FAILURE: return "Bluetooth connection state error";
            case BLE_DISCOVER_SERVICE_FAILURE: return "Bluetooth discovery service failed";
            case BLE_NOT_AVAILABLE: return "Bluetooth is inavailable";
            case BLE_NULL_GATT_HANDLE: return "Bluetooth missing generic attribute handle";
            default: return "Timed Out";
        }
    }
    /**
     * Asks the receiver to set the inner content of tgtDiv. Unlike the other senders, it takes env
     * as a separate argument instead of using svc.env.
     */
    static void setInr(String tgtDiv, String innerContent, Env env, GmnSvc svc) {
        try {
            if (!env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "setInr");
                intent.putExtra("tgtDiv", tgtDiv);
                intent.putExtra("innerContent", innerContent);
                svc.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            env.loge(ex);
        }
    }
    /**
     * Sends action 'runJs' with the script in the 'prmJs' extra.
     */
    static void runJs(String prmJs, GmnSvc svc) {
        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "runJs");
                intent.putExtra("prmJs", prmJs);
                svc.sendBroadcast(intent);
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }
    /**
     * Sends exactly the same Intent as runJs.
     */
    static void runDtaJs(String prmJs, GmnSvc svc) {
        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "runJs");
                intent.putExtra("prmJs", prmJs);
                svc.sendBroadcast(intent);
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }
    /**
     * Sends action 'runInUi'; dtaInUi below sends the same Intent.
     */
    static void runInUi(String prmJs, GmnSvc svc) {
        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "runInUi");
                intent.putExtra("prmJs", prmJs);
                svc.sendBroadcast(intent);
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }
    static void dtaInUi(String prmJs, GmnSvc svc) {

        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "runInUi");
                intent.putExtra("prmJs", prmJs);
                svc.sendBroadcast(intent);
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }
    /**
     * Passes the function name and its parameter as separate extras under action 'runFunc'.
     */
    static void runFunc(String fncNme, String fncPrm, GmnSvc svc) {
        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "runFunc");
                intent.putExtra("fncNme", fncNme);
                intent.putExtra("fncPrm", fncPrm);
                svc.sendBroadcast(intent);
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }
    /**
     * Joins GmnSvc.snsState into a JS array literal, e.g. values 1, 0, 2 give '[1,0,2]' and an
     * empty array gives '[]'.
     */
    static void shoSnsStates(GmnSvc svc) {
        String jsArr = "[";
        for (int i = 0; i < GmnSvc.snsState.length; i++) {
            jsArr += GmnSvc.snsState[i];
            if (i < GmnSvc.snsState.length-1) jsArr += ",";
        }
        jsArr += "]";
        runInUi("dev.gmnSetSnsStates(" + jsArr + ")", svc);

    }
    /**
     * Sends one entry. An atIdx outside snsState throws ArrayIndexOutOfBoundsException to the
     * caller, since nothing here catches it.
     */
    static void shoSnsState(int atIdx, GmnSvc svc) {
        svc.runInUi("dev.gmnSetSnsState(" + atIdx + ", " + GmnSvc.snsState[atIdx] + ")");
    }
    /**
     * Builds the device panel as one string that is placed inside a single-quoted JS argument. '~'
     * stands where attribute quotes would go, and device names pass through escHtm. Scanned
     * devices get a Pair link carrying their list index. Paired devices get Forget and, on the
     * source device's row, a monitoring toggle with the battery percent.
     */
    static void showDevices(GmnSvc svc) {
        String outStr = "<strong>Devices <a href=~#~ " +
                "onClick=~return dev.gmnScan()~> [<span id=~scanLbl~ " +
                "style=~font-size: 12px; background: " + (svc.isScanning ? "#a00" : "#0a0") + "; " +
                "color: white;~>" + (svc.isScanning ? "Stop" : "Start") + " Scan</a></span>]</strong>";
        outStr += "<table>";
        // When both lists are empty, the table gets a single 'No Devices Found' row.
        if (svc.sDevs.size() == 0 && svc.pDevs.size() == 0) {
            svc.log("showDevices", "Queues are empty");
            outStr += "<tr><td colspan=~2~ style=~font-size: 18px;~>No Devices Found</td></tr>";
        }
        else {
            int i = 0;
            for (ScannedDevice d: svc.sDevs) {
                String fmt = escHtm(d.friendlyName()) + ": " + escHtm(d.address());
                outStr += "<tr>";
                outStr += "<td style=~font-size: 12px;~>" + fmt + "</td>";
                outStr += "<td style=~font-size: 12px;~>";
                // Index i counts only scanned devices, which is the numbering pairingIdx uses.
                String pNow = svc.pairingIdx == i ? "Pairing " : "Pair ";
                pNow += svc.batPct;
                // The label shows the single service-wide battery percent, not one per device.
                outStr += "<a href=~#~ onclick=~return dev.gmnPair(" + i + ")~> <span style=~font-size: 12px; color: #fff; background: " + (svc.pairingIdx == i ? "#00b" : "#0a0") + ";~>" + pNow + "</span></a>";
                outStr += "</td>";
                outStr += "</tr>";
                i++;
            }
            int idx = svc.srcIdx();
            i = 0;
            for (Device d : svc.pDevs) {
                String fmt = escHtm(d.friendlyName()) + ": " + escHtm(d.address());
                outStr += "<tr>";
                outStr += "<td style=~font-size: 12px;~>" + fmt + "</td>";
                outStr += "<td style=~font-size: 12px;~>";
                outStr += "<a href=~#~ onclick=~return dev.gmnForget(" + i + ")~> <span style=~font-size: 12px; color: #fff; background: #a00;~>Forget</span> </a>";

                // A negative srcIdx puts the toggle on every paired row; otherwise it appears only
                // on the row at that index.
                if (idx == i || idx < 0) {
                    outStr += "<a href=~#~ onclick=~return dev.gmnTglAll(" + i + ")~ style=~font-size: 12px; color: #fff; background: " + (svc.isListening ? "#0a0" : "#a00") + ";~>" + (svc.isListening ? "Stop" : "Start") + "Monitoring</a>";
                    outStr += " (Bat: " + svc.batPct + "%)";
                }
                outStr += "</td>";
                outStr += "</tr>";
                i++;
            }
        }
        outStr += "</table>";
        runJs("dev.gmnShoDevs('" + outStr + "')", svc);
        // State is 1 when any paired device exists, else 0.
        GmnStartSvc.setState(svc.pDevs.size() > 0 ? 1 : 0, svc);
    }
    /**
     * Encodes characters that could break the HTML, the ~-delimited attributes or the JS string
     * literal. For example, '<' becomes "&#60;".
     */
    private static String escHtm(String s) {
        // A null argument becomes the text 'null' instead of throwing.
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            // Control characters and U+2028/U+2029 are encoded too, because they end a JavaScript
            // string literal, the latter two in engines before ES2019.
            if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' || c == '\\' || c == '~'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Sends action 'setAlm' with no extras.
     */
    static void sndAlm(GmnSvc svc) {
        try {
            if (!svc.env.appInBg()) {
                Intent intent = new Intent("com.lorrenia.mema." + "gmn_rcvr");
                intent.putExtra("action", "setAlm");
                svc.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            svc.env.loge(ex);
        }
    }
    static void sndNtf(String msg, GmnSvc svc) {
        // Only an empty string is replaced; null is concatenated as the text 'null'.
        msg = "".equals(msg) ? "Unknown Error" : msg;
        // Wrapping in double quotes forms the string argument of alert, and the same quoted text
        // is logged.
        String strToShow = "\"" + msg + "\"";
        runInUi("alert(" + strToShow + ")", svc);
        svc.logger.log(strToShow);
    }
    /**
     * Removes scanned and paired entries whose address matches that of _dev. The two lists are
     * handled in separate try blocks, so a failure on one is logged and the other is still
     * processed.
     */
    static void dqDevice(Device _dev, GmnSvc svc) {
        Env env = svc.env;
        try {
            if (svc.sDevs.size() > 0) {
                for (ScannedDevice scanned : svc.sDevs) {
                    // The address comparison ignores case, so 'AA:BB' matches 'aa:bb'.
                    if (scanned.address().equalsIgnoreCase(_dev.address())) {
                        svc.sDevs.remove(scanned);
                    }
                }
            }
        }
        catch (Exception e) {env.loge(e);}
        try {
            if (svc.pDevs.size() > 0) {
                for (Device paired : svc.pDevs) {
                    if (paired.address().equalsIgnoreCase(_dev.address())) {
                        svc.pDevs.remove(paired);
                    }
                }
            }
        }
        catch (Exception e) { env.loge(e); }
    }
    /**
     * Same pruning as the Device overload, keyed by a raw address string.
     */
    static void dqDevice(String address, GmnSvc svc) {
        Env env = svc.env;
        try {
            if (svc.sDevs.size() > 0) {
                for (ScannedDevice scanned : svc.sDevs) {
                    if (scanned.address().equalsIgnoreCase(address)) {
                        svc.sDevs.remove(scanned);
                    }
                }
            }
        }
        catch (Exception e) { env.loge(e); }
        try {
            if (svc.pDevs.size() > 0) {
                for (Device paired : svc.pDevs) {
                    if (paired.address().equalsIgnoreCase(address)) {
                        svc.pDevs.remove(paired);
                    }
                }
            }
        }
        catch (Exception e) { env.loge(e); }
    }

    /**
     * Runs on a new single-thread executor so the caller does not block. With no source device
     * nothing happens. Any failure, including a null result that cannot unbox to int, is
     * swallowed, and batPct keeps its old value.
     */
    static void getBatLife(GmnSvc svc) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> aVoid = executor.submit(() -> {
            Device dev = svc.srcDev();
            if (dev != null) {
                try {
                    Future<?> batF = dev.batteryPercentage();
                    // listenInPoolThread adapts the plain Future to a ListenableFuture, so Guava's
                    // getChecked can wait on it and wrap failures in Exception.
                    ListenableFuture<?> bat = JdkFutureAdapters.listenInPoolThread(batF);
                    int bat2 = (Integer) Futures.getChecked(bat, Exception.class);
                    svc.batPct = bat2;
                    // The UI receives the new value as an assignment to dev.gmnBatPct.
                    svc.dtaInUi("dev.gmnBatPct=" + svc.batPct + ";");
                } catch (Exception ex) {
                    // battery level unavailable; ignored
                }
            }
        });
    }

    /**
     * Codes 1 to 7 have names; any other value gives 'Timed Out'.
     */
    static String pairErr(int cdeErr) {
        switch (cdeErr) {
            case 1: return "UNKNOWN";
            case 2: return "DEVICE DISCONNECTED";
            case 3: return "CONNECTION FAILED";
            case 4: return "INVALID SETTINGS";
            case 5: return "RESET FAILED";
            case 6: return "DEVICE NOT DEFiNED";
            case 7: return "CANCELLED";
            default: return "Timed Out";
        }
    }
    /**
     * Codes 1 to 6 follow the order of Android's ScanCallback SCAN_FAILED constants, and -1 gets a
     * hint about Bluetooth; anything else gives 'Timed Out'.
     */
    static String scanErr(int cdeErr) {
        switch (cdeErr) {
            case 1: return "Fails to start scan as BLE scan with the same settings is already started by the app.";
            case 2: return "Fails to start scan as app cannot be registered.";
            case 3: return "Fails to start scan due an internal error";
            case 4: return "Fails to start power optimized scan as this feature is not supported.";
            case 5: return "Fails to start scan as it is out of hardware resources.";
            case 6: return "Fails to start scan as application tries to scan too frequently.";
            case -1: return "Error while trying to scan for device. Perhaps bluetooth is not enabled";
            default: return "Timed Out";
        }
    }
}
