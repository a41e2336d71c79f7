// Stand-in for the ad server (the https hosts the SDK calls): a small HTTP server on 127.0.0.1
// that answers each path with the reply a run or test sets and records the requests. While one
// runs, every https URL opened in this JVM reaches it (same path and query).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer {
    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    // System properties are shared by every class loader in the JVM (Robolectric has several).
    private static final String PORT_PROPERTY = "standin.adserver.port";
    private static boolean factorySet;

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start() {
        routeHttps();
        try {
            AdServer adServer = new AdServer();
            System.setProperty(PORT_PROPERTY, String.valueOf(adServer.server.getAddress().getPort()));
            return adServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void reply(String path, String body) {
        replies.put(path, body);
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(server.getAddress().getPort()).equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        // the reply is taken before the request shows: a test that sees the request may set the next reply
        String reply = replies.get(path);
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JVM takes one factory only: set it once, and leave it if another loader already did. */
    private static synchronized void routeHttps() {
        if (factorySet) {
            return;
        }
        factorySet = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToStandIn() : null);
        } catch (Error alreadySet) {
            // set by this class in another class loader: it reads the same port property
        }
    }

    private static final class ToStandIn extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) {
                throw new IOException("no ad server stand-in running for " + url);
            }
            return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
        }
    }
}
