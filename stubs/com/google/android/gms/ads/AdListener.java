// Stand-in for the ad SDK's listener, which no registry here serves: just the callbacks that the
// three screens override. The stand-in AdView never calls them.
package com.google.android.gms.ads;

/**
 * The stub is a concrete class with empty callbacks, unlike the SDK's abstract AdListener.
 */
public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void k() {
    }
}
