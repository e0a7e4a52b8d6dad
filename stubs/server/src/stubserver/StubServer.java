// Stand-in for the intranet tenant's server: HTTPS on localhost, routing of the app's calls, web sign-in pages and TLS.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The tenant's server as the app reaches it: every endpoint of INetworkApi, GET /v2/info, POST /token, the web routes the
 * app's web views open, and the analytics endpoint, answered from a {@link Store} seeded from stubs/server/seed.json.
 * API calls need the X-Tenant header of the tenant and, except the sign-in ones, "Authorization: Bearer &lt;token&gt;".
 */
public final class StubServer {

    /**
     * The app's analytics endpoint comes from its NetworkConfig class, which is missing from the sources: this stand-in
     * takes the events at POST /api/analytics (with X-Tenant and Bearer, as WriterDataLayer sends them).
     */
    static final String ANALYTICS_PATH = "/api/analytics";
    private static final String SESSION_COOKIE = "stubsession";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A file of the site to download: /files/{asset id or guid}. */
    private static final Pattern FILE_PATH = Pattern.compile("/files/([\\w-]+)");

    private interface Handler {
        Object handle(Req r, Matcher m, Integer me) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HeldCertificate certificate;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final List<String> failing = new CopyOnWriteArrayList<>();

    private StubServer(int port, JsonObject seed) throws Exception {
        store = new Store(seed);
        certificate = new HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1").rsa2048().duration(365, TimeUnit.DAYS).build();
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls.sslContext()));
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        routes();
        server.start();
    }

    /** Starts the server on the port (0 picks a free one), seeded from stub.seed or stubs/server/seed.json. */
    public static StubServer start(int port) throws Exception {
        String path = System.getProperty("stub.seed");
        File seed = path != null ? new File(path) : null;
        for (File dir = new File("").getAbsoluteFile(); seed == null && dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/server/seed.json").isFile()) seed = new File(dir, "stubs/server/seed.json");
            else if (new File(dir, "seed.json").isFile()) seed = new File(dir, "seed.json");
        }
        if (seed == null || !seed.isFile()) throw new FileNotFoundException("stubs/server/seed.json (or set -Dstub.seed=<file>)");
        try (Reader in = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            return new StubServer(port, JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address a user types as the tenant. */
    public String tenant() {
        return "localhost:" + port();
    }

    /** A PKCS12 key store holding the server's certificate, to trust it. */
    public KeyStore trustStore() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setCertificateEntry("stubserver", certificate.certificate());
            return ks;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes {@link #trustStore()} to a file, for -Djavax.net.ssl.trustStore (and trustStorePassword). */
    public void writeTrustStore(File p12, String password) {
        File dir = p12.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(p12)) {
            trustStore().store(out, password == null ? new char[0] : password.toCharArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The analytics events received, each the JSON body as sent. */
    public List<String> analyticsReceived() {
        return store.analyticsReceived();
    }

    /** The live push registrations, each as JSON: PersonId, PnsHandle, Platform, AppVersion. */
    public List<String> pushRegistrations() {
        return store.pushRegistrations();
    }

    /** Every request received: method, path with query, and the body (multipart parts summed up). */
    public List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** What the server "sent": "email-link ADDRESS LINK", "sms-link PHONE LINK" (LINK ends in ?t=CODE), "forgotpassword ...". */
    public List<String> outbox() {
        return store.outbox();
    }

    /** Ends every access token, so the next call answers 401 and the app refreshes its session. */
    public void expireAccessTokens() {
        store.expireAccessTokens();
    }

    /** Ends every refresh token (the site revoked them), so the next refresh answers invalid_grant. */
    public void expireRefreshTokens() {
        store.expireRefreshTokens();
    }

    /** The next request whose path starts with [pathPrefix] meets a fault of the site (500), once. */
    public void failNext(String pathPrefix) {
        failing.add(pathPrefix);
    }

    /** Adds [count] people to the directory, for a directory longer than the app's page of people. */
    public void addPeople(int count) {
        store.addPeople(count);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        String trustStore = System.getProperty("stub.truststore");
        if (trustStore != null) s.writeTrustStore(new File(trustStore), System.getProperty("stub.truststore.password", "changeit"));
        System.out.println(s.tenant());
    }

    // ---------------------------------------------------------------- routes

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    private static int g(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    private void routes() {
        Store s = store;
        open("GET", "/v2/info", (r, m, me) -> s.tenantInfo(r.host(tenant())));
        open("POST", "/token", (r, m, me) -> s.token(r.form(), r.header("X-OTP")));
        open("POST", "/api/auth/(email|sms)-link", (r, m, me) -> {
            s.magicLink(m.group(1).equals("email"), r.json());
            return null;
        });
        open("GET", "/api/shortcode/(\\d+)", (r, m, me) -> s.shortCode(m.group(1), tenant()));
        open("POST", "/api/account/forgot(password|username)", (r, m, me) -> {
            s.forgot(m.group(1).equals("password"), r.json());
            return null;
        });
        open("DELETE", "/mobile/register", (r, m, me) -> {
            s.unregisterPush(r.json());
            return null;
        });
        on("POST", "/mobile/register", (r, m, me) -> {
            s.registerPush(me, r.json());
            return null;
        });
        on("GET", "/mobile/settings", (r, m, me) -> s.mobileSettings());
        on("GET", "/api/logintoken", (r, m, me) -> s.loginToken(me));

        on("GET", "/api/people/me", (r, m, me) -> s.me(me));
        on("GET", "/api/people", (r, m, me) -> s.people(r.qi("offset", 0), r.qi("limit", 20), r.q("searchTerm"), me));
        on("GET", "/api/people/(\\d+)", (r, m, me) -> s.profile(g(m, 1), me));
        on("PUT", "/api/people/followers/(\\d+)", (r, m, me) -> s.follow(g(m, 1), me, true));
        on("DELETE", "/api/people/followers/(\\d+)", (r, m, me) -> s.follow(g(m, 1), me, false));
        on("PUT", "/api/people/(\\d+)/profile-picture", (r, m, me) -> s.setProfilePicture(g(m, 1), me, r.json()));
        on("GET", "/api/people/(\\d+)/reward/stats", (r, m, me) -> s.rewardStats(g(m, 1)));
        on("PUT", "/api/people/(\\d+)/reward/award", (r, m, me) -> s.award(g(m, 1), me, r.json()));
        on("GET", "/api/additionalfields", (r, m, me) -> s.additionalFields());

        on("GET", "/api/navigation/top-menu", (r, m, me) -> s.topMenu());
        on("GET", "/api/section/(\\d+)/side-menu", (r, m, me) -> s.sideMenu(g(m, 1)));
        on("GET", "/api/page/favourites", (r, m, me) -> s.favourites(me));
        on("PUT", "/api/page/(\\d+)/favourites", (r, m, me) -> s.favourite(g(m, 1), me, true));
        on("DELETE", "/api/page/(\\d+)/favourites", (r, m, me) -> s.favourite(g(m, 1), me, false));
        on("GET", "/api/mandatoryread", (r, m, me) -> s.mandatoryReads(me));
        on("GET", "/api/homepage/(\\d+)/layout", (r, m, me) -> s.homepageLayout(g(m, 1)));
        on("GET", "/api/widget/mobile-content/(\\d+)", (r, m, me) -> s.widgetContent(g(m, 1), r.qi("offset"), r.qi("limit")));
        on("GET", "/api/widget/mobile-timeline/(\\d+)", (r, m, me) -> s.widgetTimeline(g(m, 1), r.qi("limit"), r.q("max"), me));
        on("GET", "/api/application-links", (r, m, me) -> s.applicationLinks());

        on("POST", "/api/timeline", (r, m, me) -> s.postTimeline(me, Store.text(r.text()), new ArrayList<>()));
        on("POST", "/api/timelinev2", (r, m, me) -> {
            List<Store.Part> parts = r.parts();
            String message = parts.stream().filter(p -> p.filename == null && "message".equals(p.name)).map(p -> Store.utf8(p.data)).findFirst().orElse("");
            return s.postTimeline(me, message, parts);
        });
        on("DELETE", "/api/timeline/(\\d+)", (r, m, me) -> s.deleteTimeline(g(m, 1), me));
        on("PUT", "/api/timeline/(\\d+)/like", (r, m, me) -> s.likeTimeline(g(m, 1), me, true));
        on("DELETE", "/api/timeline/(\\d+)/unlike", (r, m, me) -> s.likeTimeline(g(m, 1), me, false));
        on("GET", "/api/timeline/(\\d+)/comment", (r, m, me) -> s.timelineComments(g(m, 1), me));
        on("POST", "/api/timeline/(\\d+)/comment", (r, m, me) -> s.commentTimeline(g(m, 1), me, Store.text(r.text())));
        on("GET", "/api/mention", (r, m, me) -> s.mentions(r.params.getOrDefault("searchTerm", ""), r.q("filterTypes")));

        on("GET", "/api/notification", (r, m, me) -> s.notifications(me, r.qi("offset", 0), r.qi("limit", 20), "true".equalsIgnoreCase(r.q("unreadOnly"))));
        on("GET", "/api/notification/count", (r, m, me) -> s.notificationCount(me));
        on("PUT", "/api/notification/([^/]+)/markas(read|unread)", (r, m, me) -> {
            s.markNotification(m.group(1), me, m.group(2).equals("read"));
            return null;
        });
        on("POST", "/api/notification/markallasread", (r, m, me) -> {
            s.markAllNotificationsRead(me);
            return null;
        });
        on("GET", "/api/search", (r, m, me) -> s.search(r.params));

        on("GET", "/api/broadcasts/me", (r, m, me) -> s.broadcasts(me));
        on("GET", "/api/broadcasts/([^/]+)/page", (r, m, me) -> s.broadcastPage(m.group(1), me));
        on("POST", "/api/broadcasts/([^/]+)/page/acknowledge", (r, m, me) -> {
            s.acknowledgeBroadcast(m.group(1), me);
            return null;
        });

        on("POST", "/api/asset/upload/assets", (r, m, me) -> s.upload(r.parts()));
        on("GET", "/api/asset/(?:timeline/)?([^/]+)", (r, m, me) -> s.asset(m.group(1)));

        on("GET", "/api/person/(\\d+)/blog-post", (r, m, me) -> s.personBlogPosts(g(m, 1), r.qi("limit", 10), me));
        on("GET", "/api/blog/blog-post/(featured|latest|subscribed)", (r, m, me) -> s.blogListing(m.group(1), r.qi("limit", 10), r.qi("offset", 0), me));
        on("GET", "/api/blog/(\\d+)/person/(\\d+)/is-subscribed", (r, m, me) -> s.isSubscribed(g(m, 1), g(m, 2)));
        on("POST", "/api/blog/(\\d+)/person/(\\d+)/(subscribe|unsubscribe)", (r, m, me) -> {
            s.subscribe(g(m, 1), g(m, 2), me, m.group(3).equals("subscribe"));
            return null;
        });
        String post = "/api/blog/(\\d+)/blog-post/(\\d+)";
        on("GET", post, (r, m, me) -> s.getBlogPost(g(m, 1), g(m, 2), me));
        for (String method : new String[]{"POST", "DELETE"}) {
            boolean like = method.equals("POST");
            on(method, post + "/like", (r, m, me) -> {
                s.likeBlogPost(g(m, 1), g(m, 2), me, like);
                return null;
            });
            on(method, post + "/comment/(\\d+)/like", (r, m, me) -> {
                s.likeBlogAction(g(m, 1), g(m, 2), g(m, 3), 0, me, like);
                return null;
            });
            on(method, post + "/comment/(\\d+)/reply/(\\d+)/like", (r, m, me) -> {
                s.likeBlogAction(g(m, 1), g(m, 2), g(m, 3), g(m, 4), me, like);
                return null;
            });
        }
        on("GET", post + "/comment", (r, m, me) -> s.blogComments(g(m, 1), g(m, 2), r.qi("limit", 50), r.q("sortBy"), me));
        on("POST", post + "/comment", (r, m, me) -> s.addBlogComment(g(m, 1), g(m, 2), me, r.json()));
        on("GET", post + "/comment/(\\d+)/reply", (r, m, me) -> s.blogReplies(g(m, 1), g(m, 2), g(m, 3), r.qi("limit", 50), r.q("sortBy"), me));
        on("POST", post + "/comment/(\\d+)/attachment", (r, m, me) -> s.attachToBlogComment(g(m, 1), g(m, 2), g(m, 3), me, r.parts()));

        on("POST", ANALYTICS_PATH, (r, m, me) -> s.analytics(me, r.text()));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex, ex.getRequestBody().readAllBytes());
            requestLog.add(r.method + " " + r.pathAndQuery() + (r.body.length > 0 ? " " + r.describe() : ""));
            Resp resp;
            try {
                if (failing.removeIf(r.path::startsWith)) throw new Store.HttpError(500, "The site met a fault.");
                resp = dispatch(r);
            } catch (Store.HttpError e) {
                resp = json(e.status, e.body);
            } catch (Exception e) {
                e.printStackTrace();
                resp = json(500, Store.obj("Message", e.toString()));
            }
            resp.headers.forEach(ex.getResponseHeaders()::set);
            if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(Req r) throws Exception {
        boolean api = r.path.startsWith("/api/") || r.path.startsWith("/mobile/") || r.path.equals("/token");
        // The short code lookup is asked before any tenant is known: no X-Tenant comes with it.
        if (api && !r.path.startsWith("/api/shortcode/") && !store.tenantGuid().equalsIgnoreCase(String.valueOf(r.header("X-Tenant"))))
            throw new Store.HttpError(400, "The tenant could not be identified from the X-Tenant header.");
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            Integer me = store.personFor(r.header("Authorization"));
            if (route.auth && me == null) {
                Resp denied = json(401, Store.obj("Message", "Authorization has been denied for this request."));
                denied.headers.put("WWW-Authenticate", "Bearer");
                return denied;
            }
            Object out = route.handler.handle(r, m, me);
            if (out == null) return new Resp(200, null, new byte[0]);
            if (out instanceof Store.Asset) return new Resp(200, ((Store.Asset) out).type, ((Store.Asset) out).bytes);
            if (out instanceof Boolean) return json(200, new JsonPrimitive((Boolean) out));
            return json(200, (JsonElement) out);
        }
        if (pathKnown) throw new Store.HttpError(405, "The method is not allowed here.");
        if (api || r.path.startsWith("/v2/")) throw new Store.HttpError(404, "No such endpoint.");
        return web(r);
    }

    private static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- web routes (web views)

    /**
     * /redirector trades a login token for a web session; /saml is the identity provider's sign-in page (a plain form) and
     * /signin the site's own; /generateapitoken shows a new refresh token as the first value= of the page, which the app's
     * SAML web view reads; /files/{asset} is a file to download. Any other path is a page of the site, for a web session or a
     * bearer token.
     */
    private Resp web(Req r) {
        String path = r.path.toLowerCase(Locale.ENGLISH);
        switch (path) {
            case "/redirector": {
                String back = r.params.getOrDefault("returnUrl", "/");
                checkSameSite(back, r);
                Integer person = store.redeemLoginToken(r.q("token"));
                return person == null ? redirect("/signin?returnUrl=" + enc(back), null) : redirect(back, store.newWebSession(person));
            }
            case "/saml":
            case "/signin": {
                Map<String, String> f = r.method.equals("POST") ? r.form() : r.params;
                String entity = f.getOrDefault("EntityId", ""), back = f.getOrDefault("returnUrl", "/");
                checkSameSite(back, r);
                if (path.equals("/saml") && !store.isSamlProvider(entity)) return html(400, "Sign in", "<p>Unknown identity provider.</p>");
                String error = "";
                if (r.method.equals("POST")) {
                    Integer person = store.signIn(f.get("username"), f.get("password"));
                    if (person != null) return redirect(back, store.newWebSession(person));
                    error = "<p class=\"error\">The user name or password is incorrect.</p>";
                }
                return html(200, "Sign in", error + "<form method=\"post\" action=\"" + path + "\">"
                        + "<label>User name <input name=\"username\"></label><label>Password <input name=\"password\" type=\"password\"></label>"
                        + "<input type=\"hidden\" name=\"EntityId\" value=\"" + esc(entity) + "\"><input type=\"hidden\" name=\"returnUrl\" value=\"" + esc(back) + "\">"
                        + "<button type=\"submit\">Sign in</button></form>");
            }
            case "/generateapitoken": {
                Integer person = store.webSession(r.cookie(SESSION_COOKIE));
                if (person == null) return redirect("/signin?returnUrl=%2Fgenerateapitoken", null);
                return html(200, "", "<input type=\"hidden\" id=\"token\" value=\"" + store.newRefreshToken(person) + "\">");
            }
            default: {
                if (!r.method.equals("GET")) throw new Store.HttpError(405, "The method is not allowed here.");
                Integer person = store.webSession(r.cookie(SESSION_COOKIE));
                if (person == null) person = store.personFor(r.header("Authorization"));
                if (person == null) return redirect("/signin?returnUrl=" + enc(r.pathAndQuery()), null);
                Matcher file = FILE_PATH.matcher(r.path);
                if (file.matches()) return attachment(store.asset(file.group(1)));
                String[] page = store.webPage(r.pathAndQuery(), person);
                return html(200, page[0], page[1]);
            }
        }
    }

    private static void checkSameSite(String url, Req r) {
        if (url.startsWith("/") && !url.startsWith("//")) return;
        try {
            if (r.host("").equalsIgnoreCase(new URI(url).getRawAuthority())) return;
        } catch (Exception ignored) {
            // not a URL
        }
        throw new Store.HttpError(400, "The return address is not on this site.");
    }

    private static Resp redirect(String location, String session) {
        Resp resp = new Resp(302, null, new byte[0]);
        resp.headers.put("Location", location);
        if (session != null) resp.headers.put("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
        return resp;
    }

    /** A file of the site (/files/{asset id or guid}), sent to be saved rather than shown. */
    private static Resp attachment(Store.Asset a) {
        Resp resp = new Resp(200, a.type, a.bytes);
        resp.headers.put("Content-Disposition", "attachment; filename=\"" + a.name + "\"");
        return resp;
    }

    private static Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + (title.isEmpty() ? "" : "<h1>" + esc(title) + "</h1>") + body + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> decode(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---------------------------------------------------------------- request

    private static final class Req {
        final HttpExchange ex;
        final String method, path;
        final byte[] body;
        final Map<String, String> params;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ENGLISH);
            // As a web server reads it: "//api/x" is the path /api/x, not a host "api" (the app joins "https://host/" and "/api/...").
            this.path = java.net.URI.create(rawPath()).getPath();
            this.body = body;
            this.params = decode(ex.getRequestURI().getRawQuery());
        }

        String pathAndQuery() {
            String q = ex.getRequestURI().getRawQuery();
            return rawPath() + (q == null ? "" : "?" + q);
        }

        private String rawPath() {
            return ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/{2,}", "/");
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String host(String fallback) {
            String h = header("Host");
            return h == null || h.isEmpty() ? fallback : h;
        }

        String q(String name) {
            return params.get(name);
        }

        Integer qi(String name) {
            String v = params.get(name);
            return v == null || !v.trim().matches("-?\\d+") ? null : Integer.valueOf(v.trim());
        }

        int qi(String name, int fallback) {
            Integer v = qi(name);
            return v == null ? fallback : v;
        }

        String text() {
            return Store.utf8(body);
        }

        JsonElement json() {
            return Store.parse(text());
        }

        Map<String, String> form() {
            return decode(text());
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers != null) for (String h : headers) for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        /** The parts of a multipart/form-data body. */
        List<Store.Part> parts() {
            List<Store.Part> out = new ArrayList<>();
            String type = String.valueOf(header("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!type.toLowerCase(Locale.ENGLISH).startsWith("multipart/") || !b.find()) return out;
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int next = indexOf(body, delimiter, start), headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head),
                        ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                out.add(new Store.Part(name.find() ? name.group(1) : "", file.find() ? file.group(1) : null, ct.find() ? ct.group(1) : null,
                        Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2))));
                at = next;
            }
            return out;
        }

        String describe() {
            String type = String.valueOf(header("Content-Type")).toLowerCase(Locale.ENGLISH);
            if (type.startsWith("multipart/"))
                return parts().stream().map(p -> p.filename == null ? p.name + "=" + Store.utf8(p.data) : p.name + "=" + p.filename + " (" + p.data.length + " bytes)")
                        .collect(Collectors.joining(", ", "multipart[", "]"));
            if (type.startsWith("image/") || type.startsWith("video/") || type.contains("octet-stream")) return "(" + body.length + " bytes)";
            return text();
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
