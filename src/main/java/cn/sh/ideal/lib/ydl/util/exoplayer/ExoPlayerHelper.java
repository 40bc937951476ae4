/*
 * Builds ExoPlayer media sources that load streams over HTTP, and classifies playback errors. Each
 * factory method builds a user agent from the context, wraps it in a DefaultHttpDataSourceFactory
 * and passes that to the DASH or HLS source factory. The returned source only describes the
 * stream; nothing loads until a player prepares it. isBehindLiveWindow lets an error handler tell
 * a live stream whose position fell outside the available window apart from other source errors.
 */
package cn.sh.ideal.lib.ydl.util.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * exoplayer设置
 */

public class ExoPlayerHelper {
    /**
     * Public, non-final static fields, so any code can reassign these sample URIs.
     */
    public static Uri URI_DASH_TEST = Uri.parse("http://ftp.itec.aau.at/datasets/mmsys12/BigBuckBunny/MPDs/test-dashjs.mpd");
    public static Uri URI_HLS_CCTV_6 = Uri.parse("http://203.0.113.10:6610/example-mobile/live/cctv-6/1.m3u8");
    public static Uri URI_HLS_CCTV_12 = Uri.parse("http://203.0.113.20:30001/PLTV/88888905/224/3221227483/index.m3u8");


    public static MediaSource createDashMediaSource(Context context, Uri uri) {
        // Util.getUserAgent joins the given name with the app version and platform details to form
        // the HTTP User-Agent header.
        String userAgent = Util.getUserAgent(context, "app-name");
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        // Each call creates its own data source factory, so sources built by separate calls share
        // no HTTP factory.
        return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    public static MediaSource createHlsMediaSource(Context context, Uri uri) {
        String userAgent = Util.getUserAgent(context, "app-name");
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    public static MediaSource createProgressiveMediaSource(Context context, Uri uri) {
        String userAgent = Util.getUserAgent(context, "app-name");
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        throw new RuntimeException("兼容还存在问题");
    }

    /**
     * Returns whether an error is a {@link BehindLiveWindowException}.
     */
    public static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // The type is checked first because getSourceException throws IllegalStateException for
        // errors that are not source errors.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        // Walks the whole cause chain, because the BehindLiveWindowException may be wrapped in
        // other exceptions; the loop stops at the first null cause.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
