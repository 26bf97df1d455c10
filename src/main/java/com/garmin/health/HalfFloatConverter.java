/*
 * Expands a 16-bit IEEE 754 half-precision bit pattern into a 32-bit float by rebiasing the
 * exponent and widening the mantissa, normalizing subnormal halves along the way.
 */
package com.garmin.health;

public class  HalfFloatConverter {

    private static final short EXPONENT_MASK = 0x7C00;
    private static final short MANTISSA_MASK = 0x03FF;
    private static final int   SIGN_BIT  = 0x8000;
    private static final short INF_NAN_EXPONENT_MASK = (short) 0x7C00;
    private static final short DENORMAL_MANTISSA_MASK = (short) 0x03FF;
    private static final int INF_NAN_EXPONENT_ADJUST = 0x3FC00;
    private static final int DENORMAL_EXPONENT_ADJUST = 0x1C400;
    private static final int NORMAL_EXPONENT_ADJUST = 0x1C000;
    private static final short IMPLICIT_BIT = (short) 0x0400;
    private static final byte SIGN_SHIFT = (byte) 16;
    private static final byte MANTISSA_SHIFT = (byte) 13;

    public static float halfToFloat(int halfShort) {

        // Converts the bits of a half precision float to a float.
        int mantissa = halfShort & MANTISSA_MASK;
        int exp = halfShort & EXPONENT_MASK;
        if (exp == INF_NAN_EXPONENT_MASK) {
            exp = INF_NAN_EXPONENT_ADJUST;
        } else if (exp != 0) {
            // A normal exponent field gets 112 added in place, the gap between the float and half
            // biases. For example, 1.0 as 0x3C00 becomes 0x1FC00, which shifts to 0x3F800000.
            exp += NORMAL_EXPONENT_ADJUST;
        } else if (mantissa != 0) {
            // perform normalization of denormalized half float.
            exp = DENORMAL_EXPONENT_ADJUST;
            // Shifts until the implicit bit appears, lowering the exponent each step. For example,
            // 0x0001 takes ten shifts, leaving exponent 0x19C00 and the float 2^-24.
            do {
                mantissa <<= 1;
                exp -= IMPLICIT_BIT;
            } while ((mantissa & IMPLICIT_BIT) == 0);
            mantissa &= DENORMAL_MANTISSA_MASK;
        }

        int sign = halfShort & SIGN_BIT;
        return Float.intBitsToFloat((sign << SIGN_SHIFT) | ((mantissa | exp) << MANTISSA_SHIFT));
    }

}
