// Plain stand-in for the ad SDK's initialization status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
