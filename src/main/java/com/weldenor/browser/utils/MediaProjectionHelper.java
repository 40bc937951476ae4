package com.weldenor.browser.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.weldenor.browser.service.MediaProjectionService;
import com.weldenor.media.device.IConference;
import com.weldenor.media.log.MLog;

/**
 * Process-wide singleton that binds MediaProjectionService and starts screen recording using the
 * permission result saved by setResultIntent.
 */
public class MediaProjectionHelper {
    private final String TAG = getClass().getSimpleName();
    private static MediaProjectionHelper helper;

    private MediaProjectionHelper(){};

    private MediaProjectionService mProjectionService;
    private Intent result_data;
    private ServiceConnection mConnection;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MediaProjectionHelper getInstance() {
        if(helper == null) {
            helper = new MediaProjectionHelper();
        }

        return helper;
    }

    /**
     * Must be called before startMediaProjection, otherwise start only logs. The Intent stays set
     * after stopMediaProjection.
     */
    public void setResultIntent(Intent data) {
        result_data = data;
    }

    /**
     * Recording begins only after the asynchronous bind completes. conference, mid and bitrate are
     * captured by the callback.
     */
    public void startMediaProjection(Context context, IConference conference, long mid, int bitrate) {
        if(result_data == null) {
            MLog.e(TAG, "startMediaProjection Intent result_data is null");
            return;
        }

        mConnection = new ServiceConnection() {
            /**
             * Called when a connection to the Service has been established, with
             * the {@link IBinder} of the communication channel to the
             * Service.
             *
             * @param name    The concrete component name of the service that has
             *                been connected.
             * @param service The IBinder of the Service's communication channel,
             *                which you can now make calls on.
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.d(TAG, "onServiceConnected called ");

                if (service == null) {
                    MLog.e(TAG, "IBinder service is null in onServiceConnected");
                    return;
                }

                // Only the service's local binder type is accepted. Any other binder is logged and
                // nothing starts.
                if (service instanceof MediaProjectionService.MediaProjectionBinder) {
                    MLog.d(TAG, "oIBinder service is  MediaProjectionService.MediaProjectionBinder");

                    mProjectionService = ((MediaProjectionService.MediaProjectionBinder) service).getService();
                    mProjectionService.setConference(conference);
                    mProjectionService.startScreenRecord(result_data, mid, bitrate);
                } else {
                    MLog.e(TAG, "oIBinder service is not MediaProjectionService.MediaProjectionBinder !!!");
                }

            }

            /**
             * Called when a connection to the Service has been lost.  This typically
             * happens when the process hosting the service has crashed or been killed.
             * This does <em>not</em> remove the ServiceConnection itself -- this
             * binding to the service will remain active, and you will receive a call
             * to {@link #onServiceConnected} when the Service is next running.
             *
             * @param name The concrete component name of the service whose
             *             connection has been lost.
             */
            @Override
            public void onServiceDisconnected(ComponentName name) {
                MLog.d(TAG, "onServiceConnected called ");
                // The binding stays registered, so if the service comes back, onServiceConnected
                // runs again and restarts recording with the same arguments.
                mProjectionService = null;
            }

            /**
             * Called when the binding with the service has become invalid. This happens
             * when the application hosting the service is uninstalled, it gets
             * restarted (either normally or in response to a crash), etc. In this
             * case you really should unbind from the service and rebind to it. This
             * is very different than a process crash, because there is no indication
             * that the service is unavailable/dying, and at the same time the service
             * can come back at any time and you should behave a little differently
             * for such a case.
             *
             * @param name The concrete component name of the service whose binding
             *             has died.
             */
            @Override
            public void onBindingDied(ComponentName name) {
                MLog.d(TAG, "onServiceConnected called name:  " + name.getClassName());
            }
        };
        MediaProjectionService.bindService(context, mConnection);

    }

    /**
     * Can be called when nothing is bound; it then only clears the service reference.
     */
    public void stopMediaProjection(Context context) {
        if(mConnection != null) {
            MediaProjectionService.unbindService(context, mConnection);
            mConnection = null;
        }
        mProjectionService = null;
    }




}
