package standin;

import static standin.Backend.*;

import java.time.LocalDate;
import java.util.*;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.*;

/**
 * Stand-in for the backend's beacons, sign-ins and points: attach, detach and update a beacon, the
 * user's beacons, beacons by GPS radius, keyword or uuid/major/minor; the daily sign-in and the
 * sign-in at a beacon (points once a day each), the sign-in beacons near a position, the points.
 */
final class BeaconRoutes {
  static final int DAILY_POINTS = 5, BEACON_POINTS = 10;
  static final double SIGN_RADIUS_KM = 5;

  static void register(Map<String, Route> r) {
    r.put("POST /device/beacon/attach", BeaconRoutes::attach);
    r.put("POST /device/beacon/detach", c -> { NoteRoutes.own(c, c.s.beacons.get(c.i("beacon_id", 0))).userId = 0; return null; });
    r.put("POST /device/beacon/update", BeaconRoutes::update);
    r.put("GET /device/beacon/list", BeaconRoutes::mine);
    r.put("GET /client/beacon/list", BeaconRoutes::find);
    r.put("GET /client/beacon/info", BeaconRoutes::info);
    r.put("GET /client/beacon/attendanceCheck", BeaconRoutes::signBeacons);
    r.put("POST /membership/attendance/register", BeaconRoutes::signIn);
    r.put("GET /membership/attendance/get", c -> attendance(c.s, c.me(), null, 0));
    r.put("GET /membership/point/get", c -> Store.map("point", c.s.point(c.me())));
  }

  static Beacon byTriple(Store s, String uuid, int major, int minor) {
    for (Beacon b : s.beacons.values()) if (b.uuid.equalsIgnoreCase(uuid) && b.major == major && b.minor == minor) return b;
    return null;
  }

  /** Binds a beacon (beacon_name, uuid, major, minor) to the user; 2011 when someone has it bound. */
  static Object attach(Call c) throws Fail {
    User u = c.me();
    String uuid = c.p("uuid", "").trim();
    if (uuid.isEmpty()) throw new Fail(BAD_REQUEST);
    Beacon b = byTriple(c.s, uuid, c.i("major", 0), c.i("minor", 0));
    if (b != null && b.userId != 0) throw new Fail(2011);
    if (b == null) b = c.s.addBeacon(u.id, "", uuid, c.i("major", 0), c.i("minor", 0), null, Double.NaN, Double.NaN);
    b.userId = u.id; b.name = c.p("beacon_name", ""); b.updateTime = Store.now();
    return Store.map("beacon", c.s.beacon(b, true, true, true, Double.NaN, Double.NaN));
  }

  /** Changes the user's beacon: name, ids, and when sent its place (address_name, district, address, category, contact_number) and position. */
  static Object update(Call c) throws Fail {
    Beacon b = NoteRoutes.own(c, c.s.beacons.get(c.i("beacon_id", 0)));
    String uuid = c.p("uuid", b.uuid);
    Beacon other = byTriple(c.s, uuid, c.i("major", b.major), c.i("minor", b.minor));
    if (other != null && other != b && other.userId != 0) throw new Fail(2011);
    b.name = c.p("beacon_name", b.name); b.uuid = uuid; b.major = c.i("major", b.major); b.minor = c.i("minor", b.minor);
    if (c.p("address_name") != null) {
      b.addressName = c.p("address_name", ""); b.district = c.p("district", ""); b.detail = c.p("address", "");
      b.category = c.p("category"); b.contact = c.p("contact_number");
    }
    if (!Double.isNaN(c.d("longitude")) && !Double.isNaN(c.d("latitude"))) { b.longitude = c.d("longitude"); b.latitude = c.d("latitude"); }
    b.updateTime = Store.now();
    return Store.map("beacon", c.s.beacon(b));
  }

  private static Object beacons(Call c, List<Beacon> all, double lon, double lat) {
    boolean gps = !"false".equals(c.p("gps_info")), addr = !"false".equals(c.p("address_info")), owner = "true".equals(c.p("user_info"));
    List<Object> list = new ArrayList<>();
    for (Beacon b : c.page(all, b -> b.id)) list.add(c.s.beacon(b, gps, addr, owner, lon, lat));
    return Store.list(list);
  }

  static Object mine(Call c) throws Fail {
    User u = c.me();
    List<Beacon> l = Store.filter(c.s.beacons.values(), b -> b.userId == u.id);
    l.sort((a, b) -> b.id - a.id);
    return beacons(c, l, Double.NaN, Double.NaN);
  }

  /** Bound beacons sorted by distance from a position; without one, newest first. */
  static List<Beacon> near(Store s, double lon, double lat, double radiusKm, boolean keepUnplaced) {
    List<Beacon> l = Store.filter(s.beacons.values(), b -> b.userId != 0);
    l.sort((a, b) -> b.id - a.id);
    if (Double.isNaN(lon) || Double.isNaN(lat)) return l;
    List<Beacon> in = Store.filter(l, b -> Store.hasGps(b) && Store.km(lon, lat, b.longitude, b.latitude) <= radiusKm);
    in.sort(Comparator.comparingDouble(b -> Store.km(lon, lat, b.longitude, b.latitude)));
    if (keepUnplaced) in.addAll(Store.filter(l, b -> !Store.hasGps(b)));
    return in;
  }

  /** GET /client/beacon/list: cmd locate (longitude, latitude, radius in metres) or keyword (name or place containing it). */
  static Object find(Call c) throws Fail {
    double lon = c.d("longitude"), lat = c.d("latitude");
    if (c.p("cmd", "").equals("locate")) {
      if (Double.isNaN(lon) || Double.isNaN(lat)) throw new Fail(BAD_REQUEST);
      double radius = Double.isNaN(c.d("radius")) ? 2000 : c.d("radius");
      return beacons(c, near(c.s, lon, lat, radius / 1000, false), lon, lat);
    }
    String k = c.p("keyword", "").trim().toLowerCase(Locale.ROOT);
    List<Beacon> l = Store.filter(near(c.s, Double.NaN, Double.NaN, 0, true), b -> {
      for (String f : new String[] {b.name, b.addressName, b.district, b.detail}) if (f != null && f.toLowerCase(Locale.ROOT).contains(k)) return true;
      return false;
    });
    return beacons(c, l, lon, lat);
  }

  /** GET /client/beacon/info?cmd=uuid: the known beacons among uuids/majors/minors (joined with "|"), with their owner. */
  static Object info(Call c) throws Fail {
    String[] uuids = c.p("uuids", "").split("\\|"), majors = c.p("majors", "").split("\\|"), minors = c.p("minors", "").split("\\|");
    List<Beacon> l = new ArrayList<>();
    for (int k = 0; k < uuids.length && k < majors.length && k < minors.length; k++) {
      try {
        Beacon b = byTriple(c.s, uuids[k].trim(), Integer.parseInt(majors[k].trim()), Integer.parseInt(minors[k].trim()));
        if (b != null && !l.contains(b)) l.add(b);
      } catch (NumberFormatException e) { /* skip */ }
    }
    return beacons(c, l, Double.NaN, Double.NaN);
  }

  /** GET /client/beacon/attendanceCheck: the bound beacons where one can sign in, those within 5 km of the position first. */
  static Object signBeacons(Call c) {
    double lon = c.d("longitude"), lat = c.d("latitude");
    return beacons(c, near(c.s, lon, lat, SIGN_RADIUS_KM, true), lon, lat);
  }

  /** POST /membership/attendance/register: type norm (daily) or beac (uuid, major, minor of a bound beacon); once a day each, else 2012. */
  static Object signIn(Call c) throws Fail {
    User u = c.me();
    String type = c.p("type", "");
    Beacon b = null;
    if (type.equals("beac")) {
      b = byTriple(c.s, c.p("uuid", ""), c.i("major", -1), c.i("minor", -1));
      if (b == null || b.userId == 0) throw new Fail(BAD_REQUEST);
    } else if (!type.equals("norm")) throw new Fail(BAD_REQUEST);
    String today = LocalDate.now().toString();
    int beaconId = b == null ? 0 : b.id;
    for (Attendance a : c.s.attendances.values())
      if (a.userId == u.id && a.day.equals(today) && a.type.equals(type) && a.beaconId == beaconId) throw new Fail(ALREADY_SIGNED);
    Attendance a = new Attendance();
    a.id = c.s.nextId(); a.userId = u.id; a.type = type; a.beaconId = beaconId; a.day = today; a.createTime = Store.now();
    a.increment = b == null ? DAILY_POINTS : BEACON_POINTS;
    c.s.attendances.put(a.id, a);
    u.points += a.increment; u.increment = a.increment; u.pointTime = a.createTime;
    return attendance(c.s, u, b, a.createTime);
  }

  /** total = days signed in, continuous = days in a row up to today (or yesterday), attendance = the beacon. */
  static Object attendance(Store s, User u, Beacon b, long time) {
    Set<String> days = new HashSet<>();
    for (Attendance a : s.attendances.values()) if (a.userId == u.id) days.add(a.day);
    LocalDate d = LocalDate.now();
    if (!days.contains(d.toString())) d = d.minusDays(1);
    int run = 0;
    while (days.contains(d.toString())) { run++; d = d.minusDays(1); }
    return Store.map("total", days.size(), "continuous", run, "update_time", time == 0 ? u.pointTime : time,
        "attendance", b == null ? null : s.beacon(b), "point", s.point(u));
  }

  /** Sign-ins at a beacon, for the businesses list. */
  static int signIns(Store s, int beaconId) {
    int n = 0;
    for (Attendance a : s.attendances.values()) if (a.beaconId == beaconId) n++;
    return n;
  }
}
