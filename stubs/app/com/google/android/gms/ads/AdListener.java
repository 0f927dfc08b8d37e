// Stand-in for the ad service's listener base (not the real ad library): no callbacks are called.
package com.google.android.gms.ads;

public class AdListener {
}
