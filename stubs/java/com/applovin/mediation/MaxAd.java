/*
 * Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which Maven Central does not
 * serve: only the members the app calls. No ad ever loads or shows; every load reports a
 * failure, so the app goes on through its own failure paths.
 */
package com.applovin.mediation;

public interface MaxAd {
}
