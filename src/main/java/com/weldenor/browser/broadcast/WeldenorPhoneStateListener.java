/*
 * Watches telephony call state and logs each change. When a call goes off-hook, it tells the web
 * side through IWebEvent with a notify.media.hangup event whose status is "lost".
 */
package com.weldenor.browser.broadcast;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.weldenor.browser.ui.IWebEvent;
import com.weldenor.media.log.MLog;

public class  WeldenorPhoneStateListener extends PhoneStateListener {
        private static final  String TAG = WeldenorPhoneStateListener.class.getSimpleName();
        /**
         * May be null, in which case the off-hook case only logs.
         */
        private IWebEvent webEvent = null;

        public WeldenorPhoneStateListener(IWebEvent webEvent) {
            this.webEvent = webEvent;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // The idle and ringing states are only logged, and ringing also logs the
                    // incoming number.
                    MLog.d(TAG, "挂断");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    MLog.d(TAG, "响铃:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MLog.d(TAG, "接听");
                    // Fires on every transition into off-hook, so answering or placing a call each
                    // sends one hangup notification.
                    if(webEvent != null){
                        MLog.d(TAG, "notify web hangupDial  --- native");
                        // Uses the single-argument pushEvent, unlike the speaker events.
                        webEvent.pushEvent("{\n" +
                                "  \"method\":\"notify.media.hangup\",\n" +
                                "  \"params\":{\n" +
                                "    \"status\":\"lost\"\n" +
                                "  }\n" +
                                "}");
                    }
                    MLog.d(TAG, "**********************CALL_STATE_OFFHOOK!!!!**********************");
                    break;
            }

        }
    }
