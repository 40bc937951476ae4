/*
 * Maps a codec name string to a WebRtcVoe.AudioEncTypes value for the audio engine. Names must
 * match exactly, including case, and a null or unknown name gives TYPE_OPUS, so the result is
 * never null. Several names are aliases for the same type.
 */
package com.weldenor.media.utils;

import com.weldenor.webrtcvoe.WebRtcVoe;

public class AudioUtil {
    public static WebRtcVoe.AudioEncTypes parseAudioCodec(String audioCodec) {
        WebRtcVoe.AudioEncTypes encTypes = null;
        // Replacing null is required because a switch on a null String throws
        // NullPointerException.
        if (audioCodec == null)
            audioCodec = "OPUS";
        switch (audioCodec) {
            case "OPUS":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_OPUS;
                break;
            case "OPUS_8K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_OPUS_8K;
                break;
            // G711 and G711A both give the A-law type, TYPE_G711A.
            case "G711":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G711A;
                break;
            case "G711A":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G711A;
                break;
            case "G711U":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G711U;
                break;
            case "G722":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G722;
                break;
            case "G7221":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G7221;
                break;
            case "G7221_16K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G722_1_16;
                break;
            case "G7221_24K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G722_1_24;
                break;
            // Gives the same type as plain G7221, not a separate 32K variant.
            case "G7221_32K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G7221;
                break;
            case "G7221C":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G7221C;
                break;
            case "G7221C_24K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G722_1c_24;
                break;
            case "G7221C_32K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G722_1c_32;
                break;
            // Gives the same type as plain G7221C.
            case "G7221C_48K":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G7221C;
                break;
            case "G728":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G728;
                break;
            case "G729":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G729;
                break;
            case "AACLC":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_AAC_LC;
                break;
            case "MP3":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_MP3;
                break;
            case "G719":
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_G719;
                break;
            // Unknown names, including lowercase spellings such as opus, fall back to Opus.
            default:
                encTypes = WebRtcVoe.AudioEncTypes.TYPE_OPUS;
        }
        return encTypes;
    }
}
