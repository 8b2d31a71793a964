/*
 * The project's replacement for the app's backend, Amazon S3 and Cognito (stubs/, not the real
 * services). Listens with TLS on port 3030 for the backend commands (Backend) and on port 443 for
 * S3 and Cognito, told apart by the Host header (AwsStub). Port 3030 also carries a few test
 * hooks under /_test/: mail, push, reports, config, verify, reset. Run with the PKCS12 keystore path as
 * argument (password "changeit"), or start()/stop() it in-process.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpsServer api, aws;
    private static ExecutorService pool;
    private static Backend backend;
    private static AwsStub awsStub;

    private StubServer() { }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : System.getProperty("stubserver.keystore", "target/stub-certs/server.p12"));
        System.out.println("stub server ready");
    }

    /** Starts the backend on 3030 and S3/Cognito on 443. */
    public static void start(String keystore) throws Exception {
        start(keystore, 3030, 443);
    }

    public static synchronized void start(String keystore, int apiPort, int awsPort) throws Exception {
        if (api != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        awsStub = new AwsStub();
        backend = new Backend(awsStub);
        pool = Executors.newCachedThreadPool();
        api = HttpsServer.create(new InetSocketAddress(apiPort), 50);
        aws = HttpsServer.create(new InetSocketAddress(awsPort), 50);
        for (HttpsServer s : new HttpsServer[] {api, aws}) {
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(pool);
        }
        api.createContext("/", StubServer::serveApi);
        aws.createContext("/", ex -> {
            try {
                awsStub.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the S3 or Cognito handler becomes status 500 with an empty
                // body labelled application/xml; the real S3 describes its errors in an XML
                // document with an error code and message, and Cognito sends its errors as JSON,
                // so a client here sees neither.
                send(ex, 500, "application/xml", new byte[0]);
            } finally {
                ex.close();
            }
        });
        api.start();
        aws.start();
    }

    public static synchronized void stop() {
        if (api == null) return;
        api.stop(0);
        aws.stop(0);
        pool.shutdownNow();
        api = aws = null;
    }

    private static void serveApi(HttpExchange ex) {
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String reply;
            int code = 200;
            if (path.startsWith("_test/")) {
                reply = hook(path.substring(6), p, host);
                if (reply == null) code = 404;
            } else {
                JsonObject r = backend.handle(path, p, host);
                if (r == null) code = 404;
                reply = r == null ? null : r.toString();
            }
            if (reply == null) reply = "{\"res\":1}";
            send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"res\":1}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The test hooks: /_test/mail?to=, /_test/push?id= or ?gcmid=, /_test/reports?id=, /_test/config, /_test/verify?token=, /_test/reset. */
    private static String hook(String name, Map<String, String> p, String host) {
        switch (name) {
            case "mail":
                return backend.mails(p.get("to")).toString();
            case "push":
                return backend.drainPushes(p.get("id"), p.get("gcmid")).toString();
            case "reports":
                return backend.reports(p.get("id")).toString();
            case "config":
                return backend.config(p).toString();
            case "verify":
                return backend.verify(p.get("token")).toString();
            case "reset":
                awsStub.reset();
                backend.reset();
                return "{\"res\":0}";
            default:
                return null;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) {
        try {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        } catch (IOException ignored) { }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** Builds a JSON object from key/value pairs; values are numbers, booleans, strings or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof JsonObject || v instanceof JsonArray) o.add(k, (com.google.gson.JsonElement) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
