/*
 * Routes call audio through AudioManager to a Bluetooth SCO headset, a Bluetooth A2DP device, a
 * wired headset, the earpiece or the loudspeaker, by setting the audio mode, SCO state and
 * speakerphone flag. Most public routing methods then report the chosen route to the web layer as
 * an "event.media.speakerSelected" JSON message through IWebEvent. autoAudioModeStrategy requests
 * audio focus with one shared static listener that runs changeToSpeaker again whenever focus is
 * regained. dispose releases that focus, clears the listener and resets the mode to normal, so it
 * should follow autoAudioModeStrategy when the session ends.
 */
package com.weldenor.browser.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.weldenor.browser.ui.IWebEvent;
import com.weldenor.common.Logger.LogUtil;
import com.weldenor.media.log.MLog;

public class AudioUtils {
    private static final String TAG = AudioUtils.class.getSimpleName();


    /**
     * Takes audio off the loudspeaker. It prefers a connected SCO headset, then reports
     * "headphones" if a wired headset is plugged in, else "receiver". Unlike the other public
     * methods, it looks up AudioManager through the application context.
     */
    public static void closeSpeaker(Context context, IWebEvent iWebEvent) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            MLog.e("AudioManager can't be null");
            return;
        }

        // The communication mode is set before SCO is started and stays set on every branch,
        // including the wired and earpiece cases.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (isBluetoothHeadsetConnected() ) {
            LogUtil.i(TAG, "need start BluetoothSco");
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            sendSpeakerEvent(iWebEvent, "bluetooth");
        } else {
            if (audioManager.isWiredHeadsetOn()) {
                sendSpeakerEvent(iWebEvent, "headphones");
            } else {
                sendSpeakerEvent(iWebEvent, "receiver");
            }
        }
        // Runs last on every branch, so speakerphone ends up off whichever route was reported.
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Moves audio to the loudspeaker: SCO is turned off first if a headset is connected, then
     * speakerphone is enabled and the mode goes back to normal. "speaker" is always reported.
     */
    public static void openSpeaker(Context context, IWebEvent iWebEvent) {

        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            MLog.e("AudioManager can't be null");
            return;
        }

        if (isBluetoothHeadsetConnected() ) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sendSpeakerEvent(iWebEvent, "speaker");
    }

    /**
     * Only a headset profile in STATE_CONNECTED counts; a connecting or disconnecting headset, or
     * a device with no default adapter, gives false.
     */
    private static boolean isBluetoothHeadsetConnected() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            return false;
        }else {
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET); // 可操控蓝牙设备，如带麦蓝牙耳机
            return headset == BluetoothProfile.STATE_CONNECTED;
        }
    }

    /**
     * Same check as the headset test but for the media-playback profile; used only by
     * changeToHeadSet.
     */
    private static boolean isBluetoothA2dpConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            return false;
        }

        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.A2DP);//可播放手机音乐的设备，如蓝牙音响
        return a2dp == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * The type is placed inside the JSON string without escaping; callers pass only the fixed
     * words "bluetooth", "headphones", "receiver" and "speaker".
     */
    private static void sendSpeakerEvent(IWebEvent iWebEvent, String type) {
        String event = "{\n" +
                "            \"method\":\"event.media.speakerSelected\",\n" +
                "                \"params\":{\n" +
                "            \"type\":\""+type+"\"\n" +
                "        }\n" +
                "        }";

        // With a null IWebEvent the route is still changed; only the notification is skipped.
        if(iWebEvent != null) {
            iWebEvent.pushEvent(event, true);
        }
    }

    /**
     * Shared by every call: built once on the first autoAudioModeStrategy and kept until dispose,
     * so later calls reuse the first context and IWebEvent.
     */
    private static MyOnAudioFocusChangeListener myOnAudioFocusChangeListener;

    /**
     * Requests permanent music focus and then picks the best route at once, so routing happens
     * even before any focus callback arrives.
     */
    public static void autoAudioModeStrategy(Context context, IWebEvent iWebEvent) {


            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null) {
                return;
            }

            // Requesting focus again with the same listener object avoids a second focus holder; a
            // new one is made only after dispose has cleared it.
            if(myOnAudioFocusChangeListener == null) {
                myOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener(context, iWebEvent);
            }
            audioManager.requestAudioFocus(
                    myOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
            );


            changeToSpeaker(context, iWebEvent);
    }

    /**
     * Releases focus only if a listener exists, so calling it twice, or without a prior
     * autoAudioModeStrategy, just resets the mode.
     */
    public static void dispose(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            return;
        }
        if(myOnAudioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(myOnAudioFocusChangeListener);
            myOnAudioFocusChangeListener = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Re-routes when focus comes back, for example after another app's loss-causing playback ends;
     * focus loss itself changes nothing.
     */
    static class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        Context context;
        IWebEvent iWebEvent;

        MyOnAudioFocusChangeListener(Context context, IWebEvent iWebEvent) {
            this.context = context;
            this.iWebEvent = iWebEvent;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange: "+focusChange);
            if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                changeToSpeaker(context, iWebEvent);
            }
        }
    }

    /**
     * Same routing as the public closeSpeaker but takes an AudioManager directly and sends no
     * event.
     */
    private static void closeSpeaker(AudioManager audioManager) {
        if(audioManager == null) {
            return;
        }
        Log.i(TAG, "isBluetoothSco 2:" + audioManager.isBluetoothScoOn());

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (isBluetoothHeadsetConnected() ) {
            Log.i(TAG, "need start BluetoothSco");
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        audioManager.setSpeakerphoneOn(false);
    }

    private static void openSpeaker(AudioManager audioManager) {
        if(audioManager == null) {
            Log.e(TAG, "openSpeaker");
            return;
        }
        if (isBluetoothHeadsetConnected()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Forces the earpiece without checking for any headset and always reports "receiver".
     */
    public static void changeToRecevier(Context context, IWebEvent iWebEvent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            LogUtil.e(TAG,"audioManager can't be null");
            return;
        }

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);

        sendSpeakerEvent(iWebEvent, "receiver");
    }

    /**
     * Routes to a headset in priority SCO headset, then A2DP device, then wired headset. If none
     * is connected, nothing changes and no event is sent.
     */
    public static void changeToHeadSet(Context context, IWebEvent iWebEvent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            LogUtil.e(TAG,"audioManager can't be null");
            return;
        }

        if(isBluetoothHeadsetConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);


            sendSpeakerEvent(iWebEvent, "bluetooth");

            LogUtil.d(TAG,"use bluetooth sco speaker");

        }else if(isBluetoothA2dpConnected()) {
            // A2DP plays in normal mode, so any running SCO link is stopped rather than left
            // holding the route.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager.isBluetoothScoOn()){
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.setSpeakerphoneOn(false);


            LogUtil.d(TAG,"use bluetooth a2dp speaker");
            sendSpeakerEvent(iWebEvent, "bluetooth");

        }
        else if(audioManager.isWiredHeadsetOn()) {

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            sendSpeakerEvent(iWebEvent, "headphones");
            LogUtil.d(TAG,"use wire headset speaker");
        }
    }


    /**
     * Picks the best available output: SCO headset, then A2DP (judged by AudioManager's own flag
     * rather than the adapter state), then wired headset, then the built-in loudspeaker. Each
     * branch sets mode, SCO and speakerphone itself, so the end state does not depend on the
     * previous route.
     */
    public static void  changeToSpeaker(Context context, IWebEvent iWebEvent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) {
            LogUtil.e(TAG,"audioManager can't be null");
            return;
        }

        if(isBluetoothHeadsetConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);


            sendSpeakerEvent(iWebEvent, "bluetooth");

            LogUtil.d(TAG,"use bluetooth sco speaker");

        }else if(audioManager.isBluetoothA2dpOn()) {

            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager.isBluetoothScoOn()){
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.setSpeakerphoneOn(false);
            sendSpeakerEvent(iWebEvent, "bluetooth");
            LogUtil.d(TAG,"use bluetooth a2dp speaker");
        }

        else if(audioManager.isWiredHeadsetOn()) {

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            sendSpeakerEvent(iWebEvent, "headphones");
            LogUtil.d(TAG,"use wire headset speaker");
        } else {
            // The fallback when nothing is attached, matching openSpeaker: speakerphone on, normal
            // mode, "speaker" reported.
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            sendSpeakerEvent(iWebEvent, "speaker");
            LogUtil.d(TAG,"use build in speaker");
        }
    }
}
