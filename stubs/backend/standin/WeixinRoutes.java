package standin;

import static standin.Backend.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.Instant;
import java.util.*;
import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.*;

/**
 * Stand-in for the backend's WeChat public accounts: the binding pages (start.html, and
 * authorize.html, which here binds an account at once, WeChat's own authorisation not being
 * available), the user's accounts, activate, delete, the send checks (4101 no such account of the
 * user, 4107 not verified, 4106 already sent today) and the single and multiple image-texts sent.
 */
final class WeixinRoutes {
  static void register(Map<String, Route> r) {
    r.put("GET /weixin/open/", WeixinRoutes::page);
    r.put("GET /weixin/open-account/list", c -> {
      User u = c.me();
      List<Object> l = new ArrayList<>();
      for (PublicAccount a : c.s.publicAccounts.values()) if (a.userId == u.id) l.add(c.s.publicAccount(a));
      return Store.list(l);
    });
    r.put("POST /weixin/open-account/activate", c -> { activate(c.s, account(c, c.i("id", 0))); return null; });
    r.put("POST /weixin/open-account/delete", WeixinRoutes::delete);
    r.put("GET /weixin/article-save-news/check", c -> { sendable(c, account(c, c.i("open_account_id", 0))); return null; });
    r.put("POST /weixin/article-save-news/send", WeixinRoutes::send);
    r.put("GET /weixin/article-save-news/list", c -> {
      User u = c.me();
      List<ImageText> all = Store.filter(c.s.imageTexts.values(), t -> t.userId == u.id);
      all.sort((a, b) -> b.id - a.id);
      List<Object> l = new ArrayList<>();
      for (ImageText t : c.page(all, t -> t.id)) l.add(c.s.imageText(t));
      return Store.list(l);
    });
  }

  private static ProxyServer.Response html(int status, String title, String body) {
    return ProxyServer.Response.text(status, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
  }

  /** GET /weixin/open/start.html and /weixin/open/authorize.html (the session cookie names the user). */
  static Object page(Call c) {
    User u = c.user();
    if (u == null) return html(401, "请先登录", "<p>登录已失效，请重新登录后再绑定公众号。</p>");
    if (c.r.path.equals("/weixin/open/start.html"))
      return html(200, "绑定微信公众号", "<p>授权后，可以把笔记发送到你的公众号。</p><p><a href=\"/weixin/open/authorize.html\">授权绑定</a></p>");
    if (!c.r.path.equals("/weixin/open/authorize.html")) return ProxyServer.Response.text(404, "text/plain", "no page");
    PublicAccount a = new PublicAccount();
    a.id = c.s.nextId(); a.userId = u.id; a.createTime = Store.now();
    a.nickName = "公众号" + a.id; a.userName = "gh_" + Integer.toHexString(0x10000000 + a.id); a.alias = "account" + a.id;
    c.s.publicAccounts.put(a.id, a);
    boolean active = false;
    for (PublicAccount x : c.s.publicAccounts.values()) active |= x.userId == u.id && x.status.equals("actd");
    if (!active) activate(c.s, a);
    return html(200, "绑定成功", "<p>已绑定公众号“" + a.nickName + "”。</p>");
  }

  private static PublicAccount account(Call c, int id) throws Fail {
    User u = c.me();
    PublicAccount a = c.s.publicAccounts.get(id);
    if (a == null || a.userId != u.id) throw new Fail(4101);
    return a;
  }

  static void activate(Store s, PublicAccount a) {
    for (PublicAccount x : s.publicAccounts.values()) if (x.userId == a.userId) x.status = x == a ? "actd" : "";
  }

  /** Deletes an account; answers the account active afterwards (another one becomes active when the active one goes). */
  static Object delete(Call c) throws Fail {
    PublicAccount a = account(c, c.i("id", 0));
    c.s.publicAccounts.remove(a.id);
    PublicAccount active = null, first = null;
    for (PublicAccount x : c.s.publicAccounts.values()) if (x.userId == a.userId) { if (first == null) first = x; if (x.status.equals("actd")) active = x; }
    if (active == null && first != null) activate(c.s, active = first);
    return Store.map("actd_open_account", c.s.publicAccount(active));
  }

  /** 4107 when the account is not verified (verify_type_info -1), 4106 when it sent today already (one mass send a day). */
  static void sendable(Call c, PublicAccount a) throws Fail {
    if (a.verifyType == -1) throw new Fail(4107);
    LocalDate today = LocalDate.now();
    for (ImageText t : c.s.imageTexts.values())
      if (t.accountId == a.id && LocalDate.ofInstant(Instant.ofEpochSecond(t.createTime), ZoneId.systemDefault()).equals(today)) throw new Fail(4106);
  }

  /** cmd sit (article_id, title, cover_id, digest) or mit (article_ids joined with "|"), through the user's active account. */
  static Object send(Call c) throws Fail {
    User u = c.me();
    PublicAccount a = null;
    for (PublicAccount x : c.s.publicAccounts.values()) if (x.userId == u.id && x.status.equals("actd")) a = x;
    if (a == null) throw new Fail(4101);
    sendable(c, a);
    ImageText t = new ImageText();
    t.userId = u.id; t.accountId = a.id;
    if (c.p("cmd", "").equals("mit")) {
      List<Integer> ids = Store.filter(c.ids("article_ids"), id -> c.s.notes.containsKey(id));
      if (ids.isEmpty()) throw new Fail(BAD_REQUEST);
      Note n = c.s.notes.get(ids.get(0));
      t.articleId = n.id; t.title = n.title; t.digest = ""; t.coverId = n.coverId; t.subIds = new ArrayList<>(ids.subList(1, ids.size()));
    } else {
      Note n = c.s.notes.get(c.i("article_id", 0));
      if (n == null) throw new Fail(BAD_REQUEST);
      t.articleId = n.id; t.title = c.p("title", n.title); t.digest = c.p("digest", ""); t.coverId = c.i("cover_id", n.coverId);
    }
    t.id = c.s.nextId(); t.createTime = Store.now();
    c.s.imageTexts.put(t.id, t);
    return Store.map("image_text", c.s.imageText(t));
  }
}
