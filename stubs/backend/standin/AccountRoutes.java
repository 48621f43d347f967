package standin;

import static standin.Backend.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.User;

/**
 * Stand-in for the backend's accounts: pre-login random and session cookie, login by phone or
 * WeChat, registration with SMS codes, password reset and change, phone binding, profile, avatar,
 * shield list, the user's messages, feedback and statistics posts.
 */
final class AccountRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();
  static final long SMS_INTERVAL = 60, SMS_LIFETIME = 600;

  static void register(Map<String, Route> r) {
    r.put("GET /login/membership", AccountRoutes::preLogin);
    r.put("POST /login/membership", AccountRoutes::login);
    r.put("GET /register/membership", AccountRoutes::preLogin);
    r.put("POST /register/membership", AccountRoutes::register);
    r.put("GET /register/verify", c -> sms(c, c.p("mobile"), "register"));
    r.put("POST /login/check", c -> Store.map("user", c.s.self(c.me())));
    r.put("POST /logout/app", c -> { if (c.session != null) c.session.userId = 0; return null; });
    r.put("GET /reset-password/send", c -> sms(c, c.p("mobile"), "reset"));
    r.put("POST /reset-password/check", c -> { checkSms(c, null, "reset"); c.session.resetChecked = true; return null; });
    r.put("POST /reset-password/set", AccountRoutes::resetPassword);
    r.put("POST /membership/self/password", AccountRoutes::changePassword);
    r.put("POST /membership/mobile/update", c -> sms(c, c.p("mobile"), "bind"));
    r.put("POST /membership/mobile/check", AccountRoutes::bindPhone);
    r.put("POST /membership/self/update", AccountRoutes::updateProfile);
    r.put("GET /login/employee/guang", c -> c.s.self(c.me()));
    r.put("POST /membership/other/info", c -> { c.me(); User u = c.s.users.get(c.i("id", 0)); if (u == null) throw new Fail(BAD_REQUEST); return c.s.user(u); });
    r.put("POST /membership/black/add", c -> { User u = c.me(); int id = c.i("id", 0); if (!c.s.users.containsKey(id) || id == u.id) throw new Fail(BAD_REQUEST); u.blacklist.add(id); return null; });
    r.put("POST /membership/black/delete", c -> { c.me().blacklist.remove(c.i("id", 0)); return null; });
    r.put("POST /membership/black/list", c -> { List<Object> l = new ArrayList<>(); for (int id : c.me().blacklist) l.add(c.s.user(id)); return Store.list(l); });
    r.put("POST /membership/self/avatar", AccountRoutes::avatar);
    r.put("GET /membership/self/message", AccountRoutes::messages);
    for (String path : new String[] {"/statis/feedback/save", "/statis/mobile/install", "/statis/mobile/register", "/statis/debug/save"})
      r.put("POST " + path, c -> statistics(c, path));
  }

  // ---- the password protocol shared with the app's AES256Encryption ----

  static byte[] sha256(String s) throws Exception { return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)); }

  /** AES-256/CBC/PKCS5Padding, zero IV, key = SHA-256 of the key string, Base64 text; a wrong key or text fails with 1002. */
  static String decrypt(String base64, String key) throws Fail {
    try {
      Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
      ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(new byte[16]));
      return new String(ci.doFinal(Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new Fail(1002);
    }
  }

  static String md5(String s) throws Exception {
    StringBuilder b = new StringBuilder();
    for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
    return b.toString();
  }

  // ---- login and registration ----

  /** GET /login/membership and /register/membership: a random in the caller's session, or in a new one when it sends none. */
  static Object preLogin(Call c) {
    if (c.session == null) c.newSession();
    c.session.random = Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    return Store.map("random", c.session.random);
  }

  /** POST /login/membership: a WeChat code exchange (code), or a login by phone or, for WeChat users, by user id (key, password). */
  static Object login(Call c) throws Exception {
    if (c.p("key") == null) return weixinCode(c);
    if (c.session == null || c.session.random == null) throw new Fail(1002);
    String key = c.p("key");
    User u = c.s.userByMobile(key);
    if (u == null && key.matches("\\d{1,9}")) { User w = c.s.users.get(Integer.parseInt(key)); if (w != null && w.openid != null) u = w; }
    if (u == null) throw new Fail(2001);
    String random = c.session.random;
    c.session.random = null;
    String plain = decrypt(c.p("password", ""), random);
    boolean ok = plain.equals(u.password) || (u.openid != null && plain.equals(u.openid + "." + u.unionid));
    if (!ok) throw new Fail(1002);
    c.session.userId = u.id;
    return Store.map("user", c.s.self(u));
  }

  /**
   * The WeChat code exchange. Without WeChat's server here, a code names one WeChat account
   * (openid "wx-open-" + code, unionid "wx-union-" + code); its user is made on first use. A new
   * session is issued; the login itself follows with key = user id.
   */
  static Object weixinCode(Call c) throws Exception {
    String code = c.p("code", "").trim();
    if (code.isEmpty()) throw new Fail(4000);
    String openid = "wx-open-" + code;
    User u = null;
    for (User x : c.s.users.values()) if (openid.equals(x.openid)) u = x;
    if (u == null) {
      u = c.s.addUser("", null, "微信用户" + code);
      u.mobile = ""; u.name = ""; u.openid = openid; u.unionid = "wx-union-" + code; u.wxNick = u.nick; u.wxHead = "";
    }
    c.newSession();
    return Store.map("user", Store.map("id", u.id, "type", u.type, "nick", u.nick,
        "weixin_info", Store.map("openid", u.openid, "unionid", u.unionid, "nickname", u.wxNick, "headimgurl", u.wxHead, "oldPassword", u.password == null)));
  }

  /** POST /register/membership: the SMS code of the session, the password under the session's random, random = md5(phone + password + ".guang.diot"). */
  static Object register(Call c) throws Exception {
    String mobile = c.p("mobile", "");
    checkSms(c, mobile, "register");
    if (c.s.userByMobile(mobile) != null) throw new Fail(2011);
    if (c.session.random == null) throw new Fail(1002);
    String plain = decrypt(c.p("password", ""), c.session.random);
    if (!md5(mobile + plain + ".guang.diot").equalsIgnoreCase(c.p("random", ""))) throw new Fail(BAD_REQUEST);
    User u = c.s.addUser(mobile, plain, c.p("nick"));
    c.session.random = null; c.session.smsCode = null;
    c.session.userId = u.id;
    return Store.map("user", c.s.self(u));
  }

  // ---- SMS codes ----

  /** Sends a code: register and reset in a new session (its cookie is saved by the app), bind in the logged-in session. */
  static Object sms(Call c, String phone, String purpose) throws Fail {
    User me = purpose.equals("bind") ? c.me() : null;
    if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(1000);
    User owner = c.s.userByMobile(phone);
    if (purpose.equals("register") && owner != null) throw new Fail(2011);
    if (purpose.equals("reset") && owner == null) throw new Fail(2001);
    if (me != null && owner == me) throw new Fail(1007);
    if (me != null && owner != null) throw new Fail(2011);
    Long last = c.s.smsTimes.get(purpose + ":" + phone);
    if (last != null && Store.now() - last < SMS_INTERVAL) throw new Fail(1101);
    Store.Session s = me != null ? c.session : c.newSession();
    s.smsPhone = phone; s.smsPurpose = purpose; s.smsTime = Store.now();
    s.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
    s.resetUserId = owner != null ? owner.id : 0; s.resetChecked = false;
    c.s.lastSms.put(phone, s.smsCode);
    c.s.smsTimes.put(purpose + ":" + phone, s.smsTime);
    System.out.println("[stand-in] SMS to " + phone + ": " + s.smsCode + " (" + purpose + ")");
    return null;
  }

  static void checkSms(Call c, String phone, String purpose) throws Fail {
    Store.Session s = c.session;
    if (s == null || s.smsCode == null || !purpose.equals(s.smsPurpose)) throw new Fail(1000);
    if (phone != null && !phone.equals(s.smsPhone)) throw new Fail(1006);
    if (Store.now() - s.smsTime > SMS_LIFETIME) throw new Fail(1004);
    if (!s.smsCode.equals(c.p("code", "").trim())) throw new Fail(1005);
  }

  // ---- passwords, phone, profile ----

  /** POST /reset-password/set: after /reset-password/check, the new password under the empty key; logs the session in. */
  static Object resetPassword(Call c) throws Fail {
    if (c.session == null || !c.session.resetChecked || !c.s.users.containsKey(c.session.resetUserId)) throw new Fail(1000);
    User u = c.s.users.get(c.session.resetUserId);
    u.password = decrypt(c.p("password", ""), "");
    u.updateTime = Store.now();
    c.session.resetChecked = false; c.session.smsCode = null;
    c.session.userId = u.id;
    return Store.map("user", c.s.self(u));
  }

  /** POST /membership/self/password: old and new under the empty key; a WeChat user without a password gives openid.unionid as the old one. */
  static Object changePassword(Call c) throws Fail {
    User u = c.me();
    String old = decrypt(c.p("password_old", ""), ""), now = decrypt(c.p("password", ""), "");
    String current = u.password != null ? u.password : u.openid + "." + u.unionid;
    if (!old.equals(current)) throw new Fail(1002);
    if (now.isEmpty()) throw new Fail(BAD_REQUEST);
    u.password = now;
    u.updateTime = Store.now();
    return Store.map("user", c.s.self(u));
  }

  static Object bindPhone(Call c) throws Fail {
    User u = c.me();
    String mobile = c.p("mobile", "");
    checkSms(c, mobile, "bind");
    User owner = c.s.userByMobile(mobile);
    if (owner == u) throw new Fail(1007);
    if (owner != null) throw new Fail(2011);
    u.mobile = mobile;
    if (u.name.isEmpty()) u.name = mobile;
    u.updateTime = Store.now();
    c.session.smsCode = null;
    return null;
  }

  static Object updateProfile(Call c) throws Fail {
    User u = c.me();
    if (c.p("nick") != null) u.nick = c.p("nick", "");
    if (c.p("sex") != null) u.sex = c.p("sex", "");
    if (c.p("signature") != null) u.signature = c.p("signature", "");
    u.updateTime = Store.now();
    return null;
  }

  /** POST https://api.example/membership/self/avatar, multipart field "avatar": served at /avt/{type}/{id%10}/{id}.jpg. */
  static Object avatar(Call c) throws Fail {
    User u = c.me();
    byte[] data = upload(c, "avatar");
    c.s.avatars.put(u.type + "/" + u.id, data);
    u.avatar = true;
    u.updateTime = Store.now();
    return null;
  }

  /** The file of a multipart upload: the named field, else the only file part. */
  static byte[] upload(Call c, String field) throws Fail {
    Map<String, Object[]> parts = ProxyServer.multipart(c.r.header("content-type"), c.r.body);
    Object[] part = parts.get(field);
    if (part == null) for (Object[] p : parts.values()) if (p[0] != null) part = p;
    if (part == null || ((byte[]) part[1]).length == 0) throw new Fail(BAD_REQUEST);
    return (byte[]) part[1];
  }

  /** Statistics posts and feedback (which needs a login) are kept as posted, with their path and user. */
  static Object statistics(Call c, String path) throws Fail {
    Map<String, String> row = new TreeMap<>(c.p);
    if (path.equals("/statis/feedback/save")) {
      row.put("user_id", String.valueOf(c.me().id));
      if (c.p("content", "").trim().isEmpty()) throw new Fail(BAD_REQUEST);
    }
    row.put("path", path);
    row.put("time", String.valueOf(Store.now()));
    c.s.statistics.add(row);
    return null;
  }

  // ---- messages ----

  /** GET /membership/self/message?start&count&update_time=: the user's messages newer than update_time (the answer's "time", ms), newest first. */
  static Object messages(Call c) throws Fail {
    User u = c.me();
    long since = c.l("update_time", 0);
    List<Store.Message> all = Store.filter(c.s.messages.values(), m -> m.toUserId == u.id && m.millis > since);
    all.sort((a, b) -> b.id - a.id);
    List<Object> list = new ArrayList<>();
    for (Store.Message m : c.page(all, m -> m.id)) list.add(c.s.message(m));
    return Store.map("total", all.size(), "count", list.size(), "list", list);
  }

  /** Makes a message for a user about another user's action; none for one's own or a shielded user's actions. */
  static void notify(Store s, int to, int from, String type, int articleId, int communityId, int commentId) {
    User u = s.users.get(to);
    if (u == null || from == 0 || to == from || u.blacklist.contains(from)) return;
    Store.Message m = new Store.Message();
    m.id = s.nextId(); m.toUserId = to; m.fromUserId = from; m.type = type; m.articleId = articleId; m.communityId = communityId; m.commentId = commentId;
    m.createTime = Store.now(); m.millis = System.currentTimeMillis();
    Store.Note n = s.notes.get(articleId);
    Store.Community cm = s.communities.get(communityId);
    m.title = n != null ? n.title : cm != null ? cm.name : "";
    Store.Comment cmt = s.comments.get(commentId);
    m.content = cmt != null ? cmt.content : type.endsWith("like") ? "赞了你" : "";
    s.messages.put(m.id, m);
  }
}
