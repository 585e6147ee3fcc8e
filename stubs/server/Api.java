// Stand-in for the app's real server, which cannot be had here: the endpoints and in-memory state
// of the small replacement server in stubs/server. It is not the real service.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Every endpoint the app calls, answered from this object's own state: the seed catalogue plus
 * users, posts, comments, likes, follows, collections, bookmarks, chats, notices, reports,
 * feedback, silenced users and uploaded files, all created through the endpoints. Field names
 * follow the app's Model classes (Gson maps by field name).
 *
 * Rules shared by all endpoints: a request that sends a non-empty token_id must send the uid it
 * belongs to (else status -1); endpoints that act for a user need that token (else status 0,
 * "未登录"). Lists are newest first and paged by the id of the last item the app holds (cid, flid,
 * coid, mid, sid, wid, aid, clid, com_id, termid) or by min_time; a missing, empty or "0" cursor
 * gives the first page, an unknown one an empty page. Calls are serialised on this object.
 */
final class Api {
    static final int PAGE = 10, GLYPH_PAGE = 24;

    interface Handler {
        Object run(LcxServer.Req r);
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    static final class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final class User {
        String uid, openid, type, nickname, pic, token;
        int quanxian;
        long time, silencedUntil;
    }

    static final class Post {
        String cid, uid, wid, title, text;
        List<String> pics;
        long time;
        boolean deleted;
        final List<Like> likes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        boolean likedBy(String uid) {
            return likes.stream().anyMatch(l -> l.uid.equals(uid));
        }

        int commentCount() {
            return (int) comments.stream().filter(c -> !c.deleted).count();
        }
    }

    static final class Like {
        String clid, uid;
        long time;
    }

    static final class Comment {
        String comId, cid, uid, text;
        long time;
        boolean deleted;
    }

    static final class Follow {
        String id, uid, followId;
        long time;
    }

    static final class Coll {
        String coid, uid, id;
        int type;
        long time;
    }

    static final class Flag {
        String flid, uid, wid, wvid, waid;
        long time;
    }

    static final class Group {
        String gid, uid;
        List<String> who;
        long time, lastTime;
        String lastMsg = "", lastUid = "";
        final Map<String, Integer> unread = new HashMap<>();
    }

    static final class Msg {
        String id, gid, sender, txt, fid;
        int type;
        long time;
    }

    /** A circle notice (mess_list): a like, comment or follow addressed to user "to". */
    static final class Notice {
        String mid, to, from, text, cid;
        long time;
    }

    /** A report, a piece of feedback, a silencing or a push binding, kept as a record. */
    static final class Record {
        String kind, id, uid, target, type, text;
        long time;
    }

    private final Seed seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byOpenid = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Post> postById = new HashMap<>();
    private final Map<String, Comment> commentById = new HashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Coll> colls = new ArrayList<>();
    private final List<Flag> flags = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, Blob> uploads = new HashMap<>();
    private final Map<String, Blob> imageCache = new HashMap<>();
    private final Map<String, BufferedImage> pageCache = new HashMap<>();
    private final long startSec = System.currentTimeMillis() / 1000;
    private long seq, clock;

    Api(Seed seed) {
        this.seed = seed;
        User svc = new User();
        svc.uid = seed.serviceUid;
        svc.openid = seed.serviceOpenid;
        svc.type = "";
        svc.nickname = seed.serviceName;
        svc.pic = "av-" + svc.uid;
        svc.token = token();
        svc.time = now();
        users.put(svc.uid, svc);
        byOpenid.put(svc.openid, svc);

        on("/api/user/login", this::login);
        on("/api/user/bind_push", this::bindPush);
        on("/api/user/slient", this::silence);
        on("/api/about/info", r -> ok(m("text", seed.about)));
        on("/api/feedback/add", this::feedback);
        on("/api/report/add", this::report);
        on("/api/file/upload", this::upload);
        on("/api/works/dy_list", this::worksByDynasty);
        on("/api/works/list", this::worksList);
        on("/api/works/info", this::workInfo);
        on("/api/works/detail", this::workDetail);
        on("/api/author/dy_list", this::authorsByDynasty);
        on("/api/author/list", this::authorList);
        on("/api/author/info", this::authorInfo);
        on("/api/author/wo_list", this::authorWorks);
        on("/api/coll/handle", this::collHandle);
        on("/api/coll/list", this::collList);
        on("/api/flags/handle", this::flagHandle);
        on("/api/flags/list", this::flagList);
        on("/api/follow/num", r -> ok(followNums(viewer(r), r.s("id").isEmpty() ? r.s("uid") : r.s("id"))));
        on("/api/follow/follow", this::follow);
        on("/api/follow/follow_list", r -> followList(r, true));
        on("/api/follow/fans_list", r -> followList(r, false));
        on("/api/circle/add", this::circleAdd);
        on("/api/circle/list", this::circleList);
        on("/api/circle/user_list", this::circleUserList);
        on("/api/circle/info", this::circleInfo);
        on("/api/circle/works_list", this::circleWorks);
        on("/api/circle/like_add", this::likeAdd);
        on("/api/circle/like_list", this::likeList);
        on("/api/circle/com_add", this::commentAdd);
        on("/api/circle/com_list", this::commentList);
        on("/api/circle/del", this::circleDel);
        on("/api/circle/mess_list", this::noticeList);
        on("/api/group/user", this::groupWith);
        on("/api/group/list", this::groupList);
        on("/api/group/read_msg", this::readMsg);
        on("/api/msg/add", this::msgAdd);
        on("/api/msg/list", this::msgList);
        on("/api/collectword/collect", this::collectWord);
        on("/api/term/tags", this::termTags);
        on("/api/term/list", this::termList);
        on("/api2/stick/font", r -> ok(map(new ArrayList<>(seed.fonts.keySet()),
                k -> m("_id", k, "stid", k, "font", seed.fonts.get(k)))));
        on("/api2/stick/search", this::stickSearch);
        on("/api2/stick/work_stick", this::workStick);
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** The answer for path, or null when no such endpoint exists. */
    Object call(String path, LcxServer.Req r) {
        Handler h = routes.get(path);
        if (h == null) {
            return null;
        }
        synchronized (this) {
            try {
                String token = r.s("token_id");
                if (!token.isEmpty()) {
                    User u = users.get(r.s("uid"));
                    if (u == null || !token.equals(u.token)) {
                        throw new ApiError(-1, "登录已失效，请重新登录");
                    }
                    r.user = u;
                }
                return h.run(r);
            } catch (ApiError e) {
                return err(e.status, e.getMessage());
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    static Map<String, Object> ok(Object dat) {
        return m("status", 1, "msg", "ok", "dat", dat);
    }

    static Map<String, Object> okMsg(String msg, Object dat) {
        return m("status", 1, "msg", msg, "dat", dat);
    }

    static Map<String, Object> err(int status, String msg) {
        return m("status", status, "msg", msg);
    }

    static ApiError fail(String msg) {
        return new ApiError(0, msg);
    }

    private static <T, R> List<R> map(List<T> in, Function<T, R> f) {
        List<R> out = new ArrayList<>();
        for (T t : in) {
            out.add(f.apply(t));
        }
        return out;
    }

    private static <T> List<T> newestFirst(List<T> in, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (int i = in.size() - 1; i >= 0; i--) {
            if (keep.test(in.get(i))) {
                out.add(in.get(i));
            }
        }
        return out;
    }

    /** The items after the one whose id is cursor (all of them for "", "0"; none if unknown). */
    static <T> List<T> page(List<T> ordered, Function<T, String> id, String cursor, int size) {
        return page(ordered, id, cursor, size, t -> true);
    }

    /** As above, counting only the items keep accepts (the cursor may be any item). */
    static <T> List<T> page(List<T> ordered, Function<T, String> id, String cursor, int size, Predicate<T> keep) {
        int start = 0;
        if (!cursor.isEmpty() && !cursor.equals("0")) {
            start = -1;
            for (int i = 0; i < ordered.size(); i++) {
                if (cursor.equals(id.apply(ordered.get(i)))) {
                    start = i + 1;
                    break;
                }
            }
            if (start < 0) {
                return new ArrayList<>();
            }
        }
        List<T> out = new ArrayList<>();
        for (int i = start; i < ordered.size() && out.size() < size; i++) {
            if (keep.test(ordered.get(i))) {
                out.add(ordered.get(i));
            }
        }
        return out;
    }

    private long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private String newId() {
        return String.format("%08x%016x", startSec, ++seq);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private User me(LcxServer.Req r) {
        if (r.user == null) {
            throw fail("未登录");
        }
        return r.user;
    }

    /** The caller if logged in, else the user named by uid (for per-user flags), else null. */
    private User viewer(LcxServer.Req r) {
        return r.user != null ? r.user : users.get(r.s("uid"));
    }

    private void mayWrite(User u) {
        if (u.silencedUntil > System.currentTimeMillis()) {
            throw fail("您已被禁言");
        }
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            throw fail("用户不存在");
        }
        return u;
    }

    private Map<String, Object> userInfo(User u) {
        return m("_id", u.uid, "uid", u.uid, "nickname", u.nickname, "pic", u.pic);
    }

    private Seed.Work work(String wid) {
        Seed.Work w = seed.works.get(wid);
        if (w == null) {
            throw fail("碑帖不存在");
        }
        return w;
    }

    private String authorName(Seed.Work w) {
        return seed.authors.get(w.aid).name;
    }

    private String dynastyName(String did) {
        Seed.Dynasty d = seed.dynasties.get(did);
        return d == null ? "" : d.title;
    }

    // ------------------------------------------------------------------ users

    private Object login(LcxServer.Req r) {
        String openid = r.s("openid");
        if (openid.isEmpty()) {
            throw fail("缺少openid");
        }
        User u = byOpenid.get(openid);
        if (u == null) {
            u = new User();
            u.uid = newId();
            u.openid = openid;
            u.type = r.s("type");
            u.nickname = r.s("nickname").isEmpty() ? "书友" + u.uid.substring(u.uid.length() - 4) : r.s("nickname");
            u.pic = knownFid(r.s("pic")) ? r.s("pic") : "av-" + u.uid;
            u.token = token();
            u.time = now();
            users.put(u.uid, u);
            byOpenid.put(openid, u);
        } else {
            if (!r.s("nickname").isEmpty()) {
                u.nickname = r.s("nickname");
            }
            if (knownFid(r.s("pic"))) {
                u.pic = r.s("pic");
            }
        }
        u.quanxian = seed.admins.contains(openid) ? 1 : 0;
        return ok(m("uid", u.uid, "token_id", u.token, "nickname", u.nickname, "pic", u.pic, "quanxian", u.quanxian));
    }

    private Object bindPush(LcxServer.Req r) {
        record("push", r.s("uid"), r.s("device_id"), r.s("os"), r.s("push_id"));
        return okMsg("绑定成功", null);
    }

    private Object silence(LcxServer.Req r) {
        User admin = me(r);
        if (admin.quanxian != 1) {
            throw fail("没有权限");
        }
        User target = user(r.s("slientUid"));
        String type = r.s("type");
        long day = 24L * 3600 * 1000, t = System.currentTimeMillis();
        switch (type) {
            case "0": target.silencedUntil = Long.MAX_VALUE; break;
            case "1": target.silencedUntil = t + day; break;
            case "2": target.silencedUntil = t + 7 * day; break;
            case "3": target.silencedUntil = t + 30 * day; break;
            case "-1": target.silencedUntil = 0; break;
            default: throw fail("禁言类型错误");
        }
        record("silence", admin.uid, target.uid, type, "");
        return okMsg(type.equals("-1") ? "已解除禁言" : "已禁言", null);
    }

    private Object feedback(LcxServer.Req r) {
        record("feedback", r.s("uid"), "", r.s("version_number"), r.s("text"));
        return okMsg("反馈成功", null);
    }

    private Object report(LcxServer.Req r) {
        User u = me(r);
        record("report", u.uid, r.s("id"), r.s("type"), r.s("text"));
        return okMsg("举报成功", null);
    }

    private void record(String kind, String uid, String target, String type, String text) {
        Record rec = new Record();
        rec.kind = kind;
        rec.id = newId();
        rec.uid = uid;
        rec.target = target;
        rec.type = type;
        rec.text = text;
        rec.time = now();
        records.add(rec);
    }

    // ------------------------------------------------------------------ files

    private Object upload(LcxServer.Req r) {
        me(r);
        Multipart.Part f = r.files.get("file");
        if (f == null || f.bytes.length == 0) {
            throw fail("没有上传文件");
        }
        String fid = newId();
        uploads.put(fid, new Blob(f.bytes, Images.type(f.bytes, f.type)));
        return okMsg("上传成功", fid);
    }

    private boolean knownFid(String fid) {
        return !fid.isEmpty() && (uploads.containsKey(fid) || original(fid) != null);
    }

    /** The stored or generated bytes of fid at size thum (0 original, 2 at 60 %, 1 at 36 %). */
    synchronized Blob file(String fid, int thum) {
        Blob o = original(fid);
        if (o == null || (thum != 1 && thum != 2)) {
            return o;
        }
        return imageCache.computeIfAbsent(fid + "#" + thum, k -> {
            byte[] b = Images.thumb(o.bytes, thum);
            return new Blob(b, b == o.bytes ? o.type : Images.type(b, o.type));
        });
    }

    private Blob original(String fid) {
        Blob b = uploads.get(fid);
        if (b != null) {
            return b;
        }
        b = imageCache.get(fid);
        if (b != null) {
            return b;
        }
        byte[] bytes = null;
        if (fid.startsWith("pg-") && seed.pages.containsKey(fid.substring(3))) {
            bytes = Images.png(pageImage(seed.pages.get(fid.substring(3))));
        } else if (fid.startsWith("ch-") && seed.glyphs.containsKey(fid.substring(3))) {
            Seed.Glyph g = seed.glyphs.get(fid.substring(3));
            bytes = Images.glyph(pageImage(seed.pages.get(g.waid)), g.rect);
        } else if (fid.startsWith("av-") && fid.length() > 3) {
            bytes = Images.solid(fid);
        }
        if (bytes == null) {
            return null;
        }
        b = new Blob(bytes, Images.type(bytes, ""));
        imageCache.put(fid, b);
        return b;
    }

    private BufferedImage pageImage(Seed.Page p) {
        return pageCache.computeIfAbsent(p.waid, k -> Images.page(p.waid, p.glyphs.size()));
    }

    // ------------------------------------------------------------------ works and authors

    private Map<String, Object> workBrief(Seed.Work w) {
        return m("_id", w.wid, "wid", w.wid, "title", w.title, "cover_pic", w.cover(), "dynasty_sort_id", w.sort,
                "aid", w.aid, "did", w.did, "au_name", authorName(w));
    }

    private Map<String, Object> authorBrief(Seed.Author a) {
        return m("_id", a.aid, "aid", a.aid, "name", a.name, "pic", "av-" + a.aid, "pinyin", a.pinyin,
                "dynasty_sort_id", a.sort, "did", a.did);
    }

    private Object worksByDynasty(LcxServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Seed.Dynasty d : seed.dynasties.values()) {
            int pages = d.works.stream().mapToInt(Seed.Work::pageCount).sum();
            out.add(m("_id", d.did, "did", d.did, "title", d.title,
                    "cover_pic", d.works.isEmpty() ? "" : d.works.get(0).cover(),
                    "child_works_num", d.works.size(), "tp_num", pages, "works_list", map(d.works, this::workBrief)));
        }
        return ok(out);
    }

    private Object authorsByDynasty(LcxServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Seed.Dynasty d : seed.dynasties.values()) {
            out.add(m("_id", d.did, "did", d.did, "title", d.title,
                    "author_list", map(d.authors, this::authorBrief)));
        }
        return ok(out);
    }

    /** Works of a dynasty (did), or found by title or author name (search), paged by wid. */
    private Object worksList(LcxServer.Req r) {
        String key = r.s("search"), did = r.s("did");
        List<Seed.Work> list = new ArrayList<>();
        for (Seed.Work w : seed.works.values()) {
            boolean hit = !key.isEmpty() ? w.title.contains(key) || authorName(w).contains(key)
                    : did.isEmpty() || w.did.equals(did);
            if (hit) {
                list.add(w);
            }
        }
        return ok(map(page(list, w -> w.wid, r.s("wid"), PAGE), this::workBrief));
    }

    /** Authors of a dynasty by pinyin, or found by name or pinyin (search), paged by aid. */
    private Object authorList(LcxServer.Req r) {
        String key = r.s("search"), did = r.s("did");
        List<Seed.Author> list = new ArrayList<>();
        List<Seed.Author> all = new ArrayList<>(seed.authors.values());
        all.sort(Comparator.comparing(a -> a.pinyin));
        for (Seed.Author a : all) {
            boolean hit = !key.isEmpty() ? a.name.contains(key) || a.pinyin.startsWith(key.toLowerCase())
                    : did.isEmpty() || a.did.equals(did);
            if (hit) {
                list.add(a);
            }
        }
        return ok(map(page(list, a -> a.aid, r.s("aid"), PAGE), this::authorBrief));
    }

    private Object authorWorks(LcxServer.Req r) {
        Seed.Author a = seed.authors.get(r.s("aid"));
        if (a == null) {
            throw fail("作者不存在");
        }
        return ok(map(page(a.works, w -> w.wid, r.s("wid"), PAGE), this::workBrief));
    }

    private boolean collected(User u, int type, String id) {
        return u != null && colls.stream().anyMatch(c -> c.uid.equals(u.uid) && c.type == type && c.id.equals(id));
    }

    private String fullText(Seed.Edition e, boolean trad) {
        StringBuilder b = new StringBuilder();
        if (e != null) {
            for (Seed.Page p : e.pages) {
                b.append(trad ? p.trad : p.text);
            }
        }
        return b.toString();
    }

    /** Work detail; detailed_info is keyed by the sort_rule labels, "作者" holding the aid. */
    private Object workInfo(LcxServer.Req r) {
        Seed.Work w = work(r.s("wid"));
        JsonObject detail = w.detail.deepCopy();
        if (!detail.has("作者")) {
            detail.addProperty("作者", w.aid);
        }
        if (!detail.has("释文")) {
            detail.addProperty("释文", fullText(w.first(), false));
        }
        List<Object> eds = new ArrayList<>();
        for (Seed.Edition e : w.editions) {
            if (e.link != null) {
                Seed.Work t = work(e.link);
                eds.add(m("_id", "link-" + t.wid, "wid", t.wid, "version_type", 1, "name", t.title,
                        "cover_pic", t.cover(), "wvid", ""));
            } else {
                eds.add(m("_id", e.wvid, "wid", w.wid, "version_type", 0, "name", e.name,
                        "cover_pic", e.pages.isEmpty() ? "" : e.pages.get(0).fid(), "wvid", e.wvid,
                        "page_count", e.pages.size()));
            }
        }
        Seed.Edition first = w.first();
        boolean words = first != null && first.pages.stream().anyMatch(p -> !p.glyphs.isEmpty());
        return ok(m("_id", w.wid, "wid", w.wid, "title", w.title, "aid", w.aid, "did", w.did,
                "au_name", authorName(w), "dy_name", dynastyName(w.did),
                "is_coll", collected(viewer(r), 1, w.wid) ? 1 : 0, "info", w.info, "cover_pic", w.cover(),
                "sort_rule", new ArrayList<>(detail.keySet()), "detailed_info", detail,
                "editionArr", eds, "has_words", words ? 1 : 0));
    }

    /** The pages of an edition (wvid, else the work's first), with the caller's bookmark page. */
    private Object workDetail(LcxServer.Req r) {
        Seed.Edition e = seed.editions.get(r.s("wvid"));
        if (e == null) {
            e = seed.works.containsKey(r.s("wid")) ? work(r.s("wid")).first() : null;
        }
        if (e == null) {
            throw fail("版本不存在");
        }
        User u = viewer(r);
        String waid = "";
        for (Flag f : flags) {
            if (u != null && f.uid.equals(u.uid) && f.wvid.equals(e.wvid)) {
                waid = f.waid;
            }
        }
        List<Object> atlas = map(e.pages, p -> m("_id", p.waid, "fid", p.fid(), "waid", p.waid,
                "text", p.text, "text_trad", p.trad, "page_id", p.index));
        return ok(m("wid", e.wid, "wvid", e.wvid, "waid", waid, "title", work(e.wid).title,
                "text_simp", fullText(e, false), "text_trad", fullText(e, true), "atlas_list", atlas));
    }

    private Object authorInfo(LcxServer.Req r) {
        Seed.Author a = seed.authors.get(r.s("aid"));
        if (a == null) {
            throw fail("作者不存在");
        }
        List<Object> zp = map(a.works, w -> m("_id", w.wid, "wid", w.wid, "title", w.title, "cover_pic", w.cover()));
        return ok(m("_id", a.aid, "aid", a.aid, "name", a.name, "pic", "av-" + a.aid, "pinyin", a.pinyin,
                "title", a.intro, "dy_name", dynastyName(a.did), "is_coll", collected(viewer(r), 0, a.aid) ? 1 : 0,
                "detailed_info", a.detail, "zp_num", a.works.size(), "zp_info", zp));
    }

    // ------------------------------------------------------------------ collections and bookmarks

    private Object collHandle(LcxServer.Req r) {
        User u = me(r);
        int type = r.i("type", 1);
        String id = r.s("id");
        if (type == 1 ? !seed.works.containsKey(id) : !seed.authors.containsKey(id)) {
            throw fail(type == 1 ? "碑帖不存在" : "作者不存在");
        }
        if (r.s("cancel").equals("1")) {
            colls.removeIf(c -> c.uid.equals(u.uid) && c.type == type && c.id.equals(id));
            return okMsg("已取消收藏", null);
        }
        if (!collected(u, type, id)) {
            Coll c = new Coll();
            c.coid = newId();
            c.uid = u.uid;
            c.type = type;
            c.id = id;
            c.time = now();
            colls.add(c);
        }
        return okMsg("收藏成功", null);
    }

    private Object collList(LcxServer.Req r) {
        User u = me(r);
        List<Coll> mine = newestFirst(colls, c -> c.uid.equals(u.uid));
        return ok(map(page(mine, c -> c.coid, r.s("coid"), PAGE), c -> {
            boolean work = c.type == 1;
            Seed.Work w = work ? seed.works.get(c.id) : null;
            Seed.Author a = work ? null : seed.authors.get(c.id);
            return m("_id", c.coid, "coid", c.coid, "id", c.id, "type", c.type,
                    "name", work ? w.title : a.name, "pic", work ? w.cover() : "av-" + a.aid, "add_time", c.time);
        }));
    }

    /** cancel 1 drops the bookmark of edition wvid; otherwise it is set to page waid. */
    private Object flagHandle(LcxServer.Req r) {
        User u = me(r);
        Seed.Edition e = seed.editions.get(r.s("wvid"));
        if (e == null) {
            throw fail("版本不存在");
        }
        if (r.s("cancel").equals("1")) {
            flags.removeIf(f -> f.uid.equals(u.uid) && f.wvid.equals(e.wvid));
            return okMsg("书签已删除", null);
        }
        Seed.Page p = seed.pages.get(r.s("waid"));
        if (p == null || !p.wvid.equals(e.wvid)) {
            if (!r.s("waid").isEmpty() && !r.s("waid").equals("0")) {
                throw fail("页面不存在");
            }
            p = e.pages.get(0);
        }
        flags.removeIf(f -> f.uid.equals(u.uid) && f.wvid.equals(e.wvid));
        Flag f = new Flag();
        f.flid = newId();
        f.uid = u.uid;
        f.wid = e.wid;
        f.wvid = e.wvid;
        f.waid = p.waid;
        f.time = now();
        flags.add(f);
        return okMsg("已添加书签", f.flid);
    }

    private Object flagList(LcxServer.Req r) {
        User u = me(r);
        List<Flag> mine = newestFirst(flags, f -> f.uid.equals(u.uid));
        return ok(map(page(mine, f -> f.flid, r.s("flid"), PAGE), f -> {
            Seed.Work w = seed.works.get(f.wid);
            Seed.Edition e = seed.editions.get(f.wvid);
            Seed.Page p = seed.pages.get(f.waid);
            String name = w.editions.size() > 1 ? w.title + "（" + e.name + "）" : w.title;
            return m("_id", f.flid, "flid", f.flid, "wid", f.wid, "wvid", f.wvid, "waid", f.waid, "name", name,
                    "cover_pic", w.cover(), "page_cout", e.pages.size(), "page_id", p.index, "add_time", f.time);
        }));
    }

    // ------------------------------------------------------------------ follows

    private Map<String, Object> followNums(User viewer, String id) {
        int following = 0, fans = 0, followed = 0, isfans = 0;
        for (Follow f : follows) {
            following += f.uid.equals(id) ? 1 : 0;
            fans += f.followId.equals(id) ? 1 : 0;
            if (viewer != null) {
                followed |= f.uid.equals(viewer.uid) && f.followId.equals(id) ? 1 : 0;
                isfans |= f.uid.equals(id) && f.followId.equals(viewer.uid) ? 1 : 0;
            }
        }
        return m("uid", id, "follows_num", following, "fans_num", fans, "followed", followed, "isfans", isfans);
    }

    /** flag "1" unfollows follow_id, anything else follows; dat are follow_id's counts. */
    private Object follow(LcxServer.Req r) {
        User u = me(r);
        User target = user(r.s("follow_id"));
        if (target == u) {
            throw fail("不能关注自己");
        }
        boolean has = follows.stream().anyMatch(f -> f.uid.equals(u.uid) && f.followId.equals(target.uid));
        if (r.s("flag").equals("1")) {
            follows.removeIf(f -> f.uid.equals(u.uid) && f.followId.equals(target.uid));
        } else if (!has) {
            Follow f = new Follow();
            f.id = newId();
            f.uid = u.uid;
            f.followId = target.uid;
            f.time = now();
            follows.add(f);
            notice(target.uid, u.uid, "关注了你", null);
        }
        return ok(followNums(u, target.uid));
    }

    /** Whom id follows (following) or who follows id, newest first, paged by min_time. */
    private Object followList(LcxServer.Req r, boolean following) {
        String id = r.s("id").isEmpty() ? r.s("uid") : r.s("id");
        long min = r.l("min_time", 0);
        List<Follow> list = newestFirst(follows, f -> (following ? f.uid : f.followId).equals(id) && (min <= 0 || f.time < min));
        return ok(map(list.subList(0, Math.min(PAGE, list.size())), f -> {
            User other = users.get(following ? f.followId : f.uid);
            return m("_id", f.id, "uid", f.uid, "follow_id", f.followId, "nickname", other.nickname,
                    "pic", other.pic, "add_time", f.time);
        }));
    }

    // ------------------------------------------------------------------ circle (书友圈)

    private Post post(String cid) {
        Post p = postById.get(cid);
        if (p == null || p.deleted) {
            throw fail("动态不存在或已删除");
        }
        return p;
    }

    private Map<String, Object> postJson(Post p, User viewer) {
        User a = users.get(p.uid);
        return m("_id", p.cid, "cid", p.cid, "uid", p.uid, "nickname", a.nickname, "pic", a.pic, "wid", p.wid,
                "title", p.title, "text", p.text, "pic_list", p.pics, "add_time", p.time,
                "like_count", p.likes.size(), "com_count", p.commentCount(),
                "like", viewer != null && p.likedBy(viewer.uid) ? 1 : 0);
    }

    /** JSON body {uid, token_id, type, wid, text, pic_list: [fid...]}; at least one picture. */
    private Object circleAdd(LcxServer.Req r) {
        User u = me(r);
        mayWrite(u);
        List<String> pics = new ArrayList<>();
        JsonElement list = r.json != null ? r.json.get("pic_list") : null;
        if (list == null && !r.s("pic_list").isEmpty()) {
            String s = r.s("pic_list");
            list = s.startsWith("[") ? JsonParser.parseString(s) : null;
            if (list == null) {
                for (String fid : s.split(",")) {
                    if (!fid.trim().isEmpty()) {
                        pics.add(fid.trim());
                    }
                }
            }
        }
        if (list instanceof JsonArray) {
            for (JsonElement e : (JsonArray) list) {
                pics.add(e.getAsString());
            }
        }
        if (pics.isEmpty()) {
            throw fail("请至少上传一张图片");
        }
        Post p = new Post();
        p.cid = newId();
        p.uid = u.uid;
        Seed.Work w = seed.works.get(r.s("wid"));
        p.wid = w == null ? "" : w.wid;
        p.title = w == null ? "" : w.title;
        p.text = r.s("text");
        p.pics = pics;
        p.time = now();
        posts.add(p);
        postById.put(p.cid, p);
        return okMsg("发表成功", p.cid);
    }

    /** Newest posts (of work wid if given); sort_by_pl=1 ranks them by likes. Paged by cid. */
    private Object circleList(LcxServer.Req r) {
        String wid = r.s("wid");
        List<Post> list = newestFirst(posts, p -> wid.isEmpty() || p.wid.equals(wid));
        if (r.s("sort_by_pl").equals("1")) {
            list.sort(Comparator.comparingInt((Post p) -> p.likes.size()).reversed());
        }
        User v = viewer(r);
        return ok(map(page(list, p -> p.cid, r.s("cid"), PAGE, p -> !p.deleted), p -> postJson(p, v)));
    }

    private Object circleUserList(LcxServer.Req r) {
        String uid = r.s("uid");
        List<Post> list = newestFirst(posts, p -> p.uid.equals(uid));
        User v = viewer(r);
        return ok(map(page(list, p -> p.cid, r.s("cid"), PAGE, p -> !p.deleted), p -> postJson(p, v)));
    }

    private Object circleInfo(LcxServer.Req r) {
        Post p = post(r.s("cid"));
        Map<String, Object> o = postJson(p, viewer(r));
        o.put("like_pic_list", map(newestFirst(p.likes, l -> true), l -> users.get(l.uid).pic));
        return ok(o);
    }

    /** Works that have posts (临帖), latest post first, with their post count; paged by wid. */
    private Object circleWorks(LcxServer.Req r) {
        Map<String, Integer> num = new HashMap<>();
        Map<String, Long> last = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (Post p : newestFirst(posts, p -> !p.deleted && !p.wid.isEmpty())) {
            if (!num.containsKey(p.wid)) {
                order.add(p.wid);
                last.put(p.wid, p.time);
            }
            num.merge(p.wid, 1, Integer::sum);
        }
        return ok(map(page(order, w -> w, r.s("wid"), PAGE), wid -> {
            Map<String, Object> o = workBrief(work(wid));
            o.put("num", num.get(wid));
            o.put("info", work(wid).info);
            o.put("add_time", last.get(wid));
            return o;
        }));
    }

    /** cancel 1 takes the like back; a second like is refused. */
    private Object likeAdd(LcxServer.Req r) {
        User u = me(r);
        Post p = post(r.s("cid"));
        if (r.s("cancel").equals("1")) {
            p.likes.removeIf(l -> l.uid.equals(u.uid));
            return okMsg("已取消点赞", null);
        }
        if (p.likedBy(u.uid)) {
            throw fail("您已经赞过了");
        }
        Like l = new Like();
        l.clid = newId();
        l.uid = u.uid;
        l.time = now();
        p.likes.add(l);
        if (!p.uid.equals(u.uid)) {
            notice(p.uid, u.uid, "赞了你的作品", p.cid);
        }
        return okMsg("点赞成功", null);
    }

    private Object likeList(LcxServer.Req r) {
        Post p = post(r.s("cid"));
        return ok(map(page(newestFirst(p.likes, l -> true), l -> l.clid, r.s("clid"), PAGE), l -> {
            User u = users.get(l.uid);
            return m("_id", l.clid, "clid", l.clid, "uid", u.uid, "nickname", u.nickname, "pic", u.pic, "add_time", l.time);
        }));
    }

    private Object commentAdd(LcxServer.Req r) {
        User u = me(r);
        mayWrite(u);
        Post p = post(r.s("cid"));
        String text = r.s("text");
        if (text.isEmpty()) {
            throw fail("评论内容不能为空");
        }
        Comment c = new Comment();
        c.comId = newId();
        c.cid = p.cid;
        c.uid = u.uid;
        c.text = text;
        c.time = now();
        p.comments.add(c);
        commentById.put(c.comId, c);
        if (!p.uid.equals(u.uid)) {
            notice(p.uid, u.uid, text, p.cid);
        }
        return okMsg("评论成功", c.comId);
    }

    private Object commentList(LcxServer.Req r) {
        Post p = post(r.s("cid"));
        List<Comment> list = newestFirst(p.comments, c -> true);
        return ok(map(page(list, c -> c.comId, r.s("com_id"), PAGE, c -> !c.deleted), c -> {
            User u = users.get(c.uid);
            return m("_id", c.comId, "com_id", c.comId, "cid", c.cid, "uid", u.uid, "nickname", u.nickname,
                    "pic", u.pic, "text", c.text, "com_time", c.time);
        }));
    }

    /** type 0 deletes comment id, otherwise post id; allowed to its writer and administrators. */
    private Object circleDel(LcxServer.Req r) {
        User u = me(r);
        boolean admin = u.quanxian == 1;
        if (r.s("type").equals("0")) {
            Comment c = commentById.get(r.s("id"));
            if (c == null || c.deleted) {
                throw fail("评论不存在");
            }
            if (!admin && !c.uid.equals(u.uid) && !postById.get(c.cid).uid.equals(u.uid)) {
                throw fail("没有权限");
            }
            c.deleted = true;
            return okMsg("删除成功", null);
        }
        Post p = post(r.s("id"));
        if (!admin && !p.uid.equals(u.uid)) {
            throw fail("没有权限");
        }
        p.deleted = true;
        return okMsg("删除成功", null);
    }

    private void notice(String to, String from, String text, String cid) {
        Notice n = new Notice();
        n.mid = newId();
        n.to = to;
        n.from = from;
        n.text = text;
        n.cid = cid;
        n.time = now();
        notices.add(n);
    }

    /** The caller's notices; those about a post carry cid, pic_list and circle_text. */
    private Object noticeList(LcxServer.Req r) {
        User u = me(r);
        List<Notice> mine = newestFirst(notices, n -> n.to.equals(u.uid));
        return ok(map(page(mine, n -> n.mid, r.s("mid"), PAGE), n -> {
            User from = users.get(n.from);
            Map<String, Object> o = m("_id", n.mid, "mid", n.mid, "uid", from.uid, "nickname", from.nickname,
                    "pic", from.pic, "text", n.text, "send_time", n.time);
            Post p = n.cid == null ? null : postById.get(n.cid);
            if (p != null) {
                o.put("cid", p.cid);
                o.put("pic_list", p.pics);
                o.put("circle_text", p.text);
            }
            return o;
        }));
    }

    // ------------------------------------------------------------------ chat

    private Map<String, Object> groupJson(Group g, User viewer) {
        String other = g.who.get(0).equals(viewer.uid) && g.who.size() > 1 ? g.who.get(1) : g.who.get(0);
        return m("_id", g.gid, "gid", g.gid, "uid", g.uid, "name", users.get(other).nickname, "add_time", g.time,
                "last_time", g.lastTime, "last_msg", g.lastMsg, "last_uid", g.lastUid,
                "unread_msg", g.unread.getOrDefault(viewer.uid, 0), "who", g.who, "hide_user", new ArrayList<>(),
                "whoInfo", map(g.who, uid -> userInfo(users.get(uid))));
    }

    private Group group(User u, String gid) {
        for (Group g : groups) {
            if (g.gid.equals(gid) && g.who.contains(u.uid)) {
                return g;
            }
        }
        throw fail("会话不存在");
    }

    /** The conversation between the caller and uid2, made on first use. */
    private Object groupWith(LcxServer.Req r) {
        User u = me(r);
        User other = user(r.s("uid2"));
        if (other == u) {
            throw fail("不能和自己聊天");
        }
        for (Group g : groups) {
            if (g.who.size() == 2 && g.who.contains(u.uid) && g.who.contains(other.uid)) {
                return ok(groupJson(g, u));
            }
        }
        Group g = new Group();
        g.gid = newId();
        g.uid = u.uid;
        g.who = new ArrayList<>(List.of(u.uid, other.uid));
        g.time = now();
        groups.add(g);
        return ok(groupJson(g, u));
    }

    /** The caller's conversations that have messages, latest message first. */
    private Object groupList(LcxServer.Req r) {
        User u = me(r);
        List<Group> mine = new ArrayList<>();
        for (Group g : groups) {
            if (g.who.contains(u.uid) && g.lastTime > 0) {
                mine.add(g);
            }
        }
        mine.sort(Comparator.comparingLong((Group g) -> g.lastTime).reversed());
        return ok(map(page(mine, g -> g.gid, r.s("gid"), 50), g -> groupJson(g, u)));
    }

    private Object readMsg(LcxServer.Req r) {
        User u = me(r);
        group(u, r.s("gid")).unread.put(u.uid, 0);
        return okMsg("ok", null);
    }

    /** type 0 text (txt), 1 image and 2 voice (fid), 3 location (txt is its JSON). */
    private Object msgAdd(LcxServer.Req r) {
        User u = me(r);
        mayWrite(u);
        Group g = group(u, r.s("gid"));
        int type = r.i("type", 0);
        if ((type == 1 || type == 2) ? r.s("fid").isEmpty() : r.s("txt").isEmpty()) {
            throw fail("消息不能为空");
        }
        Msg msg = new Msg();
        msg.id = newId();
        msg.gid = g.gid;
        msg.sender = u.uid;
        msg.txt = r.s("txt");
        msg.fid = r.s("fid");
        msg.type = type;
        msg.time = now();
        msgs.add(msg);
        g.lastTime = msg.time;
        g.lastUid = u.uid;
        g.lastMsg = type == 1 ? "[图片]" : type == 2 ? "[语音]" : type == 3 ? "[位置]" : msg.txt;
        for (String w : g.who) {
            g.unread.put(w, w.equals(u.uid) ? 0 : 1);
        }
        return okMsg("发送成功", msg.id);
    }

    private Object msgList(LcxServer.Req r) {
        User u = me(r);
        Group g = group(u, r.s("gid"));
        List<Msg> list = newestFirst(msgs, x -> x.gid.equals(g.gid));
        return ok(map(page(list, x -> x.id, r.s("mid"), 20), x -> m("_id", x.id, "gid", x.gid, "sender", x.sender,
                "senderInfo", userInfo(users.get(x.sender)), "type", x.type, "txt", x.txt, "fid", x.fid,
                "add_time", x.time, "last_time", x.time)));
    }

    // ------------------------------------------------------------------ characters (字典, 集字)

    private Map<String, Object> glyphJson(Seed.Glyph g) {
        Seed.Work w = seed.works.get(g.wid);
        String search = g.word.equals(g.trad) ? g.word : g.word + g.trad;
        return m("_id", g.sid, "sid", g.sid, "word", g.word, "word_trad", g.trad, "search", search,
                "name", w.title, "au_name", authorName(w), "dy_name", dynastyName(w.did), "fid", g.fid(),
                "wid", g.wid, "wvid", g.wvid, "waid", g.waid, "stid", g.stid, "font", seed.fonts.get(g.stid),
                "code", g.word.codePointAt(0), "add_time", g.time, "is_del", 0, "box", g.rect);
    }

    private static boolean matches(Seed.Glyph g, String c) {
        return g.word.equals(c) || g.trad.equals(c);
    }

    /** Single characters by typed character (search, first one counts) and font (stid); by sid. */
    private Object stickSearch(LcxServer.Req r) {
        String key = r.s("search"), stid = r.s("stid");
        String c = key.isEmpty() ? "" : new String(Character.toChars(key.codePointAt(0)));
        List<Seed.Glyph> list = new ArrayList<>();
        for (Seed.Glyph g : seed.glyphs.values()) {
            if ((c.isEmpty() || matches(g, c)) && (stid.isEmpty() || stid.equals(g.stid))) {
                list.add(g);
            }
        }
        return ok(map(page(list, g -> g.sid, r.s("sid"), GLYPH_PAGE), this::glyphJson));
    }

    /** The single characters of edition wvid in page order, paged by sid. */
    private Object workStick(LcxServer.Req r) {
        Seed.Edition e = seed.editions.get(r.s("wvid"));
        if (e == null) {
            throw fail("版本不存在");
        }
        List<Seed.Glyph> list = new ArrayList<>();
        e.pages.forEach(p -> list.addAll(p.glyphs));
        return ok(map(page(list, g -> g.sid, r.s("sid"), GLYPH_PAGE), this::glyphJson));
    }

    /**
     * 集字: one group per work holding any character of txt; its list has, in txt's order, the
     * work's first character image for each character of txt that the work has. Works that hold
     * more of txt come first.
     */
    private Object collectWord(LcxServer.Req r) {
        String txt = r.s("txt");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seed.Work w : seed.works.values()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < txt.length(); i = txt.offsetByCodePoints(i, 1)) {
                String c = new String(Character.toChars(txt.codePointAt(i)));
                found:
                for (Seed.Edition e : w.editions) {
                    for (Seed.Page p : e.pages) {
                        for (Seed.Glyph g : p.glyphs) {
                            if (matches(g, c)) {
                                list.add(glyphJson(g));
                                break found;
                            }
                        }
                    }
                }
            }
            if (!list.isEmpty()) {
                out.add(m("info", m("_id", w.wid, "wid", w.wid, "name", w.title, "au_name", authorName(w),
                        "dy_name", dynastyName(w.did)), "list", list));
            }
        }
        out.sort(Comparator.comparingInt(o -> -((List<?>) o.get("list")).size()));
        return ok(out);
    }

    private Object termTags(LcxServer.Req r) {
        int type = r.i("type", 0);
        List<Object> out = new ArrayList<>();
        for (Seed.Tag t : seed.tags) {
            if (type == 0 || t.type == type) {
                out.add(m("_id", t.tagid, "tagid", t.tagid, "sort_num", String.valueOf(t.sort), "type", t.type,
                        "tag", t.tag, "add_time", Seed.SEED_TIME));
            }
        }
        return ok(out);
    }

    private Object termList(LcxServer.Req r) {
        List<Seed.Term> terms = Collections.emptyList();
        for (Seed.Tag t : seed.tags) {
            if (t.tagid.equals(r.s("tagid"))) {
                terms = t.terms;
            }
        }
        return ok(map(page(terms, t -> t.termid, r.s("termid"), PAGE),
                t -> m("_id", t.termid, "termid", t.termid, "text", t.text, "text_trad", t.trad)));
    }
}
