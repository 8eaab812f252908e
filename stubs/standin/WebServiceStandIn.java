package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvotec.wozhuan3.validation.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in of the maker's web service, written from the app's calls alone (ApiUrls and the
 * request/response beans). It listens on 127.0.0.1 at a port chosen at start and acts as the
 * HTTP proxy of the JVM: plain requests arrive with absolute URIs; for https the client sends
 * CONNECT host:443, the stand-in answers 200 and terminates TLS itself with a self-signed
 * certificate (made once by keytool, names: the service hosts of ApiUrls and the VIP screens),
 * which the client trusts through javax.net.ssl.trustStore. The app's code and hosts stay as
 * they are; only JVM settings point it here (see {@link #jvmSettings()}).
 *
 * Every request is kept in {@link #arrivals()}. Licence and VIP requests (lcInfo, regVip*,
 * regVipP2, unregVip2, also via the fixed IP) are always refused. Sign-in: regall registers a
 * user, login2 succeeds only with that user's password, verifyEmail is ok.
 */
public final class WebServiceStandIn {

    /** One request as it arrived. body is the raw text posted ("" for GET). */
    public static final class Arrival {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Arrival(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The last path segment, e.g. "save" of /ifaceapp/iface/web/save. */
        public String endpoint() {
            int i = path.lastIndexOf('/');
            return i >= 0 ? path.substring(i + 1) : path;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private static final String STORE_PASSWORD = "standin";
    private static final String[] CERT_NAMES = {
            "dns:www.sms-service.example", "dns:sms-service.example", "dns:www3.sms-service.example",
            "dns:www.vipstore.example", "dns:www.forwarder.example", "dns:localhost",
            "ip:203.0.113.1", "ip:127.0.0.1"};

    private static final Gson gson = new Gson();
    private static final List<Arrival> arrivals = new CopyOnWriteArrayList<>();
    private static final Map<String, String> users = new ConcurrentHashMap<>();
    private static final Map<String, String> backups = new ConcurrentHashMap<>();
    private static final Map<String, String> groups = new ConcurrentHashMap<>();
    private static final Map<String, String> cannedReplies = new ConcurrentHashMap<>();
    private static final AtomicInteger groupSeq = new AtomicInteger(1000);
    private static volatile int failuresToServe;

    private static ServerSocket serverSocket;
    private static ExecutorService workers;
    private static SSLContext serverTls;
    private static final Map<String, String> previousProps = new HashMap<>();

    private WebServiceStandIn() {
    }

    /**
     * Starts the server (once) and points this JVM at it: http(s).proxyHost/Port and the trust
     * store. Returns the port.
     */
    public static synchronized int start() throws IOException {
        if (serverSocket == null) {
            File[] stores = keyStores();
            serverTls = serverContext(stores[0]);
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            workers = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-service-stand-in");
                t.setDaemon(true);
                return t;
            });
            final ServerSocket ss = serverSocket;
            final ExecutorService pool = workers;
            pool.execute(() -> acceptLoop(ss, pool));
            for (Map.Entry<String, String> e : jvmSettings().entrySet()) {
                previousProps.put(e.getKey(), System.getProperty(e.getKey()));
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        return serverSocket.getLocalPort();
    }

    /** Stops the server, restores the JVM settings and forgets what arrived. */
    public static synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        try {
            workers.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        serverSocket = null;
        workers = null;
        for (Map.Entry<String, String> e : previousProps.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        previousProps.clear();
        reset();
    }

    /** Forgets arrivals, users, backups, groups, canned replies and pending failures. */
    public static void reset() {
        arrivals.clear();
        users.clear();
        backups.clear();
        groups.clear();
        cannedReplies.clear();
        failuresToServe = 0;
    }

    public static int port() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** The JVM settings that route the app here (what main prints for a JVM started by hand). */
    public static Map<String, String> jvmSettings() throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String port = String.valueOf(serverSocket == null ? 0 : serverSocket.getLocalPort());
        m.put("http.proxyHost", "127.0.0.1");
        m.put("http.proxyPort", port);
        m.put("https.proxyHost", "127.0.0.1");
        m.put("https.proxyPort", port);
        m.put("javax.net.ssl.trustStore", keyStores()[1].getAbsolutePath());
        m.put("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        m.put("javax.net.ssl.trustStoreType", "PKCS12");
        return m;
    }

    /** Everything that arrived, in order. */
    public static List<Arrival> arrivals() {
        return Collections.unmodifiableList(new ArrayList<>(arrivals));
    }

    /** What arrived at paths ending with pathSuffix (e.g. "/iface/web/save", "/lcInfo"). */
    public static List<Arrival> arrivals(String pathSuffix) {
        List<Arrival> out = new ArrayList<>();
        for (Arrival a : arrivals) {
            if (a.path.endsWith(pathSuffix)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The registered users: name to password. */
    public static Map<String, String> users() {
        return Collections.unmodifiableMap(new HashMap<>(users));
    }

    /** The groups made through /msg/ag: id to Base64 name as sent. */
    public static Map<String, String> groups() {
        return Collections.unmodifiableMap(new HashMap<>(groups));
    }

    /** Serves body for paths ending with pathSuffix instead of the default reply (not for licence/VIP paths). */
    public static void setReply(String pathSuffix, String body) {
        cannedReplies.put(pathSuffix, body);
    }

    /** The next n requests are answered with HTTP 503 (still recorded), to show a failed send. */
    public static void failNext(int n) {
        failuresToServe = n;
    }

    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("web service stand-in on 127.0.0.1:" + port + "; start the app's JVM with:");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : jvmSettings().entrySet()) {
            sb.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println(sb.toString().trim());
        System.out.println("arrivals are printed here; Ctrl-C stops it");
        int seen = 0;
        while (true) {
            Thread.sleep(500);
            List<Arrival> all = arrivals();
            for (; seen < all.size(); seen++) {
                System.out.println(all.get(seen));
            }
        }
    }

    // ---- transport ----

    private static void acceptLoop(ServerSocket ss, ExecutorService pool) {
        while (!ss.isClosed()) {
            try {
                final Socket s = ss.accept();
                pool.execute(() -> serveConnection(s));
            } catch (Exception e) {
                if (ss.isClosed()) {
                    return;
                }
            }
        }
    }

    private static void serveConnection(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            // unbuffered until the CONNECT head is read, so no TLS byte is taken from the socket
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = requestLine.split(" ");
            if (parts.length >= 2 && parts[0].equalsIgnoreCase("CONNECT")) {
                String authority = parts[1];
                String host = authority.contains(":") ? authority.substring(0, authority.lastIndexOf(':')) : authority;
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream tin = new BufferedInputStream(tls.getInputStream());
                String line = readLine(tin);
                if (line != null) {
                    serveRequest(line, readHeaders(tin), tin, tls.getOutputStream(), host);
                }
                tls.close();
            } else {
                serveRequest(requestLine, headers, new BufferedInputStream(in), socket.getOutputStream(), null);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void serveRequest(String requestLine, Map<String, String> headers, InputStream in,
                                     OutputStream out, String tunnelHost) throws IOException {
        String[] parts = requestLine.split(" ");
        String method = parts[0].toUpperCase(Locale.US);
        String target = parts.length > 1 ? parts[1] : "/";
        String host = tunnelHost;
        String path;
        String query;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            host = uri.getHost();
            path = uri.getRawPath();
            query = uri.getRawQuery();
        } else {
            int q = target.indexOf('?');
            path = q >= 0 ? target.substring(0, q) : target;
            query = q >= 0 ? target.substring(q + 1) : null;
            if (host == null) {
                String h = headers.get("host");
                host = h == null ? "" : h.replaceAll(":\\d+$", "");
            }
        }
        byte[] body = readBody(in, headers);
        Arrival arrival = new Arrival(method, host, path, query, new String(body, StandardCharsets.UTF_8));
        arrivals.add(arrival);
        int status = 200;
        String reply;
        if (failuresToServe > 0) {
            failuresToServe--;
            status = 503;
            reply = "unavailable";
        } else {
            try {
                reply = answer(arrival);
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
        }
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8\r\n"
                + "Content-Length: " + data.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int i = line.indexOf(':');
            if (i > 0) {
                headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        String length = headers.get("content-length");
        if (length != null) {
            int n = Integer.parseInt(length.trim());
            for (int i = 0; i < n; i++) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                buf.write(c);
            }
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                for (int i = 0; i < n; i++) {
                    buf.write(in.read());
                }
                readLine(in);
            }
        }
        return buf.toByteArray();
    }

    // ---- the service ----

    private static String answer(Arrival a) {
        String p = a.path;
        String e = a.endpoint();
        // licence and VIP: always refused
        if (e.equals("lcInfo")) {
            return refuseLcInfo(a.query);
        }
        if (e.equals("regVipP2")) {
            JsonObject vip = new JsonObject();
            vip.addProperty("vipResult", "failed");
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("vipResponseEncrypted", CryptoUtil.crypt(gson.toJson(vip), "vipresponse"));
            return gson.toJson(wrapper);
        }
        if (e.startsWith("regVip") || e.equals("unregVip2")) {
            return "failed";
        }
        for (Map.Entry<String, String> c : cannedReplies.entrySet()) {
            if (p.endsWith(c.getKey())) {
                return c.getValue();
            }
        }
        if (p.startsWith("/ifaceapp/iface/msg/")) {
            return groupAction(e, a.body);
        }
        if (p.startsWith("/ifaceapp/iface/")) {
            // email/save, email/verify, web/save, webhook/save, wzbot/save, wxfw/save, net/save
            return iface(true, "ok");
        }
        if (p.endsWith("/mc/unRegUser")) {
            JsonObject req = json(new String(Base64.getMimeDecoder().decode(
                    json(a.body).get("request").getAsString()), StandardCharsets.UTF_8));
            users.remove(str(req, "userName"));
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("response", "{\"successful\":true,\"code\":0}");
            return gson.toJson(wrapper);
        }
        if (!p.startsWith("/appweb/SMSWebService/sms/")) {
            return null;
        }
        switch (e) {
            case "regall": {
                JsonObject req = json(a.body);
                String name = str(req, "userName");
                if (name == null || name.isEmpty()) {
                    return "{\"successful\":false,\"code\":1}";
                }
                if (users.putIfAbsent(name, String.valueOf(str(req, "userPasswd"))) != null) {
                    return "{\"successful\":false,\"code\":3}";
                }
                return "{\"successful\":true,\"code\":0}";
            }
            case "login2": {
                JsonObject req = json(a.body);
                String name = str(req, "userName");
                String pw = users.get(name == null ? "" : name);
                boolean ok = pw != null && pw.equals(str(req, "userPasswd"));
                JsonObject resp = new JsonObject();
                resp.addProperty("successful", ok);
                resp.addProperty("code", ok ? 0 : 2);
                resp.addProperty("hasBackup", ok && backups.containsKey(name));
                return gson.toJson(resp);
            }
            case "verifyEmail":
                return "{\"successful\":true,\"code\":0}";
            case "reg3":
                return "{\"successful\":true,\"code\":0,\"message\":\"ok\"}";
            case "feedback":
                return "ok";
            case "versionEn":
                // no newer version than any installed one (dotted, as UpdateChecker compares)
                return "{\"version\":\"0.0.0\",\"desc\":\"\",\"releaseDate\":0}";
            case "queryEmailInfo":
            case "cloudemailquota":
                // no relay mail quota
                return "{}";
            case "backup": {
                JsonObject req = json(a.body);
                backups.put(String.valueOf(str(req, "userName")), String.valueOf(str(req, "content")));
                return "ok";
            }
            case "restore": {
                String name = queryParam(a.query, "userName");
                String b = backups.get(name == null ? "" : name);
                return b == null ? "" : b;
            }
            default:
                return "ok";
        }
    }

    /**
     * StatService sends d = Base64(crypt(id@@@time@@@count, "lcInfoD")); the reply's result is
     * crypt(Base64(verdict), "lcInfo") with the verdict always false.
     */
    private static String refuseLcInfo(String query) {
        String d = queryParam(query, "d");
        String count = "0";
        if (d != null) {
            try {
                String info = CryptoUtil.crypt(new String(Base64.getMimeDecoder().decode(d.trim()),
                        StandardCharsets.UTF_8), "lcInfoD");
                String[] f = info.split("@@@");
                if (f.length == 3) {
                    count = f[2];
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        String verdict = "false@@@" + System.currentTimeMillis() + "@@@" + count;
        JsonObject resp = new JsonObject();
        resp.addProperty("result", CryptoUtil.crypt(
                Base64.getEncoder().encodeToString(verdict.getBytes(StandardCharsets.UTF_8)), "lcInfo"));
        return gson.toJson(resp);
    }

    /** ag adds a group (new id), jg/lg/ig need a known id, dg deletes it. */
    private static String groupAction(String action, String body) {
        JsonObject req = json(body);
        JsonObject props = req.has("properties") && req.get("properties").isJsonObject()
                ? req.getAsJsonObject("properties") : new JsonObject();
        String id = str(props, "group_id");
        JsonObject resp = new JsonObject();
        JsonObject outProps = new JsonObject();
        boolean ok;
        if (action.equals("ag")) {
            id = String.valueOf(groupSeq.incrementAndGet());
            groups.put(id, String.valueOf(str(props, "group_name")));
            ok = true;
        } else if (action.equals("dg")) {
            ok = id != null && groups.remove(id) != null;
        } else {
            ok = id != null && groups.containsKey(id);
        }
        if (ok) {
            outProps.addProperty("groupId", id);
            outProps.addProperty("group_name", groups.get(id));
        }
        resp.addProperty("success", ok);
        resp.addProperty("errorCode", ok ? 0 : 1);
        resp.add("properties", outProps);
        return iface(true, gson.toJson(resp));
    }

    private static String iface(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return gson.toJson(o);
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception ex) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) {
                String v = kv.substring(i + 1);
                // lcInfo's d is raw Base64 ('+' kept); other parameters are URL-encoded
                if (name.equals("d")) {
                    return v;
                }
                try {
                    return URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    return v;
                }
            }
        }
        return null;
    }

    // ---- TLS ----

    /** [server key store, trust store], made once by keytool under the temp folder and reused. */
    private static synchronized File[] keyStores() throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "web-service-standin-" + System.getProperty("user.name"));
        File server = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (server.isFile() && trust.isFile()) {
            return new File[]{server, trust};
        }
        File work = new File(dir, "tmp" + System.nanoTime());
        if (!work.mkdirs()) {
            throw new IOException("cannot make " + work);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
        File ks = new File(work, "server.p12");
        File cert = new File(work, "server.cer");
        File ts = new File(work, "trust.p12");
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=web service stand-in", "-ext", "SAN=" + String.join(",", CERT_NAMES),
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", ks.getPath(), "-storepass", STORE_PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", ts.getPath(), "-storepass", STORE_PASSWORD);
        // another JVM may have made them meanwhile: keep the first pair
        if (!server.isFile() || !trust.isFile()) {
            if (!ts.renameTo(trust) | !ks.renameTo(server)) {
                throw new IOException("cannot place key stores in " + dir);
            }
        }
        return new File[]{server, trust};
    }

    private static void run(String... cmd) throws IOException {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            byte[] outText = readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IOException(String.join(" ", cmd) + ": " + new String(outText, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static SSLContext serverContext(File keyStore) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
