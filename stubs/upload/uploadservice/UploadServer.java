/*
 * Replacement for the app's upload web service, which can't be had here: a small HTTP server on
 * loopback that takes the app's UploadRequest JSON, checks it (an installation id and at least one
 * record), keeps what it received and answers {"result":{"success":...,"errorCode":...}}.
 * Start: java -cp <classes and Jackson> uploadservice.UploadServer <the app's upload_service_url>
 */
package uploadservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One HttpServer context sends every request under the URL's path to handle. handle parses the
 * body as JSON and adds each accepted request to a copy-on-write list that getReceived returns. A
 * parse failure or a failed check raises IOException, and either one becomes a 400 answer with
 * INVALID_REQUEST.
 */
public final class UploadServer implements HttpHandler {

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<JsonNode> received = new CopyOnWriteArrayList<JsonNode>();
    private final HttpServer server;

    private UploadServer(URL url) throws IOException {
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), this);
        server.start();
    }

    /** Starts a server at the given address, e.g. http://127.0.0.1:18080/stunner/upload. */
    public static UploadServer start(String url) throws IOException {
        return new UploadServer(new URL(url));
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests taken so far, as JSON trees. */
    public List<JsonNode> getReceived() {
        return received;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status;
        try {
            JsonNode request = mapper.readTree(exchange.getRequestBody());
            JsonNode records = request.path("records");
            if (request.path("installationId").getTextValue() == null || !records.isArray() || records.size() == 0) {
                throw new IOException("no installation id or no record");
            }
            received.add(request);
            status = 200;
            answer = "{\"result\":{\"success\":true}}";
        } catch (IOException refused) {
            status = 400;
            answer = "{\"result\":{\"success\":false,\"errorCode\":\"INVALID_REQUEST\"}}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
        System.out.println("upload service replacement listening at " + args[0]);
    }
}
