// Stand-in for the OSS service (can't be had here): an HTTP server on 127.0.0.1 that stores the
// objects PUT into the buckets it holds (path style, /bucket/key) and answers as OSS does.
package ossserver;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer implements Closeable {

    private final ServerSocket serverSocket;
    private final Set<String> accessKeyIds;
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();

    /** Serves the given buckets, on a free port, to requests signed with one of the key ids. */
    public OssServer(Set<String> accessKeyIds, String... bucketNames) throws IOException {
        this.accessKeyIds = accessKeyIds;
        for (String bucket : bucketNames) {
            buckets.put(bucket, new ConcurrentHashMap<>());
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "oss-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** The object's content, or null when the bucket holds no such key. */
    public byte[] getObject(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (IOException e) {
                // The connection is gone; the next one is served.
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        // The body is read only by Content-Length, so a chunked upload, which OSS accepts, is
        // stored here as empty.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();

        String authorization = headers.getOrDefault("authorization", "");
        String path = request[1].split("\\?")[0];
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : URLDecoder.decode(path.substring(slash + 1), StandardCharsets.UTF_8);
        Map<String, byte[]> objects = buckets.get(bucket);

        // Only the key id before the colon is checked; the signature and any security token are
        // ignored. OSS recomputes the signature with the secret and answers 403
        // SignatureDoesNotMatch when it differs.
        if (!authorization.startsWith("OSS ") || !accessKeyIds.contains(authorization.substring(4).split(":")[0])) {
            error(out, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", requestId);
        } else if (objects == null) {
            error(out, 404, "NoSuchBucket", "The specified bucket does not exist.", requestId);
        } else if (!"PUT".equals(request[0]) || key.isEmpty()) {
            error(out, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
        } else {
            objects.put(key, body);
            respond(out, 200, "ETag: \"" + md5(body) + "\"\r\nx-oss-request-id: " + requestId + "\r\n", new byte[0]);
        }
    }

    private void error(OutputStream out, int status, String code, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        respond(out, status, "Content-Type: application/xml\r\nx-oss-request-id: " + requestId + "\r\n",
                xml.getBytes(StandardCharsets.UTF_8));
    }

    private void respond(OutputStream out, int status, String headers, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n" + headers
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
