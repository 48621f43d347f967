package standin;

import static standin.Backend.*;

import java.security.SecureRandom;
import java.util.*;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.*;

/**
 * Stand-in for the backend's coupons ("goods"): create and change (the flat fields the app posts,
 * answered in the nested shape of the category), online/offline within the "coupon" permission,
 * the user's created coupons by status, the nearby list, exchange for points, send or present to a
 * phone number (drawn by that user when they next list their coupons), consume, recall, the
 * user's coupons by state, read counts.
 */
final class CouponRoutes {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String[] VALUE_KEYS = {"value1", "value2", "name1", "name2", "lower_limit"};
  /** The tips a coupon can tick, as the app's form words them, for desc_bits 2 to 11. */
  private static final String[] TIPS = {"无需预约", "需提前预约", "不可与其他优惠同享", "可与其他优惠同享", "仅限本人使用", "可转赠他人使用",
      "不兑现、不找零", "每次消费限用一张", "使用前请出示优惠券", "最终解释权归商家所有"};

  static void register(Map<String, Route> r) {
    r.put("POST /goods/coupon/new", c -> save(c, null));
    r.put("POST /goods/coupon/update", c -> save(c, NoteRoutes.own(c, c.s.coupons.get(c.i("id", 0)))));
    r.put("POST /goods/coupon/info", c -> answer(c, c.s.coupons.get(c.i("id", 0))));
    r.put("POST /goods/coupon/online", c -> online(c, true));
    r.put("POST /goods/coupon/offline", c -> online(c, false));
    r.put("GET /goods/coupon/list", CouponRoutes::created);
    r.put("GET /client/coupon/find", CouponRoutes::nearby);
    r.put("GET /goods/user-coupon/list", CouponRoutes::userCoupons);
    r.put("POST /goods/user-coupon/get", CouponRoutes::exchange);
    r.put("POST /goods/user-coupon/send", CouponRoutes::send);
    r.put("POST /goods/user-coupon/consume", CouponRoutes::consume);
    r.put("POST /goods/user-coupon/unsend", CouponRoutes::recall);
    r.put("POST /statis/read/coupon", c -> { Coupon cp = c.s.coupons.get(c.i("coupon_id", 0)); if (cp == null) throw new Fail(BAD_REQUEST); cp.viewCount++; return null; });
  }

  private static Object answer(Call c, Coupon cp) throws Fail {
    User u = c.me();
    if (cp == null) throw new Fail(BAD_REQUEST);
    Object[] perm = c.s.permission(u, "coupon");
    return Store.map("coupon", c.s.coupon(cp, Double.NaN, Double.NaN), "available", perm == null ? 0 : perm[0]);
  }

  /**
   * Create (cp null; "exam" permission: made for review, else offline) or change: the common fields plus the category's flat
   * values; no per-person limit (0) is the total; the title and tips are composed as the app's preview composes them.
   */
  static Object save(Call c, Coupon cp) throws Fail {
    User u = c.me();
    Object[] perm = c.s.permission(u, "coupon");
    if (perm == null) throw new Fail(NOT_ALLOWED);
    long begin = c.l("begin_time", 0), end = c.l("end_time", 0);
    int available = c.i("available", -1);
    if (available < 0 || end <= begin) throw new Fail(BAD_REQUEST);
    if (cp == null) {
      cp = new Coupon();
      cp.id = c.s.nextId(); cp.userId = u.id; cp.createTime = Store.now(); cp.status = "offl";
    }
    if ("exam".equals(perm[2])) cp.status = "exam";
    int drawn = 0;
    for (UserCoupon uc : c.s.userCoupons.values()) if (uc.couponId == cp.id) drawn++;
    cp.category = c.i("category", 10); cp.extraDesc = c.p("description", ""); cp.available = available; cp.total = available + drawn;
    cp.personalLimit = c.i("personal_limit", 0) > 0 ? c.i("personal_limit", 0) : cp.total; cp.coverId = c.i("cover_image", 0); cp.beginTime = begin; cp.endTime = end;
    cp.descBits = c.i("desc_bits", 0); cp.name = c.p("name", cp.name); cp.description = tips(cp);
    cp.addressIds = Store.filter(c.ids("address_ids"), b -> c.s.beacons.containsKey(b) && c.s.beacons.get(b).userId == u.id);
    cp.autoconsumeIds = Store.filter(c.ids("autoconsume_ids"), b -> c.s.beacons.containsKey(b) && c.s.beacons.get(b).userId == u.id);
    cp.values.clear();
    for (String k : VALUE_KEYS) if (c.p(k) != null) cp.values.put(k, c.p(k));
    cp.name = title(cp);
    cp.updateTime = Store.now();
    c.s.coupons.put(cp.id, cp);
    return answer(c, cp);
  }

  /** The title of the first five categories from their values (e.g. 15元现金券，满120元可用，全场通用); another category's own name. */
  static String title(Coupon cp) {
    Map<String, String> v = cp.values;
    String limit = v.get("lower_limit"), name1 = v.get("name1");
    switch (cp.category) {
      case 0: case 1:
        return String.format(cp.category == 0 ? "%s元现金券" : "%s折优惠券", v.get("value1")) + (limit == null ? "，无门槛" : String.format("，满%s元可用", limit))
            + (name1 == null ? "，全场通用" : String.format((cp.descBits & 1) == 0 ? "，仅限%s可用" : "，%s不可用", name1));
      case 2: return String.format("%1$s原价%2$s元，特价%3$s元", v.get("name2"), v.get("value2"), v.get("value1"));
      case 3: return String.format("赠送%s", v.get("name2"))
          + (limit != null ? String.format("，满%s元即送", limit) : name1 != null ? String.format("，购买%s即送", name1) : "，无条件赠送");
      case 4: return String.format("满%2$s元可加%3$s元换购%1$s", v.get("name2"), limit, v.get("value1"));
      default: return cp.name;
    }
  }

  /** The tips numbered one a line, as the app's preview lists them: the ticked ones, then the written one. */
  static String tips(Coupon cp) {
    List<String> l = new ArrayList<>();
    for (int k = 0; k < TIPS.length; k++) if ((cp.descBits >> (k + 2) & 1) == 1) l.add(TIPS[k]);
    if (!cp.extraDesc.isEmpty()) l.add(cp.extraDesc);
    StringBuilder b = new StringBuilder();
    for (int k = 0; k < l.size(); k++) b.append(k == 0 ? "" : "\r\n").append(k + 1).append('.').append(l.get(k));
    return b.toString();
  }

  /** Online within the permission's number of online coupons (1101 past it), 1000 when expired; offline. */
  static Object online(Call c, boolean on) throws Fail {
    User u = c.me();
    Coupon cp = NoteRoutes.own(c, c.s.coupons.get(c.i("id", 0)));
    String status = c.s.couponStatus(cp);
    if (on) {
      Object[] perm = c.s.permission(u, "coupon");
      if (perm == null) throw new Fail(NOT_ALLOWED);
      if (status.equals("expi")) throw new Fail(1000);
      if (!status.equals("offl") && !status.equals("actd")) throw new Fail(NOT_ALLOWED);
      if (status.equals("offl") && (int) perm[0] <= 0) throw new Fail(1101);
      cp.status = "actd";
    } else {
      if (!status.equals("actd")) throw new Fail(NOT_ALLOWED);
      cp.status = "offl";
    }
    cp.updateTime = Store.now();
    return answer(c, cp);
  }

  private static Object coupons(Call c, List<Coupon> all, double lon, double lat) {
    List<Object> list = new ArrayList<>();
    for (Coupon cp : c.page(all, x -> x.id)) list.add(c.s.coupon(cp, lon, lat));
    return Store.list(list);
  }

  /** GET /goods/coupon/list?cmd=actd|offl|exam|froz|expi: the user's coupons with that status now. */
  static Object created(Call c) throws Fail {
    User u = c.me();
    String cmd = c.p("cmd", "");
    List<Coupon> l = Store.filter(c.s.coupons.values(), x -> x.userId == u.id && c.s.couponStatus(x).equals(cmd));
    l.sort((a, b) -> b.id - a.id);
    return coupons(c, l, Double.NaN, Double.NaN);
  }

  /** GET /client/coupon/find: online coupons, nearest first (distance in km to their nearest address beacon); without a position, newest first. */
  static Object nearby(Call c) {
    double lon = c.d("longitude"), lat = c.d("latitude");
    List<Coupon> l = Store.filter(c.s.coupons.values(), x -> c.s.couponStatus(x).equals("actd"));
    l.sort((a, b) -> b.id - a.id);
    l.sort(Comparator.comparingDouble(x -> c.s.distance(x.addressIds, lon, lat)));
    return coupons(c, l, lon, lat);
  }

  private static String newCode(Store s) {
    while (true) {
      String code = String.format("%08d", RANDOM.nextInt(100000000));
      boolean used = false;
      for (UserCoupon uc : s.userCoupons.values()) used |= code.equals(uc.code);
      if (!used) return code;
    }
  }

  static UserCoupon give(Store s, User u, Coupon cp) {
    UserCoupon uc = new UserCoupon();
    uc.id = s.nextId(); uc.userId = u.id; uc.couponId = cp.id; uc.code = newCode(s); uc.createTime = uc.updateTime = Store.now();
    s.userCoupons.put(uc.id, uc);
    return uc;
  }

  /** Coupons sent to the user's phone become theirs. */
  static void draw(Store s, User u) {
    if (u.mobile.isEmpty()) return;
    for (UserCoupon uc : new ArrayList<>(s.userCoupons.values()))
      if (uc.status.equals("sent") && !uc.drawn && u.mobile.equals(uc.mobile) && uc.userId != u.id) {
        uc.drawn = true; uc.sentTo = give(s, u, s.coupons.get(uc.couponId)).id; uc.updateTime = Store.now();
      }
  }

  /** GET /goods/user-coupon/list?cmd=usable|used|expired|all. */
  static Object userCoupons(Call c) throws Fail {
    User u = c.me();
    draw(c.s, u);
    String cmd = c.p("cmd", "all");
    List<UserCoupon> all = Store.filter(c.s.userCoupons.values(), uc -> {
      if (uc.userId != u.id) return false;
      String st = c.s.userCouponStatus(uc);
      switch (cmd) {
        case "usable": return st.equals("actd") || st.equals("sent") || st.equals("adva");
        case "used": return st.equals("used");
        case "expired": return st.equals("expi");
        default: return true;
      }
    });
    all.sort((a, b) -> b.id - a.id);
    List<Object> list = new ArrayList<>();
    for (UserCoupon uc : c.page(all, x -> x.id)) list.add(c.s.userCoupon(uc));
    return Store.list(list);
  }

  /** POST /goods/user-coupon/get (id, number): 1000 not online or expired, 1101 past the stock or the personal limit, 1102 too few points. */
  static Object exchange(Call c) throws Fail {
    User u = c.me();
    Coupon cp = c.s.coupons.get(c.i("id", 0));
    int number = c.i("number", 1);
    if (cp == null || number <= 0) throw new Fail(BAD_REQUEST);
    if (!c.s.couponStatus(cp).equals("actd")) throw new Fail(1000);
    int owned = 0;
    for (UserCoupon uc : c.s.userCoupons.values()) if (uc.userId == u.id && uc.couponId == cp.id) owned++;
    if (number > cp.available || (cp.personalLimit > 0 && owned + number > cp.personalLimit)) throw new Fail(1101);
    if (u.points < cp.price * number) throw new Fail(1102);
    u.points -= cp.price * number; u.pointTime = Store.now();
    cp.available -= number;
    List<Object> mine = new ArrayList<>();
    for (int k = 0; k < number; k++) mine.add(c.s.userCoupon(give(c.s, u, cp)));
    return Store.map("coupon", c.s.coupon(cp, Double.NaN, Double.NaN), "point", c.s.point(u), "my_coupons", Store.list(mine));
  }

  private static UserCoupon mine(Call c) throws Fail {
    UserCoupon uc = NoteRoutes.own(c, c.s.userCoupons.get(c.i("id", 0)));
    if (c.p("code") != null && !c.p("code").equals(uc.code)) throw new Fail(BAD_REQUEST);
    return uc;
  }

  /** Sends a usable coupon to a phone number (mobile absent: presented through WeChat). */
  static Object send(Call c) throws Fail {
    User u = c.me();
    UserCoupon uc = mine(c);
    if (!c.s.userCouponStatus(uc).equals("actd")) throw new Fail(BAD_REQUEST);
    String mobile = c.p("mobile", "").trim();
    if (mobile.equals(u.mobile)) throw new Fail(BAD_REQUEST);
    uc.status = "sent"; uc.mobile = mobile.isEmpty() ? null : mobile; uc.sendBeginTime = uc.updateTime = Store.now();
    return Store.map("user_coupon", c.s.userCoupon(uc));
  }

  /** Consumes a usable coupon with its code: 1000 before the coupon's begin, 1004 after its end. */
  static Object consume(Call c) throws Fail {
    UserCoupon uc = mine(c);
    Coupon cp = c.s.coupons.get(uc.couponId);
    if (!uc.status.equals("actd")) throw new Fail(BAD_REQUEST);
    if (Store.now() < cp.beginTime) throw new Fail(1000);
    if (cp.endTime > 0 && Store.now() > cp.endTime) throw new Fail(1004);
    uc.status = "used"; uc.consumedTime = uc.updateTime = Store.now();
    cp.consumed++;
    return Store.map("user_coupon", c.s.userCoupon(uc));
  }

  /** Takes back a sent coupon; 2002 when it was drawn already. */
  static Object recall(Call c) throws Fail {
    UserCoupon uc = mine(c);
    if (!uc.status.equals("sent")) throw new Fail(BAD_REQUEST);
    if (uc.drawn) throw new Fail(2002);
    uc.status = "actd"; uc.mobile = null; uc.sendBeginTime = 0; uc.updateTime = Store.now();
    return Store.map("user_coupon", c.s.userCoupon(uc));
  }
}
