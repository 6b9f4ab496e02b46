/*
 * Wraps constructors of Android media classes in static factory methods, returning a new video
 * codec performance point or a new builder for network, track change, playback error, playback
 * metrics or playback state events. Nothing is shared between calls, and two methods have empty
 * bodies.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodecInfo;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final /* synthetic */ class zzf$$ExternalSyntheticApiModelOutline0 {
    public static void m_5() {
    }

    /**
     * The three ints go to the constructor as width, height and frame rate.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    public static NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    /**
     * The int is passed as the builder's track type.
     */
    public static TrackChangeEvent.Builder m(int i) {
        return new TrackChangeEvent.Builder(i);
    }

    public static PlaybackErrorEvent.Builder m_2() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder m_3() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder m_4() {
        return new PlaybackStateEvent.Builder();
    }

    public static void m$1() {
    }
}
