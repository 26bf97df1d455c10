package com.garmin.health;

/**
 * The profile's description of one field of a FIT message. A stored value v stands for
 * v / scale - offset in the field's units.
 */
public class FieldDefinition {
    private final String name;
    private final int num;
    private final int baseType;
    private final double scale;
    private final double offset;
    private final String units;
    private final boolean accumulated;
    private final FitTypes.FieldType type;

    public FieldDefinition(String name, int num, int baseType, double scale, double offset,
                           String units, boolean accumulated, FitTypes.FieldType type) {
        this.name = name;
        this.num = num;
        this.baseType = baseType;
        this.scale = scale;
        this.offset = offset;
        this.units = units;
        this.accumulated = accumulated;
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public double getScale() {
        return scale;
    }

    public double getOffset() {
        return offset;
    }
}
