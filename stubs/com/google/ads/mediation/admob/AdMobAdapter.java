package com.google.ads.mediation.admob;

/** Stand-in for AdMob's adapter class (no ad service here): only a key for AdRequest extras. */
public final class AdMobAdapter {
}
