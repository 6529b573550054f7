/*
 * Replacement for the app's web service, which can't be had (it is a closed, hosted service):
 * a small HTTP server (com.sun.net.httpserver only) answering every call the app makes under
 * /app-services/ with the XML the app reads, built from the in-memory state in Store (seeded from
 * /hymnserver/seed.txt). It also serves the files those answers point at (hymn and experience
 * texts, generated PNG images, uploaded profile images). Mails and SMS the real service would send
 * are added to the public outbox instead. Run alone: java -cp <classes> hymnserver.HymnServer 8080
 */
package hymnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hymnserver.Store.Aphorism;
import hymnserver.Store.Audio;
import hymnserver.Store.Exp;
import hymnserver.Store.Hymn;
import hymnserver.Store.User;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HymnServer {

    /** Host of the links the real site mails (the app's deep-link host). */
    static final String SITE = "https://www.songsite.example";
    static final String SOAP_NS = "https://www.songbook.example/app-services/";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XML_TYPE = "text/xml; charset=utf-8";
    static final int PAGE = 10;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH);

    /** Every mail or SMS the real service would send, oldest first. */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Each request's method and URL as received, oldest first: what an access log records. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Answered by get_data_version; tests may change it. */
    public volatile String dataVersion;
    /** When set, get_site_data refuses with this message (Sucess False); tests may set it. */
    public volatile String siteDataRefusal;
    /** When set, each request waits for one of its permits before it is answered; tests hold an answer so. */
    public volatile Semaphore gate;

    private final Store store;
    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new HashMap<>();
    private volatile boolean echo;
    private HttpServer server;
    private ExecutorService executor;

    public HymnServer(int port) {
        requestedPort = port;
        try (InputStream in = HymnServer.class.getResourceAsStream("/hymnserver/seed.txt")) {
            if (in == null) throw new IllegalStateException("class-path resource /hymnserver/seed.txt not found");
            store = Store.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataVersion = store.site.getOrDefault("data_version", "1");
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hymnserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws InterruptedException {
        HymnServer s = new HymnServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.echo = true;
        s.start();
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    record Reply(int status, String type, byte[] body) {}

    /** One request: method, lower-case path, decoded query, body, and the Host it was sent to. */
    record Req(String method, String path, Map<String, String> q, byte[] body, String contentType, String host) {
        String p(String name) { return q.getOrDefault(name, "").trim(); }
        /** A field of a POSTed form body, where passwords travel (never the URL). */
        String form(String name) {
            return method.equals("POST") ? query(new String(body, StandardCharsets.UTF_8)).getOrDefault(name, "") : "";
        }
        int num(String name) {
            try { return Integer.parseInt(p(name)); } catch (NumberFormatException e) { return -1; }
        }
        String lang() {
            String l = p("language").toLowerCase(Locale.ROOT);
            return l.equals("gu") || l.equals("hi") ? l : "en";
        }
        String file(String path) { return "http://" + host + "/files/" + path; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Semaphore held = gate;
        if (held != null) held.acquireUninterruptibly();
        Reply reply;
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT),
                    ex.getRequestURI().getPath().toLowerCase(Locale.ROOT), query(ex.getRequestURI().getRawQuery()),
                    ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"),
                    host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
            synchronized (store) {
                reply = route(r, ex.getRequestURI().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private Reply route(Req r, String rawPath) throws Exception {
        String path = r.path();
        if (path.startsWith("/files/")) return file(path.substring(7), rawPath.substring(7));
        if (path.startsWith("/account/profileimgs/")) {
            byte[] img = store.profileImages.get(rawPath.substring("/account/profileimgs/".length()));
            return img == null ? text(404, "not found") : new Reply(200, "image/png", img);
        }
        if (!path.startsWith("/app-services/")) return text(404, "not found");
        String name = path.substring("/app-services/".length());
        if (name.equals("postexp.asmx")) return r.method().equals("POST") ? insertExp(r) : text(405, "POST a SOAP request");
        if (name.equals("uploadprofileimage.aspx")) return r.method().equals("POST") ? upload(r) : text(405, "POST a multipart form");
        return switch (name) {
            // content
            case "get_random_data.aspx" -> randomData(r);
            case "get_data_version.aspx" -> new Xml("DataVersion").el("versionno", dataVersion).reply();
            case "get_site_data.aspx" -> siteData(r);
            case "get_utube_list.aspx" -> utubeList();
            case "view_exp.aspx" -> viewExp(r);
            case "aphorisms.aspx" -> aphorisms(r);
            case "kaka_audios.aspx" -> audios(r);
            case "mark_fav_quote.aspx" -> markLike(r, "AphorismMark", true);
            case "mark_fav_audio.aspx" -> markLike(r, "AudioMark", false);
            case "getexp.aspx" -> expList(r);
            // hymns
            case "get_bhaj_urls.aspx" -> hymnUrls(r);
            case "mark_fav.aspx" -> markFav(r);
            case "get_fav_list.aspx" -> favList(r);
            // account
            case "check_email.aspx" -> checkEmail(r);
            case "app_login.aspx" -> login(r);
            case "forgot.aspx" -> forgot(r);
            case "send_forgot.aspx" -> sendForgot(r);
            case "check_forgotkey.aspx" -> checkForgotKey(r);
            case "chk_reset_pass.aspx" -> checkResetKey(r);
            case "reset_password.aspx" -> resetPassword(r);
            case "send_verify.aspx" -> sendVerify(r);
            case "check_verify.aspx" -> checkVerify(r);
            case "check_mail_verify.aspx" -> checkMailVerify(r);
            case "myaccount_verify.aspx" -> myAccountVerify(r);
            case "change_password.aspx" -> changePassword(r);
            case "edit_profile.aspx" -> editProfile(r);
            default -> text(404, "unknown service " + name);
        };
    }

    // ---- content -------------------------------------------------------------------------

    private Reply randomData(Req r) {
        int day = LocalDate.now().getDayOfYear();
        User u = store.user(r.p("email"));
        Xml x = new Xml("RandomData");
        Hymn h = store.hymns.get(day % store.hymns.size());
        x.open("HymnDetail").el("BhajNo", h.no).el("uni_title", h.title).el("eng_title", h.engTitle)
                .el("title", r.lang().equals("en") && !h.engTitle.isEmpty() ? h.engTitle : h.title);
        hymnFields(x, h, u, r).close();
        List<Exp> exps = store.exps.stream().sorted(Comparator.comparingInt(e -> e.id)).toList();
        if (!exps.isEmpty()) {
            Exp e = exps.get(day % exps.size());
            x.open("ExpDetail").el("id", e.id).el("name", e.name).el("email", e.email)
                    .el("subdate", SHOWN.format(e.date)).el("comments", r.file("exp/" + e.id + ".txt"))
                    .el("status", e.status).el("title", e.title).el("quali", e.quali).el("langu", e.lang)
                    .el("ename", e.ename).el("gname", e.gname).el("hname", e.hname)
                    .el("etitle", e.etitle).el("gtitle", e.gtitle).el("htitle", e.htitle).close();
        }
        Aphorism a = store.aphorisms.get(day % store.aphorisms.size());
        String[] t = aphorismText(a, r.lang());
        return x.open("QuoteDetail").el("aid", a.aid).el("langid", t[0]).el("quote_text", t[1]).el("engtrans", t[2])
                .el("mark_fav", u != null && u.quotes.contains(a.aid)).close().reply();
    }

    private Reply siteData(Req r) {
        if (siteDataRefusal != null) return new Xml("SiteData").status(false, "1", siteDataRefusal).reply();
        Xml x = new Xml("SiteData").status(true, "0", "");
        for (Hymn h : store.hymns) {
            x.open("HymnData").el("dbid", h.dbid).el("cat_id", h.catId).el("uni_title", h.title).el("lang_id", h.langId)
                    .el("bhajan_date", h.date).el("bhajno", h.no).el("uturl", h.video).el("audio_file", h.audio)
                    .el("eng_title", h.engTitle).close();
        }
        for (Store.Category c : store.categories) {
            x.open("HymnDataCat").el("cat_id", c.id).el("cat_name", c.name).el("priority", c.priority)
                    .el("ename", c.ename).el("gname", c.gname).el("hname", c.hname).el("catimage", c.image).close();
        }
        return x.reply();
    }

    private Reply utubeList() {
        Xml x = new Xml("HymnUTubeList").status(true, "0", "");
        for (Hymn h : store.hymns) {
            if (!h.videoId().isEmpty()) x.open("UTHymn").el("BhajNo", h.no).el("UTURL", h.videoId()).close();
        }
        return x.reply();
    }

    private Reply viewExp(Req r) {
        Exp e = store.exp(r.num("expid"));
        if (e == null) return new Xml("EXPDetails").status(false, "NotFound", "This experience could not be found.").reply();
        return expFields(new Xml("EXPDetails").status(true, "0", ""), e, r).reply();
    }

    private Xml expFields(Xml x, Exp e, Req r) {
        return x.el("id", e.id).el("name", e.name).el("email", e.email).el("subdate", ISO.format(e.date))
                .el("comments", r.file("exp/" + e.id + ".txt")).el("status", e.status).el("quali", e.quali)
                .el("lang", e.lang).el("ename", e.ename).el("gname", e.gname).el("hname", e.hname)
                .el("etitle", e.etitle).el("gtitle", e.gtitle).el("htitle", e.htitle).el("title", e.title);
    }

    private Reply expList(Req r) {
        String by = r.p("by");
        List<Exp> list = store.exps.stream()
                .filter(e -> by.isEmpty() || e.email.equalsIgnoreCase(by))
                .sorted(Comparator.comparing((Exp e) -> e.date).thenComparingInt(e -> e.id).reversed())
                .collect(Collectors.toList());
        Xml x = new Xml("ExpList");
        for (Exp e : page(x, list, r)) expFields(x.open("EXPDetails"), e, r).close();
        return x.reply();
    }

    /** lang_id, text and English translation of an aphorism in the asked language (else English). */
    private static String[] aphorismText(Aphorism a, String lang) {
        String en = a.texts.getOrDefault("en", "");
        if (!lang.equals("en") && a.texts.containsKey(lang)) return new String[]{lang.equals("gu") ? "2" : "3", a.texts.get(lang), en};
        return new String[]{"1", en, ""};
    }

    private Reply aphorisms(Req r) {
        User u = store.user(r.p("email"));
        Xml x = new Xml("AphorismsList");
        for (Aphorism a : page(x, store.aphorisms, r)) {
            String[] t = aphorismText(a, r.lang());
            x.open("Aphorism").el("aid", a.aid).el("lang_id", t[0]).el("aphorisms_text", t[1])
                    .el("apho_image", a.image.isEmpty() ? "" : r.file("img/" + a.image))
                    .el("mark_fav", u != null && u.quotes.contains(a.aid)).el("aphorisms_eng_trans", t[2]).close();
        }
        return x.reply();
    }

    private Reply audios(Req r) {
        User u = store.user(r.p("email"));
        Xml x = new Xml("AudiosList");
        for (Audio a : page(x, store.audios, r)) {
            x.open("AudioDetail").el("aid", a.aid).el("audio_title", a.titles.getOrDefault(r.lang(), a.titles.get("en")))
                    .el("videoid", a.videoId).el("utube_link", "https://www.youtube.com/watch?v=" + a.videoId)
                    .el("mark_fav", u != null && u.audios.contains(a.aid))
                    .el("utube_img", r.file("img/yt_" + a.videoId + ".png")).close();
        }
        return x.reply();
    }

    /** Writes PageCount and LastPage and returns the page that starts at start_from. */
    private static <T> List<T> page(Xml x, List<T> all, Req r) {
        int from = Math.max(0, r.num("start_from")), n = all.size();
        x.el("PageCount", Math.max(1, (n + PAGE - 1) / PAGE)).el("LastPage", from + PAGE >= n);
        return all.subList(Math.min(from, n), Math.min(from + PAGE, n));
    }

    private Reply markLike(Req r, String root, boolean aphorism) {
        User u = store.user(r.p("email"));
        int id = r.num("aid");
        boolean known = aphorism ? store.aphorisms.stream().anyMatch(a -> a.aid == id)
                : store.audios.stream().anyMatch(a -> a.aid == id);
        String error = u == null ? "Please login to like this." : !known ? "Unknown item " + r.p("aid") + "." : "";
        if (error.isEmpty()) {
            Set<Integer> likes = aphorism ? u.quotes : u.audios;
            if (r.p("mark").equalsIgnoreCase("true")) likes.add(id); else likes.remove(id);
        }
        return new Xml(root).el("Sucess", error.isEmpty()).el("Error", error).reply();
    }

    /** SOAP 1.1 InsertExp of postexp.asmx: checks the AuthHeader, stores a new experience. */
    private Reply insertExp(Req r) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body())).getDocumentElement();
        Element header = child(env, SOAP_ENV, "Header");
        Element auth = header == null ? null : child(header, SOAP_NS, "AuthHeader");
        if (auth == null || !store.site.get("soap_user").equals(value(auth, "UserName"))
                || !store.site.get("soap_password").equals(value(auth, "Password"))) {
            return soap(500, "<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>Authentication failed: a valid AuthHeader is required.</faultstring><detail/></soap:Fault>");
        }
        Element call = child(child(env, SOAP_ENV, "Body"), SOAP_NS, "InsertExp");
        String name = value(call, "name"), email = value(call, "email"), text = value(call, "comments"), title = value(call, "title");
        boolean ok = !name.isBlank() && !email.isBlank() && !text.isBlank() && !title.isBlank();
        if (ok) {
            Exp e = new Exp();
            e.id = store.exps.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            e.date = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            e.name = e.ename = e.gname = e.hname = name.trim();
            e.title = e.etitle = e.gtitle = e.htitle = title.trim();
            e.email = email.trim();
            e.text = text.strip() + "\n";
            e.quali = value(call, "quali").trim();
            e.lang = value(call, "language").trim();
            e.status = "1";
            store.exps.add(e);
        }
        return soap(200, "<InsertExpResponse xmlns=\"" + SOAP_NS + "\"><InsertExpResult>" + (ok ? "True" : "False")
                + "</InsertExpResult></InsertExpResponse>");
    }

    private static Reply soap(int status, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        return new Reply(status, XML_TYPE, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element child(Element parent, String ns, String local) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && local.equals(e.getLocalName()) && (ns == null || ns.equals(e.getNamespaceURI()))) return e;
        }
        return null;
    }

    /** Text of a child element by local name, in the service's namespace or none (as ksoap2 writes it). */
    private static String value(Element parent, String local) {
        Element e = child(parent, null, local);
        return e == null || (e.getNamespaceURI() != null && !SOAP_NS.equals(e.getNamespaceURI())) ? "" : e.getTextContent();
    }

    // ---- hymns ---------------------------------------------------------------------------

    private Xml hymnFields(Xml x, Hymn h, User u, Req r) {
        String id = h.videoId();
        return x.el("FileName", h.no + ".txt").el("audio_file", h.audio.isEmpty() ? "" : r.file("audio/" + h.audio))
                .el("bhaj_image", h.image.isEmpty() ? "" : r.file("img/" + h.image))
                .el("uni_file", r.file("hymns/" + h.no + ".txt")).el("utube_url", h.video).el("bhajan_date", h.date)
                .el("utube_img", id.isEmpty() ? "" : r.file("img/yt_" + id + ".png")).el("utube_name", h.videoName)
                .el("eng_text", h.engText).el("trans_eng", h.transEng).el("trans_hin", h.transHin).el("trans_guj", h.transGuj)
                .el("mark_fav", u != null && u.hymns.contains(h.no));
    }

    private Reply hymnUrls(Req r) {
        Hymn h = store.hymn(r.num("bhajno"));
        if (h == null) return new Xml("HymnDetail").status(false, "NotFound", "Hymn " + r.p("bhajno") + " is not available.").reply();
        return hymnFields(new Xml("HymnDetail").status(true, "0", ""), h, store.user(r.p("email")), r).reply();
    }

    private Reply markFav(Req r) {
        User u = store.user(r.p("email"));
        Hymn h = store.hymn(r.num("bhajno"));
        Xml x = new Xml("HymnMark");
        if (u == null) return x.status(false, "NoUser", "Please login to mark favourite hymns.").reply();
        if (h == null) return x.status(false, "NotFound", "Hymn " + r.p("bhajno") + " is not available.").reply();
        boolean add = r.p("mark").equalsIgnoreCase("true");
        if (add) u.hymns.add(h.no); else u.hymns.remove(h.no);
        return x.status(true, "0", add ? "Hymn added to your favourites." : "Hymn removed from your favourites.").reply();
    }

    private Reply favList(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return new Xml("HymnFavList").status(false, "NoUser", "Please login to see your favourite hymns.").reply();
        String list = u.hymns.stream().map(String::valueOf).collect(Collectors.joining(","));
        return new Xml("HymnFavList").status(true, "0", "").el("favlist", list.isEmpty() ? "0" : list).reply();
    }

    // ---- account -------------------------------------------------------------------------

    private static Reply noUser(String root) {
        return new Xml(root).status(false, "NoUser", "This email address is not registered.").reply();
    }

    private void send(String message) {
        // Nothing leaves the process: the message is only appended to outbox and, when started
        // from main (which sets echo), printed to standard output.
        outbox.add(message);
        if (echo) System.out.println("outbox: " + message);
    }

    private void sms(User u, String code) {
        send("sms to +" + u.code.replace("+", "").trim() + "-" + u.mobile + ": " + code);
    }

    private String digits4() {
        return String.format("%04d", random.nextInt(10000));
    }

    private String key(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private Reply checkEmail(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return new Xml("CheckEmail").status(false, "NoUser", "This email address is not registered.")
                .el("gluser", "False").el("fbuser", "False").reply();
        boolean social = !u.hasPassword(); // an account made through Google or Facebook, until it sets a password
        return new Xml("CheckEmail").status(true, "0", "").el("gluser", u.google && social).el("fbuser", u.facebook && social).reply();
    }

    private Reply login(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnLogin");
        if (!u.hasPassword()) {
            return new Xml("HymnLogin").status(false, "NoPassword",
                    "This account signs in with " + (u.google ? "Google" : "Facebook") + "; it has no password.").reply();
        }
        if (!u.password.equals(r.form("pwd"))) {
            return new Xml("HymnLogin").status(false, "WrongPassword", "The password is not correct.").reply();
        }
        return new Xml("HymnLogin").status(true, "0", "").el("user_title", u.title).el("profilepic", u.pic)
                .el("first_name", u.first).el("last_name", u.last).el("uaddress", u.address).el("country", u.country)
                .el("mob_coun_code", u.code).el("mobileno", u.mobile).el("everify", u.everify).el("mverify", u.mverify).reply();
    }

    private Reply forgot(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnForgot");
        return new Xml("HymnForgot").status(true, "0", "").el("smsoption", u.canSms() && u.mverify).el("mailoption", true)
                .el("mob_coun_code", u.code).el("mobileno", u.mobile).el("everify", u.everify).el("mverify", u.mverify).reply();
    }

    private Reply sendForgot(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnSendForgot");
        Xml x = new Xml("HymnSendForgot");
        switch (r.p("sendreq").toLowerCase(Locale.ROOT)) {
            case "email" -> {
                String key = key(16);
                store.resetKeys.values().removeIf(e -> e.equals(u.email));
                store.resetKeys.put(key, u.email);
                send("mail to " + u.email + ": " + SITE + "/account/reset_password.aspx?uid=" + key);
                return x.status(true, "0", "A link to reset your password was mailed to " + u.email + ".").reply();
            }
            case "mobile" -> {
                if (!u.canSms()) return x.status(false, "NoMobile", "No mobile number that can receive SMS is registered.").reply();
                String code = digits4();
                store.forgotCodes.put(u.email, code);
                sms(u, code);
                return x.status(true, "0", "A code was sent by SMS to +" + u.code + "-" + u.mobile + ".").reply();
            }
            default -> {
                return x.status(false, "WrongRequest", "sendreq must be email or mobile.").reply();
            }
        }
    }

    private Reply checkForgotKey(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnCheckForgot");
        String code = store.forgotCodes.get(u.email);
        if (code == null || !code.equals(r.p("otp"))) {
            return new Xml("HymnCheckForgot").status(false, "WrongCode", "The code is not correct.").reply();
        }
        store.forgotCodes.remove(u.email);
        store.resetAllowed.add(u.email);
        return new Xml("HymnCheckForgot").status(true, "0", "").reply();
    }

    private Reply checkResetKey(Req r) {
        String email = store.resetKeys.remove(r.p("uid"));
        if (email == null) return new Xml("HymnResetPass").status(false, "WrongCode", "This link is not valid or was already used.").reply();
        store.resetAllowed.add(email);
        return new Xml("HymnResetPass").status(true, "0", "").el("Email", email).reply();
    }

    private Reply resetPassword(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("ResetPass");
        String pwd = r.form("pwd");
        if (!store.resetAllowed.contains(u.email)) {
            return new Xml("ResetPass").status(false, "NotAllowed", "Please ask for a new code or link to reset your password.").reply();
        }
        if (pwd.isBlank()) return new Xml("ResetPass").status(false, "EmptyPassword", "Please enter a new password.").reply();
        u.password = pwd;
        store.resetAllowed.remove(u.email);
        return new Xml("ResetPass").status(true, "0", "Your password was changed.").reply();
    }

    private Reply sendVerify(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnSendVerify");
        Xml x = new Xml("HymnSendVerify");
        switch (r.p("sendreq").toLowerCase(Locale.ROOT)) {
            case "email" -> {
                if (u.everify) return x.status(false, "EmailAlreadyVeified", "Your email address is already verified.").reply();
                String code = key(10);
                store.mailCodes.put(u.email, code);
                send("mail to " + u.email + ": " + SITE + "/account/mailverify.aspx?email=" + enc(u.email) + "&verify=" + code);
                return x.status(true, "0", "A verification link was mailed to " + u.email + ".").reply();
            }
            case "mobile" -> {
                if (u.mverify) return x.status(false, "MobileAlreadyVeified", "Your mobile number is already verified.").reply();
                if (!u.canSms()) return x.status(false, "NoMobile", "No mobile number that can receive SMS is registered.").reply();
                String code = digits4();
                store.mobileCodes.put(u.email, code);
                sms(u, code);
                return x.status(true, "0", "A code was sent by SMS to +" + u.code + "-" + u.mobile + ".").reply();
            }
            default -> {
                return x.status(false, "WrongRequest", "sendreq must be email or mobile.").reply();
            }
        }
    }

    private Reply checkVerify(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnCheckVerify");
        if (!r.p("sendreq").equalsIgnoreCase("mobile")) {
            return new Xml("HymnCheckVerify").status(false, "WrongRequest", "sendreq must be mobile.").reply();
        }
        String code = store.mobileCodes.get(u.email);
        if (code == null || !code.equals(r.p("otp"))) {
            return new Xml("HymnCheckVerify").status(false, "WrongCode", "The code is not correct.").reply();
        }
        store.mobileCodes.remove(u.email);
        u.mverify = true;
        return new Xml("HymnCheckVerify").status(true, "0", "Your mobile number is verified.").reply();
    }

    private Reply checkMailVerify(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return new Xml("HymnCheckVerify").status(false, "NoUser", "This email address is not registered.")
                .el("AlreadyVerify", false).reply();
        if (u.everify) return new Xml("HymnCheckVerify").status(true, "0", "").el("AlreadyVerify", true).reply();
        String code = store.mailCodes.get(u.email);
        if (code == null || !code.equals(r.p("verify"))) {
            return new Xml("HymnCheckVerify").status(false, "WrongCode", "This verification link is not valid.")
                    .el("AlreadyVerify", false).reply();
        }
        store.mailCodes.remove(u.email);
        u.everify = true;
        return new Xml("HymnCheckVerify").status(true, "0", "").el("AlreadyVerify", false).reply();
    }

    private Reply myAccountVerify(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("MyAccountVerify");
        return new Xml("MyAccountVerify").status(true, "0", "").el("everify", u.everify).el("mverify", u.mverify)
                .el("sms_to_country", u.canSms()).reply();
    }

    private Reply changePassword(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnChangePass");
        String old = r.form("pwd"), pwd = r.form("newpwd");
        Xml x = new Xml("HymnChangePass");
        if (!u.hasPassword()) return x.status(false, "NoPassword", "This account has no password; use Forgot password to set one.").reply();
        if (!u.password.equals(old)) return x.status(false, "WrongPassword", "The current password is not correct.").reply();
        if (pwd.isBlank()) return x.status(false, "EmptyPassword", "Please enter a new password.").reply();
        u.password = pwd;
        return x.status(true, "0", "Your password was changed.").reply();
    }

    private Reply editProfile(Req r) {
        User u = store.user(r.p("email"));
        if (u == null) return noUser("HymnEditProfile");
        if (r.p("fname").isEmpty()) return new Xml("HymnEditProfile").status(false, "EmptyName", "Please enter your first name.").reply();
        if (!u.code.equals(r.p("mobcode")) || !u.mobile.equals(r.p("mobno"))) u.mverify = false;
        u.title = r.p("utitle"); u.first = r.p("fname"); u.last = r.p("lname"); u.address = r.p("uaddress");
        u.country = r.p("country"); u.code = r.p("mobcode"); u.mobile = r.p("mobno");
        if (r.p("pic").equalsIgnoreCase("true")) {
            u.pic = u.id + "_" + (++store.picCounter) + ".png";
            store.pendingPics.put(u.pic, u.email);
        } else {
            u.pic = "";
        }
        return new Xml("HymnEditProfile").status(true, "0", "Your profile was saved.").el("mverify", u.mverify).el("profilepic", u.pic).reply();
    }

    /**
     * HttpFileUpload's multipart POST: the file part ("uploadedfile") carries the bytes under the
     * picture name that edit_profile gave as its filename.
     */
    private Reply upload(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType() == null ? "" : r.contentType());
        Xml x = new Xml("UploadProfileImage");
        if (!m.find()) return x.status(false, "NoFile", "A multipart/form-data request is required.").reply();
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), body = r.body();
        String name = "";
        byte[] file = null;
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length, next = indexOf(body, delimiter, start);
            if (next < 0 || body.length > start + 1 && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - (body[next - 1] == '\n' ? (body[next - 2] == '\r' ? 2 : 1) : 0);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                file = content;
                name = fn.group(1);
            }
            at = next;
        }
        if (file == null || file.length == 0 || name.isEmpty()) return x.status(false, "NoFile", "No picture was received.").reply();
        store.profileImages.put(name, file);
        store.pendingPics.remove(name);
        return x.status(true, "0", "").el("FileName", name).reply();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ---------------------------------------------------------------------------

    private Reply file(String path, String rawPath) throws IOException {
        Matcher m = Pattern.compile("(hymns|exp)/(\\d+)\\.txt").matcher(path);
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            Hymn h = m.group(1).equals("hymns") ? store.hymn(id) : null;
            Exp e = m.group(1).equals("exp") ? store.exp(id) : null;
            String body = h != null ? h.text : e != null ? e.text : null;
            return body == null ? text(404, "not found") : text(200, body);
        }
        if (path.startsWith("img/") && servedImage(rawPath.substring(4))) return new Reply(200, "image/png", image(rawPath.substring(4)));
        if (path.startsWith("audio/") && store.hymns.stream().anyMatch(h -> !h.audio.isEmpty() && rawPath.equals("audio/" + h.audio))) {
            ByteArrayOutputStream wav = new ByteArrayOutputStream(); // a hymn's audio: one second of silence
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), new AudioFormat(8000, 8, 1, true, false), 8000),
                    AudioFileFormat.Type.WAVE, wav);
            return new Reply(200, "audio/wav", wav.toByteArray());
        }
        return text(404, "not found");
    }

    /** Whether an answer points at this picture: a hymn's scan or video thumbnail, an aphorism's picture, an audio's thumbnail. */
    private boolean servedImage(String name) {
        for (Hymn h : store.hymns) {
            if (name.equals(h.image) || !h.videoId().isEmpty() && name.equals("yt_" + h.videoId() + ".png")) return true;
        }
        for (Aphorism a : store.aphorisms) if (name.equals(a.image)) return true;
        for (Audio a : store.audios) if (name.equals("yt_" + a.videoId + ".png")) return true;
        return false;
    }

    /** A 64x64 PNG of one colour, the colour taken from the image name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- XML answers ---------------------------------------------------------------------

    /** Builds one XML answer: nested elements, values escaped, booleans as True/False, "" as <tag/>. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        private final Deque<String> open = new ArrayDeque<>();

        Xml(String root) { open(root); }

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            open.push(name);
            return this;
        }

        Xml close() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        Xml el(String name, Object value) {
            String v = value instanceof Boolean b ? (b ? "True" : "False") : value == null ? "" : String.valueOf(value);
            if (v.isEmpty()) sb.append('<').append(name).append("/>");
            else sb.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append('>');
            return this;
        }

        Xml status(boolean ok, String failCode, String message) {
            return el("Sucess", ok).el("FailCode", failCode).el("Message", message);
        }

        Reply reply() {
            while (!open.isEmpty()) close();
            return new Reply(200, XML_TYPE, sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        static String esc(String s) {
            StringBuilder b = new StringBuilder(s.length());
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '&' -> b.append("&amp;");
                    case '<' -> b.append("&lt;");
                    case '>' -> b.append("&gt;");
                    case '"' -> b.append("&quot;");
                    default -> b.append(c);
                }
            }
            return b.toString();
        }
    }
}
