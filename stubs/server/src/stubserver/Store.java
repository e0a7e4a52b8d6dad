// Stand-in for the intranet tenant's server: the in-memory data, seeded from seed.json, and the logic behind each endpoint.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The tenant's data and rules. Every public entry point is synchronized; "me" is the signed-in person's id. */
final class Store {

    /** An error answered with its status and JSON body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        HttpError(int status, String message) {
            this(status, obj("Message", message));
        }

        HttpError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** A stored file: profile pictures, timeline and comment attachments. */
    static final class Asset {
        final String name, type, guid;
        final byte[] bytes;

        Asset(String name, String type, String guid, byte[] bytes) {
            this.name = name;
            this.type = type != null && !type.isEmpty() ? type : guessType(name);
            this.guid = guid;
            this.bytes = bytes;
        }
    }

    /** One part of a multipart request. */
    static final class Part {
        final String name, filename, type;
        final byte[] data;

        Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    private static final long ACCESS_SECONDS = 3600, SHORT_SECONDS = 600;
    private final SecureRandom random = new SecureRandom();

    private final JsonObject tenant, mobileSettings;
    private final JsonArray samlProviders, additionalFields, topMenu, appLinks;
    /** Numeric short codes that stand for this tenant (seed "ShortCodes"). */
    private final JsonArray shortCodes;
    /**
     * All tenant data lives only in these maps and lists, filled from the seed object, and nothing
     * is written anywhere. Every change is therefore lost with this Store, unlike a real tenant's
     * stored data.
     */
    private final Map<Integer, JsonObject> people = new LinkedHashMap<>(), pages = new LinkedHashMap<>(),
            homepages = new LinkedHashMap<>(), widgets = new LinkedHashMap<>(), sideMenus = new LinkedHashMap<>(),
            blogs = new LinkedHashMap<>(), blogPosts = new LinkedHashMap<>(), blogActions = new LinkedHashMap<>(),
            timeline = new LinkedHashMap<>(), broadcasts = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<Integer, Asset> assets = new HashMap<>();
    private final Map<String, Integer> assetGuids = new HashMap<>();
    private final Map<Integer, Integer> sectionParents = new HashMap<>();

    // token -> {person id, expiry in ms}
    private final Map<String, long[]> accessTokens = new HashMap<>(), loginTokens = new HashMap<>(), magicCodes = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>(), webSessions = new HashMap<>();

    private final List<String> analytics = new ArrayList<>(), outbox = new ArrayList<>();
    private final Map<String, JsonObject> push = new LinkedHashMap<>();
    private int nextId = 1000;

    Store(JsonObject seed) {
        tenant = seed.getAsJsonObject("Tenant");
        mobileSettings = seed.getAsJsonObject("MobileSettings");
        samlProviders = arr(seed, "SamlProviders");
        shortCodes = arr(seed, "ShortCodes");
        additionalFields = arr(seed, "AdditionalFields");
        topMenu = arr(seed, "TopMenu");
        appLinks = arr(seed, "ApplicationLinks");
        index(seed, "People", people);
        index(seed, "Pages", pages);
        index(seed, "Homepages", homepages);
        index(seed, "Blogs", blogs);
        index(seed, "BlogPosts", blogPosts);
        index(seed, "BlogComments", blogActions);
        index(seed, "Timeline", timeline);
        index(seed, "Broadcasts", broadcasts);
        for (JsonObject h : homepages.values()) for (JsonElement w : arr(h, "Widgets")) widgets.put(i((JsonObject) w, "Id"), (JsonObject) w);
        for (JsonElement e : arr(seed, "Notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (!n.has("Repeat")) {
                notifications.add(n);
                continue;
            }
            // "Repeat": r stands for r notifications like it, with Ids from its Id on and its Summary numbered 1 to r.
            for (int k = 1; k <= i(n, "Repeat"); k++) {
                JsonObject o = n.deepCopy();
                o.remove("Repeat");
                o.addProperty("Id", i(n, "Id") + k - 1);
                o.addProperty("Summary", s(n, "Summary") + " " + k);
                notifications.add(o);
            }
        }
        for (JsonElement e : arr(seed, "Assets")) {
            JsonObject a = e.getAsJsonObject();
            String guid = a.has("Guid") ? s(a, "Guid") : null;
            assets.put(i(a, "Id"), new Asset(s(a, "Name"), s(a, "ContentType"), guid, Base64.getDecoder().decode(s(a, "Base64"))));
            if (guid != null) assetGuids.put(guid, i(a, "Id"));
        }
        // Section tree: from the top menu's child sections and the side menus' items.
        for (JsonElement e : topMenu) linkSections(e.getAsJsonObject(), -1);
        for (JsonElement e : arr(seed, "SideMenus")) {
            JsonObject m = e.getAsJsonObject();
            sideMenus.put(i(m, "SectionId"), m);
            for (JsonElement area : arr(m, "Areas")) for (JsonElement item : arr((JsonObject) area, "Items")) linkSections((JsonObject) item, i(m, "SectionId"));
        }
        for (JsonObject n : notifications) nextId = Math.max(nextId, i(n, "Id") + 1);
        for (Integer id : assets.keySet()) nextId = Math.max(nextId, id + 1);
    }

    private void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : arr(seed, key)) {
            JsonObject o = e.getAsJsonObject();
            into.put(i(o, "Id"), o);
            nextId = Math.max(nextId, i(o, "Id") + 1);
        }
    }

    private void linkSections(JsonObject item, int parent) {
        int id = item.has("SectionId") && !item.get("SectionId").isJsonNull() ? i(item, "SectionId") : -1;
        if (id > 0 && parent > 0 && id != parent) sectionParents.putIfAbsent(id, parent);
        for (JsonElement c : arr(item, "ChildItems")) linkSections((JsonObject) c, id > 0 ? id : parent);
    }

    // ---------------------------------------------------------------- tenant, tokens, sign-in

    synchronized String tenantGuid() {
        return s(tenant, "TenantGuid");
    }

    synchronized JsonObject tenantInfo(String apiDomain) {
        JsonObject o = tenant.deepCopy();
        o.addProperty("ApiDomain", apiDomain);
        o.add("SamlProviders", samlProviders.deepCopy());
        return o;
    }

    /** POST /token: the grant types password (X-OTP for 2FA), refresh_token and authorization_code. */
    synchronized JsonObject token(Map<String, String> form, String otp) {
        String grant = form.getOrDefault("grant_type", "");
        int person;
        String refresh = null;
        switch (grant) {
            case "password": {
                JsonObject p = findPerson(form.get("username"));
                if (p == null || !s(p, "Password").equals(form.get("password")))
                    throw tokenError("invalid_grant", "The user name or password is incorrect.");
                if (b(p, "TwoFactorUnregistered"))
                    throw tokenError("unregistered_2fa", "Two-factor authentication must be set up for this account.");
                if (p.has("TwoFactorCode")) {
                    if (otp == null || otp.trim().isEmpty())
                        throw tokenError("invalid_2fa", "A verification code is required.");
                    if (!s(p, "TwoFactorCode").equals(otp.trim()))
                        throw tokenError("invalid_2fa", "The verification code is incorrect.");
                }
                person = i(p, "Id");
                break;
            }
            case "refresh_token": {
                refresh = form.getOrDefault("refresh_token", "");
                Integer p = refreshTokens.get(refresh);
                if (p == null) throw tokenError("invalid_grant", "The refresh token is not valid.");
                person = p;
                break;
            }
            case "authorization_code": {
                long[] code = magicCodes.remove(form.getOrDefault("code", ""));
                if (code == null || code[1] < System.currentTimeMillis() || !"magiclink".equals(form.get("context")))
                    throw tokenError("invalid_grant", "The sign-in link is not valid or has expired.");
                person = (int) code[0];
                break;
            }
            default:
                throw tokenError("unsupported_grant_type", "The grant type is not supported.");
        }
        if (refresh == null) refresh = newRefreshToken(person);
        String access = randomToken();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new long[]{person, now + ACCESS_SECONDS * 1000});
        return obj("access_token", access, "token_type", "bearer", "expires_in", ACCESS_SECONDS, "refresh_token", refresh,
                "userName", s(people.get(person), "Username"), "issued", date(now), "expires", date(now + ACCESS_SECONDS * 1000),
                "tenant", tenantGuid());
    }

    private static HttpError tokenError(String error, String description) {
        return new HttpError(400, obj("error", error, "error_description", description));
    }

    /** The person a bearer token belongs to, or null when it is missing, unknown or expired. */
    synchronized Integer personFor(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        long[] t = accessTokens.get(authorization.substring(7).trim());
        return t == null || t[1] < System.currentTimeMillis() ? null : (int) t[0];
    }

    synchronized void expireAccessTokens() {
        for (long[] t : accessTokens.values()) t[1] = 0;
    }

    synchronized void expireRefreshTokens() {
        refreshTokens.clear();
    }

    synchronized String newRefreshToken(int person) {
        String t = randomToken();
        refreshTokens.put(t, person);
        return t;
    }

    /** GET /api/logintoken: a single-use token the web view trades at /redirector for a web session. */
    synchronized JsonObject loginToken(int me) {
        String t = randomToken();
        loginTokens.put(t, new long[]{me, System.currentTimeMillis() + SHORT_SECONDS * 1000});
        return obj("login_token", t);
    }

    synchronized Integer redeemLoginToken(String token) {
        long[] t = token == null ? null : loginTokens.remove(token);
        return t == null || t[1] < System.currentTimeMillis() ? null : (int) t[0];
    }

    synchronized String newWebSession(int person) {
        String id = randomToken();
        webSessions.put(id, person);
        return id;
    }

    synchronized Integer webSession(String id) {
        return id == null ? null : webSessions.get(id);
    }

    /** Web sign-in (the identity provider's page and the site's own sign-in page): no 2FA step there. */
    synchronized Integer signIn(String username, String password) {
        JsonObject p = findPerson(username);
        return p != null && s(p, "Password").equals(password) ? i(p, "Id") : null;
    }

    synchronized boolean isSamlProvider(String urn) {
        for (JsonElement e : samlProviders) if (s((JsonObject) e, "Urn").equals(urn)) return true;
        return false;
    }

    /** POST /api/auth/email-link and /sms-link: a single-use code for grant_type=authorization_code, put in the outbox. */
    synchronized void magicLink(boolean email, JsonElement body) {
        String address = email ? field(body, v -> v.contains("@"), "Email", "EmailAddress", "Address")
                : field(body, v -> v.replaceAll("\\D", "").length() >= 6 && !v.matches(".*[A-Za-z].*"), "Phone", "PhoneNumber", "Mobile", "MobileNumber", "Number");
        String scheme = field(body, v -> v.matches("[A-Za-z][A-Za-z0-9+.-]*") && !v.equals(address), "Scheme", "AppScheme", "UrlScheme", "MagicLinkScheme");
        JsonObject p = email ? findPerson(address) : findByPhone(address);
        if (p == null) return; // unknown addresses get the same answer, and nothing is sent
        String code = randomToken();
        magicCodes.put(code, new long[]{i(p, "Id"), System.currentTimeMillis() + SHORT_SECONDS * 1000});
        // The link is not e-mailed or texted here. It is only added to the outbox list, which
        // outbox() hands back, whereas the real endpoint sends it to the address.
        outbox.add((email ? "email-link " : "sms-link ") + address + " " + (scheme.isEmpty() ? "magiclink" : scheme) + "://login?t=" + code);
    }

    synchronized void forgot(boolean password, JsonElement body) {
        String email = field(body, v -> v.contains("@"), "Email", "EmailAddress", "Address");
        JsonObject p = findPerson(email);
        // Neither reminder is sent by e-mail in this stub; the message text only goes to the
        // outbox list.
        if (p != null) outbox.add(password ? "forgotpassword " + email : "forgotusername " + email + " " + s(p, "Username"));
    }

    private JsonObject findPerson(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        for (JsonObject p : people.values())
            if (s(p, "Username").equalsIgnoreCase(login.trim()) || s(p, "Email").equalsIgnoreCase(login.trim())) return p;
        return null;
    }

    private JsonObject findByPhone(String phone) {
        String d = phone.replaceAll("\\D", "").replaceFirst("^0+", "");
        if (d.length() < 6) return null;
        for (JsonObject p : people.values()) {
            String m = s(p, "Mobile").replaceAll("\\D", "").replaceFirst("^0+", "");
            if (m.length() >= 6 && (m.endsWith(d) || d.endsWith(m))) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- people, profiles, follows, awards

    private JsonObject person(int id) {
        JsonObject p = people.get(id);
        if (p == null) throw new HttpError(404, "No person has the id " + id + ".");
        return p;
    }

    private String name(int id) {
        JsonObject p = people.get(id);
        return p == null ? "" : (s(p, "FirstName") + " " + s(p, "LastName")).trim();
    }

    private int avatar(int id) {
        JsonObject p = people.get(id);
        return p == null ? 0 : i(p, "AssetId");
    }

    private JsonObject personJson(JsonObject p, int me) {
        int id = i(p, "Id"), manager = i(p, "ManagerId");
        JsonObject o = obj("Id", id, "IsMe", id == me, "FirstName", s(p, "FirstName"), "LastName", s(p, "LastName"), "FullName", name(id),
                "Email", s(p, "Email"), "JobTitle", s(p, "JobTitle"), "JobDescription", s(p, "JobDescription"),
                "PrimaryCompany", s(p, "PrimaryCompany"), "PrimaryDepartment", s(p, "PrimaryDepartment"), "PrimaryLocation", s(p, "PrimaryLocation"),
                "Mobile", s(p, "Mobile"), "WorkPhone", s(p, "WorkPhone"), "Extension", s(p, "Extension"),
                "ManagerId", manager, "Manager", name(manager), "AssetId", i(p, "AssetId"),
                "ImageUrl", i(p, "AssetId") > 0 ? "/api/asset/" + i(p, "AssetId") : "",
                "ExpertiseUrl", "/person/" + id + "?section=expertise", "InterestsUrl", "/person/" + id + "?section=interests",
                "FollowersUrl", "/person/" + id + "?section=followers");
        // The app matches a person's additional fields to the field list by the field's Name.
        JsonObject fields = new JsonObject();
        if (p.has("AdditionalFields")) for (Map.Entry<String, JsonElement> f : p.getAsJsonObject("AdditionalFields").entrySet()) {
            String name = f.getKey();
            for (JsonElement d : additionalFields) if (s(d.getAsJsonObject(), "Key").equals(f.getKey())) name = s(d.getAsJsonObject(), "Name");
            fields.add(name, f.getValue().deepCopy());
        }
        o.add("AdditionalFields", fields);
        return o;
    }

    synchronized JsonObject me(int me) {
        return personJson(person(me), me);
    }

    synchronized JsonObject profile(int id, int me) {
        JsonObject o = personJson(person(id), me);
        int followers = 0;
        for (JsonObject p : people.values()) if (has(arr(p, "Following"), id)) followers++;
        o.addProperty("Following", arr(person(id), "Following").size());
        o.addProperty("Followers", followers);
        o.addProperty("IsFollowing", has(arr(person(me), "Following"), id));
        o.addProperty("InfluenceScore", followers * 10 + arr(person(id), "Following").size());
        return o;
    }

    synchronized JsonObject follow(int id, int me, boolean on) {
        person(id);
        if (id == me) throw new HttpError(400, "You cannot follow yourself.");
        if (set(arr(person(me), "Following"), id, on) && on) notify(id, me, "person", "follow", name(me) + " is now following you", "", "/person/" + me);
        return profile(id, me);
    }

    /** Adds [count] new starters (New Starter 01, 02...) to the directory. */
    synchronized void addPeople(int count) {
        for (int k = 1; k <= count; k++) {
            int id = nextId++;
            people.put(id, obj("Id", id, "Username", "starter" + k, "FirstName", "New", "LastName", String.format("Starter %02d", k),
                    "Email", "starter" + k + "@example.com", "JobTitle", "New starter", "ManagerId", 1));
        }
    }

    synchronized JsonObject people(int offset, int limit, String term, int me) {
        List<JsonObject> found = people.values().stream()
                .filter(p -> matches(term, name(i(p, "Id")), s(p, "Email"), s(p, "JobTitle"), s(p, "PrimaryDepartment"), s(p, "PrimaryLocation")))
                .sorted(Comparator.comparing((JsonObject p) -> s(p, "LastName")).thenComparing(p -> s(p, "FirstName")))
                .collect(Collectors.toList());
        JsonArray results = new JsonArray();
        for (JsonObject p : page(found, offset, limit)) results.add(personJson(p, me));
        return obj("TotalResults", found.size(), "Limit", limit, "Offset", offset, "Results", results);
    }

    synchronized JsonArray additionalFields() {
        return additionalFields.deepCopy();
    }

    private JsonObject rewards(JsonObject p) {
        if (!p.has("Rewards")) p.add("Rewards", obj("AwardTitle", "Points"));
        return p.getAsJsonObject("Rewards");
    }

    synchronized JsonObject rewardStats(int id) {
        JsonObject p = person(id), r = rewards(p);
        JsonObject o = obj("PersonId", id, "FullName", name(id), "Email", s(p, "Email"), "Username", s(p, "Username"),
                "Department", s(p, "PrimaryDepartment"), "AwardTitle", s(r, "AwardTitle"),
                "DisplayGiveRewardPoints", b(r, "DisplayGiveRewardPoints"), "DisplaySpendRewardPoints", b(r, "DisplaySpendRewardPoints"));
        for (String k : new String[]{"Allowance", "Awarded", "ToGive", "Received", "Spent", "ToSpend"}) o.addProperty(k, i(r, k));
        return o;
    }

    /** PUT /api/people/{recipient}/reward/award: points move from the giver's ToGive to the recipient's Received and ToSpend. */
    synchronized JsonObject award(int recipient, int me, JsonElement body) {
        JsonObject to = person(recipient), from = person(me), give = rewards(from), get = rewards(to);
        int amount = toInt(field(body, v -> v.matches("-?\\d+"), "Amount", "Points", "Value"));
        String reason = field(body, v -> !v.matches("-?\\d+"), "Reason", "Message", "Comment");
        if (recipient == me) throw invalid("You cannot give points to yourself.");
        if (amount <= 0) throw invalid("Enter a number of points above zero.");
        if (amount > i(give, "ToGive")) throw invalid("You have only " + i(give, "ToGive") + " points left to give.");
        add(give, "ToGive", -amount);
        add(give, "Awarded", amount);
        add(get, "Received", amount);
        add(get, "ToSpend", amount);
        String text = name(me) + " gave " + name(recipient) + " " + amount + " " + s(give, "AwardTitle").toLowerCase(Locale.ENGLISH)
                + (reason.isEmpty() ? "" : ": " + reason);
        JsonObject action = newAction(timeline, me, 0, text, new ArrayList<>());
        action.addProperty("RecipientId", recipient);
        notify(recipient, me, "rewards", "award", name(me) + " gave you " + amount + " points", reason, "/person/" + recipient);
        return obj("AwardId", nextId++, "PersonId", recipient, "Reason", reason, "Total", amount, "AwardedById", me, "Active", true,
                "TimelineActionId", i(action, "Id"), "Status", 1, "StatusMessage", "Award given", "ValidationMessage", "",
                "DateAdded", s(action, "Date"), "AwarderEmail", s(from, "Email"), "AwarderFullName", name(me), "AwarderUsername", s(from, "Username"),
                "RecipientEmail", s(to, "Email"), "RecipientFullName", name(recipient), "RecipientUsername", s(to, "Username"));
    }

    private static HttpError invalid(String message) {
        return new HttpError(400, obj("ValidationMessage", message, "Message", message));
    }

    synchronized boolean setProfilePicture(int id, int me, JsonElement body) {
        if (id != me) throw new HttpError(403, "You can change only your own picture.");
        String v = field(body, x -> x.matches("\\d+"), "AssetId", "Asset", "Id", "Uri");
        if (!v.matches("\\d+")) throw new HttpError(400, "No asset id was sent.");
        int asset = Integer.parseInt(v);
        if (asset != 0 && !assets.containsKey(asset)) throw new HttpError(400, "No asset has the id " + asset + ".");
        person(me).addProperty("AssetId", asset);
        return true;
    }

    // ---------------------------------------------------------------- assets

    synchronized JsonObject upload(List<Part> parts) {
        for (Part p : parts) {
            if (p.filename == null) continue;
            Asset a = storeAsset(p);
            return obj("AssetId", assetGuids.get(a.guid), "Succeeded", true);
        }
        throw new HttpError(400, obj("Succeeded", false, "ErrorMessage", "No file was sent."));
    }

    private Asset storeAsset(Part p) {
        Asset a = new Asset(p.filename, p.type, UUID.randomUUID().toString(), p.data);
        int id = nextId++;
        assets.put(id, a);
        assetGuids.put(a.guid, id);
        return a;
    }

    synchronized Asset asset(String idOrGuid) {
        Integer id = idOrGuid.matches("\\d+") ? Integer.valueOf(idOrGuid) : assetGuids.get(idOrGuid);
        Asset a = id == null ? null : assets.get(id);
        if (a == null) throw new HttpError(404, "No asset " + idOrGuid + ".");
        return a;
    }

    private JsonArray filesJson(JsonObject owner) {
        JsonArray out = new JsonArray();
        for (JsonElement g : arr(owner, "Files")) {
            Integer id = assetGuids.get(g.getAsString());
            if (id == null) continue;
            Asset a = assets.get(id);
            int dot = a.name.lastIndexOf('.');
            out.add(obj("AttachmentId", id, "FileGuid", a.guid, "Path", "/api/asset/timeline/" + a.guid, "Title", a.name,
                    "Size", a.bytes.length, "Extension", dot >= 0 ? a.name.substring(dot) : "", "ObjectId", i(owner, "Id"), "ObjectTypeId", 1));
        }
        return out;
    }

    // ---------------------------------------------------------------- settings, menus, homepage, widgets, pages

    /** GET /api/shortcode/{code}: a seeded code is found and answers the address the stand-in is reached at. */
    synchronized JsonObject shortCode(String code, String domain) {
        boolean found = shortCodes.contains(new JsonPrimitive(code));
        return obj("Found", found, "Domain", found ? domain : "");
    }

    synchronized JsonObject mobileSettings() {
        return mobileSettings.deepCopy();
    }

    synchronized JsonObject topMenu() {
        return obj("Sections", topMenu.deepCopy());
    }

    /** GET api/section/{id}/side-menu: the section's own side menu, else the nearest parent section's. */
    synchronized JsonObject sideMenu(int sectionId) {
        for (int s = sectionId; s > 0; s = sectionParents.getOrDefault(s, -1)) if (sideMenus.containsKey(s)) return sideMenus.get(s).deepCopy();
        throw new HttpError(404, "No side menu for section " + sectionId + ".");
    }

    synchronized JsonObject homepageLayout(int id) {
        JsonObject h = homepages.get(id);
        if (h == null) throw new HttpError(404, "No homepage has the id " + id + ".");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(h, "Widgets")) {
            JsonObject w = e.getAsJsonObject();
            String type = s(w, "WidgetType");
            String url = type.equals("mandatoryreads") ? "/api/mandatoryread" : "/api/widget/" + type.replace('_', '-') + "/" + i(w, "Id");
            out.add(obj("Id", i(w, "Id"), "Title", s(w, "Title"), "WidgetType", type, "LayoutName", s(w, "LayoutName"), "DataUrl", url));
        }
        return obj("Widgets", out);
    }

    private JsonObject widget(int id, String type) {
        JsonObject w = widgets.get(id);
        if (w == null || !s(w, "WidgetType").equals(type)) throw new HttpError(404, "No " + type + " widget has the id " + id + ".");
        return w;
    }

    private JsonObject page(int id) {
        JsonObject p = pages.get(id);
        if (p == null) throw new HttpError(404, "No page has the id " + id + ".");
        return p;
    }

    private boolean inSection(int section, int target, boolean children) {
        for (int s = section; s > 0; s = children ? sectionParents.getOrDefault(s, -1) : -1) if (s == target) return true;
        return false;
    }

    private int topSection(int section) {
        while (sectionParents.containsKey(section)) section = sectionParents.get(section);
        return section;
    }

    private JsonObject contentItem(JsonObject p) {
        int author = i(p, "AuthorId");
        return obj("Id", i(p, "Id"), "Title", s(p, "Title"), "Type", s(p, "Type"), "Url", s(p, "Url"), "AssetId", i(p, "AssetId"),
                "AuthorId", author, "Author", name(author), "Summary", s(p, "Summary"), "Entity", s(p, "Type"),
                "StartDateUtc", s(p, "StartDateUtc"), "UpdateDateUtc", s(p, "UpdateDateUtc"), "EndDateUtc", p.has("EndDateUtc") ? s(p, "EndDateUtc") : null,
                "IsKey", b(p, "IsKey"), "LikeCount", i(p, "LikeCount"), "CommentCount", i(p, "CommentCount"),
                "ShowUpdateDate", true, "ShowHoverCard", true, "IsMandatoryRead", b(p, "IsMandatoryRead"));
    }

    /** A blog post as a blog widget lists it: a content item of type BlogPost. */
    private JsonObject blogPostAsPage(JsonObject p) {
        return obj("Id", i(p, "Id"), "Title", s(p, "Title"), "Type", "BlogPost", "Url", "/blog/post/" + i(p, "Id"), "AssetId", i(p, "AssetId"),
                "AuthorId", i(blog(i(p, "BlogId")), "OwnerId"), "Summary", s(p, "Summary"), "StartDateUtc", s(p, "DateAdded"),
                "UpdateDateUtc", s(p, "DateAdded"), "LikeCount", arr(p, "LikedBy").size());
    }

    /** GET /api/widget/mobile-content/{id}: the widget's pages (a list, blog posts, or a section and its children), newest first, paged. */
    synchronized JsonObject widgetContent(int widgetId, Integer offset, Integer limit) {
        JsonObject w = widget(widgetId, "mobile_content");
        List<JsonObject> items = new ArrayList<>();
        if (w.has("Pages")) for (JsonElement e : arr(w, "Pages")) items.add(page(e.getAsInt()));
        else if (w.has("BlogPosts")) for (JsonElement e : arr(w, "BlogPosts")) items.add(blogPostAsPage(blogPost(0, e.getAsInt())));
        else for (JsonObject p : pages.values()) if (inSection(i(p, "SectionId"), i(w, "SectionId"), true)) items.add(p);
        if (!w.has("Pages")) items.sort(Comparator.comparing((JsonObject p) -> s(p, "StartDateUtc")).reversed());
        int off = offset == null ? 0 : offset, lim = limit == null ? items.size() : limit;
        JsonArray out = new JsonArray();
        for (JsonObject p : page(items, off, lim)) out.add(contentItem(p));
        JsonObject settings = w.has("Settings") ? w.getAsJsonObject("Settings").deepCopy()
                : obj("KeyPages", false, "RandomiseContent", false, "ShowSummary", true, "SiteViewItemLimit", 0);
        return obj("Settings", settings, "Result", obj("Info", obj("Limit", lim, "Offset", off, "TotalRecords", items.size()), "Items", out));
    }

    /** GET /api/mandatoryread: mandatory pages the person has not opened yet (opening one in the web view reads it). */
    synchronized JsonArray mandatoryReads(int me) {
        JsonArray out = new JsonArray();
        for (JsonObject p : pages.values()) {
            if (!b(p, "IsMandatoryRead") || has(arr(person(me), "ReadPages"), i(p, "Id"))) continue;
            int author = i(p, "AuthorId");
            out.add(obj("PageId", i(p, "Id"), "Title", s(p, "Title"), "Summary", s(p, "Summary"), "AssetId", i(p, "AssetId"),
                    "AuthorAssetId", avatar(author), "AuthorFullName", name(author), "DateAddedUtc", s(p, "StartDateUtc")));
        }
        return out;
    }

    synchronized JsonArray favourites(int me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(person(me), "Favourites")) {
            JsonObject p = pages.get(e.getAsInt());
            if (p == null) continue;
            int author = i(p, "AuthorId");
            out.add(obj("Id", i(p, "Id"), "Name", s(p, "Title"), "Summary", s(p, "Summary"), "Url", s(p, "Url"), "AssetId", i(p, "AssetId"),
                    "AuthorId", String.valueOf(author), "AuthorName", name(author), "PersonImage", avatar(author) > 0 ? "/api/asset/" + avatar(author) : "",
                    "DateAdded", s(p, "StartDateUtc"), "DateAddedUtc", s(p, "StartDateUtc"),
                    "LastUpdatedDate", s(p, "UpdateDateUtc"), "LastUpdatedDateUtc", s(p, "UpdateDateUtc")));
        }
        return out;
    }

    synchronized boolean favourite(int pageId, int me, boolean on) {
        page(pageId);
        set(arr(person(me), "Favourites"), pageId, on);
        return true;
    }

    /** A web page of the site, as the web view shows it: title and HTML body. Opening a mandatory page reads it. */
    synchronized String[] webPage(String pathAndQuery, int me) {
        for (JsonObject p : pages.values()) {
            if (!s(p, "Url").equalsIgnoreCase(pathAndQuery)) continue;
            if (b(p, "IsMandatoryRead")) set(arr(person(me), "ReadPages"), i(p, "Id"), true);
            return new String[]{s(p, "Title"), s(p, "Body")};
        }
        Matcher m = Pattern.compile("/person/(\\d+).*").matcher(pathAndQuery);
        if (m.matches() && people.containsKey(Integer.parseInt(m.group(1)))) {
            JsonObject p = people.get(Integer.parseInt(m.group(1)));
            return new String[]{name(i(p, "Id")), "<p>" + s(p, "JobTitle") + ", " + s(p, "PrimaryDepartment") + "</p>"};
        }
        m = Pattern.compile("/blog/post/(\\d+).*").matcher(pathAndQuery);
        if (m.matches() && blogPosts.containsKey(Integer.parseInt(m.group(1)))) {
            JsonObject p = blogPosts.get(Integer.parseInt(m.group(1)));
            return new String[]{s(p, "Title"), s(p, "Body")};
        }
        for (JsonObject br : broadcasts.values())
            if (s(br, "PageUrl").equalsIgnoreCase(pathAndQuery) && !s(br, "PageUrl").isEmpty()) return new String[]{s(br, "Title"), s(br, "PageBody")};
        return new String[]{pathAndQuery, "<p>This page stands in for the intranet page at " + pathAndQuery + ".</p>"};
    }

    // ---------------------------------------------------------------- timeline

    private JsonObject action(int id) {
        JsonObject a = timeline.get(id);
        if (a == null) throw new HttpError(404, "No timeline item has the id " + id + ".");
        return a;
    }

    private List<JsonObject> children(Map<Integer, JsonObject> store, int parent) {
        return store.values().stream().filter(a -> i(a, "ParentId") == parent)
                .sorted(Comparator.comparing((JsonObject a) -> s(a, "Date")).thenComparing(a -> i(a, "Id"))).collect(Collectors.toList());
    }

    private JsonObject newAction(Map<Integer, JsonObject> store, int actor, int parent, String text, List<Part> files) {
        JsonObject a = obj("Id", nextId++, "ParentId", parent, "ActorId", actor, "Text", text, "Data", text, "Date", date(System.currentTimeMillis()));
        JsonArray guids = arr(a, "Files");
        for (Part p : files) if (p.filename != null) guids.add(storeAsset(p).guid);
        arr(a, "LikedBy");
        store.put(i(a, "Id"), a);
        return a;
    }

    private JsonObject timelineItem(JsonObject a, int me) {
        int id = i(a, "Id"), actor = i(a, "ActorId"), recipient = i(a, "RecipientId");
        boolean comment = i(a, "ParentId") != 0;
        String verb = comment ? "commented" : recipient > 0 ? "awarded" : "posted";
        JsonArray likes = new JsonArray();
        for (JsonElement l : arr(a, "LikedBy"))
            likes.add(obj("Id", l.getAsInt(), "PersonId", l.getAsInt(), "AssetId", avatar(l.getAsInt()), "Name", name(l.getAsInt())));
        return obj("Id", id, "ActionText", s(a, "Text"), "ActionType", comment ? "Comment" : "Post", "TypeId", comment ? 2 : 1, "Verb", verb,
                "ActorId", actor, "ActorLink", "/person/" + actor, "ActorTitle", name(actor), "AssetId", avatar(actor),
                "CanComment", !comment, "CanLike", true, "IsPrivate", false, "CommentCount", children(timeline, id).size(),
                "LikeCount", likes.size(), "IsLikedByMe", has(arr(a, "LikedBy"), me), "PersonLikes", likes,
                "CompiledNotification", "<a href=\"/person/" + actor + "\">" + name(actor) + "</a> " + verb
                        + (recipient > 0 ? " <a href=\"/person/" + recipient + "\">" + name(recipient) + "</a>" : ""),
                "NotificationText", verb, "LocationTitle", "Timeline", "DateTimeOccurred", s(a, "Date"), "Files", filesJson(a),
                "RecipientId", recipient, "RecipientTitle", name(recipient), "RecipientLink", recipient > 0 ? "/person/" + recipient : "",
                "RecipientAssetId", avatar(recipient), "RecipientType", recipient > 0 ? "Person" : "", "RecipientTypeId", recipient > 0 ? 1 : 0);
    }

    private JsonObject timelineComment(JsonObject c, int me) {
        int actor = i(c, "ActorId"), likes = arr(c, "LikedBy").size();
        boolean liked = has(arr(c, "LikedBy"), me);
        return obj("ActionId", i(c, "Id"), "Id", i(c, "Id"), "ActorId", actor, "ActorTitle", name(actor), "AssetId", avatar(actor),
                "ActionText", s(c, "Text"), "DateTimeOccurred", s(c, "Date"), "Likes", likes, "IsLikedByMe", liked,
                "LikeSummary", likes == 1 ? "1 like" : likes + " likes", "LikeText", liked ? "Unlike" : "Like");
    }

    /** GET /api/widget/mobile-timeline/{id}: top-level posts newest first; "max" pages to posts older than that date. */
    synchronized JsonObject widgetTimeline(int widgetId, Integer limit, String max, int me) {
        JsonObject w = widget(widgetId, "mobile_timeline");
        JsonObject settings = w.has("Settings") ? w.getAsJsonObject("Settings").deepCopy() : obj("ShowAllUserActivity", true);
        boolean followedOnly = b(settings, "ShowOnlyPeopleFollowed");
        int lim = limit != null ? limit : w.has("Limit") ? i(w, "Limit") : 10;
        List<JsonObject> posts = timeline.values().stream()
                .filter(a -> i(a, "ParentId") == 0 && (max == null || max.isEmpty() || s(a, "Date").compareTo(max) < 0))
                .filter(a -> !followedOnly || i(a, "ActorId") == me || has(arr(person(me), "Following"), i(a, "ActorId")))
                .sorted(Comparator.comparing((JsonObject a) -> s(a, "Date")).thenComparing(a -> i(a, "Id")).reversed())
                .limit(lim).collect(Collectors.toList());
        JsonArray items = new JsonArray();
        for (JsonObject a : posts) items.add(timelineItem(a, me));
        String newest = posts.isEmpty() ? "" : s(posts.get(0), "Date"), oldest = posts.isEmpty() ? "" : s(posts.get(posts.size() - 1), "Date");
        return obj("Settings", settings, "Result", obj("Info", obj("Limit", lim, "MaxDate", newest, "MinDate", oldest, "NextMaxDate", oldest), "Items", items));
    }

    synchronized JsonObject likeTimeline(int id, int me, boolean on) {
        JsonObject a = action(id);
        if (set(arr(a, "LikedBy"), me, on) && on)
            notify(i(a, "ActorId"), me, "timeline", "like", name(me) + " liked your " + (i(a, "ParentId") == 0 ? "post" : "comment"), s(a, "Text"), "/person/" + i(a, "ActorId"));
        return timelineItem(a, me);
    }

    synchronized JsonArray timelineComments(int id, int me) {
        action(id);
        JsonArray out = new JsonArray();
        for (JsonObject c : children(timeline, id)) out.add(timelineComment(c, me));
        return out;
    }

    /** POST /api/timeline/{id}/comment: answers the new comment with the post's own counts (LikeCount, CommentCount, IsLikedByMe). */
    synchronized JsonObject commentTimeline(int id, int me, String text) {
        JsonObject post = action(id);
        if (text.trim().isEmpty()) throw new HttpError(400, "The comment is empty.");
        JsonObject c = newAction(timeline, me, id, text, new ArrayList<>());
        notify(i(post, "ActorId"), me, "timeline", "comment", name(me) + " commented on your post", text, "/person/" + i(post, "ActorId"));
        JsonObject o = timelineComment(c, me), counts = timelineItem(post, me);
        for (String k : new String[]{"LikeCount", "CommentCount", "IsLikedByMe"}) o.add(k, counts.get(k));
        o.addProperty("ParentId", id);
        return o;
    }

    synchronized JsonObject postTimeline(int me, String text, List<Part> files) {
        if (text.trim().isEmpty() && files.stream().noneMatch(p -> p.filename != null)) throw new HttpError(400, "The post is empty.");
        JsonObject o = timelineItem(newAction(timeline, me, 0, text, files), me);
        o.add("TempCompiledNotification", o.get("CompiledNotification"));
        return o;
    }

    /** DELETE /api/timeline/{id}: a post or comment, by its author (or a comment by the post's author), with its comments. */
    synchronized boolean deleteTimeline(int id, int me) {
        JsonObject a = action(id);
        JsonObject parent = timeline.get(i(a, "ParentId"));
        if (i(a, "ActorId") != me && (parent == null || i(parent, "ActorId") != me)) throw new HttpError(403, "You can delete only your own posts and comments.");
        for (JsonObject c : children(timeline, id)) timeline.remove(i(c, "Id"));
        timeline.remove(id);
        return true;
    }

    /** GET /api/mention: people, pages and blog posts whose name holds the term, filtered by the system types sent. */
    synchronized JsonObject mentions(String term, String filterTypes) {
        List<String> types = splitList(filterTypes);
        types.removeIf(t -> t.equalsIgnoreCase("All"));
        JsonArray out = new JsonArray();
        for (JsonObject p : people.values())
            addMention(out, types, term, i(p, "Id"), name(i(p, "Id")), "Person", "Person", avatar(i(p, "Id")));
        for (JsonObject p : pages.values())
            addMention(out, types, term, i(p, "Id"), s(p, "Title"), s(p, "Type"), "Document", i(p, "AssetId"));
        for (JsonObject p : blogPosts.values())
            addMention(out, types, term, i(p, "Id"), s(p, "Title"), "Blog Post", "BlogPost", i(p, "AssetId"));
        return obj("SearchResults", out, "TotalResults", out.size(), "SearchTerm", term);
    }

    private void addMention(JsonArray out, List<String> types, String term, int id, String title, String type, String system, int image) {
        if (!matches(term, title) || (!types.isEmpty() && types.stream().noneMatch(system::equalsIgnoreCase))) return;
        out.add(obj("Id", String.valueOf(id), "Title", title, "DisplayName", title, "Type", type, "InstanceOfSystem", system, "ImageId", String.valueOf(image)));
    }

    // ---------------------------------------------------------------- notifications

    private void notify(int to, int from, String type, String subType, String text, String summary, String link) {
        // A notification is only added to the in-app list. The push map is never read in this
        // stub, so no push reaches the person's registered devices.
        if (to == from || !people.containsKey(to)) return;
        notifications.add(obj("Id", nextId++, "PersonId", to, "Type", type, "SubType", subType, "InitiatorId", from, "Text", text,
                "Title", "", "Summary", summary, "WebLink", link, "GeneratedDate", date(System.currentTimeMillis()), "IsRead", false, "IsMandatory", false));
    }

    private List<JsonObject> notificationsOf(int me) {
        return notifications.stream().filter(n -> i(n, "PersonId") == me)
                .sorted(Comparator.comparing((JsonObject n) -> s(n, "GeneratedDate")).thenComparing(n -> i(n, "Id")).reversed())
                .collect(Collectors.toList());
    }

    synchronized JsonArray notifications(int me, int offset, int limit, boolean unreadOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject n : page(notificationsOf(me).stream().filter(n -> !unreadOnly || !b(n, "IsRead")).collect(Collectors.toList()), offset, limit)) {
            JsonObject o = n.deepCopy();
            o.remove("PersonId");
            o.addProperty("AvatarId", avatar(i(n, "InitiatorId")));
            o.addProperty("InitiatorName", name(i(n, "InitiatorId")));
            out.add(o);
        }
        return out;
    }

    synchronized JsonObject notificationCount(int me) {
        return obj("Count", notificationsOf(me).stream().filter(n -> !b(n, "IsRead")).count());
    }

    synchronized void markNotification(String id, int me, boolean read) {
        JsonObject n = notificationsOf(me).stream().filter(x -> s(x, "Id").equals(id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "No notification " + id + "."));
        n.addProperty("IsRead", read);
    }

    synchronized void markAllNotificationsRead(int me) {
        for (JsonObject n : notificationsOf(me)) n.addProperty("IsRead", true);
    }

    // ---------------------------------------------------------------- search

    /** GET /api/search: people, pages and blog posts matching every word of searchTerm ("*" is all), by type, section, sort and page. */
    synchronized JsonObject search(Map<String, String> q) {
        String term = q.getOrDefault("searchTerm", "").trim();
        String sort = q.getOrDefault("sortBy", q.getOrDefault("sortby", ""));
        List<String> types = splitList(q.get("type")), excluded = splitList(q.get("excludedTypes"));
        String sectionParam = q.get("sectionId");
        int section = sectionParam != null && sectionParam.matches("-?\\d+") ? Integer.parseInt(sectionParam) : 0;
        boolean childSections = "true".equalsIgnoreCase(q.get("includeChildSections"));
        List<JsonObject> found = new ArrayList<>();
        if (section <= 0) for (JsonObject p : people.values()) {
            int id = i(p, "Id");
            if (matches(term, name(id), s(p, "Email"), s(p, "JobTitle"), s(p, "PrimaryDepartment")))
                found.add(obj("Id", id, "Type", "Person", "Title", name(id), "Summary", s(p, "JobTitle"), "Url", "/person/" + id,
                        "AvatarId", avatar(id), "Author", name(id), "AuthorId", id, "JobTitle", s(p, "JobTitle"), "Location", s(p, "PrimaryLocation"), "DateAdded", ""));
        }
        for (JsonObject p : pages.values()) {
            if (section > 0 && !inSection(i(p, "SectionId"), section, childSections)) continue;
            if (!matches(term, s(p, "Title"), s(p, "Summary"), s(p, "Body"))) continue;
            int author = i(p, "AuthorId");
            found.add(obj("Id", i(p, "Id"), "Type", s(p, "Type"), "Title", s(p, "Title"), "Summary", s(p, "Summary"), "Url", s(p, "Url"),
                    "AvatarId", i(p, "AssetId"), "Author", name(author), "AuthorId", author, "JobTitle", "", "IsKey", b(p, "IsKey"),
                    "IsBestBet", b(p, "IsBestBet") && !term.isEmpty() && !term.equals("*"), "DateAdded", s(p, "StartDateUtc"),
                    "DateUpdated", s(p, "UpdateDateUtc"), "CommentsAllowed", true, "NoOfLikes", i(p, "LikeCount"),
                    "NoOfComments", i(p, "CommentCount"), "TopSectionId", topSection(i(p, "SectionId"))));
        }
        if (section <= 0) for (JsonObject p : blogPosts.values()) {
            if (!matches(term, s(p, "Title"), s(p, "Summary"), s(p, "Body"))) continue;
            int owner = i(blogs.get(i(p, "BlogId")), "OwnerId");
            found.add(obj("Id", i(p, "Id"), "Type", "Blog Post", "Title", s(p, "Title"), "Summary", s(p, "Summary"), "Url", "/blog/post/" + i(p, "Id"),
                    "AvatarId", i(p, "AssetId"), "Author", name(owner), "AuthorId", owner, "JobTitle", "", "DateAdded", s(p, "DateAdded"),
                    "DateUpdated", s(p, "DateAdded"), "CommentsAllowed", true, "NoOfLikes", arr(p, "LikedBy").size(),
                    "NoOfComments", (int) blogActions.values().stream().filter(c -> i(c, "PostId") == i(p, "Id") && i(c, "ParentId") == 0).count()));
        }
        found.removeIf(r -> excluded.stream().anyMatch(t -> typeMatches(t, s(r, "Type"))));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject r : found) counts.merge(s(r, "Type"), 1, Integer::sum);
        if (!types.isEmpty()) found.removeIf(r -> types.stream().noneMatch(t -> typeMatches(t, s(r, "Type"))));
        if (sort.toLowerCase(Locale.ENGLISH).contains("datedesc")) found.sort(Comparator.comparing((JsonObject r) -> s(r, "DateAdded")).reversed());
        else found.sort(Comparator.comparing((JsonObject r) -> !b(r, "IsBestBet"))
                .thenComparing(r -> !matches(term, s(r, "Title"))).thenComparing(r -> s(r, "Title").toLowerCase(Locale.ENGLISH)));
        JsonArray results = new JsonArray(), contentTypes = new JsonArray();
        for (JsonObject r : page(found, toInt(q.get("offset")), q.containsKey("limit") ? toInt(q.get("limit")) : 20)) {
            arr(r, "Attachments");
            results.add(r);
        }
        counts.forEach((k, v) -> contentTypes.add(obj("Name", k, "Count", v)));
        // SearchExecutionTime is always 0 here; the search is not timed.
        return obj("SearchTerm", term, "SearchExecutionTime", 0, "SearchExecutionTimeAsString", "0 ms", "TotalResults", found.size(),
                "Results", results, "ContentTypes", contentTypes);
    }

    /** A type filter such as "Person", "People", "Blog" or "Page" against a result type such as "Blog Post". */
    private static boolean typeMatches(String filter, String type) {
        String f = filter.toLowerCase(Locale.ENGLISH).replace(" ", ""), t = type.toLowerCase(Locale.ENGLISH).replace(" ", "");
        return !f.isEmpty() && (t.startsWith(f) || (f.equals("people") && t.equals("person")));
    }

    // ---------------------------------------------------------------- blogs

    /** A post by id; a blog id of 0 stands for "any blog", as the post id alone names the post. */
    private JsonObject blogPost(int blogId, int postId) {
        JsonObject p = blogPosts.get(postId);
        if (p == null || (blogId != 0 && i(p, "BlogId") != blogId)) throw new HttpError(404, "No blog post " + blogId + "/" + postId + ".");
        return p;
    }

    private JsonObject blog(int id) {
        JsonObject b = blogs.get(id);
        if (b == null) throw new HttpError(404, "No blog has the id " + id + ".");
        return b;
    }

    private JsonObject blogPostJson(JsonObject p, int me) {
        int id = i(p, "Id"), owner = i(blog(i(p, "BlogId")), "OwnerId");
        JsonObject o = people.get(owner);
        long comments = blogActions.values().stream().filter(c -> i(c, "PostId") == id && i(c, "ParentId") == 0).count();
        return obj("BlogId", i(p, "BlogId"), "PostId", id, "AssetId", i(p, "AssetId"), "Title", s(p, "Title"), "MinutesToRead", i(p, "MinutesToRead"),
                "Summary", s(p, "Summary"), "Body", s(p, "Body"), "DateAdded", s(p, "DateAdded"), "IsPublished", true,
                "IsFeatured", b(p, "IsFeatured"), "TemplateId", 0, "IsLiked", has(arr(p, "LikedBy"), me),
                "Stats", obj("Likes", arr(p, "LikedBy").size(), "Comments", comments, "Shares", 0),
                "Owner", obj("Id", owner, "AssetId", avatar(owner), "Name", name(owner), "JobTitle", s(o, "JobTitle"),
                        "PrimaryDepartment", s(o, "PrimaryDepartment"), "PrimaryLocation", s(o, "PrimaryLocation"), "PrimaryCompany", s(o, "PrimaryCompany")));
    }

    synchronized JsonObject getBlogPost(int blogId, int postId, int me) {
        return blogPostJson(blogPost(blogId, postId), me);
    }

    private JsonObject listing(List<JsonObject> posts, int limit, int offset, int me) {
        posts.sort(Comparator.comparing((JsonObject p) -> s(p, "DateAdded")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject p : page(posts, offset, limit)) items.add(blogPostJson(p, me));
        return obj("HasResults", items.size() > 0, "Info", obj("TotalResults", posts.size(), "Limit", limit, "Offset", offset), "Items", items);
    }

    /** GET /api/blog/blog-post/{featured|latest|subscribed}. */
    synchronized JsonObject blogListing(String kind, int limit, int offset, int me) {
        Predicate<JsonObject> keep = kind.equals("featured") ? p -> b(p, "IsFeatured")
                : kind.equals("subscribed") ? p -> has(arr(blog(i(p, "BlogId")), "Subscribers"), me) : p -> true;
        return listing(blogPosts.values().stream().filter(keep).collect(Collectors.toList()), limit, offset, me);
    }

    synchronized JsonObject personBlogPosts(int personId, int limit, int me) {
        person(personId);
        return listing(blogPosts.values().stream().filter(p -> i(blog(i(p, "BlogId")), "OwnerId") == personId).collect(Collectors.toList()), limit, 0, me);
    }

    synchronized boolean isSubscribed(int blogId, int personId) {
        person(personId);
        return has(arr(blog(blogId), "Subscribers"), personId);
    }

    synchronized void subscribe(int blogId, int personId, int me, boolean on) {
        if (personId != me) throw new HttpError(403, "You can change only your own subscriptions.");
        set(arr(blog(blogId), "Subscribers"), me, on);
    }

    synchronized void likeBlogPost(int blogId, int postId, int me, boolean on) {
        JsonObject p = blogPost(blogId, postId);
        int owner = i(blog(i(p, "BlogId")), "OwnerId");
        if (set(arr(p, "LikedBy"), me, on) && on) notify(owner, me, "blog", "like", name(me) + " liked your blog post", s(p, "Title"), "/blog/post/" + postId);
    }

    /** A comment (replyId 0) or a reply of a post, checked to belong where the path says. */
    private JsonObject blogAction(int blogId, int postId, int commentId, int replyId) {
        blogPost(blogId, postId);
        JsonObject c = blogActions.get(commentId);
        if (c == null || i(c, "PostId") != postId || i(c, "ParentId") != 0) throw new HttpError(404, "No comment " + commentId + " on post " + postId + ".");
        if (replyId == 0) return c;
        JsonObject r = blogActions.get(replyId);
        if (r == null || i(r, "ParentId") != commentId) throw new HttpError(404, "No reply " + replyId + " to comment " + commentId + ".");
        return r;
    }

    synchronized void likeBlogAction(int blogId, int postId, int commentId, int replyId, int me, boolean on) {
        JsonObject a = blogAction(blogId, postId, commentId, replyId);
        if (set(arr(a, "LikedBy"), me, on) && on)
            notify(i(a, "ActorId"), me, "blog", "like", name(me) + " liked your " + (replyId == 0 ? "comment" : "reply"), s(a, "Data"), "/blog/post/" + postId);
    }

    private JsonObject blogCommentJson(JsonObject c, JsonObject post, int me) {
        int actor = i(c, "ActorId");
        JsonObject blog = blog(i(post, "BlogId"));
        JsonArray likedBy = new JsonArray(), likes = new JsonArray(), replies = new JsonArray();
        for (JsonElement l : arr(c, "LikedBy")) {
            likedBy.add(l.getAsString());
            likes.add(obj("PersonId", l.getAsInt(), "PersonName", name(l.getAsInt()), "Date", s(c, "Date")));
        }
        List<JsonObject> replyList = children(blogActions, i(c, "Id"));
        for (JsonObject r : replyList)
            replies.add(obj("ActionId", i(r, "Id"), "PersonId", i(r, "ActorId"), "PersonName", name(i(r, "ActorId")), "Date", s(r, "Date")));
        return obj("ActionId", i(c, "Id"), "ActorName", name(actor), "ActorId", actor, "AssetId", avatar(actor), "TargetId", i(post, "Id"),
                "TargetType", "BlogPost", "TargetName", s(post, "Title"), "TargetAssetId", i(post, "AssetId"), "LikeCount", likedBy.size(),
                "LikedByPersonIds", likedBy, "CommentCount", replyList.size(), "ActionType", "Comment", "Data", s(c, "Data"),
                "AddedDate", s(c, "Date"), "UpdatedDate", s(c, "Date"), "CanLike", true, "CanComment", true, "AggregatedCount", 0,
                "SectionId", 0, "LocationName", s(blog, "Title"), "LocationId", i(blog, "Id"), "LocationType", "Blog",
                "SecondaryLocationId", 0, "IsPrivate", false, "SourceLanguageCode", "en", "CanDelete", actor == me,
                "AdditionalData", obj("Likes", likes, "CommentActions", replies, "AggregateActors", new JsonArray()), "Attachments", filesJson(c));
    }

    private JsonObject replyJson(JsonObject r, JsonObject comment, JsonObject post, int me) {
        int actor = i(r, "ActorId"), to = i(comment, "ActorId");
        return obj("ActionId", i(r, "Id"), "LikeCount", arr(r, "LikedBy").size(), "CommentCount", 0, "AssetId", avatar(actor),
                "DateTimeOccurred", s(r, "Date"), "NotificationText", "replied", "Notification", "", "Data", s(r, "Data"),
                "ActorId", actor, "ActorName", name(actor), "ActorLink", "/person/" + actor, "RecipientId", i(post, "Id"), "RecipientTitle", s(post, "Title"),
                "RecipientLink", "/blog/post/" + i(post, "Id"), "RecipientTypeId", 3, "RecipientType", "BlogPost", "LocationTitle", s(post, "Title"),
                "ActionType", "Reply", "TypeId", 0, "Verb", "replied", "CanComment", false, "CanLike", true, "IsPrivate", false,
                "IsLikedByMe", has(arr(r, "LikedBy"), me), "RecipientAssetId", i(post, "AssetId"), "CompiledNotification", name(actor) + " replied to " + name(to),
                "CanDelete", actor == me);
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String sortBy, int limit) {
        if (sortBy != null && sortBy.toLowerCase(Locale.ENGLISH).contains("desc")) Collections.reverse(list);
        return page(list, 0, limit);
    }

    synchronized JsonObject blogComments(int blogId, int postId, int limit, String sortBy, int me) {
        JsonObject post = blogPost(blogId, postId);
        List<JsonObject> all = children(blogActions, 0).stream().filter(c -> i(c, "PostId") == postId).collect(Collectors.toList());
        JsonArray items = new JsonArray();
        for (JsonObject c : sorted(all, sortBy, limit)) items.add(blogCommentJson(c, post, me));
        return obj("Items", items, "HasResults", items.size() > 0, "Info", obj("TotalResults", all.size(), "Limit", limit, "Offset", 0));
    }

    synchronized JsonObject blogReplies(int blogId, int postId, int commentId, int limit, String sortBy, int me) {
        JsonObject comment = blogAction(blogId, postId, commentId, 0), post = blogPosts.get(postId);
        List<JsonObject> all = children(blogActions, commentId);
        JsonArray items = new JsonArray();
        for (JsonObject r : sorted(all, sortBy, limit)) items.add(replyJson(r, comment, post, me));
        return obj("Items", items, "HasResults", items.size() > 0, "Info", obj("TotalResults", all.size(), "Limit", limit, "Offset", 0));
    }

    /** POST .../comment: a comment, or a reply when the body names a parent comment (ParentId or a like name). */
    synchronized JsonObject addBlogComment(int blogId, int postId, int me, JsonElement body) {
        JsonObject post = blogPost(blogId, postId);
        String text = field(body, v -> !v.matches("-?\\d+"), "Comment", "CommentText", "Text", "Message", "Body", "Data", "Reply", "ReplyText");
        int parent = toInt(field(body, null, "ParentId", "ParentActionId", "ParentCommentId", "CommentId", "ActionId", "ReplyToId"));
        if (parent != 0) blogAction(blogId, postId, parent, 0);
        if (text.trim().isEmpty()) throw new HttpError(400, "The comment is empty.");
        JsonObject c = newAction(blogActions, me, parent, text, new ArrayList<>());
        c.addProperty("PostId", postId);
        int to = parent != 0 ? i(blogActions.get(parent), "ActorId") : i(blog(i(post, "BlogId")), "OwnerId");
        notify(to, me, "blog", parent != 0 ? "reply" : "comment", name(me) + (parent != 0 ? " replied to your comment" : " commented on your blog post"), text, "/blog/post/" + postId);
        return obj("ActionId", i(c, "Id"), "ActionType", 0, "ActorId", me, "ActorLink", "/person/" + me, "ActorName", name(me), "AssetId", avatar(me),
                "Attachments", new JsonArray(), "CanComment", parent == 0, "CanDelete", true, "CanLike", true, "CommentCount", 0, "Data", text,
                "DateTimeOccurred", s(c, "Date"), "IsLikedByMe", false, "LikeCount", 0, "LocationTitle", false, "NotificationText", false,
                "ParentId", parent, "RecipientId", to, "RecipientLink", "/person/" + to, "RecipientTitle", name(to), "RecipientType", 0, "ShareCount", 0,
                "SocialProperties", obj("IsLike", false, "IsComment", true, "IsShare", false, "CanComment", parent == 0, "CanLike", true),
                "TypeComposite", 0, "TypeId", 0, "Verb", false);
    }

    /** POST .../comment/{actionId}/attachment: files added to one's own comment or reply; answers the last one stored. */
    synchronized JsonObject attachToBlogComment(int blogId, int postId, int actionId, int me, List<Part> parts) {
        blogPost(blogId, postId);
        JsonObject a = blogActions.get(actionId);
        if (a == null || i(a, "PostId") != postId) throw new HttpError(404, "No comment " + actionId + " on post " + postId + ".");
        if (i(a, "ActorId") != me) throw new HttpError(403, "You can add files only to your own comments.");
        for (Part p : parts) if (p.filename != null) arr(a, "Files").add(storeAsset(p).guid);
        JsonArray files = filesJson(a);
        if (files.size() == 0) throw new HttpError(400, "No file was sent.");
        return files.get(files.size() - 1).getAsJsonObject();
    }

    // ---------------------------------------------------------------- broadcasts, application links, push, analytics

    private JsonObject broadcast(String id) {
        JsonObject b = id.matches("\\d+") ? broadcasts.get(Integer.parseInt(id)) : null;
        if (b == null) throw new HttpError(404, "No broadcast " + id + ".");
        return b;
    }

    /** GET /api/broadcasts/me: the broadcasts the person has not acknowledged, blocking and banner. */
    synchronized JsonObject broadcasts(int me) {
        JsonArray banner = new JsonArray(), blocking = new JsonArray();
        for (JsonObject b : broadcasts.values()) {
            if (has(arr(b, "AcknowledgedBy"), me)) continue;
            (s(b, "Kind").equalsIgnoreCase("Blocking") ? blocking : banner).add(obj("Id", i(b, "Id"), "Title", s(b, "Title"), "Message", s(b, "Message"),
                    "AllowDismiss", b(b, "AllowDismiss"), "LinksToPage", b(b, "LinksToPage"), "PageUrl", s(b, "PageUrl"),
                    "Acknowledged", false, "RequiresAcknowledgement", b(b, "RequiresAcknowledgement")));
        }
        return obj("BannerNotifications", banner, "BlockingNotifications", blocking);
    }

    synchronized JsonObject broadcastPage(String id, int me) {
        JsonObject b = broadcast(id);
        if (!b(b, "LinksToPage")) throw new HttpError(404, "Broadcast " + id + " has no page.");
        return obj("BroadcastId", i(b, "Id"), "BroadcastTitle", s(b, "Title"), "PageBody", s(b, "PageBody"), "PageUrl", s(b, "PageUrl"),
                "AcknowledgeUrl", "/api/broadcasts/" + id + "/page/acknowledge", "TrackAcknowledgements", b(b, "TrackAcknowledgements"),
                "CurrentUserHasAcknowledged", has(arr(b, "AcknowledgedBy"), me));
    }

    synchronized void acknowledgeBroadcast(String id, int me) {
        set(arr(broadcast(id), "AcknowledgedBy"), me, true);
    }

    synchronized JsonObject applicationLinks() {
        JsonArray links = new JsonArray();
        for (JsonElement e : appLinks) if (b((JsonObject) e, "Active")) links.add(e.deepCopy());
        JsonArray items = new JsonArray();
        items.add(obj("ApplicationLinks", links, "ApplicationSide", "", "count", links.size()));
        return obj("HasResults", links.size() > 0, "Items", items);
    }

    synchronized void registerPush(int me, JsonElement body) {
        String handle = field(body, null, "PnsHandle");
        if (handle.isEmpty()) throw new HttpError(400, "No PnsHandle was sent.");
        // The handle is only kept in the push map for pushRegistrations(). Nothing is ever pushed
        // to it in this stub, although registering a handle is what lets the tenant push to the
        // device.
        push.put(handle, obj("PersonId", me, "PnsHandle", handle, "Platform", field(body, null, "Platform"), "AppVersion", field(body, null, "AppVersion")));
    }

    /** DELETE /mobile/register: the handle names the device, so no token is needed (logout drops it before this call ends). */
    synchronized void unregisterPush(JsonElement body) {
        push.remove(field(body, null, "PnsHandle"));
    }

    synchronized JsonObject analytics(int me, String body) {
        JsonElement e = parse(body);
        if (!e.isJsonObject()) throw new HttpError(400, "The event is not a JSON object.");
        analytics.add(body);
        return obj("Success", true, "StatusCode", 200, "Message", "Recorded", "Id", analytics.size());
    }

    synchronized List<String> analyticsReceived() {
        return new ArrayList<>(analytics);
    }

    synchronized List<String> pushRegistrations() {
        return push.values().stream().map(JsonObject::toString).collect(Collectors.toList());
    }

    synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v.toString());
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static void add(JsonObject o, String k, int delta) {
        o.addProperty(k, i(o, k) + delta);
    }

    private static boolean has(JsonArray a, int id) {
        for (JsonElement e : a) if (e.getAsInt() == id) return true;
        return false;
    }

    /** Adds or removes an id; true when that changed the list. */
    private static boolean set(JsonArray a, int id, boolean on) {
        boolean had = has(a, id);
        if (on && !had) a.add(id);
        if (!on) for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (it.next().getAsInt() == id) it.remove();
        return had != on;
    }

    static JsonElement parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e == null ? JsonNull.INSTANCE : e;
        } catch (RuntimeException ex) {
            return JsonNull.INSTANCE;
        }
    }

    /** A body that is a JSON string (Retrofit's Gson encodes a String body so), an object with a text field, or plain text. */
    static String text(String body) {
        JsonElement e = parse(body);
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonObject()) return field(e, null, "Message", "Text", "Comment", "Body");
        return body;
    }

    /**
     * A value of a request model whose field names the app's model gives: the first of the keys (any case), else the first
     * value that fits the test, else "".
     */
    static String field(JsonElement body, Predicate<String> fits, String... keys) {
        if (body == null || !body.isJsonObject()) return body != null && body.isJsonPrimitive() ? body.getAsString() : "";
        for (String k : keys)
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet())
                if (e.getKey().equalsIgnoreCase(k) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        if (fits != null)
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive() && fits.test(e.getValue().getAsString())) return e.getValue().getAsString();
        return "";
    }

    private static boolean matches(String term, String... haystack) {
        if (term == null || term.trim().isEmpty() || term.trim().equals("*")) return true;
        String all = String.join(" ", haystack).toLowerCase(Locale.ENGLISH);
        for (String word : term.toLowerCase(Locale.ENGLISH).trim().split("\\s+")) if (!all.contains(word.replace("*", ""))) return false;
        return true;
    }

    private static List<String> splitList(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String t : list.split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit <= 0 ? all.size() : (int) Math.min(all.size(), (long) from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    static int toInt(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String guessType(String name) {
        String t = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ENGLISH));
        if (t == null && name != null && name.toLowerCase(Locale.ENGLISH).endsWith(".mp4")) t = "video/mp4";
        return t == null ? "application/octet-stream" : t;
    }

    static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
