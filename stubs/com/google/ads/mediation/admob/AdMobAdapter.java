// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.ads.mediation.admob;

/** Used only as a network-extras key. */
public class AdMobAdapter {
}
