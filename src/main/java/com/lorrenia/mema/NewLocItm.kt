package com.lorrenia.mema

import android.location.Location

internal class NewLocItm {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var acr: Float
    var dst: Long = 0
    var tme: Long = 0
    var elps_tme: Long = 0
    var src: String?
    var idx: Int
    var stat_idx: Int = 0
    var sats: Int = 0
    var loc: Location? = null

    constructor(loc: Location) {
        acr = -1f
        this.loc = loc
        lng = loc.longitude
        lat = loc.latitude
        src = loc.provider
        acr = loc.accuracy
        tme = loc.time
        elps_tme = Dte.elps_tme()
        idx = Loc.prvdr_idx(src)
        stat_idx = 0
        sats = 0
    }

    constructor(src: String?) {
        // -1 marks that there is no accuracy yet, and it compares below every real value in btr.
        acr = -1f
        this.src = src
        idx = Loc.prvdr_idx(src)
    }

    // provider / time comparisons
    fun is_gps(): Boolean {
        return idx == 0
    }

    fun is_nwr(alt: NewLocItm): Boolean {
        return tme > alt.tme
    }

    fun is_mch_nwr(alt: NewLocItm): Boolean {
        return tme > alt.tme + 120000
    }

    fun is_mch_oldr(alt: NewLocItm): Boolean {
        return tme < alt.tme - 120000
    }

    // acr comparisons
    fun btr(alt: NewLocItm): Boolean {
        return acr < alt.acr
    }

    fun mch_btr(alt: NewLocItm): Boolean {
        return acr < alt.acr - 200
    }

    fun mch_wrs(alt: NewLocItm): Boolean {
        return acr > alt.acr + 200
    }

    ///////////////////////////////////////////////////////////////////////////
    /// LOCATION ENUMERATION / JSON ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////*/
    fun itemList(): List<Any> {
        val items: MutableList<Any> = ArrayList()
        items.add(Pair("lat", lat))
        items.add(Pair("lng", lng))
        items.add(Pair("src", src))
        items.add(Pair("acr", acr))
        items.add(Pair("tme", tme))
        return items
    }

    fun json(): String {
        val json = Str.brace(
            Str.join(
                itemList(),
                ","
            )
        )
        return json
    }

    fun dst_to(alt: NewLocItm): Double {
        // Both items need a Location. An item built from a provider name alone has none, and the
        // !! throws.
        return this.loc!!.distanceTo(alt.loc!!).toDouble()
    }

    fun distanceTo(alt: NewLocItm): Double {
        return this.loc!!.distanceTo(alt.loc!!).toDouble()
    }

    /**
     * Determines whether this Location reading is better than another one
     * @param altLoc  The Location to compare this one with
     * @param useMinAccuracy  Whether readings less accurate than 50 are rejected
     */
    fun isBetter(altLoc: NewLocItm?, useMinAccuracy: Boolean): Boolean {
        // a missing location is always beaten
        if (altLoc == null) return true

        // Check whether this location fix is newer or older
        val timeDelta = tme - altLoc.tme
        val isSignificantlyNewer = timeDelta > 120000L
        // Fix times are in milliseconds, so 120000 is two minutes. A gap of exactly minus two
        // minutes already counts as significantly older.
        val isSignificantlyOlder = timeDelta <= -120000L
        val isNewer = timeDelta > 0L

        // Check whether this location fix is more or less accurate
        val acuracyDelta = (acr - altLoc.acr).toInt()
        // The float difference is cut toward zero, so 10.9 against 10.2 gives 0 and counts as
        // neither more nor less accurate.
        val isMoreAccurate = acuracyDelta < 0
        val isMuchMoreAccurate = acuracyDelta < -200
        val isSignificantlyLessAccurate = acuracyDelta >= 200

        // Check if both locations are from the same provider
        val isFromSameProvider = src == altLoc.src

        // with a required minimum accuracy, too inaccurate readings never win
        if (useMinAccuracy && acr > 50f) return false

        // Determine location quality
        // using a combination of timeliness and accuracy
        if (isMoreAccurate && isNewer || isSignificantlyNewer && !isSignificantlyLessAccurate || isMuchMoreAccurate && !isSignificantlyOlder || isSignificantlyNewer && isFromSameProvider
        ) {
            return true
        }
        /* Location improvement might not have moved point enough to matter
        * but would "fix" potential provider switch inconsistencies
        */
        val distChg = distanceTo(altLoc)
        // Integer halving in metres: 30 against 20 gives a delta of 10, so a move of 5 m or more
        // wins. When this reading is as accurate or better, the half is zero or negative, so any
        // same-provider reading wins.
        if (isFromSameProvider && distChg >= acuracyDelta / 2) return true
        return false
    }
}
