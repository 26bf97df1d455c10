/*
 * Shared notification constants: the broadcast action and extras keys that NtfRcvr matches,
 * platform importance levels, channel ids, names and descriptions, a fixed notification id, a
 * display window, a state file path and the text for device-triggered assessments. It also
 * declares a static NotificationManager slot and an Env field.
 */
package com.lorrenia.mema;

import android.app.NotificationManager;

/* mEMA notification definitions */
class Ntf {
    /**
     * Action string that NtfRcvr compares with the incoming intent's action before it shows a
     * dialog.
     */
    public static final String MSG = "com.lorrenia.mema.app";

    public static final int VIS_PUB = 1;   // PUBLIC notification visibility

    /**
     * Aliases of the platform importance levels: LOW and DEFAULT.
     */
    public static final int CHN_LOW = NotificationManager.IMPORTANCE_LOW;
    public static final int CHN_PRI = NotificationManager.IMPORTANCE_DEFAULT;

    public static final String CHN_1 = "mema1";
    public static final String CHN_2 = "mema2";
    public static final String CHN_3 = "mema3";
    public static final String CHN_4 = "mema4";
    public static final String CHN_5 = "mema5";

    public static final String CHN_NME = "com.lorrenia.mema";
    public static final String CHN_NME_1 = "com.lorrenia.mema_1";
    public static final String CHN_NME_2 = "com.lorrenia.mema_2";
    public static final String CHN_NME_3 = "com.lorrenia.mema_3";
    public static final String CHN_NME_4 = "com.lorrenia.mema_4";

    public static final String CHN_DSC_1 = "mEMA Notification Channel 1";
    public static final String CHN_DSC_2 = "mEMA Notification Channel 2";
    public static final String CHN_DSC_3 = "mEMA Notification Channel 3";
    public static final String CHN_DSC_4 = "mEMA Notification Channel 4";

    /**
     * Extras keys that NtfRcvr reads for the message body and the title.
     */
    public static final String MSG_KEY = "message";
    public static final String TTL_KEY = "title";

    static NotificationManager mgr;

    public static final int NTF_ID = -17973521;

    public static final String CAT_MSG = "msg";

    public static final int WIN_SECS = 180;   // Notification window in seconds

    public static final String STAT_FIL = "svys/dta/ntf_state.txt";

    /**
     * Title and body text for a notification raised by a device-triggered assessment.
     */
    public static final String TRG_TTL = "Garmin Assessment Trigger";
    public static final String TRG_MSG = "Your Garmin device has triggered an " +
            "assessment. Please tap to complete it.";

    protected Env env;
}
