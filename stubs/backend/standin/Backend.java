/*
 * Stand-in for the app's backend, which can't be had here. A small server on 127.0.0.1 answers
 * the app's fixed hosts, reached through the JVM's proxy settings: plain HTTP directly, HTTPS
 * through a CONNECT tunnel with a certificate of its own that the JVM is told to trust. Every
 * answer is computed from the request and backend-data.json beside this file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class Backend {

    private static final String DATA = "stubs/backend/standin/backend-data.json";
    private static final String[] TLS_HOSTS = {"api.service.example", "backend.example", "api.backend.example"};
    private static Backend shared;

    private final JsonObject data;
    private final HttpServer server;
    private final ServerSocket tunnel;
    private final SSLContext sslContext;
    private final List<String[]> posts = new ArrayList<>();

    /**
     * The one backend of this JVM, started on first use, with the proxy and trust settings that
     * send the app's calls to it.
     */
    public static synchronized Backend shared() throws Exception {
        if (shared == null) shared = new Backend();
        return shared;
    }

    private Backend() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(daemon()));
        server.start();

        HeldCertificate.Builder held = new HeldCertificate.Builder().commonName(TLS_HOSTS[0]);
        for (String host : TLS_HOSTS) held.addSubjectAlternativeName(host);
        HeldCertificate certificate = held.build();
        sslContext = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("backend", certificate.certificate());
        File trustFile = File.createTempFile("backend-trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, "backend".toCharArray());
        }
        tunnel = new ServerSocket(0, 50, loopback);
        daemon().newThread(this::acceptTunnels).start();

        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /**
     * The form fields of every POST to this path, oldest first.
     */
    public synchronized List<Map<String, String>> posted(String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (String[] post : posts) {
            if (post[0].equals(path)) forms.add(parseForm(post[1]));
        }
        return forms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String base = (uri.getHost() != null ? "http://" : "https://") + host;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                posts.add(new String[]{uri.getPath(), body});
            }
        }
        String reply;
        try {
            reply = answer(base, uri.getPath(), parseForm(uri.getRawQuery()), parseForm(body));
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] bytes = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        String type = uri.getPath().endsWith(".svg") ? "image/svg+xml" : reply != null && reply.startsWith("<") ? "text/html" : "text/plain";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String base, String path, Map<String, String> query, Map<String, String> form) {
        JsonObject game = data.getAsJsonObject("games").getAsJsonObject(query.getOrDefault("id", ""));
        switch (path) {
            case "/auth/endpoint_url.php": {
                JsonObject reply = new JsonObject();
                reply.add("livechat_license", game.get("livechat_license"));
                reply.addProperty("register", base + game.get("register").getAsString() + "?id=" + query.get("id"));
                reply.addProperty("forgetpass", base + game.get("forgetpass").getAsString() + "?id=" + query.get("id"));
                return reply.toString();
            }
            case "/auth/getalldomain.php": {
                JsonObject reply = new JsonObject();
                reply.add("pages", withIcons(base, game.getAsJsonArray("pages"), "name"));
                reply.add("pools", withIcons(base, game.getAsJsonArray("pools"), "slug"));
                reply.add("allowed_domain", game.get("allowed_domain"));
                reply.add("blocked_domain", game.get("blocked_domain"));
                reply.add("java_script", game.get("java_script"));
                return reply.toString();
            }
            case "/auth/login_conf.php": {
                JsonObject reply = new JsonObject();
                reply.add("login", game.get("login_js"));
                reply.add("logout", game.get("logout_js"));
                return reply.toString();
            }
            case "/external/mime-logintoto.php": {
                String username = form.getOrDefault("username", "");
                JsonObject user = data.getAsJsonObject("users").getAsJsonObject(username);
                if (user == null || !user.get("password").getAsString().equals(form.get("password"))) return "0";
                if (user.has("blocked") && user.get("blocked").getAsBoolean()) return "15";
                return "http://api.backend.example/login.php?id=" + form.get("packagenumber") + "&user=" + username
                        + "&device=" + form.get("uid");
            }
            case "/apk_poker.php":
                return data.getAsJsonObject("contacts").get(query.getOrDefault("contact", "")).toString();
            case "/report_web.php":
            case "/external/mime_device.php":
                return "ok";
            default:
                return page(base, path, query);
        }
    }

    /**
     * A copy of the items with icon_url pointing at this server's icon for the given key.
     */
    private JsonArray withIcons(String base, JsonArray items, String key) {
        JsonArray copy = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("icon_url", base.replace("https://", "http://") + "/icons/" + item.get(key).getAsString() + ".svg");
            copy.add(item);
        }
        return copy;
    }

    /**
     * An icon drawn in a colour made from its name, or a member site page: the index, the login
     * page, or one of the stored pages.
     */
    private String page(String base, String path, Map<String, String> query) {
        if (path.startsWith("/icons/") && path.endsWith(".svg")) {
            int colour = path.hashCode() & 0xFFFFFF;
            return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\">"
                    + "<circle cx=\"24\" cy=\"24\" r=\"20\" fill=\"#%06X\"/></svg>", colour);
        }
        if (path.equals("/login.php")) {
            return "<html><body><h1>Welcome " + query.get("user") + "</h1><a class=\"logout\" href=\"/indexv2.php\">Logout</a></body></html>";
        }
        StringBuilder links = new StringBuilder();
        for (Map.Entry<String, JsonElement> game : data.getAsJsonObject("games").entrySet()) {
            for (JsonElement page : game.getValue().getAsJsonObject().getAsJsonArray("pages")) {
                String url = page.getAsJsonObject().get("url").getAsString();
                if (path.equals("/indexv2.php")) {
                    links.append("<a href=\"").append(base).append(url).append("\">").append(page.getAsJsonObject().get("name").getAsString()).append("</a>");
                } else if (path.equals(url)) {
                    return "<html><body><h1>" + page.getAsJsonObject().get("name").getAsString() + "</h1></body></html>";
                }
            }
        }
        return path.equals("/indexv2.php") ? "<html><body>" + links + "</body></html>" : null;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon().newThread(() -> serveTunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers "CONNECT host:443", then speaks TLS as that host and hands the decrypted request to
     * the plain server.
     */
    private void serveTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String request = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers of the CONNECT request are not needed
            }
            String host = request.split(" ")[1].split(":")[0];
            client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(client, host, client.getPort(), true);
            tls.setUseClientMode(false);
            Socket plain = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
            daemon().newThread(() -> pipe(tls, plain)).start();
            pipe(plain, tls);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (IOException ignored) {
            // either side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }
}
