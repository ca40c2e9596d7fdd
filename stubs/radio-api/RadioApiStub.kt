// Stand-in for the radio API of mp3quran.net (https://mp3quran.net/api/v3), which runs and tests may
// not call: a small HTTP server on this machine. GET /radios serves radios.json (with "{base}" replaced
// by this server's address); GET /stream/{id} serves a short silent WAV as that radio's stream.
package stubs.radioapi

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

class RadioApiStub private constructor(private val server: HttpServer) {

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    companion object {
        fun start(port: Int = 0): RadioApiStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val stub = RadioApiStub(server)
            val radios = RadioApiStub::class.java.getResource("/radios.json")!!.readText()
            server.createContext("/radios") { exchange ->
                val body = radios.replace("{base}", stub.baseUrl).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            // Every id gets the same two-second clip and the id is never read, unlike a live radio
            // stream, which keeps sending audio.
            server.createContext("/stream/") { exchange ->
                val body = silentWav(seconds = 2)
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            return stub
        }

        /** 8 kHz mono 16-bit PCM silence in a WAV container. */
        private fun silentWav(seconds: Int): ByteArray {
            val rate = 8000
            val dataSize = rate * 2 * seconds
            val bytes = ByteArrayOutputStream()
            DataOutputStream(bytes).apply {
                fun le32(v: Int) = writeInt(Integer.reverseBytes(v))
                fun le16(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
                writeBytes("RIFF"); le32(36 + dataSize); writeBytes("WAVE")
                writeBytes("fmt "); le32(16); le16(1); le16(1); le32(rate); le32(rate * 2); le16(2); le16(16)
                writeBytes("data"); le32(dataSize); write(ByteArray(dataSize))
            }
            return bytes.toByteArray()
        }
    }
}
