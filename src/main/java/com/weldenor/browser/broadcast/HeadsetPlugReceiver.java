/*
 * Moves audio output between the speaker and a headset when Bluetooth or a wired headset changes
 * state, through AudioUtils. It passes along the IWebEvent it was built with, which is null for
 * the no-argument constructor. Bluetooth changes are applied on the main thread 2000 ms after the
 * broadcast, while wired plug events switch at once. The private closeSpeaker and openSpeaker
 * methods set the AudioManager mode, SCO and speakerphone themselves. They report the chosen route
 * to the web side as a JSON event, using isBluetoothHeadsetConnected to prefer Bluetooth.
 */
package com.weldenor.browser.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weldenor.browser.ui.IWebEvent;
import com.weldenor.browser.utils.AudioUtils;
import com.weldenor.common.Logger.LogUtil;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Bound to the main looper, so the delayed switches run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Looked up lazily on first use by closeSpeaker or openSpeaker, then reused.
     */
    private AudioManager mAudioManager;
    private IWebEvent iWebEvent;

    private static final String TAG = "AudioUtils";

    public HeadsetPlugReceiver() {
    }
    public HeadsetPlugReceiver(IWebEvent webEvent) {
        iWebEvent = webEvent;
    }
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(TAG, "action: " + intent);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing EXTRA_STATE counts as STATE_OFF and triggers the switch to the speaker;
            // the turning-on, on and turning-off states are ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            LogUtil.d(TAG, "BluetoothAdapter state: " + state);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    LogUtil.d(TAG, "BluetoothAdapter state: off");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AudioUtils.changeToSpeaker(context,iWebEvent);
                        }
                    }, 2000);
                    break;
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing extra reads as 0, which equals STATE_DISCONNECTED, so it switches to the
            // speaker.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
            LogUtil.d(TAG, "BluetoothAdapter connectState: " + state);
            // The connecting and disconnecting states change nothing.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioUtils.changeToHeadSet(context,iWebEvent);
                    }
                }, 2000);
            } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioUtils.changeToSpeaker(context,iWebEvent);
                    }
                }, 2000);
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // 1 means plugged in and 0 unplugged; a missing extra reads as 0 and switches to the
            // speaker, while any other value does nothing.
            int state = intent.getIntExtra("state", 0);
            LogUtil.d(TAG, "ACTION_HEADSET_PLUG state: " + state);
            if (state == 1) {
                LogUtil.d(TAG,"有线耳机插入");
                AudioUtils.changeToHeadSet(context,iWebEvent);
            } else if (state == 0) {
                LogUtil.d(TAG,"有线耳机断开");
                AudioUtils.changeToSpeaker(context,iWebEvent);
            }
        }
    }
    /**
     * Routes audio away from the loudspeaker. Communication mode is set first, then Bluetooth SCO
     * is started if a headset profile is connected and reported as "bluetooth". Otherwise it
     * reports "headphones" for a wired headset, or "receiver". Speakerphone is turned off in every
     * case, and the method returns without change when no AudioManager is available.
     */
    private void closeSpeaker(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager == null) {
            return;
        }

        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (isBluetoothHeadsetConnected()) {
            LogUtil.i(TAG,"need start BluetoothSco");
            mAudioManager.startBluetoothSco();

            mAudioManager.setBluetoothScoOn(true);
            sendSpeakerEvent("bluetooth");
        } else {
            if (mAudioManager.isWiredHeadsetOn()) {
                sendSpeakerEvent("headphones");
            } else {
                sendSpeakerEvent("receiver");
            }
        }

        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Bluetooth still takes priority when connected, starting SCO in communication mode. Otherwise
     * SCO is stopped, and a wired headset gets communication mode with speakerphone off. With
     * nothing attached, speakerphone turns on in normal mode and "speaker" is reported.
     */
    private void openSpeaker(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (isBluetoothHeadsetConnected()) {
            LogUtil.i(TAG,"switch bluetooth need start BluetoothSco");
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.startBluetoothSco();

            mAudioManager.setBluetoothScoOn(true);
            sendSpeakerEvent("bluetooth");
        } else {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();

            if (mAudioManager.isWiredHeadsetOn()) {
                sendSpeakerEvent("headphones");
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                mAudioManager.setSpeakerphoneOn(true);
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                sendSpeakerEvent("speaker");
            }
        }
    }

    /**
     * False when the device has no Bluetooth adapter; true only when the HEADSET profile state is
     * exactly STATE_CONNECTED.
     */
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }

        boolean isBlueConnect = BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        Log.d(TAG, "isBlueConnect = " + isBlueConnect);
        return isBlueConnect;
    }
    private void sendSpeakerEvent(String type) {
        // type is pasted in as-is, so it must contain no quote or backslash for the JSON to stay
        // valid; callers pass only fixed words such as "speaker" or "bluetooth", which become
        // params.type.
        String event = "{\n" +
                "            \"method\":\"event.media.speakerSelected\",\n" +
                "                \"params\":{\n" +
                "            \"type\":\""+type+"\"\n" +
                "        }\n" +
                "        }";
        // With no IWebEvent, as from the no-argument constructor, the event is dropped.
        if (iWebEvent!=null){
            iWebEvent.pushEvent(event,true);
        }

    }
}
