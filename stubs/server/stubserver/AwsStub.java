/*
 * The project's replacement for Amazon S3 and Cognito (stubs/), served by StubServer on port 443
 * and told apart by the Host header. S3: objects kept in memory by bucket and key, virtual-host
 * (<bucket>.s3.amazonaws.com/<key>) and path style (s3.amazonaws.com/<bucket>/<key>), any bucket in
 * us-east-1 (HEAD bucket answers the SDK's region lookup); PUT (plain, chunked or aws-chunked
 * body; ETag = quoted MD5), GET (with Range), HEAD, DELETE; signatures and presigned query
 * parameters are ignored. Cognito (cognito-identity.<region>.amazonaws.com):
 * GetId and GetCredentialsForIdentity, the calls of the SDK's enhanced flow, with made-up keys.
 * A fresh store holds only the commercial clips that get_com hands out.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Every bucket name is accepted, HEAD on any bucket answers 200, and a PUT creates the bucket on
 * the fly, whereas S3 answers NoSuchBucket for a bucket that does not exist.
 */
public class AwsStub {
    static final String[] BUCKETS = {"p2dprod", "p2dtest"};
    static final String COMMERCIALS = "commercials/";

    static class Obj {
        byte[] data;
        String type, etag;
        Date modified = new Date();
    }

    /** bucket + "/" + key → object */
    private final Map<String, Obj> objects = new TreeMap<>();

    AwsStub() {
        reset();
    }

    synchronized void reset() {
        objects.clear();
        for (String bucket : BUCKETS) {
            for (int i = 1; i <= 2; i++) {
                put(bucket, COMMERCIALS + "commercial" + i + ".mp4", ("commercial clip " + i).getBytes(StandardCharsets.UTF_8), "video/mp4");
            }
        }
    }

    /** Distinct keys in any bucket that start with the prefix, in key order. */
    synchronized List<String> keys(String prefix) {
        List<String> out = new ArrayList<>();
        for (String bk : objects.keySet()) {
            String key = bk.substring(bk.indexOf('/') + 1);
            if (key.startsWith(prefix) && !out.contains(key)) out.add(key);
        }
        return out;
    }

    private Obj put(String bucket, String key, byte[] data, String type) {
        Obj o = new Obj();
        o.data = data;
        o.type = type == null ? "binary/octet-stream" : type;
        o.etag = "\"" + md5Hex(data) + "\"";
        objects.put(bucket + "/" + key, o);
        return o;
    }

    void handle(HttpExchange ex) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        if (host.startsWith("cognito-identity.")) {
            cognito(ex);
            return;
        }
        String path = ex.getRequestURI().getPath();
        String bucket, key;
        int s3 = host.indexOf(".s3");
        if (s3 > 0) {
            bucket = host.substring(0, s3);
            key = path.substring(1);
        } else {
            int slash = path.indexOf('/', 1);
            bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        // Without an explicit region the SDK first asks <bucket>.s3-us-west-1.amazonaws.com (HEAD bucket) for it.
        ex.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
        if (!bucket.isEmpty() && key.isEmpty() && "HEAD".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 200, null, new byte[0]);
            return;
        }
        if (bucket.isEmpty() || key.isEmpty()) {
            error(ex, 400, "InvalidRequest", "Bucket and key required", key);
            return;
        }
        s3(ex, bucket, key);
    }

    private void s3(HttpExchange ex, String bucket, String key) throws Exception {
        String method = ex.getRequestMethod();
        byte[] body = StubServer.readAll(ex.getRequestBody());
        Obj o;
        synchronized (this) {
            if ("PUT".equals(method)) {
                String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
                if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) {
                    body = decodeAwsChunked(body);
                }
                // Content-MD5 is not compared with the body here, whereas S3 rejects a mismatching
                // upload with BadDigest.
                o = put(bucket, key, body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else if ("DELETE".equals(method)) {
                objects.remove(bucket + "/" + key);
                StubServer.send(ex, 204, null, new byte[0]);
                return;
            } else {
                o = objects.get(bucket + "/" + key);
            }
        }
        if (o == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        ex.getResponseHeaders().set("ETag", o.etag);
        if ("PUT".equals(method)) {
            StubServer.send(ex, 200, null, new byte[0]);
            return;
        }
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", rfc.format(o.modified));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] data = o.data;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        // A range that starts past the end, such as bytes=50- on a 20-byte object, falls through
        // here to a 200 with the whole object, whereas S3 answers 416 InvalidRange.
        if (range != null && range.matches("bytes=\\d*-\\d*") && data.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            long from = r[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            long to = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
            if (from <= to && from < data.length) {
                byte[] part = new byte[(int) (to - from + 1)];
                System.arraycopy(data, (int) from, part, 0, part.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                data = part;
                code = 206;
            }
        }
        if ("HEAD".equals(method)) ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        StubServer.send(ex, code, o.type, data);
    }

    /** Strips the aws-chunked framing: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private void error(HttpExchange ex, int code, String err, String msg, String key) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + err + "</Code><Message>" + msg
                + "</Message><Key>" + key.replace("&", "&amp;").replace("<", "&lt;") + "</Key><RequestId>"
                + UUID.randomUUID() + "</RequestId></Error>";
        ex.getResponseHeaders().set("x-amz-request-id", UUID.randomUUID().toString());
        StubServer.send(ex, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Cognito Identity, JSON 1.1 protocol: the operation comes in the X-Amz-Target header. */
    private void cognito(HttpExchange ex) throws Exception {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        String text = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject req = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonObject reply;
        int code = 200;
        // Any pool id and any identity id are accepted and Logins are ignored, whereas Cognito
        // answers ResourceNotFoundException for a pool that does not exist.
        if (target.endsWith(".GetId") && req.has("IdentityPoolId")) {
            String pool = req.get("IdentityPoolId").getAsString();
            reply = StubServer.obj("IdentityId", pool.substring(0, pool.indexOf(':') + 1) + UUID.randomUUID());
        } else if (target.endsWith(".GetCredentialsForIdentity") && req.has("IdentityId")) {
            reply = StubServer.obj("IdentityId", req.get("IdentityId").getAsString(), "Credentials", StubServer.obj(
                    "AccessKeyId", "ASIA" + random(16).toUpperCase(Locale.ROOT),
                    "SecretKey", random(40),
                    "SessionToken", random(64),
                    "Expiration", System.currentTimeMillis() / 1000 + 3600));
        } else {
            code = 400;
            reply = StubServer.obj("__type", "InvalidParameterException", "message", "Unsupported request " + target);
        }
        StubServer.send(ex, code, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(UUID.randomUUID().toString().replace("-", ""));
        return sb.substring(0, n);
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
