// Stand-in for the ad SDK's AdListener, which no registry here serves: the callbacks that the app
// overrides, each doing nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
