// Stand-in for the sync server, which cannot be had here: keeps what each kind's upload sends
// (POST /sync/<kind>) and returns it on that kind's download (GET /sync/<kind>, "[]" before any
// upload), and keeps uploaded pictures (POST and GET /images/<name>). Listens on loopback only.
package syncserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class SyncServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val stored = ConcurrentHashMap<String, ByteArray>()

    val port: Int
        get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val reply = if (exchange.requestMethod == "POST") {
                stored[path] = exchange.requestBody.readBytes()
                ByteArray(0)
            } else {
                stored[path] ?: "[]".toByteArray()
            }
            exchange.sendResponseHeaders(200, if (reply.isEmpty()) -1 else reply.size.toLong())
            exchange.responseBody.write(reply)
            exchange.close()
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}

fun main() {
    val server = SyncServer(8080)
    server.start()
    println("sync server stand-in listening on http://localhost:${server.port}")
}
