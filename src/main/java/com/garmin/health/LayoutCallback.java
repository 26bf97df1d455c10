package com.garmin.health;

/**
 * Single-method callback, so a lambda can receive the outcome of setting a layout.
 */
public interface LayoutCallback{
    /*
    Receives the result of setting a layout
    @param layoutResult - the result
    */
    void onLayoutResult(LayoutResult layoutResult);
}
