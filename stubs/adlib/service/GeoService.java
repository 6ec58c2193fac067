/*
 * Stand-in for the ad service's geo service, which is not rebuilt here. A plain HTTP server on
 * loopback that answers a GET with the country code of the caller's address, as plain text,
 * looked up in the address-prefix table that whoever starts it gives; 404 when no prefix
 * matches. The start run and the tests start it in-process.
 */

package adlib.service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoService {

    private final HttpServer server;

    /**
     * @param port  the port on loopback, 0 for a free one
     * @param table address prefixes (such as "127.") to country codes, tried in order
     */
    public GeoService(int port, Map<String, String> table) throws IOException {

        final Map<String, String> prefixes = new LinkedHashMap<>(table);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            String code = null;
            for (Map.Entry<String, String> entry : prefixes.entrySet()) {
                if (caller.startsWith(entry.getKey())) {
                    code = entry.getValue();
                    break;
                }
            }
            byte[] body = (code != null ? code : "no country for " + caller).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The address to set as the system property adlib.geo.url.
     */
    public String url() {

        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geo";
    }

    public void stop() {

        server.stop(0);
    }
}
