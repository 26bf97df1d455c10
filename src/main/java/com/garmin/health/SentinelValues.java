/*
 * Holds one very large float constant, LARGE_SENTINEL, used as a sentinel value.
 */
package com.garmin.health;

public class SentinelValues {
  public static final float LARGE_SENTINEL = 10000000000000000000000000.f;
}
