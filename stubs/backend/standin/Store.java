package standin;

import java.util.*;
import java.util.function.Predicate;

/**
 * Stand-in for the backend's database: everything the backend stand-in holds, in memory, plus the
 * JSON shapes the app reads (the keys are the field names of the app's model classes). Fields are
 * public so that tests can read what the app left here and seed what they need. Times are seconds.
 */
public final class Store {
  public static final class User {
    public int id; public String idCode, name = "", mobile = "", email = "", nick = "", sex = "", signature = "", type = "mbs", extype = "mbs";
    public String password;            // plain; null for a WeChat user without an own password
    public String openid, unionid, wxNick, wxHead;  // set for WeChat users
    public boolean avatar;             // has an uploaded avatar
    public int points, increment; public long pointTime, createTime, updateTime;
    public final Map<String, String[]> permissions = new LinkedHashMap<>();  // name -> {permission, number_limit}
    public final Set<Integer> blacklist = new LinkedHashSet<>();
  }
  public static final class Session { public String id, random, smsPhone, smsCode, smsPurpose; public long smsTime; public int userId, resetUserId; public boolean resetChecked; }
  public static final class Image { public int id, userId; public byte[] data; }
  public static final class Note {
    public int id, userId, coverId, communityId, readCount; public String status = "actd", title = "", type = "nm", address = "", content;
    public long createTime, updateTime; public List<Integer> beaconIds = new ArrayList<>();
  }
  public static final class Like { public int id, userId, articleId, communityId; public String anonKey, status = "actd"; public long createTime, updateTime; }
  public static final class Comment { public int id, userId, articleId, communityId, replyTo; public String content; public long createTime; }
  public static final class Message {
    public int id, toUserId, fromUserId, articleId, communityId, commentId; public String type, title = "", content = ""; public long createTime, millis;
  }
  public static final class Report { public String type; public int id; public long createTime; }
  public static final class Community {
    public int id, userId, coverId, viewCount; public String status = "actd", name = "", description = ""; public long createTime, updateTime;
    public List<Integer> beaconIds = new ArrayList<>();
    public final Map<Integer, Long> top = new LinkedHashMap<>();  // article id -> set-top order
    public final Set<Integer> hidden = new LinkedHashSet<>();
  }
  public static final class Beacon {
    public int id, userId, major, minor; public String name = "", uuid = "", addressName, district, detail, category, contact;
    public double longitude = Double.NaN, latitude = Double.NaN; public long createTime, updateTime;
  }
  public static final class Coupon {
    public int id, userId, category = 10, coverId, total, available, consumed, price, personalLimit, descBits, viewCount;
    public String name = "", description = "", status = "offl", extraDesc = "";
    public long beginTime, endTime, createTime, updateTime;
    public final Map<String, String> values = new LinkedHashMap<>();  // value1, value2, name1, name2, lower_limit as posted
    public List<Integer> addressIds = new ArrayList<>(), autoconsumeIds = new ArrayList<>();
  }
  public static final class UserCoupon {
    public int id, userId, couponId, sentTo; public String status = "actd", code, mobile; public boolean drawn;
    public long createTime, updateTime, consumedTime, sendBeginTime;
  }
  public static final class Attendance { public int id, userId, beaconId, increment; public String type, day; public long createTime; }
  public static final class PublicAccount {
    public int id, userId, serviceType = 2, verifyType = 0; public String status = "", nickName = "", userName = "", headImg = "", alias = "", qrcodeUrl = "", funcInfo = "";
    public long createTime;
  }
  public static final class ImageText { public int id, userId, accountId, coverId, articleId; public String title, digest; public List<Integer> subIds = new ArrayList<>(); public long createTime; }
  public static final class Banner { public int id, imageId; public String type, url; }

  public final Map<String, Session> sessions = new HashMap<>();
  public final Map<String, String> lastSms = new HashMap<>();       // phone -> last code sent
  public final Map<String, Long> smsTimes = new HashMap<>();        // "purpose:phone" -> when the last code was sent
  public final Map<Integer, User> users = new LinkedHashMap<>();
  public final Map<Integer, Image> images = new LinkedHashMap<>();
  public final Map<String, byte[]> avatars = new HashMap<>();       // "type/id" -> bytes
  public final Map<Integer, Note> notes = new LinkedHashMap<>();
  public final Map<Integer, Like> likes = new LinkedHashMap<>();
  public final Map<Integer, Comment> comments = new LinkedHashMap<>();
  public final Map<Integer, Message> messages = new LinkedHashMap<>();
  public final List<Report> reports = new ArrayList<>();
  public final List<Map<String, String>> statistics = new ArrayList<>();  // statistics posts and feedback, with "path"
  public final Map<Integer, Community> communities = new LinkedHashMap<>();
  public final Map<Integer, Beacon> beacons = new LinkedHashMap<>();
  public final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
  public final Map<Integer, UserCoupon> userCoupons = new LinkedHashMap<>();
  public final Map<Integer, Attendance> attendances = new LinkedHashMap<>();
  public final Map<Integer, PublicAccount> publicAccounts = new LinkedHashMap<>();
  public final Map<Integer, ImageText> imageTexts = new LinkedHashMap<>();
  public final List<Banner> banners = new ArrayList<>();
  public long bannerTime = now();
  public String activityUrl = "";
  private int nextId = 1;

  public synchronized int nextId() { return nextId++; }
  public static long now() { return System.currentTimeMillis() / 1000; }

  // ---- seeding helpers for tests ----

  /** A registered phone user with a password. */
  public synchronized User addUser(String mobile, String password, String nick) {
    User u = new User();
    u.id = nextId(); u.idCode = Long.toHexString(Double.doubleToLongBits(Math.random())); u.mobile = mobile; u.password = password;
    u.nick = nick != null ? nick : "用户" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile);
    u.name = mobile; u.createTime = u.updateTime = u.pointTime = now();
    users.put(u.id, u);
    return u;
  }

  /** A published note of a user, with its content JSON. */
  public synchronized Note addNote(int userId, String title, String contentJson) {
    Note n = new Note();
    n.id = nextId(); n.userId = userId; n.title = title; n.content = contentJson; n.createTime = n.updateTime = now();
    notes.put(n.id, n);
    return n;
  }

  /** A beacon bound to a user (userId 0: known but unbound), with a place and a position (NaN: none). */
  public synchronized Beacon addBeacon(int userId, String name, String uuid, int major, int minor, String addressName, double longitude, double latitude) {
    Beacon b = new Beacon();
    b.id = nextId(); b.userId = userId; b.name = name; b.uuid = uuid; b.major = major; b.minor = minor; b.addressName = addressName;
    b.longitude = longitude; b.latitude = latitude; b.createTime = b.updateTime = now();
    beacons.put(b.id, b);
    return b;
  }

  /** An online community of a user at some beacons. */
  public synchronized Community addCommunity(int userId, String name, Integer... beaconIds) {
    Community c = new Community();
    c.id = nextId(); c.userId = userId; c.name = name; c.beaconIds = new ArrayList<>(List.of(beaconIds)); c.createTime = c.updateTime = now();
    communities.put(c.id, c);
    return c;
  }

  /** An online coupon (category 10, "other") valid from now for the given days, at some beacons. */
  public synchronized Coupon addCoupon(int userId, String name, int available, int price, int days, Integer... beaconIds) {
    Coupon c = new Coupon();
    c.id = nextId(); c.userId = userId; c.name = name; c.total = c.available = available; c.price = price; c.status = "actd";
    c.beginTime = now() - 60; c.endTime = now() + days * 86400L; c.createTime = c.updateTime = now();
    c.addressIds = new ArrayList<>(List.of(beaconIds));
    coupons.put(c.id, c);
    return c;
  }

  // ---- queries ----

  User userByMobile(String mobile) {
    for (User u : users.values()) if (mobile != null && !mobile.isEmpty() && mobile.equals(u.mobile)) return u;
    return null;
  }

  int likeCount(int articleId, int communityId) {
    int n = 0;
    for (Like l : likes.values()) if ("actd".equals(l.status) && l.articleId == articleId && l.communityId == communityId) n++;
    return n;
  }

  int commentCount(int articleId) {
    int n = 0;
    for (Comment c : comments.values()) if (articleId != 0 && c.articleId == articleId) n++;
    return n;
  }

  /** The coupon's status as it stands now: online and offline coupons past their end are expired. */
  String couponStatus(Coupon c) {
    return (c.status.equals("actd") || c.status.equals("offl")) && c.endTime > 0 && c.endTime < now() ? "expi" : c.status;
  }

  /** The user coupon's status now: a usable one whose coupon ended is expired. */
  String userCouponStatus(UserCoupon uc) {
    Coupon c = coupons.get(uc.couponId);
    return uc.status.equals("actd") && c != null && c.endTime > 0 && c.endTime < now() ? "expi" : uc.status;
  }

  /** [available, number_limit, permission] of a user's permission, or null when not granted. */
  Object[] permission(User u, String name) {
    String[] p = u.permissions.get(name);
    if (p == null) return null;
    int limit = Integer.parseInt(p[1]), used = 0;
    if (name.equals("community")) { for (Community c : communities.values()) if (c.userId == u.id) used++; }
    else for (Coupon c : coupons.values()) if (c.userId == u.id && couponStatus(c).equals("actd")) used++;
    return new Object[] {Math.max(0, limit - used), limit, p[0]};
  }

  static <T> List<T> filter(Collection<T> all, Predicate<T> p) {
    List<T> out = new ArrayList<>();
    for (T t : all) if (p.test(t)) out.add(t);
    return out;
  }

  static double km(double lon1, double lat1, double lon2, double lat2) {
    double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLon = (lon2 - lon1) * r;
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  static boolean hasGps(Beacon b) { return b != null && !Double.isNaN(b.longitude) && !Double.isNaN(b.latitude); }

  /** Distance in km from a position to the nearest of some beacons; MAX_VALUE when unknown. */
  double distance(List<Integer> beaconIds, double lon, double lat) {
    double best = Double.MAX_VALUE;
    if (Double.isNaN(lon) || Double.isNaN(lat)) return best;
    for (int id : beaconIds) { Beacon b = beacons.get(id); if (hasGps(b)) best = Math.min(best, km(lon, lat, b.longitude, b.latitude)); }
    return best;
  }

  // ---- JSON shapes (maps serialised by Gson; null values are left out) ----

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, Object> list(List<?> items) { return map("count", items.size(), "list", items); }

  static Map<String, Object> image(int id) { return map("id", id); }

  Map<String, Object> point(User u) { return map("point", u.points, "increment", u.increment, "update_time", u.pointTime); }

  /** Another user as lists show them. */
  Map<String, Object> user(User u) {
    if (u == null) return null;
    Map<String, Object> m = map("id", u.id, "name", u.name, "type", u.type, "extype", u.extype, "nick", u.nick, "sex", u.sex, "score", 1,
        "avatar", u.avatar ? "y" : "n", "signature", u.signature, "update_time", u.updateTime, "status", true);
    if (u.openid != null) m.put("weixin_info", map("nickname", u.wxNick, "headimgurl", u.wxHead, "oldPassword", u.password == null));
    return m;
  }

  Map<String, Object> user(int id) { return user(users.get(id)); }

  /** The logged-in user as login and check answer it. */
  Map<String, Object> self(User u) {
    Map<String, Object> m = user(u);
    m.put("id_code", u.idCode); m.put("mobile", u.mobile); m.put("email", u.email);
    if (u.openid != null) m.put("weixin_info", map("openid", u.openid, "unionid", u.unionid, "nickname", u.wxNick, "sex", 0,
        "headimgurl", u.wxHead, "oldPassword", u.password == null));
    List<Object> perms = new ArrayList<>();
    for (String name : u.permissions.keySet()) {
      Object[] p = permission(u, name);
      perms.add(map("name", name, "permission", p[2], "available", p[0], "number_limit", p[1]));
    }
    m.put("permissions", list(perms));
    int usable = 0;
    for (UserCoupon uc : userCoupons.values()) if (uc.userId == u.id && userCouponStatus(uc).equals("actd")) usable++;
    m.put("user_coupon_count", usable);
    m.put("point", point(u));
    return m;
  }

  Map<String, Object> note(Note n) {
    if (n == null) return null;
    return map("id", n.id, "user", user(n.userId), "status", n.status, "title", n.title, "cover", image(n.coverId), "type", n.type,
        "address", n.address, "community_id", n.communityId, "comment_count", commentCount(n.id), "like_count", likeCount(n.id, 0),
        "read_count", n.readCount, "create_time", n.createTime, "update_time", n.updateTime);
  }

  Map<String, Object> note(int id) { return note(notes.get(id)); }

  Map<String, Object> comment(Comment c) {
    Comment to = comments.get(c.replyTo);
    Map<String, Object> m = map("id", c.id, "content", c.content, "create_time", c.createTime, "user", user(c.userId));
    if (c.communityId != 0) {
      Community cm = communities.get(c.communityId);
      m.put("community", community(cm));
      if (to != null) m.put("related_user", user(to.userId));
      if (cm != null) m.put("be_user", user(cm.userId));
    } else {
      Note n = notes.get(c.articleId);
      m.put("article", note(n));
      if (to != null) m.put("relate_user", user(to.userId));
      if (n != null) m.put("be_user", user(n.userId));
    }
    return m;
  }

  Map<String, Object> like(Like l) {
    Map<String, Object> m = map("id", l.id, "user", user(l.userId), "create_time", l.createTime, "status", l.status);
    if (l.communityId != 0) { Community c = communities.get(l.communityId); m.put("community", community(c)); if (c != null) m.put("be_user", user(c.userId)); }
    else { Note n = notes.get(l.articleId); m.put("article", note(n)); if (n != null) m.put("be_user", user(n.userId)); }
    return m;
  }

  Map<String, Object> message(Message g) {
    return map("id", g.id, "type", g.type, "from_user", user(g.fromUserId), "create_time", g.createTime, "title", g.title, "content", g.content,
        "article", note(g.articleId), "community", community(communities.get(g.communityId)),
        "comment", comments.containsKey(g.commentId) ? comment(comments.get(g.commentId)) : null);
  }

  Map<String, Object> beacon(Beacon b, boolean gps, boolean address, boolean owner, double lon, double lat) {
    Map<String, Object> m = map("id", b.id, "name", b.name, "uuid", b.uuid, "major", b.major, "minor", b.minor);
    if (address) m.put("address", map("name", b.addressName, "district", b.district, "detail", b.detail, "category", b.category, "contact", b.contact));
    if (gps && hasGps(b)) m.put("gps", map("longitude", b.longitude, "latitude", b.latitude,
        "distance", Double.isNaN(lon) || Double.isNaN(lat) ? 0.0 : km(lon, lat, b.longitude, b.latitude)));
    if (owner) m.put("user", user(b.userId));
    return m;
  }

  Map<String, Object> beacon(Beacon b) { return beacon(b, true, true, false, Double.NaN, Double.NaN); }

  Map<String, Object> community(Community c) {
    if (c == null) return null;
    List<Object> bs = new ArrayList<>();
    for (int id : c.beaconIds) if (beacons.containsKey(id)) bs.add(beacon(beacons.get(id)));
    return map("id", c.id, "user", user(c.userId), "status", c.status, "name", c.name, "description", c.description,
        "cover_image", image(c.coverId), "beacons", list(bs), "view_count", c.viewCount, "like_count", likeCount(0, c.id),
        "create_time", c.createTime, "update_time", c.updateTime);
  }

  Map<String, Object> coupon(Coupon c, double lon, double lat) {
    if (c == null) return null;
    Map<String, String> v = c.values;
    Map<String, Object> m = map("id", c.id, "name", c.name, "description", c.description, "cover_image", image(c.coverId),
        "address_beacons", couponBeacons(c, c.addressIds, lon, lat), "autoconsume_beacons", couponBeacons(c, c.autoconsumeIds, lon, lat),
        "total", c.total, "consumed", c.consumed, "available", c.available, "price", c.price, "discount", value(c),
        "begin_time", c.beginTime, "end_time", c.endTime, "status", couponStatus(c), "personal_limit", c.personalLimit, "category", c.category,
        "create_time", c.createTime, "update_time", c.updateTime, "view_count", c.viewCount, "extra_desc", c.extraDesc, "desc_bits", c.descBits);
    switch (c.category) {
      case 0: m.put("cash_coupon", map("value1", v.get("value1"), "lower_limit", v.get("lower_limit"), "name1", v.get("name1"), "name1_bit", c.descBits & 1)); break;
      case 1: m.put("discount_coupon", map("value1", v.get("value1"), "lower_limit", v.get("lower_limit"), "name1", v.get("name1"), "name1_bit", c.descBits & 1)); break;
      case 2: m.put("bargain_coupon", map("name2", v.get("name2"), "value1", v.get("value1"), "value2", v.get("value2"))); break;
      case 3: m.put("gift_coupon", map("name1", v.get("name1"), "name2", v.get("name2"), "value2", v.get("value2"), "lower_limit", v.get("lower_limit"))); break;
      case 4: m.put("trade_in_coupon", map("name2", v.get("name2"), "value1", v.get("value1"), "value2", v.get("value2"), "lower_limit", v.get("lower_limit"))); break;
      default: break;
    }
    return m;
  }

  /** The coupon's value: value1 (cash, discount rate, original price, save), else value2 (gift value). */
  static double value(Coupon c) {
    for (String k : new String[] {"value1", "value2"})
      try { double d = Double.parseDouble(c.values.get(k)); if (!Double.isNaN(d) && !Double.isInfinite(d)) return d; } catch (Exception e) { /* next */ }
    return 0;
  }

  private Map<String, Object> couponBeacons(Coupon c, List<Integer> ids, double lon, double lat) {
    List<Object> out = new ArrayList<>();
    for (int id : ids) {
      Beacon b = beacons.get(id);
      if (b == null) continue;
      double d = hasGps(b) && !Double.isNaN(lon) && !Double.isNaN(lat) ? km(lon, lat, b.longitude, b.latitude) : 0;
      out.add(map("id", b.id, "autoconsume", c.autoconsumeIds.contains(id) ? "y" : "n", "distance", d,
          "create_time", c.createTime, "update_time", c.updateTime, "beacon", beacon(b)));
    }
    return list(out);
  }

  Map<String, Object> userCoupon(UserCoupon uc) {
    return map("id", uc.id, "status", userCouponStatus(uc), "code", uc.code, "mobile", uc.mobile, "create_time", uc.createTime,
        "update_time", uc.updateTime, "consumed_time", uc.consumedTime, "send_begin_time", uc.sendBeginTime,
        "coupon", coupon(coupons.get(uc.couponId), Double.NaN, Double.NaN));
  }

  Map<String, Object> publicAccount(PublicAccount a) {
    if (a == null) return null;
    return map("id", a.id, "status", a.status, "nick_name", a.nickName, "user_name", a.userName, "head_img", a.headImg, "alias", a.alias,
        "service_type_info", a.serviceType, "verify_type_info", a.verifyType, "qrcode_url", a.qrcodeUrl, "func_info", a.funcInfo);
  }

  Map<String, Object> imageText(ImageText t) {
    List<Object> subs = new ArrayList<>();
    for (int id : t.subIds) { Note n = notes.get(id); if (n != null) subs.add(map("title", n.title, "cover", image(n.coverId), "article", note(n))); }
    return map("id", t.id, "create_time", t.createTime, "cover", image(t.coverId), "title", t.title, "digest", t.digest,
        "article", note(t.articleId), "subs", t.subIds.isEmpty() ? null : subs);
  }
}
