/*
 * Replacement for the app's web service, which can't be had (it is a closed, hosted service):
 * the in-memory state of that service - hymns and categories of the site data, hymn details and
 * texts, users with their passwords, verify flags and favourites, aphorisms, audios, devotee
 * experiences, pending codes and keys, uploaded profile images - loaded from the plain text file
 * /hymnserver/seed.txt (format described at the top of that file).
 */
package hymnserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {

    static final class Category {
        String id, name, priority, ename, gname, hname, image;
    }

    static final class Hymn {
        int dbid, catId, langId, no;
        String title, date, audio, video, engTitle;
        String videoName = "", image = "", engText = "", transEng = "", transHin = "", transGuj = "";
        String text = "";

        /** The 11-character YouTube id of the hymn's video, "" when it has none. */
        String videoId() {
            int at = video.indexOf("v=");
            return at < 0 ? "" : video.substring(at + 2);
        }
    }

    static final class User {
        int id;
        String email, password, title, first, last, address, country, code, mobile, pic;
        boolean everify, mverify, google, facebook;
        final Set<Integer> hymns = new TreeSet<>(), quotes = new TreeSet<>(), audios = new TreeSet<>();

        boolean hasPassword() { return !password.isEmpty(); }

        /** The service sends SMS only to mobiles with country code 91. */
        boolean canSms() { return !mobile.isEmpty() && code.replace("+", "").trim().equals("91"); }
    }

    static final class Aphorism {
        int aid;
        String image;
        final Map<String, String> texts = new LinkedHashMap<>(); // language (en, gu, hi) -> text
    }

    static final class Audio {
        int aid;
        String videoId;
        final Map<String, String> titles = new HashMap<>();      // language -> title
    }

    static final class Exp {
        int id;
        LocalDateTime date;
        String email, status, quali, lang, name, ename, gname, hname, title, etitle, gtitle, htitle, text;
    }

    final Map<String, String> site = new HashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<Hymn> hymns = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();   // key: lower-case email
    final List<Aphorism> aphorisms = new ArrayList<>();
    final List<Audio> audios = new ArrayList<>();
    final List<Exp> exps = new ArrayList<>();

    // Account state that only the requests create: codes, keys and uploads.
    final Map<String, String> mailCodes = new HashMap<>();    // email -> code mailed for verification
    final Map<String, String> mobileCodes = new HashMap<>();  // email -> SMS code for verification
    final Map<String, String> forgotCodes = new HashMap<>();  // email -> SMS code for a forgotten password
    final Map<String, String> resetKeys = new HashMap<>();    // uid in the mailed link -> email
    final Set<String> resetAllowed = new TreeSet<>();         // emails that may set a new password now
    final Map<String, String> pendingPics = new HashMap<>();  // picture name from edit_profile -> email
    final Map<String, byte[]> profileImages = new HashMap<>();
    int picCounter;

    Hymn hymn(int no) {
        for (Hymn h : hymns) if (h.no == no) return h;
        return null;
    }

    User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    Exp exp(int id) {
        for (Exp e : exps) if (e.id == id) return e;
        return null;
    }

    // ---- seed file -------------------------------------------------------------------------

    static Store load(InputStream in) throws IOException {
        Map<String, List<String[]>> tables = new HashMap<>();
        Map<String, StringBuilder> texts = new HashMap<>();
        List<String[]> table = null;
        StringBuilder text = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("[") && line.trim().endsWith("]")) {
                    String name = line.trim().substring(1, line.trim().length() - 1).trim();
                    table = null;
                    text = null;
                    if (name.startsWith("text ")) texts.put(name.substring(5).trim(), text = new StringBuilder());
                    else tables.put(name, table = new ArrayList<>());
                } else if (text != null) {
                    text.append(line).append('\n');
                } else if (table != null && !line.isBlank() && !line.startsWith("#")) {
                    String[] f = line.split("\\|", -1);
                    for (int i = 0; i < f.length; i++) f[i] = f[i].trim().replace("\\n", "\n");
                    table.add(f);
                }
            }
        }
        Store s = new Store();
        for (String[] f : rows(tables, "site")) s.site.put(f[0], f[1]);
        for (String[] f : rows(tables, "categories")) {
            Category c = new Category();
            c.id = f[0]; c.name = f[1]; c.priority = f[2]; c.ename = f[3]; c.gname = f[4]; c.hname = f[5]; c.image = f[6];
            s.categories.add(c);
        }
        for (String[] f : rows(tables, "hymns")) {
            Hymn h = new Hymn();
            h.dbid = Integer.parseInt(f[0]); h.catId = Integer.parseInt(f[1]); h.title = f[2];
            h.langId = Integer.parseInt(f[3]); h.date = f[4]; h.no = Integer.parseInt(f[5]);
            h.audio = f[6]; h.video = f[7]; h.engTitle = f[8];
            h.text = text(texts, "hymn " + h.no);
            s.hymns.add(h);
        }
        for (String[] f : rows(tables, "hymn_details")) {
            Hymn h = s.hymn(Integer.parseInt(f[0]));
            h.videoName = f[1]; h.image = f[2]; h.engText = f[3]; h.transEng = f[4]; h.transHin = f[5]; h.transGuj = f[6];
        }
        for (String[] f : rows(tables, "users")) {
            User u = new User();
            u.id = Integer.parseInt(f[0]); u.email = f[1]; u.password = f[2]; u.title = f[3]; u.first = f[4];
            u.last = f[5]; u.address = f[6]; u.country = f[7]; u.code = f[8]; u.mobile = f[9];
            u.everify = bool(f[10]); u.mverify = bool(f[11]); u.google = bool(f[12]); u.facebook = bool(f[13]); u.pic = f[14];
            s.users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
        Map<Integer, Aphorism> byAid = new LinkedHashMap<>();
        for (String[] f : rows(tables, "aphorisms")) {
            Aphorism a = byAid.computeIfAbsent(Integer.parseInt(f[0]), k -> new Aphorism());
            a.aid = Integer.parseInt(f[0]);
            if (a.image == null || !f[2].isEmpty()) a.image = f[2];
            a.texts.put(f[1], f[3]);
        }
        s.aphorisms.addAll(byAid.values());
        for (String[] f : rows(tables, "audios")) {
            Audio a = new Audio();
            a.aid = Integer.parseInt(f[0]); a.videoId = f[1];
            a.titles.put("en", f[2]);
            if (!f[3].isEmpty()) a.titles.put("gu", f[3]);
            if (!f[4].isEmpty()) a.titles.put("hi", f[4]);
            s.audios.add(a);
        }
        for (String[] f : rows(tables, "experiences")) {
            Exp e = new Exp();
            e.id = Integer.parseInt(f[0]); e.email = f[1]; e.date = LocalDateTime.parse(f[2]); e.status = f[3];
            e.quali = f[4]; e.lang = f[5]; e.name = f[6]; e.ename = f[7]; e.gname = f[8]; e.hname = f[9];
            e.title = f[10]; e.etitle = f[11]; e.gtitle = f[12]; e.htitle = f[13];
            e.text = text(texts, "exp " + e.id);
            s.exps.add(e);
        }
        for (String[] f : rows(tables, "favourites")) {
            User u = s.user(f[0]);
            Set<Integer> set = switch (f[1]) {
                case "hymn" -> u.hymns;
                case "aphorism" -> u.quotes;
                default -> u.audios; // "audio"
            };
            for (String id : f[2].split(",")) set.add(Integer.parseInt(id.trim()));
        }
        return s;
    }

    private static List<String[]> rows(Map<String, List<String[]>> tables, String name) {
        return tables.getOrDefault(name, List.of());
    }

    private static String text(Map<String, StringBuilder> texts, String name) {
        return texts.get(name).toString().stripTrailing() + "\n";
    }

    private static boolean bool(String v) {
        return v.equalsIgnoreCase("True");
    }
}
