/*
 * Tests microphone access by trying a short recording. It returns 1 when samples are read, -1 when
 * the recorder does not enter the recording state, and -2 when starting throws or the read yields
 * nothing.
 */
package com.welvivel.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public abstract class CheckPermission {

    /**
     * 检查麦克风录音权限
     **/

    public static int checkAudioPermission() {
        final int NO_PERMISSION = -2;

        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        // Uses one hundred times the minimum buffer size as the recorder's internal buffer.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize * 100);

        short[] buffer = new short[bufferSize];
        try {
            // Starting is attempted before any state check, because a refused microphone makes
            // this call throw.
            audioRecord.startRecording();
        } catch (Exception e) {
            // 如果没有获得麦克风权限，这里会抛异常
            audioRecord.release();
            return NO_PERMISSION;
        }

        // Not recording without an exception means another client holds the microphone, reported
        // as -1 rather than as a missing permission.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            Log.d("CheckAudioPermission", "录音机被占用");
            return -1;
        }
        // Zero or negative samples are treated as a missing permission; every exit path stops and
        // releases the recorder before returning.
        if (audioRecord.read(buffer, 0, bufferSize) <= 0) {
            audioRecord.stop();
            audioRecord.release();
            Log.d("CheckAudioPermission", "录音的结果为空");
            return NO_PERMISSION;
        }

        audioRecord.stop();
        audioRecord.release();
        return 1;
    }


}
