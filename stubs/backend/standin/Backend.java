package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.ToIntFunction;

/**
 * Stand-in for the app's backend (the API behind dev.notes.example and its upload, image and
 * avatar hosts): a small working replacement on 127.0.0.1 with its data in memory (Store). It is
 * reached as the JVM's HTTP/HTTPS proxy (ProxyServer). Routes by area: AccountRoutes, NoteRoutes,
 * CommunityRoutes, CouponRoutes, BeaconRoutes, WeixinRoutes.
 *
 * For tests: Backend.start() (once per JVM, idempotent; installs the proxy and trust-store
 * settings each call), reset(), store(), smsCode(phone), grant(userId, name, permission, limit).
 */
public final class Backend {
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  static final Set<String> HOSTS = Set.of("dev.notes.example", "dev.notes-server.example", "dev.app.example", "dev.upload-host.example", "api.example");
  private static Backend instance;

  interface Route { Object run(Call c) throws Exception; }

  /** An answer with an error code, thrown by routes. */
  static final class Fail extends Exception {
    final int code;
    Fail(int code) { super(null, null, false, false); this.code = code; }
  }

  // codes the app does not tell apart; the ones it does are those of the API's list
  static final int NOT_LOGGED_IN = 1002, BAD_REQUEST = 1001, NOT_ALLOWED = 1003, ALREADY_SIGNED = 2012;

  private final ProxyServer server;
  private volatile Store store = new Store();
  private final Map<String, Route> routes = new HashMap<>();

  private Backend() throws Exception {
    AccountRoutes.register(routes);
    NoteRoutes.register(routes);
    server = new ProxyServer(Paths.get(System.getProperty("standin.dir", "target/standin")), this::handle);
  }

  // ---- the API for tests and the start command ----

  /** Starts the stand-in once per JVM and (re)installs the JVM settings that point the app at it; returns its port. */
  public static synchronized int start() {
    try {
      if (instance == null) instance = new Backend();
      instance.server.installSystemProperties();
      return instance.server.port();
    } catch (Exception e) {
      throw new IllegalStateException("stand-in did not start", e);
    }
  }

  /** Empties the store (users, sessions, notes, ... everything). */
  public static void reset() { start(); instance.store = new Store(); }

  /** What the stand-in now holds; tests read it and may seed it (lock it while changing it from a test thread). */
  public static Store store() { start(); return instance.store; }

  /** The last SMS code the stand-in sent to a phone number, or null. */
  public static String smsCode(String phone) { Store s = store(); synchronized (s) { return s.lastSms.get(phone); } }

  /** Gives a user a permission: name "coupon" or "community", permission "new" (direct) or "exam" (reviewed), numberLimit the count allowed. */
  public static void grant(int userId, String name, String permission, int numberLimit) {
    Store s = store();
    synchronized (s) { s.users.get(userId).permissions.put(name, new String[] {permission, String.valueOf(numberLimit)}); }
  }

  public static int port() { return start(); }

  public static void main(String[] args) throws Exception {
    int port = start();
    System.out.println("stand-in backend on 127.0.0.1:" + port + " (HTTP proxy and CONNECT), trust store "
        + System.getProperty("javax.net.ssl.trustStore"));
    System.out.flush();
    Thread.currentThread().join();
  }

  // ---- request handling ----

  /** One request as the routes see it. */
  static final class Call {
    final ProxyServer.Request r; final Store s; final Map<String, String> p = new HashMap<>();
    Store.Session session; boolean newCookie;

    Call(ProxyServer.Request r, Store s) {
      this.r = r; this.s = s;
      if (r.query != null) parse(r.query, false);
      String ct = r.header("content-type");
      if (r.body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) parse(new String(r.body, StandardCharsets.UTF_8), true);
      String sid = r.cookie("SESSION");
      session = sid == null ? null : s.sessions.get(sid);
    }

    private void parse(String q, boolean form) {
      for (String kv : q.split("&")) {
        if (kv.isEmpty()) continue;
        int e = kv.indexOf('=');
        String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
        p.put(decode(k, form), decode(v, form));
      }
    }

    String p(String k) { return p.get(k); }
    String p(String k, String def) { String v = p.get(k); return v == null || v.equals("null") ? def : v; }
    int i(String k, int def) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return def; } }
    long l(String k, long def) { try { return Long.parseLong(p.get(k).trim()); } catch (Exception e) { return def; } }
    double d(String k) { try { return Double.parseDouble(p.get(k).trim()); } catch (Exception e) { return Double.NaN; } }
    int need(String k) throws Fail { int v = i(k, 0); if (v == 0) throw new Fail(BAD_REQUEST); return v; }

    /** Ids joined with "|" or ",". */
    List<Integer> ids(String k) {
      List<Integer> out = new ArrayList<>();
      String v = p.get(k);
      if (v != null) for (String x : v.split("[|,]"))
        try { out.add(Integer.parseInt(x.trim())); } catch (NumberFormatException e) { /* skip */ }
      return out;
    }

    Store.User user() { return session == null ? null : s.users.get(session.userId); }
    Store.User me() throws Fail { Store.User u = user(); if (u == null) throw new Fail(NOT_LOGGED_IN); return u; }

    /** A new session; its cookie goes out with the answer. */
    Store.Session newSession() {
      session = new Store.Session();
      session.id = UUID.randomUUID().toString().replace("-", "");
      s.sessions.put(session.id, session);
      newCookie = true;
      return session;
    }

    /** The page of a list the app asks for: after last_id when it is in the list, else from start; count 0 means all. */
    <T> List<T> page(List<T> all, ToIntFunction<T> id) {
      int start = Math.max(0, i("start", 0)), count = i("count", 0), last = i("last_id", 0);
      if (last > 0) for (int k = 0; k < all.size(); k++) if (id.applyAsInt(all.get(k)) == last) { start = k + 1; break; }
      if (start >= all.size()) return new ArrayList<>();
      return new ArrayList<>(all.subList(start, count <= 0 ? all.size() : Math.min(all.size(), start + count)));
    }
  }

  /** Percent-decodes (and for forms turns '+' into ' '); raw UTF-8 text stays as it is. */
  static String decode(String v, boolean form) {
    if (form) try { return URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { /* raw */ }
    if (v.indexOf('%') < 0) return v;
    byte[] b = v.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int k = 0; k < b.length; k++) {
      if (b[k] == '%' && k + 2 < b.length && Character.digit(b[k + 1], 16) >= 0 && Character.digit(b[k + 2], 16) >= 0) {
        out.write(Character.digit(b[k + 1], 16) * 16 + Character.digit(b[k + 2], 16)); k += 2;
      } else out.write(b[k]);
    }
    return out.toString(StandardCharsets.UTF_8);
  }

  static ProxyServer.Response json(Object body) {
    return ProxyServer.Response.text(200, "application/json; charset=utf-8", GSON.toJson(body));
  }

  private ProxyServer.Response handle(ProxyServer.Request r) throws Exception {
    if (!HOSTS.contains(r.host)) return ProxyServer.Response.text(502, "text/plain", "the stand-in does not serve " + r.host);
    Store s = store;
    synchronized (s) {
      Call c = new Call(r, s);
      Route route = routes.get(r.method + " " + r.path);
      if (route == null && r.method.equals("GET")) route = NoteRoutes.file(r.path);
      if (route == null && r.method.equals("GET") && r.path.startsWith("/weixin/open/")) route = routes.get("GET /weixin/open/");
      if (route == null) return null;
      Object out;
      try { out = route.run(c); } catch (Fail f) { out = f; }
      ProxyServer.Response resp;
      if (out instanceof ProxyServer.Response) resp = (ProxyServer.Response) out;
      else if (out instanceof Fail) resp = json(Store.map("code", ((Fail) out).code, "time", System.currentTimeMillis(), "msg", "error " + ((Fail) out).code));
      else resp = json(Store.map("code", 0, "time", System.currentTimeMillis(), "data", out == null ? Store.map() : out));
      if (c.newCookie) resp.header("Set-Cookie", "SESSION=" + c.session.id + "; Path=/");
      return resp;
    }
  }
}
