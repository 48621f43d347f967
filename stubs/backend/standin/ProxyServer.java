package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

/**
 * Stand-in for the network between the app and its backend hosts: one ServerSocket on 127.0.0.1
 * that the JVM uses as its HTTP and HTTPS proxy. It answers absolute-form proxy requests and
 * CONNECT tunnels, which it terminates with TLS using a certificate for the app's five hosts (key
 * and trust stores made once with the JDK keytool, reused while present). Requests go to a handler.
 */
final class ProxyServer {
  static final String PASS = "changeit";
  static final String SAN = "SAN=dns:dev.notes.example,dns:dev.notes-server.example,dns:dev.app.example,"
      + "dns:dev.upload-host.example,dns:api.example,dns:localhost,ip:127.0.0.1";

  static final class Request {
    final String method, host, path, query; final Map<String, String> headers; final byte[] body;
    Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
      this.method = method; this.host = host; this.path = path; this.query = query; this.headers = headers; this.body = body; }
    String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
    /** A cookie value; the Cookie header may also carry Set-Cookie attributes (the app sends back what it saved). */
    String cookie(String name) {
      String c = header("cookie");
      if (c != null) for (String kv : c.split("[;,]")) { kv = kv.trim(); if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1); }
      return null;
    }
  }

  static final class Response {
    final int status; final Map<String, String> headers = new LinkedHashMap<>(); final byte[] body;
    Response(int status, String contentType, byte[] body) { this.status = status; this.body = body; headers.put("Content-Type", contentType); }
    static Response text(int status, String contentType, String s) { return new Response(status, contentType, s.getBytes(StandardCharsets.UTF_8)); }
    Response header(String k, String v) { headers.put(k, v); return this; }
  }

  interface Handler { Response handle(Request r) throws Exception; }

  private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
  private final SSLSocketFactory tls;
  private final Handler handler;
  final Path trustStore;

  ProxyServer(Path dir, Handler handler) throws Exception {
    this.handler = handler;
    Files.createDirectories(dir);
    Path ks = dir.resolve("standin-key.p12"), cer = dir.resolve("standin.cer");
    trustStore = dir.resolve("standin-trust.p12");
    if (!Files.exists(ks) || !Files.exists(trustStore) || !Files.exists(cer)) generateStores(ks, cer);
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(ks)) { k.load(in, PASS.toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(k, PASS.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    tls = ctx.getSocketFactory();
    Thread t = new Thread(this::acceptLoop, "standin-accept");
    t.setDaemon(true);
    t.start();
  }

  private void generateStores(Path ks, Path cer) throws Exception {
    for (Path p : List.of(ks, cer, trustStore)) Files.deleteIfExists(p);
    keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
        "-ext", SAN, "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
    keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", ks.toString(), "-storepass", PASS, "-file", cer.toString());
    keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cer.toString(), "-keystore", trustStore.toString(),
        "-storetype", "PKCS12", "-storepass", PASS);
  }

  private static void keytool(String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
  }

  int port() { return server.getLocalPort(); }

  /** Points the JVM's HttpURLConnection (http and https) at this server; http.nonProxyHosts stays as it is. */
  void installSystemProperties() {
    System.setProperty("javax.net.ssl.trustStore", trustStore.toAbsolutePath().toString());
    System.setProperty("javax.net.ssl.trustStorePassword", PASS);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port()));
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(port()));
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try { Socket s = server.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { return; }
    }
  }

  private void serve(Socket raw) {
    try (Socket s = raw) {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      String tunnelHost = null;
      while (true) {
        Request r = read(in, tunnelHost, out);
        if (r == null) return;
        if (r.method.equals("CONNECT")) {
          out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          out.flush();
          tunnelHost = r.host;
          SSLSocket ssl = (SSLSocket) tls.createSocket(s, tunnelHost, s.getPort(), true);
          ssl.setUseClientMode(false);
          ssl.startHandshake();
          in = new BufferedInputStream(ssl.getInputStream());
          out = ssl.getOutputStream();
          continue;
        }
        Response resp;
        try { resp = handler.handle(r); }
        catch (Exception e) { e.printStackTrace(); resp = Response.text(500, "text/plain", String.valueOf(e)); }
        if (resp == null) resp = Response.text(404, "text/plain", "no route " + r.method + " " + r.host + r.path);
        StringBuilder h = new StringBuilder("HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : " Error") + "\r\n");
        resp.headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
        h.append("Content-Length: ").append(resp.body.length).append("\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!r.method.equals("HEAD")) out.write(resp.body);
        out.flush();
      }
    } catch (IOException e) {
      // the client closed the connection or the handshake failed
    }
  }

  /** One HTTP/1.1 request (origin-form inside a tunnel, absolute-form, or CONNECT); null at end of stream. */
  private static Request read(InputStream in, String tunnelHost, OutputStream out) throws IOException {
    String line = readLine(in);
    if (line == null || line.isEmpty()) return null;
    String[] parts = line.split(" ");
    String method = parts[0], target = parts.length > 1 ? parts[1] : "/";
    Map<String, String> headers = new LinkedHashMap<>();
    for (String hl; (hl = readLine(in)) != null && !hl.isEmpty(); ) {
      int c = hl.indexOf(':');
      if (c > 0) headers.merge(hl.substring(0, c).trim().toLowerCase(Locale.ROOT), hl.substring(c + 1).trim(), (a, b) -> a + "; " + b);
    }
    if (method.equals("CONNECT")) return new Request(method, target.substring(0, target.lastIndexOf(':')), "", null, headers, new byte[0]);
    String host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
    if (target.startsWith("http://") || target.startsWith("https://")) {
      int slash = target.indexOf('/', target.indexOf("//") + 2);
      host = slash < 0 ? target.substring(target.indexOf("//") + 2) : target.substring(target.indexOf("//") + 2, slash);
      target = slash < 0 ? "/" : target.substring(slash);
    }
    if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
    if ("100-continue".equalsIgnoreCase(headers.get("expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)); out.flush(); }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
      for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) { /* trailers */ }
    } else if (headers.containsKey("content-length")) {
      body.write(in.readNBytes(Integer.parseInt(headers.get("content-length").trim())));
    }
    int q = target.indexOf('?');
    return new Request(method, host.toLowerCase(Locale.ROOT), q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
        headers, body.toByteArray());
  }

  /** A line read as bytes and decoded as UTF-8 (the app does not URL-encode its query strings). */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
    if (c == -1 && b.size() == 0) return null;
    return b.toString(StandardCharsets.UTF_8);
  }

  /** Parts of a multipart/form-data body by field name: [0] the file name or null, [1] the bytes. */
  static Map<String, Object[]> multipart(String contentType, byte[] body) {
    Map<String, Object[]> parts = new LinkedHashMap<>();
    String boundary = null;
    for (String p : contentType == null ? new String[0] : contentType.split(";"))
      if (p.trim().startsWith("boundary=")) boundary = p.trim().substring(9).replace("\"", "");
    if (boundary == null) return parts;
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      start += 2;
      int headerEnd = indexOf(body, crlf2, start), next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
      if (next < 0) break;
      String name = null, filename = null;
      for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n"))
        if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
          for (String a : h.split(";")) {
            a = a.trim();
            if (a.startsWith("name=")) name = a.substring(5).replace("\"", "");
            if (a.startsWith("filename=")) filename = a.substring(9).replace("\"", "");
          }
      parts.put(name, new Object[] {filename, Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2))});
      pos = next;
    }
    return parts;
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }
}
