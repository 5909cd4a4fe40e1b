// Stand-in for the ad SDK's listener (not served here): the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
}
