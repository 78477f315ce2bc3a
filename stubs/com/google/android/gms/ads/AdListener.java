// Plain stand-in for the ad SDK's ad listener: a() is "loaded", b() is "closed".
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }
}
