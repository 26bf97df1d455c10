/*
 * Maps short codes 0 to 5 to feedback levels, with NONE for 0. INVALID holds 0xFF and is also the
 * fallback of fromCode's linear scan.
 */
package com.garmin.health;

public enum FeedbackLevel {

    NONE((short)0),
    FEEDBACK_1((short)1),
    FEEDBACK_2((short)2),
    FEEDBACK_3((short)3),
    FEEDBACK_4((short)4),
    FEEDBACK_5((short)5),
    INVALID((short)0xFF);

    protected short code;

    FeedbackLevel(short code) {
        this.code = code;
    }

    /**
     * The Short is unboxed for each comparison, so null throws NullPointerException; a code such
     * as 9 yields INVALID.
     */
    static public FeedbackLevel fromCode(Short code)
    {
        for (FeedbackLevel feedbackLevel : FeedbackLevel.values())
        {
            if ( code == feedbackLevel.code )
            {
                return feedbackLevel;
            }
        }
        
        return INVALID;
    }

    static public String nameOf(FeedbackLevel responseType)
    {
        return responseType.name();
    }

    public short getCode() {
        return code;
    }
}
