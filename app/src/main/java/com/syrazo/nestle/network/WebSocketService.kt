/*
 * Streams PCM audio chunks pushed by a recorder to a speech service over an OkHttp WebSocket, and
 * can keep the recording as a WAV file. startRecord opens the socket on an IO coroutine and sends
 * init and START messages. It then drains a blocking queue fed by sendData, sending audio as
 * 160-byte MID frames while writing the raw bytes to a cache file. stop enqueues an empty array,
 * which ends that loop; if upload was requested, the file gets a WAV header and is posted through
 * EventBus. Incoming text frames go to handleMessage, which turns transcription results into
 * RecordMessage events with running indexes.
 */
package com.syrazo.nestle.network

import com.google.gson.Gson
import com.syrazo.nestle.tools.AudioRecordHelper
import com.zhusx.core.debug.LogUtil
import com.zhusx.core.manager._FileManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WebSocketService(val url: String, val token: String) {
    private var client: OkHttpClient? = null
    /**
     * Set for each recording and cleared by stop; handleMessage checks it for null before
     * re-sending START after OnClose.
     */
    private var sendVoiceId: String? = null
 private var webSocket: RealWebSocket? = null
    /**
     * startRecord replaces this with a fresh queue on each run; sendData and stop target whichever
     * queue is current at the time of the call.
     */
    var queue = LinkedBlockingQueue<ByteArray>()
        private set
    private var isSaveFile = false // 是否保存文件
    /**
     * stop sets whichever flag is current, and the running coroutine reads its own captured copy
     * after its loop ends.
     */
    private var saveFlag = AtomicBoolean(false)
    /**
     * Offset added to server-reported sentence indexes, so numbering continues after the server
     * restarts a recognition group.
     */
    private var currentGroupIndex = 0 // 当前组
    private var currentIndex = 0


    // 开始录音
    fun startRecord() {
        // Each run gets its own flag and queue before the coroutine starts, so a stop from the
        // previous run cannot affect this one.
        isSaveFile = false
        val sessionSave = AtomicBoolean(false)
        saveFlag = sessionSave
        val sessionQueue = LinkedBlockingQueue<ByteArray>()
        queue = sessionQueue
        queue.clear()
        GlobalScope.launch(Dispatchers.IO) {

            LogUtil.e("==============线程开始：${Thread.currentThread().name}")

            // The millisecond timestamp names this session in every message and in both cache file
            // names.
            val voiceId = System.currentTimeMillis().toString()
            sendVoiceId = voiceId


            val request = Request.Builder().url(url).build()
            client = OkHttpClient()
            val socket = client!!.newWebSocket(request, listener) as RealWebSocket
            webSocket = socket

            client!!.dispatcher.executorService.shutdown()
            LogUtil.e("init :" + webSocket?.send("{\"token\":\"$token\",\"voiceId\":\"$voiceId\",\"topic\":\"init\"}"))
            Thread.sleep(400)
            LogUtil.e("start :" + webSocket?.send("{\"topic\":\"voice\",\"voiceId\":\"$voiceId\",\"type\":\"START\"}"))

            Thread.sleep(400)

            // 缓存数据，按160字节分块发送
            var sendDataCache = ByteArray(0)

            val file = _FileManager.getCacheFile("$voiceId.pcm")
            var fos = file.outputStream()
            var isRead = true
            while (isRead) {
                // take blocks until a chunk arrives; an empty array is the end marker that stop
                // enqueues.
                val data = sessionQueue.take()
                if (data.isEmpty()) {
                    isRead = false
                } else {
                    fos.write(data)
                    sendDataCache += data
                    // Frames are exactly 160 bytes (80 samples). For example, a 250-byte cache
                    // sends one frame and keeps 90 bytes. Bytes still cached when the marker
                    // arrives are written to the file but never sent.
                    while (sendDataCache.size >= 160) {
                        val exactlyData = sendDataCache.copyOfRange(0, 160)
                        sendDataCache = sendDataCache.copyOfRange(160, sendDataCache.size)
                        val intArray =
                            to16BitIntArray(exactlyData).joinToString(",", "[", "]")
                        socket.send("{\"topic\":\"voice\",\"voiceId\":\"$voiceId\",\"type\":\"MID\",\"audio\":$intArray}")
                    }
                }
            }
            fos.flush()
            fos.close()


            // The captured sessionSave is read here, so a newer startRecord swapping saveFlag
            // cannot change this run's decision.
            if (sessionSave.get()) {
                if (file.exists() && (file.length() > 0)) {
                    try {
                        val pcmSize = file.length().toInt()
                        var wavFile = File(file.parent, "$voiceId.wav")

                        // The header needs the PCM length up front, so it is written first and the
                        // raw file is then appended behind it.
                        FileOutputStream(wavFile).use { output ->
                            // 写入WAV文件头
                            writeWavHeader(output, pcmSize, AudioRecordHelper.SAMPLE_RATE)
                            // 写入PCM数据
                            FileInputStream(file).use { input ->
                                input.copyTo(output)
                            }
                        }
                        file.delete()
                        // 时长不能低于60s
                        val duration = wavFile.length() * 8.0 / 256000
                        if (duration >= 60) {
                            EventBus.getDefault().post(wavFile)
                        } else {
                            wavFile.delete()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                file.delete()
            }

            // FINISH and a normal 1000 close are sent after the file handling, whether or not the
            // audio was kept.
            socket.send("{\"topic\":\"voice\",\"voiceId\":\"$voiceId\",\"type\":\"FINISH\"}")
            socket.close(1000, null)

            LogUtil.e("==============线程结束：${Thread.currentThread().name}")


        }
    }

    // 发送数据
    fun sendData(data: ByteArray) {
        queue.add(data)
    }

    // 结束录音
    fun stop(isUploadFile: Boolean = false) {
        // The flag is set before the end marker is queued, so the loop always sees the final value
        // once it stops.
        this.isSaveFile = isUploadFile
        saveFlag.set(isUploadFile)
        val sessionQueue = queue
        // Clearing this stops handleMessage from reopening recognition when an OnClose arrives
        // after stop.
        sendVoiceId = null
        GlobalScope.launch(Dispatchers.IO) {
            // Without upload, pending chunks are dropped so the loop reaches the marker at once;
            // with upload, they are still written and sent first.
            if (!isUploadFile) {
                sessionQueue.clear()
            }
            sessionQueue.add(ByteArray(0))

            LogUtil.e("finish")
        }

    }


    /**
     * Any parse failure, including missing payload fields, is printed and the message is ignored.
     */
    private fun handleMessage(reesult: String) {
        try {
            val result = Gson().fromJson(reesult, Result::class.java)
            // Gson can leave declared non-null fields null, so a missing topic is treated as
            // empty.
            val topic = result.topic ?: ""
            if (topic == "init") {
                currentIndex = 0
                currentGroupIndex = 0
            } else if (topic == "voice") {
                val type = result.type
                when (type) {
                    "OnStarted" -> {
                        // The last index seen becomes the base for the next group's indexes.
                        currentGroupIndex = this.currentIndex
                    }

                    "OnClose" -> {
                        if (sendVoiceId == null) return
                        // Recognition is restarted under the same voiceId on the current socket
                        // while recording continues.
                        webSocket?.send("{\"topic\":\"voice\",\"voiceId\":\"$sendVoiceId\",\"type\":\"START\"}")
                    }

                    "OnCompleted" -> {

                    }

                    "OnSentenceEnd", "OnResultChanged" -> {
                        val data = result.data
                        // data holds a nested JSON string that needs a second parse to reach
                        // payload.
                        val jsondata = JSONObject(data)
                        val payload = jsondata.getJSONObject("payload")

                        val result = payload.getString("result")
                        // For example, with base 5, payload index 0 gives 5 and index 2 gives 7.
                        currentIndex = payload.getInt("index") + currentGroupIndex
                        val msg = RecordMessage(currentIndex, result)
                        EventBus.getDefault().post(msg)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Posted on EventBus for each partial or final sentence; a repeated index stands for an update
     * of that sentence.
     */
    data class RecordMessage(val index: Int, val msg: String) {
    }

    data class Result(
        val data: String,
        val err_msg: String,
        val topic: String,
        val type: String
    ) {
    }



    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            LogUtil.e("Connected：" + response.body?.source()?.readString(Charset.forName("UTF-8")))

        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogUtil.e("Message received: $text")
            handleMessage(text)

        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            LogUtil.e("Message received (bytes): ${bytes.hex()}")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // The close is answered with code 1000 so the closing handshake completes.
            webSocket.close(1000, null)
            LogUtil.e("Closing $code / $reason")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            LogUtil.e("Closed $code / $reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            LogUtil.e("onFailure: ${t.message} ${response?.body?.source()?.readString(Charset.forName("UTF-8"))}")
            t.printStackTrace()
        }
    }

    /**
     * 将长度为偶数的 `ByteArray` 按每 16 位（2 字节）转换为 `IntArray`
     * @throws IllegalArgumentException 如果 `ByteArray` 长度不是偶数
     */
    private fun to16BitIntArray(bytes: ByteArray): IntArray {
        // 校验长度是否为偶数
        require(bytes.size % 2 == 0) { "ByteArray 长度必须是偶数".toString() }

        // 计算输出数组长度（每 2 字节对应 1 个 Int）
        val outputSize = bytes.size / 2
        val intArray = IntArray(outputSize)

        // Pairs are read little-endian as unsigned values. For example, bytes 0x34,0x12 give 4660
        // and 0xFF,0xFF give 65535, not -1.
        for (i in 0 until outputSize) {
            // 获取每 2 个字节
            val low = bytes[i * 2].toInt() and 0xFF  // 低 8 位（无符号）
            val high = bytes[i * 2 + 1].toInt() and 0xFF // 高 8 位（无符号）

            // 合并 16 位值（小端序）
            intArray[i] = (high shl 8) or low
        }

        return intArray
    }


    // 写入WAV文件头
    private fun writeWavHeader(fos: FileOutputStream, pcmDataSize: Int, sampleRate: Int) {
        // This is a standard 44-byte PCM RIFF header for mono audio with 16 bits per sample.
        val header = ByteArray(44)
        val channels = 1 // 单声道
        val bitsPerSample = 16 // 每个样本的大小
        // For example, a 16000 Hz rate gives 32000 bytes per second.
        val byteRate = sampleRate * channels * bitsPerSample / 8

        // RIFF chunk descriptor
        "RIFF".toByteArray().copyInto(header, 0)
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        writeInt(header, 4, 36 + pcmDataSize) // 文件大小
        "WAVE".toByteArray().copyInto(header, 8) // 格式类型

        // fmt sub-chunk
        "fmt ".toByteArray().copyInto(header, 12)
        writeInt(header, 16, 16) // 子块大小
        writeShort(header, 20, 1) // 音频格式 (PCM = 1)
        writeShort(header, 22, channels.toShort()) // 通道数
        writeInt(header, 24, sampleRate) // 采样率
        writeInt(header, 28, byteRate) // 每秒字节数
        writeShort(header, 32, (channels * bitsPerSample / 8).toShort()) // 块对齐
        writeShort(header, 34, bitsPerSample.toShort()) // 每个样本的位数

        // data sub-chunk
        "data".toByteArray().copyInto(header, 36)
        writeInt(header, 40, pcmDataSize) // 数据大小

        fos.write(header)
    }

    /**
     * Writes little-endian, so 0x12345678 becomes the bytes 78 56 34 12.
     */
    private fun writeInt(buffer: ByteArray, offset: Int, value: Int) {
        for (i in 0 until 4) {
            buffer[offset + i] = (value shr (i * 8) and 0xff).toByte()
        }
    }

    /**
     * Low byte first, matching writeInt's byte order.
     */
    private fun writeShort(buffer: ByteArray, offset: Int, value: Short) {
        buffer[offset] = (value.toInt() and 0xff).toByte()
        buffer[offset + 1] = (value.toInt() shr 8 and 0xff).toByte()
    }
}
