// Stand-in for the app's own servers (https://catalog.example, https://api.example, https://backend.example),
// which can't be had here: one HTTPS server on 127.0.0.1:443 that answers the app's form posts from
// backend.json beside this file. The hosts file beside it points the three names here; the build's keystore
// (-Dbackend.keystore) holds its certificate, which the JVM trusts through -Djavax.net.ssl.trustStore.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object BackendServer {
    /** The data file: for each path, the answer to each posted id. */
    val data: JsonObject = File("stubs/server/backend.json").reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }

    /** Starts the server once for the whole JVM. */
    @Synchronized
    fun start() {
        if (System.getProperty("backend.running") != null) return
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("JKS")
        FileInputStream(System.getProperty("backend.keystore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keys.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        for (path in data.keySet()) server.createContext(path) { answer(it, data.getAsJsonObject(path)) }
        server.start()
        System.setProperty("backend.running", "true")
    }

    /** /Ads/ answers by form field 0, the others by Id; an unknown one gets 404. */
    private fun answer(exchange: HttpExchange, answers: JsonObject) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { field -> field.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
        val reply = answers.get(form[if (exchange.httpContext.path == "/Ads/") "0" else "Id"])?.toString()?.toByteArray()
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        exchange.close()
    }
}
