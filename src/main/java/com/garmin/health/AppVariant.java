/*
 * Lists two app variants, STANDARD and COMPANION, which carry no data.
 */
package com.garmin.health;

public enum AppVariant {
    STANDARD,
    COMPANION;
}
