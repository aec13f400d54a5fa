/*
 * Static pass-through helpers for Android media metrics and package checksum APIs. Each
 * TrackChangeEvent and PlaybackMetrics helper sets one field on a builder passed in, so a caller
 * can apply them in any order to the same builder; no helper here calls build. Only the player
 * name and version helpers return the builder, which lets those two be chained. One more helper
 * casts an object to OutcomeReceiver, and another starts a checksum request.
 */
package app.platform.bridge;

import android.content.pm.PackageManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.os.OutcomeReceiver;


import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class MediaMetricsBridge {

    // --- TrackChangeEvent.Builder helpers ---

    public static void applyCodecName(TrackChangeEvent.Builder builder, String codecName) {
        // Each TrackChangeEvent helper forwards its argument unchanged; no range or null check is
        // made here.
        builder.setCodecName(codecName);
    }

    public static void applyBitrate(TrackChangeEvent.Builder builder, int bitrate) {
        builder.setBitrate(bitrate);
    }

    public static void applySampleMimeType(TrackChangeEvent.Builder builder, String mimeType) {
        builder.setSampleMimeType(mimeType);
    }

    public static void applyHeight(TrackChangeEvent.Builder builder, int height) {
        builder.setHeight(height);
    }

    public static void applyWidth(TrackChangeEvent.Builder builder, int width) {
        builder.setWidth(width);
    }

    public static void applyAudioSampleRate(TrackChangeEvent.Builder builder, int rate) {
        builder.setAudioSampleRate(rate);
    }

    public static void applyChannelCount(TrackChangeEvent.Builder builder, int count) {
        builder.setChannelCount(count);
    }

    public static void applyContainerMimeType(TrackChangeEvent.Builder builder, String mimeType) {
        builder.setContainerMimeType(mimeType);
    }

    // --- PlaybackMetrics.Builder helpers ---

    public static PlaybackMetrics.Builder applyPlayerName(PlaybackMetrics.Builder builder) {
        // The player name and version are fixed constants, not parameters, so every
        // PlaybackMetrics builder passed through these helpers reports the same two values.
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.4.0-alpha02");
    }

    public static void applyDrmType(PlaybackMetrics.Builder builder, int drmType) {
        // drmType and streamSource are handed to the builder as given; no mapping happens here.
        builder.setDrmType(drmType);
    }

    public static void applyStreamSource(PlaybackMetrics.Builder builder, int streamSource) {
        builder.setStreamSource(streamSource);
    }

    public static void applyVideoFramesPlayed(PlaybackMetrics.Builder builder, int framesPlayed) {
        builder.setVideoFramesPlayed(framesPlayed);
    }

    public static void applyVideoFramesDropped(PlaybackMetrics.Builder builder, int framesDropped) {
        builder.setVideoFramesDropped(framesDropped);
    }

    public static void applyAudioUnderrunCount(PlaybackMetrics.Builder builder, int count) {
        builder.setAudioUnderrunCount(count);
    }

    public static void applyNetworkBytesRead(PlaybackMetrics.Builder builder, long bytesRead) {
        builder.setNetworkBytesRead(bytesRead);
    }

    public static void applyNetworkTransferDuration(PlaybackMetrics.Builder builder, long durationMillis) {
        // The value is in milliseconds, as the builder method's name states; bytesRead above is
        // likewise a long passed unchanged.
        builder.setNetworkTransferDurationMillis(durationMillis);
    }

    // --- OutcomeReceiver cast ---

    public static OutcomeReceiver asOutcomeReceiver(Object receiver) {
        // Unchecked cast: an object that is not an OutcomeReceiver throws ClassCastException,
        // while null passes.
        return (OutcomeReceiver) receiver;
    }

    // --- PackageManager.requestChecksums ---

    // 8 is the whole-file SHA-256 checksum type
    public static void requestChecksums(PackageManager packageManager, String packageName, ArrayList certificates, PackageManager.OnChecksumsReadyListener
            callback) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // false is the includeSplits flag, so split APKs are left out; the certificates list and
        // the listener are passed straight through, and an unknown package surfaces as
        // NameNotFoundException.
        packageManager.requestChecksums(packageName, false, 8, certificates, callback);
    }
}
