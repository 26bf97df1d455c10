/*
 * Wraps one Android Location fix with its provider, accuracy and time, and compares two fixes so a
 * caller can keep the better one. The Location constructor fills every field and records elapsed
 * time from Dte. The provider-only constructor leaves loc null, so calling dst_to, distanceTo or a
 * distance check on such an item throws. Comparisons use Loc's limits of 200 m accuracy and 120000
 * ms.
 */
package com.lorrenia.mema;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

class LocItm {
    protected double lat = 0;
    protected double lng = 0;
    protected String src;
    float acr = -1;
    long tme = 0;
    long elps_tme = 0;
    int stat_idx = 0;
    int sats = 0;
    protected long dst = 0;
    protected Location loc;
    protected int idx;

    LocItm(Location itm) {
        loc = itm;
        lat = itm.getLatitude();
        lng = itm.getLongitude();
        src = itm.getProvider();
        acr = itm.getAccuracy();
        tme = itm.getTime();
        elps_tme = Dte.elps_tme();
        idx = Loc.prvdr_idx(src);
        stat_idx = 0;
        sats = 0;
    }

    LocItm(String pvdr) {
        loc = null;
        src = pvdr;
        idx = Loc.prvdr_idx(src);
    }

    protected boolean is_nwr( LocItm itm ) {
        return tme > itm.tme;
    }

    /**
     * For example, with tme 300000 and the other item's tme 100000, this is true because 300000 >
     * 100000 + 120000.
     */
    protected boolean is_mch_nwr( LocItm itm ) {
        return tme > itm.tme + Loc.MAX_TME_DLT;
    }

    protected boolean is_mch_oldr( LocItm itm ) {
        return tme < (itm.tme - Loc.MAX_TME_DLT);
    }

    protected boolean btr( LocItm itm ) {
        // A smaller accuracy value is a tighter radius, so a lower value counts as better.
        return acr < itm.acr;
    }

    protected boolean mch_btr( LocItm itm ) {
        return acr < (itm.acr - Loc.MAX_ACR_DLT);
    }

    protected boolean mch_wrs( LocItm itm ) {
        return acr > (itm.acr + Loc.MAX_ACR_DLT);
    }

    boolean is_gps() {
        return this.idx == Loc.GPS_IDX;
    }

    /**
     * Builds lat, lng, src, acr and tme pairs in a fixed order, which json joins and wraps in
     * braces.
     */
    List<Object> itemList() {
        List<Object> ret = new ArrayList<>();
        ret.add( new Pair( "lat", lat ) );
        ret.add( new Pair( "lng", lng ) );
        ret.add( new Pair( "src", src ) );
        ret.add( new Pair( "acr", acr ) );
        ret.add( new Pair( "tme", tme ) );

        return ret;
    }

    public String json() {

        String ret = Str.join( itemList(), ",");
        ret = Str.brace(ret);

        return ret;
    }

    double dst_to( LocItm itm ) {
        return loc.distanceTo(itm.loc);
    }

    double distanceTo( LocItm itm ) {
        return this.loc.distanceTo(itm.loc);
    }

    /**
     * A null oth always loses to this. With filterBad set, this loses at once if its accuracy is
     * above 50. Otherwise it wins if any of these holds: it is both newer and more accurate; it is
     * over two minutes newer and at most 200 m worse; it is over 200 m more accurate and at most
     * two minutes older; or it is over two minutes newer from the same provider.
     */
    boolean isBetter( LocItm oth, boolean filterBad ) {
        boolean ret = true;
        if (oth != null) {
            long tmeD = this.tme - oth.tme;
            int acrD = (int) (this.acr - oth.acr);
            boolean sameSrc = this.src.equals( oth.src );
            if (!filterBad || !(this.acr > Loc.REQ_ACR)) {
                if (( acrD < 0 && tmeD > 0 ) ||
                    ( tmeD > Loc.MAX_TME_DLT && acrD < Loc.MAX_ACR_DLT ) ||
                    ( acrD < (0 - Loc.MAX_ACR_DLT) && tmeD > (0 - Loc.MAX_TME_DLT) ) ||
                    ( tmeD > Loc.MAX_TME_DLT && sameSrc ) ) {
                    ret = true;
                } else {
                    // As a last test, a fix from the same provider still wins if it lies at least
                    // half the accuracy difference away. The int cast truncates first, so an acrD
                    // of 30 gives an acrC of 15, and a 20 m move wins.
                    double dstTo = distanceTo(oth);
                    int acrC = acrD / 2;
                    if (sameSrc && dstTo >= acrC) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

}
