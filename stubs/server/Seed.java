// Stand-in for the app's real server, which cannot be had here: the seed catalogue (dynasties,
// authors, works, pages, characters, fonts, terms) of the small replacement server. It is not the
// real service.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The read-only catalogue, loaded from the resource /server/seed.json (or the file
 * stubs/server/seed.json). Page texts are given in traditional characters; "t2s" maps them to
 * simplified ones. Every character of every page becomes a single character (sid = "s" + the
 * page's waid without its "p" + "-" + its 1-based place), whose image is a crop of its page.
 */
final class Seed {
    static final long SEED_TIME = 1500000000000L;

    static final class Dynasty {
        String did, title;
        final List<Author> authors = new ArrayList<>();
        final List<Work> works = new ArrayList<>();
    }

    static final class Author {
        String aid, did, name, pinyin, intro;
        JsonObject detail;
        int sort;
        final List<Work> works = new ArrayList<>();
    }

    static final class Work {
        String wid, title, aid, did, stid, info;
        JsonObject detail;
        int sort;
        final List<Edition> editions = new ArrayList<>();

        Edition first() {
            for (Edition e : editions) {
                if (e.link == null) {
                    return e;
                }
            }
            return null;
        }

        String cover() {
            Edition e = first();
            return e == null || e.pages.isEmpty() ? "" : e.pages.get(0).fid();
        }

        int pageCount() {
            int n = 0;
            for (Edition e : editions) {
                n += e.pages.size();
            }
            return n;
        }
    }

    static final class Edition {
        String wvid, name, wid;
        /** Set for an entry that links to another work (version_type 1). */
        String link;
        final List<Page> pages = new ArrayList<>();
    }

    static final class Page {
        String waid, wvid, wid, text, trad;
        int index;
        final List<Glyph> glyphs = new ArrayList<>();

        String fid() {
            return "pg-" + waid;
        }
    }

    static final class Glyph {
        String sid, word, trad, waid, wvid, wid, stid;
        int[] rect;
        long time;

        String fid() {
            return "ch-" + sid;
        }
    }

    static final class Tag {
        String tagid, tag;
        int type, sort;
        final List<Term> terms = new ArrayList<>();
    }

    static final class Term {
        String termid, text, trad;
    }

    final List<String> admins = new ArrayList<>();
    String serviceUid, serviceName, serviceOpenid, about;
    final Map<String, String> fonts = new LinkedHashMap<>();
    final Map<String, Dynasty> dynasties = new LinkedHashMap<>();
    final Map<String, Author> authors = new LinkedHashMap<>();
    final Map<String, Work> works = new LinkedHashMap<>();
    final Map<String, Edition> editions = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    final Map<String, Glyph> glyphs = new LinkedHashMap<>();
    final List<Tag> tags = new ArrayList<>();
    private final Map<Character, Character> t2s = new HashMap<>();

    static Seed load() {
        try (InputStream in = Seed.class.getResourceAsStream("/server/seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/server/seed.json"), StandardCharsets.UTF_8);
            return new Seed(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("seed.json not found (resource /server/seed.json or stubs/server/seed.json)", e);
        }
    }

    String simp(String trad) {
        StringBuilder b = new StringBuilder();
        for (char c : trad.toCharArray()) {
            b.append(t2s.getOrDefault(c, c));
        }
        return b.toString();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Seed(JsonObject s) {
        for (JsonElement e : s.getAsJsonArray("admins")) {
            admins.add(e.getAsString());
        }
        JsonObject svc = s.getAsJsonObject("service");
        serviceUid = str(svc, "uid");
        serviceName = str(svc, "nickname");
        serviceOpenid = str(svc, "openid");
        about = str(s, "about");
        String map = str(s, "t2s");
        for (int i = 0; i + 1 < map.length(); i += 2) {
            t2s.put(map.charAt(i), map.charAt(i + 1));
        }
        for (JsonElement e : s.getAsJsonArray("fonts")) {
            fonts.put(str(e.getAsJsonObject(), "stid"), str(e.getAsJsonObject(), "font"));
        }
        for (JsonElement e : s.getAsJsonArray("dynasties")) {
            Dynasty d = new Dynasty();
            d.did = str(e.getAsJsonObject(), "did");
            d.title = str(e.getAsJsonObject(), "title");
            dynasties.put(d.did, d);
        }
        for (JsonElement e : s.getAsJsonArray("authors")) {
            JsonObject o = e.getAsJsonObject();
            Author a = new Author();
            a.aid = str(o, "aid");
            a.did = str(o, "did");
            a.name = str(o, "name");
            a.pinyin = str(o, "pinyin");
            a.intro = str(o, "title");
            a.detail = o.has("detailed_info") ? o.getAsJsonObject("detailed_info") : new JsonObject();
            authors.put(a.aid, a);
            dynasties.get(a.did).authors.add(a);
        }
        for (Dynasty d : dynasties.values()) {
            d.authors.sort((x, y) -> x.pinyin.compareTo(y.pinyin));
            for (int i = 0; i < d.authors.size(); i++) {
                d.authors.get(i).sort = i + 1;
            }
        }
        int glyphNo = 0;
        for (JsonElement e : s.getAsJsonArray("works")) {
            JsonObject o = e.getAsJsonObject();
            Work w = new Work();
            w.wid = str(o, "wid");
            w.title = str(o, "title");
            w.aid = str(o, "aid");
            w.did = str(o, "did");
            w.stid = str(o, "stid");
            w.info = str(o, "info");
            w.detail = o.has("detailed_info") ? o.getAsJsonObject("detailed_info") : new JsonObject();
            works.put(w.wid, w);
            Dynasty d = dynasties.get(w.did);
            d.works.add(w);
            w.sort = d.works.size();
            authors.get(w.aid).works.add(w);
            for (JsonElement ee : o.getAsJsonArray("editions")) {
                JsonObject eo = ee.getAsJsonObject();
                Edition ed = new Edition();
                ed.wid = w.wid;
                w.editions.add(ed);
                if (eo.has("link")) {
                    ed.link = str(eo, "link");
                    continue;
                }
                ed.wvid = str(eo, "wvid");
                ed.name = str(eo, "name");
                editions.put(ed.wvid, ed);
                JsonArray ps = eo.getAsJsonArray("pages");
                for (JsonElement pe : ps) {
                    Page p = new Page();
                    p.waid = str(pe.getAsJsonObject(), "waid");
                    p.trad = str(pe.getAsJsonObject(), "text_trad");
                    p.text = simp(p.trad);
                    p.wvid = ed.wvid;
                    p.wid = w.wid;
                    p.index = ed.pages.size() + 1;
                    ed.pages.add(p);
                    pages.put(p.waid, p);
                    for (int i = 0; i < Math.min(p.trad.length(), Images.PER_PAGE); i++) {
                        Glyph g = new Glyph();
                        g.sid = "s" + p.waid.substring(1) + "-" + (i + 1);
                        g.trad = String.valueOf(p.trad.charAt(i));
                        g.word = String.valueOf(p.text.charAt(i));
                        g.waid = p.waid;
                        g.wvid = p.wvid;
                        g.wid = w.wid;
                        g.stid = w.stid;
                        g.rect = Images.cell(i);
                        g.time = SEED_TIME - glyphNo++;
                        p.glyphs.add(g);
                        glyphs.put(g.sid, g);
                    }
                }
            }
        }
        int termNo = 0;
        for (JsonElement e : s.getAsJsonArray("term_tags")) {
            JsonObject o = e.getAsJsonObject();
            Tag t = new Tag();
            t.tagid = str(o, "tagid");
            t.tag = str(o, "tag");
            t.type = o.get("type").getAsInt();
            t.sort = tags.size() + 1;
            tags.add(t);
            for (JsonElement te : o.getAsJsonArray("terms")) {
                Term term = new Term();
                term.termid = "m" + (++termNo);
                term.trad = te.getAsString();
                term.text = simp(term.trad);
                t.terms.add(term);
            }
        }
    }
}
