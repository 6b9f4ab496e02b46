// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the status handed to
// the listener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
