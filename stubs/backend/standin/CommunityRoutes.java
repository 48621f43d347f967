package standin;

import static standin.Backend.*;

import java.util.*;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.*;

/**
 * Stand-in for the backend's communities and businesses: create and change a community (within
 * the user's permission), the user's list, nearby ones, set-top and hidden notes, read counts; the
 * nearby businesses (bound beacons with their communities and coupons), the banners and the
 * activity url. Community likes and comments are in NoteRoutes.
 */
final class CommunityRoutes {
  private static long topOrder;

  static void register(Map<String, Route> r) {
    r.put("POST /article/community/edit", CommunityRoutes::edit);
    r.put("GET /article/community/list", CommunityRoutes::mine);
    r.put("GET /client/community/find", CommunityRoutes::nearby);
    r.put("GET /client/community/info", c -> Store.map("community", c.s.community(online(c.s.communities.get(c.i("id", 0))))));
    r.put("POST /article/community/topArticle", c -> top(c, false));
    r.put("POST /article/community/hideArticle", c -> top(c, true));
    r.put("POST /statis/read/community", c -> { Community cm = c.s.communities.get(c.i("community_id", 0)); if (cm == null) throw new Fail(BAD_REQUEST); cm.viewCount++; return null; });
    r.put("GET /client/business/list", CommunityRoutes::businesses);
    r.put("GET /client/banner/list", c -> {
      List<Object> l = new ArrayList<>();
      for (Banner b : c.s.banners) l.add(Store.map("id", b.id, "type", b.type, "url", b.url, "image", Store.image(b.imageId)));
      return Store.map("count", l.size(), "update_time", c.s.bannerTime, "list", l);
    });
    r.put("GET /client/activity/url", c -> c.s.activityUrl);
  }

  static boolean isOnline(Community c) { return c != null && !c.status.equals("exam") && !c.status.equals("froz"); }

  static Community online(Community c) throws Fail { if (!isOnline(c)) throw new Fail(BAD_REQUEST); return c; }

  /** Create (no id) within the "community" permission (none: 1003, limit reached: 1101; "exam" permission: made for review), or change (id). */
  static Object edit(Call c) throws Fail {
    User u = c.me();
    int id = c.i("id", 0);
    Community cm;
    if (id == 0) {
      Object[] perm = c.s.permission(u, "community");
      if (perm == null) throw new Fail(NOT_ALLOWED);
      if ((int) perm[0] <= 0) throw new Fail(1101);
      cm = new Community();
      cm.id = c.s.nextId(); cm.userId = u.id; cm.createTime = Store.now();
      cm.status = "exam".equals(perm[2]) ? "exam" : "actd";
    } else {
      cm = NoteRoutes.own(c, c.s.communities.get(id));
    }
    String name = c.p("name", "").trim();
    if (name.isEmpty()) throw new Fail(BAD_REQUEST);
    cm.name = name; cm.description = c.p("description", ""); cm.coverId = c.i("cover_image", 0);
    cm.beaconIds = Store.filter(c.ids("beacon_ids"), b -> c.s.beacons.containsKey(b) && c.s.beacons.get(b).userId == u.id);
    cm.updateTime = Store.now();
    c.s.communities.put(cm.id, cm);
    return Store.map("community", c.s.community(cm));
  }

  private static Object communities(Call c, List<Community> all) {
    List<Object> list = new ArrayList<>();
    for (Community cm : c.page(all, x -> x.id)) list.add(c.s.community(cm));
    return Store.list(list);
  }

  static Object mine(Call c) throws Fail {
    User u = c.me();
    List<Community> l = Store.filter(c.s.communities.values(), x -> x.userId == u.id);
    l.sort((a, b) -> b.id - a.id);
    return communities(c, l);
  }

  /** Online communities nearest first (distance to their nearest placed beacon); without a position (NaN), newest first. */
  static Object nearby(Call c) {
    double lon = c.d("longitude"), lat = c.d("latitude");
    List<Community> l = Store.filter(c.s.communities.values(), CommunityRoutes::isOnline);
    l.sort((a, b) -> b.id - a.id);
    l.sort(Comparator.comparingDouble(x -> c.s.distance(x.beaconIds, lon, lat)));
    return communities(c, l);
  }

  /** The owner sets a note of the community on top (rank > 0; 0 takes it off), or toggles it hidden (status "actd": now hidden). */
  static Object top(Call c, boolean hide) throws Fail {
    Community cm = NoteRoutes.own(c, c.s.communities.get(c.i("community_id", 0)));
    Note n = c.s.notes.get(c.i("article_id", 0));
    if (n == null || n.communityId != cm.id) throw new Fail(BAD_REQUEST);
    int rank = c.i("rank", 0);
    boolean on;
    if (hide) {
      on = !cm.hidden.remove(n.id);
      if (on) cm.hidden.add(n.id);
    } else {
      on = rank > 0;
      if (on) cm.top.put(n.id, ++topOrder); else cm.top.remove(n.id);
    }
    cm.updateTime = Store.now();
    return Store.map("article", c.s.note(n), "community", c.s.community(cm), "rank", cm.top.containsKey(n.id) ? 1 : 0, "status", on ? "actd" : "dele");
  }

  /** GET /client/business/list?cmd=beacon: bound beacons nearest first, each with its online communities and coupons. */
  static Object businesses(Call c) {
    double lon = c.d("longitude"), lat = c.d("latitude");
    List<Beacon> all = BeaconRoutes.near(c.s, lon, lat, Double.MAX_VALUE, true);
    List<Object> list = new ArrayList<>();
    for (Beacon b : c.page(all, b -> b.id)) {
      List<Object> cms = new ArrayList<>(), cps = new ArrayList<>();
      int views = 0;
      for (Community cm : c.s.communities.values()) if (isOnline(cm) && cm.beaconIds.contains(b.id)) { cms.add(c.s.community(cm)); views += cm.viewCount; }
      for (Coupon cp : c.s.coupons.values())
        if (c.s.couponStatus(cp).equals("actd") && cp.addressIds.contains(b.id)) { cps.add(c.s.coupon(cp, lon, lat)); views += cp.viewCount; }
      int signs = BeaconRoutes.signIns(c.s, b.id);
      list.add(Store.map("beacon", c.s.beacon(b, true, true, true, lon, lat), "communities", Store.list(cms), "coupons", Store.list(cps),
          "view_count", views, "attendance_count", signs, "beacon_attendances", signs));
    }
    return Store.map("start", Math.max(0, c.i("start", 0)), "count", list.size(), "total", all.size(), "list", list);
  }
}
