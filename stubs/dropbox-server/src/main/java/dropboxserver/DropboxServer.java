package dropboxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Dropbox's API servers, as far as the app's backup and restore use them through the
 * Dropbox SDK: files/upload, files/list_folder and files/download, over HTTPS with a self-signed
 * certificate. Files are really kept in a folder; Dropbox paths map to paths under it.
 */
public final class DropboxServer {

    private static final String KEYSTORE_PASSWORD = "dropbox-stand-in";
    private static final String UPLOAD_PREFIX = ".dbx-upload-";
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final File folder;
    private final String token;
    private final File certificate;
    private final HttpsServer server;
    private final ExecutorService executor;

    /**
     * Starts serving at once on localhost:port (0 = any free port). token: the only access token
     * accepted (null = any). tlsDir keeps the generated key (server.p12) and certificate (server.crt).
     */
    public DropboxServer(File folder, int port, String token, File tlsDir) throws Exception {
        this.folder = folder.getCanonicalFile();
        this.token = token;
        if (!this.folder.isDirectory() && !this.folder.mkdirs()) {
            throw new IOException("Cannot create folder " + this.folder);
        }
        File keystore = new File(tlsDir, "server.p12");
        certificate = new File(tlsDir, "server.crt");
        if (!keystore.exists() || !certificate.exists()) {
            generateCertificate(tlsDir, keystore, certificate);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/2/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's self-signed certificate (PEM), which a client has to trust. */
    public File getCertificate() {
        return certificate;
    }

    public File getFolder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A key pair and self-signed certificate for localhost / 127.0.0.1, made with the JDK's keytool. */
    private static void generateCertificate(File tlsDir, File keystore, File certificate) throws Exception {
        if (!tlsDir.isDirectory() && !tlsDir.mkdirs()) {
            throw new IOException("Cannot create folder " + tlsDir);
        }
        keystore.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        keytool(keytool, "-genkeypair", "-alias", "dropbox", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "dropbox", "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-file", certificate.getPath());
    }

    private static void keytool(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendText(exchange, 400, "Only POST is served");
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || (token != null && !token.equals(authorization.substring(7)))) {
                sendJson(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
                return;
            }
            switch (route) {
                case "/2/files/upload":
                    upload(exchange);
                    break;
                case "/2/files/list_folder":
                    listFolder(exchange);
                    break;
                case "/2/files/download":
                    download(exchange);
                    break;
                default:
                    sendText(exchange, 400, "Unknown API function: " + route);
            }
        } catch (IllegalArgumentException e) {
            sendText(exchange, 400, "Error in call to API function: " + e.getMessage());
        } catch (Exception e) {
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, Object> arg = apiArg(exchange);
        String path = (String) arg.get("path");
        Object mode = arg.get("mode");
        if (mode instanceof Map) {
            mode = ((Map<?, ?>) mode).get(".tag");
        }
        // The app always overwrites (a repeated backup replaces the device's earlier file).
        if (!"overwrite".equals(mode)) {
            throw new IllegalArgumentException("only mode \"overwrite\" is served here, not " + mode);
        }
        File target = resolve(path);
        if (target.equals(folder)) {
            throw new IllegalArgumentException("path must name a file");
        }
        if (target.isDirectory()) {
            sendPathError(exchange, "conflict");
            return;
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            sendPathError(exchange, "conflict");
            return;
        }
        Path temp = Files.createTempFile(parent.toPath(), UPLOAD_PREFIX, null);
        try (InputStream body = exchange.getRequestBody()) {
            Files.copy(body, temp, StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp, target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
        sendJson(exchange, 200, fileMetadata(target, false));
    }

    private void listFolder(HttpExchange exchange) throws IOException {
        Map<String, Object> arg = asObject(Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = (String) arg.get("path");
        boolean recursive = Boolean.TRUE.equals(arg.get("recursive"));
        File dir = resolve(path);
        if (!dir.exists()) {
            sendPathError(exchange, "not_found");
            return;
        }
        if (!dir.isDirectory()) {
            sendPathError(exchange, "not_folder");
            return;
        }
        List<Path> children;
        try (Stream<Path> stream = recursive ? Files.walk(dir.toPath()).skip(1) : Files.list(dir.toPath())) {
            children = stream.filter(p -> !p.getFileName().toString().startsWith(UPLOAD_PREFIX)).sorted().collect(Collectors.toList());
        }
        List<String> entries = new ArrayList<>();
        for (Path child : children) {
            File file = child.toFile();
            entries.add(file.isDirectory() ? folderMetadata(file) : fileMetadata(file, true));
        }
        // All entries come in one answer (has_more false), so the cursor only names what was listed.
        String cursor = Base64.getUrlEncoder().withoutPadding().encodeToString(("list:" + displayPath(dir)).getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, 200, "{\"entries\": [" + String.join(", ", entries) + "], \"cursor\": " + Json.quote(cursor) + ", \"has_more\": false}");
    }

    private void download(HttpExchange exchange) throws IOException {
        String path = (String) apiArg(exchange).get("path");
        File file = resolve(path);
        if (!file.isFile()) {
            sendPathError(exchange, file.isDirectory() ? "not_file" : "not_found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Dropbox-API-Result", Json.asciiOnly(fileMetadata(file, false)));
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ---- paths and metadata

    /** "" is the root; otherwise "/a/b" under the folder (no empty, "." or ".." parts). */
    private File resolve(String path) {
        if (path == null) {
            throw new IllegalArgumentException("missing \"path\"");
        }
        if (path.isEmpty()) {
            return folder;
        }
        if (!path.startsWith("/") || path.endsWith("/")) {
            throw new IllegalArgumentException("malformed path " + path);
        }
        File file = folder;
        for (String part : path.substring(1).split("/", -1)) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                throw new IllegalArgumentException("malformed path " + path);
            }
            file = new File(file, part);
        }
        return file;
    }

    private String displayPath(File file) {
        Path relative = folder.toPath().relativize(file.toPath());
        StringBuilder path = new StringBuilder();
        for (Path part : relative) {
            if (!part.toString().isEmpty()) {
                path.append('/').append(part);
            }
        }
        return path.toString();
    }

    private String fileMetadata(File file, boolean tagged) {
        String display = displayPath(file);
        String modified = TIMESTAMP.format(Instant.ofEpochMilli(file.lastModified()).truncatedTo(ChronoUnit.SECONDS));
        Map<String, Object> fields = new LinkedHashMap<>();
        if (tagged) {
            fields.put(".tag", "file");
        }
        fields.put("name", file.getName());
        fields.put("id", id(display));
        fields.put("client_modified", modified);
        fields.put("server_modified", modified);
        fields.put("rev", String.format("%015x", file.lastModified()));
        fields.put("size", file.length());
        fields.put("path_lower", display.toLowerCase());
        fields.put("path_display", display);
        fields.put("is_downloadable", true);
        return Json.object(fields);
    }

    private String folderMetadata(File dir) {
        String display = displayPath(dir);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(".tag", "folder");
        fields.put("name", dir.getName());
        fields.put("id", id(display));
        fields.put("path_lower", display.toLowerCase());
        fields.put("path_display", display);
        return Json.object(fields);
    }

    private static String id(String display) {
        return "id:" + Base64.getUrlEncoder().withoutPadding().encodeToString(display.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    // ---- responses

    private static Map<String, Object> apiArg(HttpExchange exchange) {
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (arg == null) {
            throw new IllegalArgumentException("missing Dropbox-API-Arg header");
        }
        return asObject(Json.parse(arg));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObject(Object json) {
        if (!(json instanceof Map)) {
            throw new IllegalArgumentException("expected a JSON object");
        }
        return (Map<String, Object>) json;
    }

    /** 409 with a LookupError under the "path" tag, as the SDK's route error serializers read it. */
    private static void sendPathError(HttpExchange exchange, String lookupError) throws IOException {
        sendJson(exchange, 409, "{\"error_summary\": \"path/" + lookupError + "/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"" + lookupError + "\"}}}");
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(System.getProperty("dropbox.folder", "dropbox-files")).getAbsoluteFile();
        int port = Integer.parseInt(System.getProperty("dropbox.port", "8443"));
        File tls = new File(System.getProperty("dropbox.tls", folder.getPath() + ".tls"));
        DropboxServer server = new DropboxServer(folder, port, System.getProperty("dropbox.token"), tls);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Dropbox stand-in serving " + server.getFolder() + " on https://localhost:" + server.getPort());
        System.out.println("App debug file lines:");
        System.out.println("dropbox_host=localhost:" + server.getPort());
        System.out.println("dropbox_cert=" + server.getCertificate().getAbsolutePath());
        new CountDownLatch(1).await();
    }

    /** Just enough JSON for the SDK's request arguments and the metadata it reads. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("bad JSON at " + json.pos);
            }
            return value;
        }

        private void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char next() {
            space();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("bad JSON: unexpected end");
            }
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("bad JSON at " + pos + ": expected " + c);
            }
            pos++;
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (next() == '}') {
                    pos++;
                    return map;
                }
                do {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (comma());
                expect('}');
                return map;
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                if (next() == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                } while (comma());
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("bad JSON at " + pos);
            }
            return Double.valueOf(text.substring(start, pos));
        }

        private boolean comma() {
            if (next() == ',') {
                pos++;
                return true;
            }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw new IllegalArgumentException("bad JSON: unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        static String quote(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }

        static String object(Map<String, Object> fields) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                Object v = field.getValue();
                parts.add(quote(field.getKey()) + ": " + (v instanceof String ? quote((String) v) : String.valueOf(v)));
            }
            return "{" + String.join(", ", parts) + "}";
        }

        /** For HTTP headers: characters above 0x7E as \\uXXXX escapes. */
        static String asciiOnly(String json) {
            StringBuilder out = new StringBuilder();
            for (char c : json.toCharArray()) {
                if (c > 0x7e) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
