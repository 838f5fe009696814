// Stand-in for the promotion server promo.example, which these machines can't reach: serves a
// folder on 127.0.0.1 (?app=NAME gets NAME.json, another path its file, else 404) and becomes
// the JVM's HTTP proxy, so the program's URLs reach it unchanged.
package example.promo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public final class PromoServer {

    public static HttpServer start(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String query = uri.getQuery() == null ? "" : "&" + uri.getQuery();
            int app = query.indexOf("&app=");
            File file = new File(folder, app < 0 ? uri.getPath() : query.substring(app + 5).split("&")[0] + ".json");
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Idles the main looper until done holds, for five seconds at most; false if it never did. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
