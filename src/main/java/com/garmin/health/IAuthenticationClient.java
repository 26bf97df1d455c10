package com.garmin.health;

/**
 * The authentication of a device that authenticates through a client of its own, outside the
 * SDK's pairing.
 */
public interface IAuthenticationClient {
}
