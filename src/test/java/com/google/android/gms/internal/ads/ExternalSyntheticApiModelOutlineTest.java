/*
 * Checks that the static methods of zzf$$ExternalSyntheticApiModelOutline0 return real platform
 * media objects. It runs under Robolectric so the android.media classes exist on the JVM. Each
 * builder it returns is given a value, built, and read back through the matching getter, so the
 * value must survive that round trip.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {

    @Test
    public void buildsPlatformMediaTypes() {
        PerformancePoint point = zzf$$ExternalSyntheticApiModelOutline0.m(1920, 1080, 30);
        // The point returned for 1920, 1080 and 30 must cover a smaller 1280x720 point at the same
        // rate, so the first call has to give back a working PerformancePoint made from its
        // arguments.
        assertTrue(point.covers(new PerformancePoint(1280, 720, 30)));
        assertEquals(NetworkEvent.NETWORK_TYPE_WIFI, zzf$$ExternalSyntheticApiModelOutline0.m()
                .setNetworkType(NetworkEvent.NETWORK_TYPE_WIFI).build().getNetworkType());
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO,
                zzf$$ExternalSyntheticApiModelOutline0.m(TrackChangeEvent.TRACK_TYPE_VIDEO).build().getTrackType());
        assertEquals(PlaybackErrorEvent.ERROR_IO_NETWORK_CONNECTION_FAILED, zzf$$ExternalSyntheticApiModelOutline0.m_2()
                .setException(new java.io.IOException()).setErrorCode(PlaybackErrorEvent.ERROR_IO_NETWORK_CONNECTION_FAILED)
                .build().getErrorCode());
        // A string field is read back as well, so the builder from m_3 has to keep the player name
        // it was given.
        assertEquals("player", zzf$$ExternalSyntheticApiModelOutline0.m_3().setPlayerName("player").build().getPlayerName());
        assertEquals(PlaybackStateEvent.STATE_PLAYING, zzf$$ExternalSyntheticApiModelOutline0.m_4()
                .setState(PlaybackStateEvent.STATE_PLAYING).build().getState());
    }
}
