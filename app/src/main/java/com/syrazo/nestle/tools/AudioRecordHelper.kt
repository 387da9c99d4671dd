/*
 * Runs one AudioRecord at a time: startRecording checks the buffer size and initialisation, then a
 * worker thread reads blocks until the flags change or a read fails. stopRecording only clears the
 * shared volatile fields; the worker notices this, then stops and releases the recorder itself.
 */
package com.syrazo.nestle.tools

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper

/**
 * Records the microphone as 16000 Hz mono 16-bit PCM (the format WebSocketService sends and
 * wraps in a WAV header) on its own thread, handing each read block to the callback.
 */
class AudioRecordHelper {

    interface AudioDataCallback {
        fun onAudioData(data: ByteArray, size: Int)
        fun onError(error: String?)
    }

    @Volatile
    private var audioRecord: AudioRecord? = null
    @Volatile
    private var isRecording = false

    @SuppressLint("MissingPermission")
    fun startRecording(callback: AudioDataCallback) {
        // A second start while recording is ignored, with no callback.
        if (isRecording) return
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        if (bufferSize <= 0) {
            callback.onError("录音初始化失败")
            return
        }
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        } catch (e: Exception) {
            callback.onError(e.message)
            return
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            callback.onError("录音初始化失败")
            return
        }
        audioRecord = record
        isRecording = true
        record.startRecording()
        Thread {
            val buffer = ByteArray(bufferSize)
            // The identity check ends an old thread once a stop and a new start have replaced the
            // recorder, even though isRecording is true again.
            while (isRecording && audioRecord === record) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) {
                    // The buffer is reused, so each block is copied; onAudioData runs on this
                    // worker thread.
                    callback.onAudioData(buffer.copyOf(read), read)
                } else if (read < 0) {
                    isRecording = false
                    // Errors reach the callback on the main thread, where it may touch views.
                    Handler(Looper.getMainLooper()).post { callback.onError("录音失败：$read") }
                }
            }
            // Release happens here, after the loop, so stopRecording returns before the device is
            // freed.
            record.stop()
            record.release()
        }.start()
    }

    fun stopRecording() {
        isRecording = false
        audioRecord = null
    }

    companion object {
        const val SAMPLE_RATE = 16000
    }
}
