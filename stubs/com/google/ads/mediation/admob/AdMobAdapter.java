// Stand-in for the ad SDK's AdMob adapter class, which no registry here serves: only its class is
// used, as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
