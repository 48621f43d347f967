package standin;

import static standin.Backend.*;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.*;

/**
 * Stand-in for the backend's notes: image uploads and the image, avatar and note-content files,
 * notes (create, update, delete, the list commands), likes of notes and communities (user and
 * anonymous), comments and replies, reports and read counts.
 */
final class NoteRoutes {
  private static final Pattern IMG = Pattern.compile("/img/save/(\\d)/(\\d+)\\.jpg"), AVT = Pattern.compile("/avt/(\\w+)/(\\d)/(\\d+)\\.jpg"),
      CONTENT = Pattern.compile("/art/save/(\\d)/(\\d+)_content\\.json");

  static void register(Map<String, Route> r) {
    r.put("POST /media/image-save/save", NoteRoutes::uploadImage);
    r.put("GET /article/article-save/create", c -> { c.me(); return null; });
    r.put("POST /article/article-save/create", c -> save(c, null));
    r.put("POST /article/article-save/update", c -> save(c, own(c, c.s.notes.get(c.i("id", 0)))));
    r.put("POST /article/article-save/delete", NoteRoutes::delete);
    r.put("POST /article/article-save-beacon/bind", c -> { own(c, c.s.notes.get(c.i("article_id", 0))).beaconIds = c.ids("beacon_ids"); return null; });
    r.put("GET /client/article-save/list", NoteRoutes::clientList);
    r.put("GET /article/article-save/list", NoteRoutes::memberList);
    for (boolean com : new boolean[] {false, true}) {
      String t = com ? "community" : "article-save";
      r.put("POST /article/" + t + "-like/like", c -> like(c, com, false));
      r.put("POST /client/" + t + "-like/like", c -> like(c, com, true));
      r.put("POST /article/" + t + "-like/check", c -> likeCheck(c, com, false));
      r.put("POST /client/" + t + "-like/check", c -> likeCheck(c, com, true));
      r.put("GET /client/" + t + "-like/list", c -> likeList(c, com));
      r.put("POST /article/" + t + "-comment/comment", c -> comment(c, com));
      r.put("POST /article/" + t + "-comment/delete", NoteRoutes::deleteComment);
      r.put("GET /client/" + t + "-comment/list", c -> comments(c, com));
    }
    r.put("GET /article/article-save-like/list", NoteRoutes::likedNotes);
    r.put("POST /statis/report/save", NoteRoutes::report);
    r.put("POST /statis/read/articleSave", c -> { Note n = c.s.notes.get(c.i("article_id", 0)); if (n == null) throw new Fail(BAD_REQUEST); n.readCount++; return null; });
  }

  // ---- files ----

  /** The public files: uploaded images, avatars and note contents. */
  static Route file(String path) {
    Matcher img = IMG.matcher(path), avt = AVT.matcher(path), content = CONTENT.matcher(path);
    if (img.matches()) { int id = id(img, 1, 2); return c -> image(c.s.images.containsKey(id) ? c.s.images.get(id).data : null); }
    if (avt.matches()) { String key = avt.group(1) + "/" + id(avt, 2, 3); return c -> image(c.s.avatars.get(key)); }
    if (content.matches()) {
      int id = id(content, 1, 2);
      return c -> {
        Note n = c.s.notes.get(id);
        if (n == null || n.content == null) return ProxyServer.Response.text(404, "text/plain", "no content");
        return ProxyServer.Response.text(200, "application/json; charset=utf-8", n.content);
      };
    }
    return null;
  }

  /** The id of a path whose folder must be id % 10; -1 when it is not. */
  private static int id(Matcher m, int folder, int id) {
    int v = Integer.parseInt(m.group(id));
    return v % 10 == Integer.parseInt(m.group(folder)) ? v : -1;
  }

  private static ProxyServer.Response image(byte[] data) {
    if (data == null) return ProxyServer.Response.text(404, "text/plain", "no image");
    boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P';
    return new ProxyServer.Response(200, png ? "image/png" : "image/jpeg", data);
  }

  /** POST /media/image-save/save (multipart field "image"): answers the image with its id. */
  static Object uploadImage(Call c) throws Fail {
    User u = c.me();
    Image img = new Image();
    img.id = c.s.nextId(); img.userId = u.id; img.data = AccountRoutes.upload(c, "image");
    c.s.images.put(img.id, img);
    return Store.map("id", img.id);
  }

  // ---- notes ----

  static <T> T own(Call c, T item) throws Fail {
    User u = c.me();
    if (item == null) throw new Fail(BAD_REQUEST);
    int owner = item instanceof Note ? ((Note) item).userId : item instanceof Community ? ((Community) item).userId
        : item instanceof Beacon ? ((Beacon) item).userId : item instanceof Coupon ? ((Coupon) item).userId : ((UserCoupon) item).userId;
    if (owner != u.id) throw new Fail(NOT_ALLOWED);
    return item;
  }

  /** Create (note null) or update: title, status actd/edit, cover_id, address, type nm/cv, content (JSON, stored as the content file), beacon_ids, community_id. */
  static Object save(Call c, Note n) throws Fail {
    User u = c.me();
    int community = Math.max(0, c.i("community_id", 0));  // the app sends -1 for a note in no community
    if (community != 0 && !c.s.communities.containsKey(community)) throw new Fail(BAD_REQUEST);
    boolean create = n == null;
    if (create) { n = new Note(); n.id = c.s.nextId(); n.userId = u.id; n.createTime = Store.now(); }
    n.title = c.p("title", ""); n.status = c.p("status", "edit").equals("actd") ? "actd" : "edit";
    n.coverId = c.i("cover_id", 0); n.address = c.p("address", ""); n.type = c.p("type", "nm").equals("cv") ? "cv" : "nm";
    n.content = c.p("content"); n.beaconIds = c.ids("beacon_ids"); n.communityId = community;
    n.updateTime = Store.now();
    if (create) c.s.notes.put(n.id, n);
    return Store.map("seq", n.id);
  }

  static Object delete(Call c) throws Fail {
    Note n = own(c, c.s.notes.get(c.i("id", 0)));
    c.s.notes.remove(n.id);
    c.s.likes.values().removeIf(l -> l.articleId == n.id && l.communityId == 0);
    c.s.comments.values().removeIf(x -> x.articleId == n.id && x.communityId == 0);
    c.s.messages.values().removeIf(m -> m.articleId == n.id);
    return null;
  }

  private static Object notes(Call c, List<Note> all, Collection<Integer> hidden) {
    List<Object> list = new ArrayList<>(), hid = new ArrayList<>();
    for (Note n : c.page(all, n -> n.id)) { list.add(c.s.note(n)); if (hidden.contains(n.id)) hid.add(n.id); }
    return Store.map("list", list, "hidden_list", hid);
  }

  private static List<Note> published(Store s) {
    List<Note> l = Store.filter(s.notes.values(), n -> n.status.equals("actd"));
    l.sort((a, b) -> b.id - a.id);
    return l;
  }

  /** GET /client/article-save/list: cmd hot, all, user (user_id), ids (ids=a|b), community and my_community (community_id). */
  static Object clientList(Call c) throws Fail {
    List<Note> l = published(c.s);
    switch (c.p("cmd", "")) {
      case "hot":
        l.sort(Comparator.comparingInt((Note n) -> -(c.s.likeCount(n.id, 0) + c.s.commentCount(n.id))).thenComparingInt(n -> -n.id));
        return notes(c, l, Set.of());
      case "all": return notes(c, l, Set.of());
      case "user": int user = c.i("user_id", 0); return notes(c, Store.filter(l, n -> n.userId == user), Set.of());
      case "ids": {
        List<Note> out = new ArrayList<>();
        for (int id : c.ids("ids")) if (c.s.notes.containsKey(id)) out.add(c.s.notes.get(id));
        return Store.map("list", notesOf(c.s, out), "hidden_list", List.of());
      }
      case "community":
      case "my_community": {
        Community cm = c.s.communities.get(c.i("community_id", 0));
        if (cm == null) throw new Fail(BAD_REQUEST);
        boolean mine = c.p("cmd").equals("my_community");
        List<Note> in = Store.filter(l, n -> n.communityId == cm.id && (mine || !cm.hidden.contains(n.id)));
        in.sort(Comparator.comparingLong((Note n) -> -cm.top.getOrDefault(n.id, 0L)).thenComparingInt(n -> -n.id));
        return notes(c, in, cm.hidden);
      }
      default: throw new Fail(BAD_REQUEST);
    }
  }

  static List<Object> notesOf(Store s, List<Note> l) { List<Object> out = new ArrayList<>(); for (Note n : l) out.add(s.note(n)); return out; }

  /** GET /article/article-save/list: cmd self (the user's notes, drafts too) or beacon (published notes at the user's beacons). */
  static Object memberList(Call c) throws Fail {
    User u = c.me();
    List<Note> l;
    if (c.p("cmd", "").equals("beacon")) {
      l = Store.filter(published(c.s), n -> { for (int b : n.beaconIds) if (c.s.beacons.containsKey(b) && c.s.beacons.get(b).userId == u.id) return true; return false; });
    } else {
      l = Store.filter(c.s.notes.values(), n -> n.userId == u.id);
      l.sort((a, b) -> b.id - a.id);
    }
    return notes(c, l, Set.of());
  }

  // ---- likes ----

  private static int target(Call c, boolean com) throws Fail {
    int id = c.i(com ? "community_id" : "article_id", 0);
    if (com ? !c.s.communities.containsKey(id) : !c.s.notes.containsKey(id)) throw new Fail(BAD_REQUEST);
    return id;
  }

  private static String anonKey(Call c) { return "ua:" + Objects.toString(c.r.header("user-agent"), ""); }

  private static boolean mine(Like l, User u, String anon) { return u != null ? l.userId == u.id : anon.equals(l.anonKey); }

  /** Toggles the like of the user (or, anonymously, of the User-Agent, the only thing the app sends); a first like is a message to the owner. */
  static Object like(Call c, boolean com, boolean anon) throws Fail {
    User u = anon ? null : c.me();
    int id = target(c, com);
    String key = anonKey(c);
    Like like = null;
    for (Like l : c.s.likes.values()) if ((com ? l.communityId : l.articleId) == id && mine(l, u, key)) like = l;
    if (like == null) {
      like = new Like();
      like.id = c.s.nextId(); like.userId = u == null ? 0 : u.id; like.anonKey = u == null ? key : null;
      if (com) like.communityId = id; else like.articleId = id;
      like.createTime = Store.now();
      c.s.likes.put(like.id, like);
      if (u != null) AccountRoutes.notify(c.s, com ? c.s.communities.get(id).userId : c.s.notes.get(id).userId, u.id, com ? "com_like" : "art_like",
          com ? 0 : id, com ? id : 0, 0);
    } else {
      like.status = like.status.equals("actd") ? "dele" : "actd";
    }
    like.updateTime = Store.now();
    return Store.map("like", c.s.like(like), "count", com ? c.s.likeCount(0, id) : c.s.likeCount(id, 0), "list", List.of());
  }

  /** Which of ids (comma separated) the user (or the User-Agent) likes now. */
  static Object likeCheck(Call c, boolean com, boolean anon) throws Fail {
    User u = anon ? null : c.me();
    String key = anonKey(c);
    List<Integer> out = new ArrayList<>();
    for (int id : c.ids("ids"))
      for (Like l : c.s.likes.values())
        if ((com ? l.communityId : l.articleId) == id && l.status.equals("actd") && mine(l, u, key) && !out.contains(id)) out.add(id);
    return Store.map("count", out.size(), "list", out);
  }

  /** The users' current likes of a note or community, newest first (anonymous likes count but have no user to show). */
  static Object likeList(Call c, boolean com) throws Fail {
    int id = target(c, com);
    List<Like> all = Store.filter(c.s.likes.values(), l -> l.userId != 0 && l.status.equals("actd") && (com ? l.communityId : l.articleId) == id);
    all.sort((a, b) -> b.id - a.id);
    List<Object> list = new ArrayList<>();
    for (Like l : c.page(all, l -> l.id)) list.add(c.s.like(l));
    return Store.list(list);
  }

  /** GET /article/article-save-like/list?cmd=self: the notes the user likes now. */
  static Object likedNotes(Call c) throws Fail {
    User u = c.me();
    List<Like> all = Store.filter(c.s.likes.values(), l -> l.userId == u.id && l.status.equals("actd") && c.s.notes.containsKey(l.articleId));
    all.sort((a, b) -> b.id - a.id);
    List<Object> list = new ArrayList<>();
    for (Like l : c.page(all, l -> l.id)) list.add(c.s.like(l));
    return Store.map("total", all.size(), "start", Math.max(0, c.i("start", 0)), "count", list.size(), "list", list);
  }

  // ---- comments ----

  /** A comment, or a reply when relate_id (notes) / related_id (communities) names a comment there; messages to the owner and the replied user. */
  static Object comment(Call c, boolean com) throws Fail {
    User u = c.me();
    int id = target(c, com);
    String content = c.p("content", "").trim();
    if (content.isEmpty()) throw new Fail(BAD_REQUEST);
    Comment to = c.s.comments.get(c.i(com ? "related_id" : "relate_id", 0));
    if (to != null && (com ? to.communityId : to.articleId) != id) to = null;
    Comment x = new Comment();
    x.id = c.s.nextId(); x.userId = u.id; x.content = content; x.createTime = Store.now(); x.replyTo = to == null ? 0 : to.id;
    if (com) x.communityId = id; else x.articleId = id;
    c.s.comments.put(x.id, x);
    int owner = com ? c.s.communities.get(id).userId : c.s.notes.get(id).userId;
    if (to != null) AccountRoutes.notify(c.s, to.userId, u.id, com ? "com_rpl" : "art_rpl", com ? 0 : id, com ? id : 0, x.id);
    if (to == null || to.userId != owner) AccountRoutes.notify(c.s, owner, u.id, com ? "com_cmt" : "art_cmt", com ? 0 : id, com ? id : 0, x.id);
    return Store.map("id", x.id, "comment", c.s.comment(x));
  }

  /** Its author or the owner of the note or community deletes a comment. */
  static Object deleteComment(Call c) throws Fail {
    User u = c.me();
    Comment x = c.s.comments.get(c.i("id", 0));
    if (x == null) throw new Fail(BAD_REQUEST);
    Note n = c.s.notes.get(x.articleId);
    Community cm = c.s.communities.get(x.communityId);
    if (x.userId != u.id && (n == null || n.userId != u.id) && (cm == null || cm.userId != u.id)) throw new Fail(NOT_ALLOWED);
    c.s.comments.remove(x.id);
    c.s.messages.values().removeIf(m -> m.commentId == x.id);
    return null;
  }

  /** The comments of a note or community, newest first; paging by start or last_id. */
  static Object comments(Call c, boolean com) throws Fail {
    int id = target(c, com);
    List<Comment> all = Store.filter(c.s.comments.values(), x -> (com ? x.communityId : x.articleId) == id);
    all.sort((a, b) -> b.id - a.id);
    List<Object> list = new ArrayList<>();
    for (Comment x : c.page(all, x -> x.id)) list.add(c.s.comment(x));
    return Store.list(list);
  }

  static Object report(Call c) throws Fail {
    Report r = new Report();
    r.type = c.p("type", ""); r.id = c.i("id", 0); r.createTime = Store.now();
    if (r.id == 0) throw new Fail(BAD_REQUEST);
    c.s.reports.add(r);
    return null;
  }
}
