/*
 * Stand-in for the app's own web backend, which cannot be had: it answers the app's
 * ws/<category>/<method>.php calls (AppServices, DorneRioRulesMarket, Learn, Messages, Plugins, PromoCode,
 * UnlockFeatures, Invites) with only the methods, parameters, headers and JSON fields the app itself sends
 * and reads (app.core.WebRequest, RulesMarketServices, MarketAsyncTask, RuleTask, DispatchTask ...).
 * It does the work for real: it stores registered users, uploaded rules, ratings and comments, downloads,
 * points, shares, invites, feedback and messages, and answers lists, searches and details from what it
 * stores. Purchase checks stay in force: it issues no feature unlock code and verifies no purchase, and
 * answers those requests with a refusal the app understands.
 *
 * State lives in memory; with -Dmarketserver.data=DIR it is also kept in DIR/state.json.
 * Run:   java -cp market-server.jar:gson.jar marketserver.MarketServer [port [address]]   (default 80 0.0.0.0; or mvn exec:java)
 * Test:  MarketServer.start(port) ... MarketServer.stop()
 */
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class MarketServer {

    // ---- points policy of this replacement (the app only shows what the server answers) ----
    static final int INITIAL_POINTS = 5;          // given on registration
    static final int POINTS_NEW_RULE = 10;        // uploading a new rule
    static final int POINTS_SHARE = 2;            // sharing a rule on a social network (once per rule and network)
    static final int POINTS_INVITE = 10;          // a friend installed through the user's invite (the app says 10 each)
    static final int POINTS_DOWNLOAD_COST = 1;    // a free-edition user downloading another user's rule
    static final int SPAM_REPORTS_TO_HIDE = 1;    // comment reports that hide a comment
    static final double FEATURED_MIN_RATING = 4.0;
    // message types handed to the app's server message handlers (Messages/getUserMessages)
    static final int MSG_INVITE_REDEEMED = 1;
    static final int MSG_FEATURED_RULE = 4;
    static final int MSG_RECOMMENDED_RULE = 5;

    private static HttpServer server;
    static Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String address = args.length > 1 ? args[1] : "0.0.0.0";
        start(address, port);
        System.out.println("Market server listening on http://" + address + ":" + port + "/ws/");
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); returns the port. State is kept across stop/start. */
    public static synchronized int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /**
     * Starts the server on address:port. The app's debug "host" setting names a host only (its URI builder
     * escapes a ':port'), so the app reaches it on the scheme's port: 80 for http. A test binds port 80 on a
     * loopback address of its own (127.x.y.z) so that runs side by side don't meet.
     */
    public static synchronized int start(String address, int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        if (store == null) store = Store.load();
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/ws/", MarketServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /**
     * Calls a route in this JVM as a client would (for tests seeding the market as other users/devices):
     * query "a=b&c=d" (URL-encoded values) or null, body JSON or null, email/deviceId headers or null.
     * Returns the JSON answer, or null for an unknown route.
     */
    public static synchronized String request(String category, String method, String query, String body, String email, String deviceId) {
        if (store == null) store = Store.load();
        Request r = new Request();
        r.category = category;
        r.method = method;
        if (query != null) parseQuery(r, query);
        if (body != null) r.data = JsonParser.parseString(body).getAsJsonObject();
        r.headerEmail = email;
        r.deviceId = deviceId;
        JsonObject answer = dispatch(r);
        return answer == null ? null : answer.toString();
    }

    /** A new build of the app was published (what AppServices/checkDorneRioUpdate compares against). */
    public static synchronized void publishVersion(int versionCode) {
        if (store == null) store = Store.load();
        synchronized (store) {
            store.seenVersionCode(versionCode);
            store.save();
        }
    }

    /** Forgets all state (a fresh, empty market). */
    public static synchronized void reset() {
        store = new Store();
        store.save();
    }

    // ------------------------------------------------------------------------------------------------------
    static final class Request {
        String category, method;
        Map<String, String> query = new HashMap<>();
        JsonObject data = new JsonObject();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String headerEmail, deviceId, appLanguage, languages;
        int versionCode;

        String q(String name) { return query.get(name); }
        String s(String name) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
        long l(String name, long def) {
            try { String v = s(name) != null ? s(name) : q(name); return v == null ? def : Long.parseLong(v.trim()); }
            catch (Exception e) { return def; }
        }
        int i(String name, int def) { return (int) l(name, def); }
        /** The user named by the request: UserEmail in the data or the query, else the email header. */
        String email() {
            String e = s("UserEmail");
            if (e == null) e = q("UserEmail");
            if (e == null && headerEmail != null && !"UNREGISTERED".equals(headerEmail)) e = headerEmail;
            return e;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            Request r = parse(ex);
            answer = dispatch(r);
            if (answer == null) { status = 404; answer = new JsonObject(); answer.addProperty("Error", "unknown method"); }
        } catch (Exception e) {
            status = 500;
            answer = new JsonObject();
            answer.addProperty("Error", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        String path = ex.getRequestURI().getPath();                       // /ws/<category>/<method>.php
        String[] parts = path.split("/");
        if (parts.length >= 4) {
            r.category = parts[2];
            r.method = parts[3].endsWith(".php") ? parts[3].substring(0, parts[3].length() - 4) : parts[3];
        }
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) parseQuery(r, rq);
        r.headerEmail = ex.getRequestHeaders().getFirst("DorneRio_UserEmail");
        r.deviceId = ex.getRequestHeaders().getFirst("DorneRio_DeviceId");
        r.appLanguage = ex.getRequestHeaders().getFirst("DorneRio_AppLanguage");
        r.languages = ex.getRequestHeaders().getFirst("DorneRio_RulesMarketLanguages");
        try { r.versionCode = Integer.parseInt(ex.getRequestHeaders().getFirst("DorneRio_VersionCode")); } catch (Exception e) { r.versionCode = 0; }
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.data = e.getAsJsonObject();
            }
        }
        return r;
    }

    static void parseQuery(Request r, String rq) {
        for (String pair : rq.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parts as app.core.WebRequest writes them: zipped file parts, then a text part named "data". */
    static void parseMultipart(Request r, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if ("data".equals(name.group(1))) {
                JsonElement e = JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.data = e.getAsJsonObject();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonObject dispatch(Request r) {
        if (r.category == null) return null;
        Store s = store;
        synchronized (s) {
            s.seenVersionCode(r.versionCode);
            JsonObject result;
            switch (r.category + "/" + r.method) {
                case "DorneRioRulesMarket/registerUser": result = s.registerUser(r); break;
                case "DorneRioRulesMarket/getUserDetails": result = s.getUserDetails(r); break;
                case "DorneRioRulesMarket/uploadRule": result = s.uploadRule(r); break;
                case "DorneRioRulesMarket/getTopRules": result = s.list(r, Store.TOP, x -> true); break;
                case "DorneRioRulesMarket/getLatestRules": result = s.list(r, Store.LATEST, x -> true); break;
                case "DorneRioRulesMarket/getMostDownloadedRules": result = s.list(r, Store.MOST_DOWNLOADED, x -> true); break;
                case "DorneRioRulesMarket/getFeaturedRules": result = s.list(r, Store.TOP, Store::isFeatured); break;
                case "DorneRioRulesMarket/searchRules": result = s.search(r); break;
                case "DorneRioRulesMarket/getRecommendedRules": result = s.recommendedRules(r); break;
                case "DorneRioRulesMarket/getRuleDetails": result = s.ruleDetails(r); break;
                case "DorneRioRulesMarket/downloadRule": result = s.downloadRule(r); break;
                case "DorneRioRulesMarket/reportFailedDownload": result = s.reportFailedDownload(r); break;
                case "DorneRioRulesMarket/getUserRuleRating": result = s.getUserRuleRating(r); break;
                case "DorneRioRulesMarket/setRuleUserRating": result = s.setRuleUserRating(r); break;
                case "DorneRioRulesMarket/reportSpamCommentFromApp": result = s.reportSpam(r); break;
                case "DorneRioRulesMarket/removeRule": result = s.removeRule(r); break;
                case "DorneRioRulesMarket/shareRule": result = s.shareRule(r); break;
                case "DorneRioRulesMarket/reportDownloadRuleByNotification": result = s.downloadByNotification(r); break;
                case "DorneRioRulesMarket/provisionPointsPurchase": result = s.provisionPointsPurchase(r); break;
                case "Learn/getRuleRecommendation": result = s.ruleRecommendation(r); break;
                case "Learn/ruleRecommendationFeedback": result = s.recommendationFeedback(r); break;
                case "Messages/getUserMessages": result = s.userMessages(r); break;
                case "Invites/redeemInvite": result = s.redeemInvite(r); break;
                case "PromoCode/redeemPromoCode": result = s.redeemPromoCode(r); break;
                case "PromoCode/unlockBonusFeature": result = s.unlockBonusFeature(r); break;
                case "UnlockFeatures/unlockFeature": result = s.unlockFeature(r); break;
                case "UnlockFeatures/getFeaturesCost": result = s.featuresCost(); break;
                case "Plugins/getPluginsList": result = s.pluginsList(); break;
                case "AppServices/checkDorneRioUpdate": result = s.checkUpdate(r); break;
                case "AppServices/getAppDetails": result = s.appDetails(r); break;
                case "AppServices/getAppInstallURL": result = s.appInstallUrl(r); break;
                default: return null;
            }
            s.save();
            return result;
        }
    }

    // ------------------------------------------------------------------------------------------------------
    static final class User {
        int id;
        String email, nickname, countryCode, promoCode, deviceId, dateOfBirth;
        Integer gender;
        boolean isPro;
        int score;
        long registered;
        Set<Long> downloaded = new LinkedHashSet<>();
        Set<String> redeemedPromoCodes = new LinkedHashSet<>();
        Set<Long> recommended = new LinkedHashSet<>();
        Map<String, String> other = new LinkedHashMap<>();
        int lastDownloadCharge;
    }

    static final class Rating {
        int userId, rating;
        String comment;
        long time;
        Set<String> spamReports = new LinkedHashSet<>();
    }

    static final class MarketRule {
        long id;
        String authorEmail, authorRuleId, config, description, story, trigger, action, language;
        long uploaded, updated;
        int downloads, notificationDownloads;
        boolean removed;
        Map<String, Rating> ratings = new LinkedHashMap<>();   // by rater email
        Set<String> shares = new LinkedHashSet<>();             // "email|network"

        double average() {
            if (ratings.isEmpty()) return Double.NaN;
            double sum = 0;
            for (Rating x : ratings.values()) sum += x.rating;
            return sum / ratings.size();
        }
    }

    static final class Message {
        int seq, type;
        String params, email, deviceId;                          // no email and no device: for everyone
    }

    static final class Feedback {
        int recommendationId, feedback;
        long timestamp;
        String email, deviceId;
    }

    static final class Store {
        static final Comparator<MarketRule> LATEST = Comparator.comparingLong((MarketRule x) -> x.uploaded).reversed()
                .thenComparing(Comparator.comparingLong((MarketRule x) -> x.id).reversed());
        static final Comparator<MarketRule> TOP = Comparator.comparingDouble((MarketRule x) -> Double.isNaN(x.average()) ? -1 : x.average()).reversed()
                .thenComparing(Comparator.comparingInt((MarketRule x) -> x.ratings.size()).reversed())
                .thenComparing(Comparator.comparingInt((MarketRule x) -> x.downloads).reversed())
                .thenComparing(LATEST);
        static final Comparator<MarketRule> MOST_DOWNLOADED = Comparator.comparingInt((MarketRule x) -> x.downloads).reversed().thenComparing(LATEST);

        int nextUserId = 1, nextMsgSeq = 1;
        long nextRuleId = 1;
        int latestVersionCode;
        Map<String, User> users = new LinkedHashMap<>();          // by lower-case email
        Map<Long, MarketRule> rules = new LinkedHashMap<>();
        List<Message> messages = new ArrayList<>();
        List<Feedback> feedback = new ArrayList<>();
        Set<String> redeemedInviteDevices = new LinkedHashSet<>();
        Map<String, String> promoCodes = new LinkedHashMap<>();   // code -> message; from the data folder
        List<String> plugins = new ArrayList<>();                  // plug-in packages; from the data folder

        transient File dataDir;

        static Store load() {
            String dir = System.getProperty("marketserver.data");
            Store s = null;
            if (dir != null) {
                File f = new File(dir, "state.json");
                try {
                    if (f.exists()) s = gson().fromJson(Files.readString(f.toPath()), Store.class);
                } catch (Exception e) {
                    System.err.println("market server: can't read " + f + ": " + e);
                }
            }
            if (s == null) s = new Store();
            if (dir != null) {
                s.dataDir = new File(dir);
                s.dataDir.mkdirs();
                s.readLists();
            }
            return s;
        }

        /** plugins.txt: one plug-in package a line; promocodes.txt: CODE=message a line. */
        void readLists() {
            try {
                File p = new File(dataDir, "plugins.txt");
                if (p.exists()) { plugins.clear(); for (String line : Files.readAllLines(p.toPath())) if (!line.isBlank()) plugins.add(line.trim()); }
                File c = new File(dataDir, "promocodes.txt");
                if (c.exists()) {
                    promoCodes.clear();
                    for (String line : Files.readAllLines(c.toPath())) {
                        int eq = line.indexOf('=');
                        if (!line.isBlank()) promoCodes.put((eq > 0 ? line.substring(0, eq) : line).trim().toUpperCase(Locale.ROOT), eq > 0 ? line.substring(eq + 1).trim() : "");
                    }
                }
            } catch (IOException e) {
                System.err.println("market server: can't read lists: " + e);
            }
        }

        void save() {
            if (dataDir == null) return;
            try {
                Files.writeString(new File(dataDir, "state.json").toPath(), gson().toJson(this));
            } catch (IOException e) {
                System.err.println("market server: can't save state: " + e);
            }
        }

        static Gson gson() { return new GsonBuilder().serializeSpecialFloatingPointValues().create(); }

        void seenVersionCode(int code) { if (code > latestVersionCode) latestVersionCode = code; }

        User user(String email) { return email == null ? null : users.get(email.toLowerCase(Locale.ROOT)); }

        User userById(int id) {
            for (User u : users.values()) if (u.id == id) return u;
            return null;
        }

        MarketRule liveRule(long id) {
            MarketRule m = rules.get(id);
            return m == null || m.removed ? null : m;
        }

        static boolean isFeatured(MarketRule m) { return !Double.isNaN(m.average()) && m.average() >= FEATURED_MIN_RATING; }

        void message(String email, String deviceId, int type, String params) {
            Message m = new Message();
            m.seq = nextMsgSeq++;
            m.type = type;
            m.params = params;
            m.email = email;
            m.deviceId = deviceId;
            messages.add(m);
        }

        // ---------------- users ----------------
        JsonObject registerUser(Request r) {
            JsonObject out = new JsonObject();
            String email = r.s("UserEmail");
            String nickname = r.s("Nickname");
            if (email == null || email.isBlank() || nickname == null || nickname.isBlank()) {
                out.addProperty("RegistrationSuccess", false);
                out.addProperty("CustomMessage", "Email and nickname are required");
                return out;
            }
            for (User other : users.values()) {
                if (!other.email.equalsIgnoreCase(email) && nickname.trim().equalsIgnoreCase(other.nickname)) {
                    out.addProperty("RegistrationSuccess", false);
                    out.addProperty("CustomMessage", "The nickname " + nickname + " is taken");
                    return out;
                }
            }
            User u = user(email);
            boolean isNew = u == null;
            if (isNew) {
                u = new User();
                u.id = nextUserId++;
                u.email = email;
                u.registered = System.currentTimeMillis();
                u.score = INITIAL_POINTS;
                users.put(email.toLowerCase(Locale.ROOT), u);
            }
            u.nickname = nickname.trim();
            u.countryCode = r.s("CountryCode");
            u.dateOfBirth = r.s("DateOfBirth");
            u.gender = r.data.has("Gender") && !r.data.get("Gender").isJsonNull() ? r.i("Gender", 2) : null;
            u.isPro = r.data.has("IsPro") && r.data.get("IsPro").getAsBoolean();
            if (r.s("DeviceId") != null) u.deviceId = r.s("DeviceId");
            if (u.promoCode == null && r.s("PromoCode") != null && !r.s("PromoCode").isBlank()) u.promoCode = r.s("PromoCode");
            for (Map.Entry<String, JsonElement> e : r.data.entrySet()) {
                if (!e.getValue().isJsonNull() && e.getValue().isJsonPrimitive()
                        && !List.of("UserEmail", "Nickname", "CountryCode", "DateOfBirth", "Gender", "IsPro", "DeviceId", "PromoCode").contains(e.getKey())) {
                    u.other.put(e.getKey(), e.getValue().getAsString());
                }
            }
            out.addProperty("RegistrationSuccess", true);
            if (isNew) {
                out.addProperty("InitialPoints", u.score);
                out.addProperty("LastMsgSeq", nextMsgSeq - 1);
            }
            // no "Features": this server unlocks no feature, and an absent key leaves the app's unlock setting as it is
            return out;
        }

        JsonObject getUserDetails(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            out.addProperty("IsUserRegistered", u != null);
            if (u != null) {
                out.addProperty("UserEmail", u.email);
                out.addProperty("Nickname", u.nickname);
                out.addProperty("CountryCode", u.countryCode);
                out.addProperty("PromoCode", u.promoCode);
                if (u.gender != null) out.addProperty("Gender", u.gender);
                if (u.dateOfBirth != null) out.addProperty("DateOfBirth", u.dateOfBirth);
                out.addProperty("IsPro", u.isPro);
                out.addProperty("Score", u.score);
            }
            return out;
        }

        // ---------------- rules ----------------
        JsonObject uploadRule(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            String config = r.s("RuleConfig");
            if (u == null || config == null || config.isBlank()) {
                out.addProperty("RuleUploadSuccess", false);
                out.addProperty("PointsGainedReasonCode", u == null ? 3 : 4);
                return out;
            }
            long requested = r.l("GlobalRuleId", -1);
            MarketRule m = requested > 0 ? liveRule(requested) : null;
            if (m != null && !m.authorEmail.equalsIgnoreCase(u.email)) {
                out.addProperty("RuleUploadSuccess", false);
                out.addProperty("PointsGainedReasonCode", 2);          // can't update another user's rule
                return out;
            }
            int gained = 0, reason;
            if (m != null) {
                reason = 0;                                            // update of the user's own rule
            } else {
                m = new MarketRule();
                m.id = nextRuleId++;
                m.authorEmail = u.email;
                m.uploaded = System.currentTimeMillis();
                m.language = r.appLanguage;
                rules.put(m.id, m);
                reason = 1;
                gained = POINTS_NEW_RULE;
                u.score += gained;
            }
            m.updated = System.currentTimeMillis();
            m.authorRuleId = r.s("RuleId");
            m.config = config;
            m.description = r.s("RuleDesc");
            m.story = r.s("RuleStory");
            m.trigger = r.s("TriggerTypeInternalName");
            m.action = r.s("ActionTypeInternalName");
            out.addProperty("RuleUploadSuccess", true);
            out.addProperty("GlobalRuleId", m.id);
            out.addProperty("UpdatedScore", u.score);
            out.addProperty("PointsGained", gained);
            out.addProperty("PointsGainedReasonCode", reason);
            return out;
        }

        JsonObject ruleJson(MarketRule m, String viewerEmail, boolean withComments) {
            JsonObject o = new JsonObject();
            User author = user(m.authorEmail);
            o.addProperty("GlobalRuleId", m.id);
            o.addProperty("RuleConfig", m.config);
            o.addProperty("RuleDesc", m.description);
            o.addProperty("RuleStory", m.story);
            o.addProperty("TriggerTypeInternalName", m.trigger);
            o.addProperty("ActionTypeInternalName", m.action);
            o.addProperty("Nickname", author != null ? author.nickname : null);
            o.addProperty("NumOfDownloads", m.downloads);
            double avg = m.average();
            if (Double.isNaN(avg)) o.add("AverageRating", JsonNull.INSTANCE); else o.addProperty("AverageRating", Math.round(avg * 10) / 10.0);
            o.addProperty("NumOfRatings", m.ratings.size());
            // read with AppUtils3.getJsonBoolean: 1 / 0
            o.addProperty("AllowRemoveRule", viewerEmail != null && viewerEmail.equalsIgnoreCase(m.authorEmail) ? 1 : 0);
            if (withComments) o.add("Comments", comments(m));
            return o;
        }

        JsonArray comments(MarketRule m) {
            JsonArray arr = new JsonArray();
            List<Map.Entry<String, Rating>> list = new ArrayList<>(m.ratings.entrySet());
            list.sort(Comparator.comparingLong((Map.Entry<String, Rating> e) -> e.getValue().time).reversed());
            for (Map.Entry<String, Rating> e : list) {
                Rating x = e.getValue();
                if (x.comment == null || x.comment.isBlank() || x.spamReports.size() >= SPAM_REPORTS_TO_HIDE) continue;
                User rater = user(e.getKey());
                JsonObject c = new JsonObject();
                c.addProperty("RatingUserId", x.userId);
                c.addProperty("RatingUserNickname", rater != null ? rater.nickname : null);
                c.addProperty("Rating", x.rating);
                c.addProperty("Comment", x.comment);
                arr.add(c);
            }
            return arr;
        }

        boolean languageMatches(MarketRule m, Request r) {
            if (r.languages == null || r.languages.isBlank() || m.language == null) return true;
            for (String lang : r.languages.split(",")) if (lang.trim().equalsIgnoreCase(m.language)) return true;
            return false;
        }

        JsonObject page(Request r, List<MarketRule> selected) {
            int start = Math.max(0, r.i("StartRow", 0));
            int count = Math.max(0, r.i("RowCount", 20));
            String viewer = r.email();
            JsonArray arr = new JsonArray();
            for (int k = start; k < selected.size() && k < start + count; k++) arr.add(ruleJson(selected.get(k), viewer, true));
            JsonObject out = new JsonObject();
            out.addProperty("TotalRows", selected.size());
            out.addProperty("FetchedRows", arr.size());
            out.add("Rules", arr);
            return out;
        }

        List<MarketRule> select(Request r, Comparator<MarketRule> order, Predicate<MarketRule> filter) {
            List<MarketRule> list = new ArrayList<>();
            for (MarketRule m : rules.values()) if (!m.removed && languageMatches(m, r) && filter.test(m)) list.add(m);
            list.sort(order);
            return list;
        }

        JsonObject list(Request r, Comparator<MarketRule> order, Predicate<MarketRule> filter) {
            return page(r, select(r, order, filter));
        }

        JsonObject search(Request r) {
            List<String> triggers = csv(r.q("TriggersToSearch"));
            List<String> actions = csv(r.q("ActionsToSearch"));
            String text = r.q("SearchText") == null ? "" : r.q("SearchText").trim().toLowerCase(Locale.ROOT);
            String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
            return page(r, select(r, TOP, m -> {
                if (!triggers.isEmpty() && !triggers.contains(m.trigger)) return false;
                if (!actions.isEmpty() && !actions.contains(m.action)) return false;
                String hay = ((m.description == null ? "" : m.description) + " " + (m.story == null ? "" : m.story)).toLowerCase(Locale.ROOT);
                for (String w : words) if (!hay.contains(w)) return false;
                return true;
            }));
        }

        static List<String> csv(String v) {
            List<String> out = new ArrayList<>();
            if (v != null) for (String x : v.split(",")) if (!x.isBlank()) out.add(x.trim());
            return out;
        }

        /** Rules the user neither wrote nor downloaded, best rated first. */
        List<MarketRule> recommendationsFor(User u, Set<String> excludeIds, Request r) {
            return select(r, TOP, m -> (u == null || (!m.authorEmail.equalsIgnoreCase(u.email) && !u.downloaded.contains(m.id)))
                    && !excludeIds.contains(Long.toString(m.id)));
        }

        JsonObject recommendedRules(Request r) {
            JsonArray arr = new JsonArray();
            for (MarketRule m : recommendationsFor(user(r.email()), Set.of(), r)) {
                if (arr.size() >= 20) break;
                JsonObject o = ruleJson(m, r.email(), true);
                o.addProperty("RecommendationType", "Market");
                arr.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("Rules", arr);
            return out;
        }

        JsonObject ruleDetails(Request r) {
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            return m == null ? new JsonObject() : ruleJson(m, r.email(), true);
        }

        JsonObject downloadRule(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            if (u == null) { out.addProperty("DownloadSuccess", false); out.addProperty("FailureReason", 4); return out; }
            if (m == null) { out.addProperty("DownloadSuccess", false); out.addProperty("FailureReason", 0); return out; }
            boolean isPro = "1".equals(r.q("IsPro"));
            int cost = (isPro || m.authorEmail.equalsIgnoreCase(u.email) || u.downloaded.contains(m.id)) ? 0 : POINTS_DOWNLOAD_COST;
            if (u.score < cost) { out.addProperty("DownloadSuccess", false); out.addProperty("FailureReason", 1); return out; }
            u.score -= cost;
            u.lastDownloadCharge = cost;
            u.downloaded.add(m.id);
            m.downloads++;
            recommendAfterDownload(u, m, r);
            out.addProperty("DownloadSuccess", true);
            out.addProperty("RuleConfig", m.config);
            if (m.authorEmail.equalsIgnoreCase(u.email) && m.authorRuleId != null) out.addProperty("AuthorRuleId", m.authorRuleId);
            out.addProperty("UpdatedScore", u.score);
            out.addProperty("PointsRequiredToDownload", cost);
            return out;
        }

        /** Who downloaded a rule may like the best rated other rule with its trigger or by its author (told once). */
        void recommendAfterDownload(User u, MarketRule got, Request r) {
            for (MarketRule m : recommendationsFor(u, Set.of(), r)) {
                if (m.id == got.id || u.recommended.contains(m.id)) continue;
                if ((got.trigger != null && got.trigger.equals(m.trigger)) || got.authorEmail.equalsIgnoreCase(m.authorEmail)) {
                    u.recommended.add(m.id);
                    message(u.email, null, MSG_RECOMMENDED_RULE, featuredParams(m));
                    return;
                }
            }
        }

        /** The editor of a downloaded rule was cancelled (or the rule failed to load): give back what it cost. */
        JsonObject reportFailedDownload(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            int points = r.i("PointsRequiredToDownload", 0);
            int refund = u == null ? 0 : Math.max(0, Math.min(points, u.lastDownloadCharge));
            if (u != null) { u.score += refund; u.lastDownloadCharge -= refund; }
            out.addProperty("Success", u != null);
            out.addProperty("PointsReturned", refund);
            return out;
        }

        JsonObject getUserRuleRating(Request r) {
            JsonObject out = new JsonObject();
            MarketRule m = rules.get(r.l("GlobalRuleId", -1));
            User u = user(r.email());
            Rating x = m == null || u == null ? null : m.ratings.get(u.email.toLowerCase(Locale.ROOT));
            out.addProperty("UserHasRating", x != null ? 1 : 0);     // read with AppUtils3.getJsonBoolean: 1 / 0
            if (x != null) {
                out.addProperty("Rating", x.rating);
                out.addProperty("Comment", x.comment);
            }
            return out;
        }

        JsonObject setRuleUserRating(Request r) {
            JsonObject out = new JsonObject();
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            User u = user(r.email());
            int rating = r.i("Rating", 0);
            if (m == null || u == null || rating < 0 || rating > 5) {
                out.addProperty("UserRatingSubmitSuccess", false);
                return out;
            }
            String key = u.email.toLowerCase(Locale.ROOT);
            Rating x = m.ratings.get(key);
            boolean wasFeatured = isFeatured(m);
            if (x == null) { x = new Rating(); m.ratings.put(key, x); }
            x.userId = u.id;
            x.rating = rating;
            String comment = r.s("Comment");
            if (comment == null || !comment.equals(x.comment)) x.spamReports.clear();
            x.comment = comment;
            x.time = System.currentTimeMillis();
            if (!wasFeatured && isFeatured(m)) message(null, null, MSG_FEATURED_RULE, featuredParams(m));
            out.addProperty("UserRatingSubmitSuccess", true);
            out.addProperty("AverageRating", Math.round(m.average() * 10) / 10.0);
            out.addProperty("NumOfRatings", m.ratings.size());
            out.add("Comments", comments(m));
            return out;
        }

        /** Message params of a rule (types 4 and 5), as app.rules.notification.RuleNotificationBase reads them. */
        String featuredParams(MarketRule m) {
            User author = user(m.authorEmail);
            return "<RuleGlobalId>" + m.id + "</RuleGlobalId><RuleConfig>" + m.config + "</RuleConfig>"
                    + (m.story != null ? "<RuleStory>" + m.story + "</RuleStory>" : "")
                    + (author != null ? "<RuleAuthor>" + author.nickname + "</RuleAuthor>" : "");
        }

        JsonObject reportSpam(Request r) {
            JsonObject out = new JsonObject();
            MarketRule m = rules.get(r.l("GlobalRuleId", -1));
            int commenter = r.i("CommentUserId", -1);
            String reporter = r.email() != null ? r.email().toLowerCase(Locale.ROOT) : "device:" + r.deviceId;
            boolean done = false;
            if (m != null) {
                for (Rating x : m.ratings.values()) {
                    if (x.userId == commenter && x.comment != null) { x.spamReports.add(reporter); done = true; }
                }
            }
            out.addProperty("ReportSpamSuccess", done);
            return out;
        }

        JsonObject removeRule(Request r) {
            JsonObject out = new JsonObject();
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            User u = user(r.email());
            boolean ok = m != null && u != null && m.authorEmail.equalsIgnoreCase(u.email);
            if (ok) { m.removed = true; m.updated = System.currentTimeMillis(); }
            out.addProperty("RemoveSuccess", ok);
            return out;
        }

        JsonObject shareRule(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            int gained = 0;
            if (u != null && m != null) {
                String network = r.s("SocialNetwork") == null ? "" : r.s("SocialNetwork");
                if (m.shares.add(u.email.toLowerCase(Locale.ROOT) + "|" + network)) { gained = POINTS_SHARE; u.score += gained; }
            }
            out.addProperty("Success", u != null && m != null);
            out.addProperty("PointsGained", gained);
            if (u != null) out.addProperty("UpdatedScore", u.score);
            return out;
        }

        JsonObject downloadByNotification(Request r) {
            JsonObject out = new JsonObject();
            MarketRule m = liveRule(r.l("GlobalRuleId", -1));
            User u = user(r.email());
            if (m != null) {
                m.notificationDownloads++;
                if (u == null || u.downloaded.add(m.id)) m.downloads++;
            }
            out.addProperty("Success", m != null);
            return out;
        }

        /** Play purchases can't be verified here (no store key): always refused, no points given. */
        JsonObject provisionPointsPurchase(Request r) {
            JsonObject out = new JsonObject();
            out.addProperty("Success", false);
            out.addProperty("ErrorCode", user(r.email()) == null ? 5 : 1);
            out.addProperty("Error", "purchase not verified");
            return out;
        }

        // ---------------- recommendations, messages, invites ----------------
        JsonObject ruleRecommendation(Request r) {
            JsonObject out = new JsonObject();
            Set<String> have = new LinkedHashSet<>();
            JsonArray ids = r.data.has("RulesId") && r.data.get("RulesId").isJsonArray() ? r.data.getAsJsonArray("RulesId") : new JsonArray();
            for (JsonElement e : ids) have.add(e.getAsString());
            List<String> triggers = strings(r.data, "SupportedTriggers");
            List<String> actions = strings(r.data, "SupportedActions");
            for (MarketRule m : recommendationsFor(user(r.email()), have, r)) {
                if (!triggers.isEmpty() && m.trigger != null && !triggers.contains(m.trigger)) continue;
                if (!actions.isEmpty() && m.action != null && !actions.contains(m.action)) continue;
                String trigger = element(m.config, "Trigger"), action = element(m.config, "Action");
                if (trigger == null || action == null) continue;
                JsonObject rec = new JsonObject();
                rec.addProperty("ruleId", (int) m.id);
                rec.addProperty("trigger", trigger);
                rec.addProperty("action", action);
                out.addProperty("success", true);
                out.add("recommendation", rec);
                return out;
            }
            out.addProperty("success", false);
            return out;
        }

        static List<String> strings(JsonObject o, String name) {
            List<String> out = new ArrayList<>();
            if (o.has(name) && o.get(name).isJsonArray()) for (JsonElement e : o.getAsJsonArray(name)) out.add(e.getAsString());
            return out;
        }

        /** Content of the first top-level <name>...</name> of a rule's XML (as Rule.getHashString writes it). */
        static String element(String xml, String name) {
            if (xml == null) return null;
            int a = xml.indexOf("<" + name + ">");
            int b = xml.lastIndexOf("</" + name + ">");
            return a < 0 || b < a ? null : xml.substring(a + name.length() + 2, b);
        }

        JsonObject recommendationFeedback(Request r) {
            Feedback f = new Feedback();
            f.recommendationId = r.i("recommendationId", -1);
            f.feedback = r.i("feedback", -1);
            f.timestamp = r.l("feedbackTimestamp", System.currentTimeMillis());
            f.email = r.email();
            f.deviceId = r.deviceId;
            feedback.add(f);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            return out;
        }

        JsonObject userMessages(Request r) {
            String email = r.q("UserEmail");
            String device = r.q("DeviceId");
            int last = r.i("LastMsgSeq", -1);
            JsonArray arr = new JsonArray();
            for (Message m : messages) {
                if (m.seq <= last) continue;
                boolean mine = (m.email == null && m.deviceId == null)
                        || (m.email != null && m.email.equalsIgnoreCase(email))
                        || (m.deviceId != null && m.deviceId.equals(device != null ? device : r.deviceId));
                if (!mine) continue;
                JsonObject o = new JsonObject();
                o.addProperty("MsgSeq", m.seq);
                o.addProperty("MsgType", m.type);
                o.addProperty("MsgParams", m.params);
                arr.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("Messages", arr);
            return out;
        }

        JsonObject redeemInvite(Request r) {
            JsonObject out = new JsonObject();
            User referrer = user(r.s("ReferralEmail"));
            String device = r.s("DeviceHash");
            boolean ok = referrer != null && device != null && !device.isBlank() && redeemedInviteDevices.add(device);
            if (ok) {
                referrer.score += POINTS_INVITE;
                JsonObject p = new JsonObject();
                p.addProperty("InviteId", r.s("InviteId"));
                p.addProperty("PointsAdded", POINTS_INVITE);
                p.addProperty("UpdatedScore", referrer.score);
                message(referrer.email, null, MSG_INVITE_REDEEMED, p.toString());
            }
            out.addProperty("Result", ok);
            return out;
        }

        // ---------------- promo codes and unlocks (purchase checks: no code is ever issued) ----------------
        JsonObject redeemPromoCode(Request r) {
            JsonObject out = new JsonObject();
            String code = r.s("PromoCode") == null ? "" : r.s("PromoCode").trim().toUpperCase(Locale.ROOT);
            User u = user(r.email());
            if (!promoCodes.containsKey(code)) {
                out.addProperty("Result", 1);
                out.addProperty("Message", "Unknown promo code");
            } else if (u != null && !u.redeemedPromoCodes.add(code)) {
                out.addProperty("Result", 2);
                out.addProperty("Message", "Promo code already redeemed");
            } else {
                if (u != null && u.promoCode == null) u.promoCode = code;
                out.addProperty("Result", 0);
                String msg = promoCodes.get(code);
                if (msg != null && !msg.isEmpty()) out.addProperty("Message", msg);
                out.addProperty("NumOfBonusFeatures", 0);       // bonus feature unlocks are not issued here
            }
            return out;
        }

        JsonObject unlockBonusFeature(Request r) {
            JsonObject out = new JsonObject();
            out.addProperty("Result", 1);                       // refused: this server issues no unlock code
            out.addProperty("BonusFeaturesLeft", 0);
            return out;
        }

        JsonObject unlockFeature(Request r) {
            JsonObject out = new JsonObject();
            User u = user(r.email());
            Integer cost = FEATURE_COSTS.get(r.s("FeatureName"));
            int result;
            if (u == null) result = 4;                          // user not found
            else if (cost == null) result = 5;                  // feature not found
            else if (u.score < cost) result = 3;                // not enough points
            else result = 1;                                    // refused: this server issues no unlock code
            out.addProperty("Result", result);
            if (u != null) out.addProperty("Score", u.score);
            return out;
        }

        /** Names as VersionConfig.LockedFeature; the costs are this replacement's. */
        static final Map<String, Integer> FEATURE_COSTS = new LinkedHashMap<>();

        JsonObject featuresCost() {
            JsonArray arr = new JsonArray();
            for (Map.Entry<String, Integer> e : FEATURE_COSTS.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("FeatureName", e.getKey());
                o.addProperty("Cost", e.getValue());
                arr.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("FeaturesCost", arr);
            return out;
        }

        // ---------------- app services ----------------
        JsonObject pluginsList() {
            JsonArray arr = new JsonArray();
            for (String p : plugins) arr.add(p);
            JsonObject out = new JsonObject();
            out.add("Plugins", arr);
            return out;
        }

        /** An update exists when some client has reported a higher version code than the asking one. */
        JsonObject checkUpdate(Request r) {
            JsonObject out = new JsonObject();
            int asking = r.i("VersionCode", r.versionCode);
            out.addProperty("HasUpdate", asking > 0 && latestVersionCode > asking);
            out.addProperty("LatestVersionCode", latestVersionCode);
            return out;
        }

        /** This server knows no app catalogue: no AppName / AppURL, which the app treats as unknown. */
        JsonObject appDetails(Request r) { return new JsonObject(); }

        JsonObject appInstallUrl(Request r) { return new JsonObject(); }
    }

    static {
        // the app's VersionConfig.LockedFeature names; -Dmarketserver.features=Name=cost,... overrides
        String[] features = System.getProperty("marketserver.features",
                "CalendarTrigger=50,CompositeOrTrigger=50,CompositeAndTrigger=50,SensorTrigger=50,RecurringEventTrigger=50,"
                + "CompositeAction=50,EnableDisableScreenLockAction=50,CopyRule=30,RuleActivePeriod=50,"
                + "CancelDelayedExecutionByTrigger=50,CellIdTriggerUnlimitedLocations=50").split(",");
        for (String f : features) {
            int eq = f.indexOf('=');
            if (eq > 0) Store.FEATURE_COSTS.put(f.substring(0, eq).trim(), Integer.parseInt(f.substring(eq + 1).trim()));
        }
    }
}
