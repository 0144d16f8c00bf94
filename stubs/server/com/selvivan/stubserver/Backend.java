// Stand-in for the app's API server, for tests and local runs only: the calls of the API behind
// /api/v1/, worked out from the data in stubs/server/data.json and the requests (see ApiServer,
// which also gives the start command).
package com.selvivan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Backend {

    /** An answer other than 200: status and the text for the ErrorDescription header. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /** Who calls: the app installation (appUserId) and, when logged in, the user. */
    private static final class Caller {
        final String appUserId; final JsonObject user;
        Caller(String appUserId, JsonObject user) { this.appUserId = appUserId; this.user = user; }
        String userId() { return user == null ? null : str(user, "id"); }
    }

    private static final Map<String, String> METHODS = new HashMap<>();
    static {
        for (String p : ("newestTours myTours myLikedTours popularTours toursNear searchForTours fullTextSearchForTours tourPointsNear "
                + "toursByIds tourPoints tourIdByStationId tourData.json tours.json paidTourIds comments user checkLoginData facebookLogin geoCode").split(" "))
            METHODS.put(p, "GET");
        for (String p : ("confirmGoogleTourPayment incrementNumberOfViews incrementNumberOfTourDownloads createComment "
                + "toggleTourLikeForUser register sendFeedback").split(" "))
            METHODS.put(p, "POST");
        METHODS.put("comment", "DELETE");
    }
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double DEFAULT_NEAR_RADIUS_KM = 50;

    private final Function<String, byte[]> media;
    private final String base;
    private final List<JsonObject> users = new ArrayList<>(), tours = new ArrayList<>(), comments = new ArrayList<>(),
            purchases = new ArrayList<>(), places = new ArrayList<>();
    private final Map<String, JsonObject> tourById = new LinkedHashMap<>(), stationById = new HashMap<>();
    private final Map<String, JsonObject> tourOfStation = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Long> views = new HashMap<>(), completes = new HashMap<>(), downloads = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<String> pendingEmails = new ArrayList<>();
    private final JsonObject copyright;
    private int commentSeq;

    Backend(JsonObject data, Function<String, byte[]> media, String base) {
        this.media = media;
        this.base = base;
        data.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
        data.getAsJsonArray("comments").forEach(c -> comments.add(c.getAsJsonObject()));
        data.getAsJsonArray("places").forEach(p -> places.add(p.getAsJsonObject()));
        if (data.has("purchases")) data.getAsJsonArray("purchases").forEach(p -> purchases.add(p.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("tours")) {
            JsonObject t = e.getAsJsonObject();
            tours.add(t);
            tourById.put(str(t, "id"), t);
            downloads.put(str(t, "id"), t.has("downloads") ? t.get("downloads").getAsLong() : 0L);
            for (JsonElement s : t.getAsJsonArray("stations")) {
                String id = str(s.getAsJsonObject(), "id");
                stationById.put(id, s.getAsJsonObject());
                tourOfStation.put(id, t);
                views.put(id, s.getAsJsonObject().has("views") ? s.getAsJsonObject().get("views").getAsLong() : 0L);
            }
        }
        if (data.has("likes"))
            for (JsonElement l : data.getAsJsonArray("likes"))
                likes.computeIfAbsent(str(l.getAsJsonObject(), "tourId"), k -> new LinkedHashSet<>()).add(str(l.getAsJsonObject(), "userId"));
        copyright = data.getAsJsonObject("geoCodeCopyright");
        commentSeq = comments.size();
    }

    synchronized String tourTitle(String id) { return tourById.containsKey(id) ? str(tourById.get(id), "title") : null; }

    // ---- read accessors for tests ----
    synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }
    synchronized List<String> pendingRegistrations() { return new ArrayList<>(pendingEmails); }
    synchronized long views(String stationId) { return views.getOrDefault(stationId, 0L); }
    synchronized long completedViews(String stationId) { return completes.getOrDefault(stationId, 0L); }
    synchronized long downloads(String tourId) { return downloads.getOrDefault(tourId, 0L); }
    synchronized List<Map<String, String>> purchases() {
        List<Map<String, String>> r = new ArrayList<>();
        for (JsonObject p : purchases) {
            Map<String, String> m = new LinkedHashMap<>();
            p.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
            r.add(m);
        }
        return r;
    }

    // ---- dispatch ----
    synchronized JsonElement call(String method, String path, Map<String, String> p) {
        String expected = METHODS.get(path);
        if (expected == null) throw new ApiError(404, "Unknown call: " + path);
        if (!expected.equals(method)) throw new ApiError(405, "Use " + expected + " for " + path);
        boolean ownLoginCheck = path.equals("checkLoginData") || path.equals("facebookLogin") || path.equals("register");
        Caller c = caller(p, !ownLoginCheck);
        switch (path) {
            case "newestTours": return tourArray(page(sorted(tours, newest()), p), c);
            case "popularTours": {
                String author = p.get("authorId");
                boolean onlyWithPhoto = "true".equals(p.get("onlyWithPhoto"));
                List<JsonObject> l = tours.stream().filter(t -> author == null || author.equals(str(t, "authorId")))
                        .filter(t -> !onlyWithPhoto || t.has("photo")).collect(Collectors.toList());
                return tourArray(page(sorted(l, popular()), p), c);
            }
            case "myTours": return tourArray(page(sorted(tours.stream().filter(t -> str(t, "authorId").equals(c.userId()))
                    .collect(Collectors.toList()), newest()), p), c);
            case "myLikedTours": return tourArray(page(sorted(tours.stream().filter(t -> c.user != null
                    && likes.getOrDefault(str(t, "id"), Set.of()).contains(c.userId())).collect(Collectors.toList()), newest()), p), c);
            case "toursNear": {
                double lat = dbl(p, "lat"), lng = dbl(p, "lng"), r = optDbl(p, "radius", DEFAULT_NEAR_RADIUS_KM);
                return tourArray(page(near(lat, lng, r, "Distance"), p), c);
            }
            case "searchForTours": {
                String sortBy = p.getOrDefault("sortBy", "Popularity");
                if (!List.of("Popularity", "Newest", "Distance").contains(sortBy)) throw new ApiError(400, "Unknown sortBy: " + sortBy);
                List<JsonObject> l = near(dbl(p, "center[latitude]"), dbl(p, "center[longitude]"), optDbl(p, "radius", 30), sortBy);
                JsonArray a = new JsonArray();
                for (JsonObject t : page(l, p)) { JsonObject o = new JsonObject(); o.add("tour", tourJson(t, c)); a.add(o); }
                JsonObject r = new JsonObject(); r.add("tours", a); return r;
            }
            case "fullTextSearchForTours": return fullTextSearch(p.getOrDefault("query", ""), p, c);
            case "tourPointsNear": {
                double lat = dbl(p, "lat"), lng = dbl(p, "lng"), r = optDbl(p, "radius", DEFAULT_NEAR_RADIUS_KM);
                List<JsonObject> l = stationById.values().stream().filter(s -> dist(lat, lng, s) <= r * 1000)
                        .sorted(Comparator.comparingDouble((JsonObject s) -> dist(lat, lng, s)).thenComparing(s -> str(s, "id")))
                        .collect(Collectors.toList());
                JsonArray a = new JsonArray();
                for (JsonObject s : page(l, p)) a.add(pointJson(s, c));
                return a;
            }
            case "toursByIds": {
                JsonArray a = new JsonArray();
                for (String id : ids(p)) if (tourById.containsKey(id)) a.add(tourJson(tourById.get(id), c));
                return a;
            }
            case "tourPoints": {
                JsonArray a = new JsonArray();
                for (String id : ids(p)) if (stationById.containsKey(id)) a.add(pointJson(stationById.get(id), c));
                return a;
            }
            case "tourIdByStationId": {
                JsonObject t = tourOfStation.get(req(p, "tourPointId"));
                if (t == null) throw new ApiError(404, "Unknown station");
                JsonObject r = new JsonObject(); r.addProperty("tourId", str(t, "id")); return r;
            }
            case "tourData.json": return tourWithPoints(tour(req(p, "tourId")), c);
            case "tours.json": return toursOnMap(p);
            case "paidTourIds": {
                JsonArray a = new JsonArray();
                purchases.stream().filter(x -> boughtBy(x, c)).map(x -> str(x, "tourId")).distinct().forEach(a::add);
                JsonObject r = new JsonObject(); r.add("paidTourIds", a); return r;
            }
            case "confirmGoogleTourPayment": return confirmPayment(tour(req(p, "tourId")), req(p, "purchaseToken"), c);
            case "incrementNumberOfViews": {
                String sid = req(p, "tourPointId");
                JsonObject t = tourOfStation.get(sid);
                if (t == null) throw new ApiError(404, "Unknown station");
                if (!str(t, "id").equals(req(p, "tourId"))) throw new ApiError(400, "Station is not part of the tour");
                views.merge(sid, 1L, Long::sum);
                if ("1".equals(p.get("complete"))) completes.merge(sid, 1L, Long::sum);
                JsonObject r = new JsonObject(); r.addProperty("numberOfViews", views.get(sid)); return r;
            }
            case "incrementNumberOfTourDownloads": {
                String tid = str(tour(req(p, "tourId")), "id");
                downloads.merge(tid, 1L, Long::sum);
                JsonObject r = new JsonObject(); r.addProperty("numberOfDownloads", downloads.get(tid)); return r;
            }
            case "comments": return commentList(req(p, "parentId"), p);
            case "createComment": return createComment(p, c);
            case "comment": return deleteComment(req(p, "id"), c);
            case "toggleTourLikeForUser": {
                JsonObject t = tour(req(p, "tourId"));
                if (c.user == null) throw new ApiError(401, "Login needed to like a tour");
                Set<String> s = likes.computeIfAbsent(str(t, "id"), k -> new LinkedHashSet<>());
                if (!s.remove(c.userId())) s.add(c.userId());
                JsonObject r = new JsonObject(); r.add("tour", tourJson(t, c)); return r;
            }
            case "user": {
                JsonObject u = userById(req(p, "id"));
                if (u == null) throw new ApiError(404, "Unknown user");
                return userJson(u);
            }
            case "checkLoginData": {
                JsonObject u = authenticate(p.get("username"), p.get("password"), p.get("facebookAccessToken"));
                if (u == null) throw new ApiError(401, "Wrong login data");
                JsonObject r = new JsonObject(); r.addProperty("userId", str(u, "id")); return r;
            }
            case "facebookLogin": return facebookLogin(p.get("accessToken"));
            case "register": return register(p.getOrDefault("email", "").trim());
            case "geoCode": return geoCode(req(p, "address"));
            case "sendFeedback": {
                if (req(p, "message").isBlank()) throw new ApiError(400, "Empty message");
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : List.of("message", "name", "email", "osVersion", "phoneModel", "appUserId"))
                    if (p.containsKey(k)) f.put(k, p.get(k));
                if (c.user != null) f.put("userId", c.userId());
                feedback.add(f);
                JsonObject r = new JsonObject(); r.addProperty("ok", "ok"); return r;
            }
            default: throw new ApiError(404, "Unknown call: " + path);
        }
    }

    // ---- login ----
    private Caller caller(Map<String, String> p, boolean check) {
        String username = p.get("username");
        JsonObject user = null;
        if (check && notBlank(username) && (notBlank(p.get("password")) || notBlank(p.get("facebookAccessToken")))) {
            user = authenticate(username, p.get("password"), p.get("facebookAccessToken"));
            if (user == null) throw new ApiError(401, "Wrong login data");
        }
        return new Caller(p.getOrDefault("appUserId", ""), user);
    }

    private JsonObject authenticate(String username, String password, String fbToken) {
        if (!notBlank(username)) return null;
        for (JsonObject u : users) {
            if (!username.equals(str(u, "username"))) continue;
            if (notBlank(password)) return password.equals(str(u, "password")) ? u : null;
            if (notBlank(fbToken)) return fbToken.equals(str(u, "facebookToken")) ? u : null;
        }
        return null;
    }

    private JsonObject facebookLogin(String token) {
        JsonObject r = new JsonObject();
        if (!notBlank(token)) { r.addProperty("error", "Kein Zugangstoken"); return r; }
        for (JsonObject u : users)
            if (token.equals(str(u, "facebookToken"))) {
                r.addProperty("userId", str(u, "id"));
                r.addProperty("username", str(u, "username"));
                return r;
            }
        r.addProperty("registerUrl", base + "/register?facebookAccessToken=" + java.net.URLEncoder.encode(token, java.nio.charset.StandardCharsets.UTF_8));
        return r;
    }

    private JsonObject register(String email) {
        JsonObject r = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            r.addProperty("error", "Die E-Mail-Adresse ist ungültig.");
        else if (pendingEmails.stream().anyMatch(email::equalsIgnoreCase) || users.stream().anyMatch(u -> email.equalsIgnoreCase(str(u, "email"))))
            r.addProperty("error", "Diese E-Mail-Adresse ist bereits registriert.");
        else pendingEmails.add(email);
        return r;
    }

    // ---- tours ----
    private JsonObject tour(String id) {
        JsonObject t = tourById.get(id);
        if (t == null) throw new ApiError(404, "Unknown tour: " + id);
        return t;
    }

    private List<JsonObject> stations(JsonObject t) {
        List<JsonObject> l = new ArrayList<>();
        t.getAsJsonArray("stations").forEach(s -> l.add(s.getAsJsonObject()));
        return l;
    }

    private boolean isPaid(JsonObject t, Caller c) {
        return !t.has("fullPrice") || purchases.stream().anyMatch(x -> str(x, "tourId").equals(str(t, "id")) && boughtBy(x, c));
    }

    private boolean boughtBy(JsonObject purchase, Caller c) {
        return (notBlank(c.appUserId) && c.appUserId.equals(str(purchase, "appUserId")))
                || (c.user != null && c.userId().equals(str(purchase, "userId")));
    }

    private long score(JsonObject t) {
        long v = stations(t).stream().mapToLong(s -> views.getOrDefault(str(s, "id"), 0L)).sum();
        return 5L * likes.getOrDefault(str(t, "id"), Set.of()).size() + 3L * downloads.getOrDefault(str(t, "id"), 0L) + v;
    }

    private Comparator<JsonObject> newest() {
        return Comparator.comparing((JsonObject t) -> str(t, "created")).reversed().thenComparing(t -> str(t, "id"));
    }

    private Comparator<JsonObject> popular() {
        return Comparator.comparingLong(this::score).reversed().thenComparing(newest());
    }

    private List<JsonObject> sorted(List<JsonObject> l, Comparator<JsonObject> order) {
        return l.stream().sorted(order).collect(Collectors.toList());
    }

    /** Tours with a station within radiusKm of the point, in the given order. */
    private List<JsonObject> near(double lat, double lng, double radiusKm, String sortBy) {
        Comparator<JsonObject> byDistance = Comparator.comparingDouble((JsonObject t) -> tourDist(lat, lng, t)).thenComparing(t -> str(t, "id"));
        return sorted(tours.stream().filter(t -> tourDist(lat, lng, t) <= radiusKm * 1000).collect(Collectors.toList()),
                sortBy.equals("Distance") ? byDistance : sortBy.equals("Newest") ? newest() : popular());
    }

    private double tourDist(double lat, double lng, JsonObject t) {
        return stations(t).stream().mapToDouble(s -> dist(lat, lng, s)).min().orElse(Double.MAX_VALUE);
    }

    private JsonArray tourArray(List<JsonObject> l, Caller c) {
        JsonArray a = new JsonArray();
        l.forEach(t -> a.add(tourJson(t, c)));
        return a;
    }

    private JsonObject tourJson(JsonObject t, Caller c) {
        String id = str(t, "id");
        List<JsonObject> st = stations(t);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(t, "title"));
        o.addProperty("description", str(t, "description"));
        o.addProperty("plainTextDescription", plain(str(t, "description")));
        JsonObject author = userById(str(t, "authorId"));
        o.addProperty("authorUsername", author == null ? "" : str(author, "username"));
        o.addProperty("authorId", str(t, "authorId"));
        o.addProperty("created", str(t, "created"));
        o.addProperty("language", str(t, "language"));
        o.add("otherLanguages", t.has("otherLanguages") ? t.get("otherLanguages") : new JsonArray());
        o.addProperty("city", str(t, "city"));
        o.addProperty("countryCode", str(t, "countryCode"));
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180, length = 0;
        for (int i = 0; i < st.size(); i++) {
            JsonObject s = st.get(i);
            minLat = Math.min(minLat, lat(s)); maxLat = Math.max(maxLat, lat(s));
            minLng = Math.min(minLng, lng(s)); maxLng = Math.max(maxLng, lng(s));
            if (i > 0) length += dist(lat(st.get(i - 1)), lng(st.get(i - 1)), s);
        }
        o.add("bounds", rect(minLat, minLng, maxLat, maxLng));
        o.addProperty("lengthInMeters", Math.round(length));
        o.addProperty("meansOfTransport", str(t, "meansOfTransport"));
        o.addProperty("numberOfComments", comments.stream().filter(x -> id.equals(str(x, "parentId"))).count());
        o.addProperty("numberOfPoints", st.size());
        Set<String> l = likes.getOrDefault(id, Set.of());
        o.addProperty("numberOfLikes", l.size());
        o.addProperty("isLikedByUser", c.user != null && l.contains(c.userId()));
        o.addProperty("audioLengthInSeconds", st.stream().mapToInt(s -> s.has("audio") ? audioLength(str(s, "audio")) : 0).sum());
        o.addProperty("pointsConnected", !t.has("pointsConnected") || t.get("pointsConnected").getAsBoolean());
        o.addProperty("autoPlayAllowed", !t.has("autoPlayAllowed") || t.get("autoPlayAllowed").getAsBoolean());
        if (t.has("photo")) o.add("photo", derivates(str(t, "photo")));
        if (t.has("fullPrice")) o.add("fullPrice", t.get("fullPrice"));
        o.addProperty("paidByUser", isPaid(t, c));
        if (t.has("stationFinishedAction")) o.addProperty("stationFinishedAction", str(t, "stationFinishedAction"));
        if (t.has("autoPlayOptions")) o.add("autoPlayOptions", t.get("autoPlayOptions"));
        return o;
    }

    private JsonObject pointJson(JsonObject s, Caller c) {
        JsonObject t = tourOfStation.get(str(s, "id"));
        List<JsonObject> st = stations(t);
        int pos = st.indexOf(s);
        boolean paid = isPaid(t, c);
        JsonObject author = userById(str(t, "authorId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(s, "id"));
        o.addProperty("tourId", str(t, "id"));
        o.addProperty("title", str(s, "title"));
        o.addProperty("authorId", str(t, "authorId"));
        o.addProperty("authorUsername", author == null ? "" : str(author, "username"));
        o.add("location", point(lat(s), lng(s)));
        JsonObject con = new JsonObject();
        JsonArray way = new JsonArray();
        long conLength = 0;
        if (pos > 0) {
            JsonObject prev = st.get(pos - 1);
            JsonObject w = new JsonObject();
            w.addProperty("id", pos);
            w.add("location", point((lat(prev) + lat(s)) / 2, (lng(prev) + lng(s)) / 2));
            w.addProperty("manual", false);
            way.add(w);
            conLength = Math.round(dist(lat(prev), lng(prev), s));
        }
        con.add("waypoints", way);
        con.addProperty("lengthInMeters", conLength);
        o.add("connection", con);
        o.addProperty("description", str(s, "description"));
        if (s.has("shortDescription")) o.addProperty("shortDescription", str(s, "shortDescription"));
        if (s.has("photo")) o.add("photo", derivates(str(s, "photo")));
        if (s.has("extras")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("extras")) {
                JsonObject x = e.getAsJsonObject(), y = new JsonObject();
                y.addProperty("id", str(x, "id"));
                if (x.has("title")) y.addProperty("title", str(x, "title"));
                if (x.has("image")) y.add("image", derivates(str(x, "image")));
                list.add(y);
            }
            JsonObject extras = new JsonObject(); extras.add("asList", list); o.add("extras", extras);
        }
        if (s.has("audio")) {
            if (paid) o.add("audioFile", audio(str(s, "audio")));
            else if (s.has("preview")) o.add("audioPreview", audio(str(s, "preview")));
            o.addProperty("audioLengthInSeconds", audioLength(str(s, "audio")));
        }
        JsonArray audioComments = new JsonArray();
        comments.stream().filter(x -> str(s, "id").equals(str(x, "parentId")) && x.has("positionInAudioFile"))
                .sorted(Comparator.comparingInt(x -> x.get("positionInAudioFile").getAsInt())).forEach(x -> audioComments.add(commentJson(x)));
        o.add("audioComments", audioComments);
        o.addProperty("positionInTour", pos);
        o.addProperty("tourTitle", str(t, "title"));
        o.addProperty("numberOfViews", views.getOrDefault(str(s, "id"), 0L));
        o.addProperty("numberOfComments", comments.stream().filter(x -> str(s, "id").equals(str(x, "parentId"))).count());
        o.addProperty("contentType", contentType(s));
        if (t.has("fullPrice")) o.add("fullPrice", t.get("fullPrice"));
        o.addProperty("paidByUser", paid);
        if (s.has("distanceForAutoPlay")) o.addProperty("distanceForAutoPlay", s.get("distanceForAutoPlay").getAsInt());
        return o;
    }

    private static String contentType(JsonObject s) {
        return s.has("audio") ? "audio" : s.has("photo") ? "image" : "text";
    }

    private JsonObject tourWithPoints(JsonObject t, Caller c) {
        JsonObject o = new JsonObject();
        o.add("tour", tourJson(t, c));
        JsonArray a = new JsonArray();
        stations(t).forEach(s -> a.add(pointJson(s, c)));
        o.add("tourPoints", a);
        return o;
    }

    private JsonObject confirmPayment(JsonObject t, String token, Caller c) {
        if (!t.has("fullPrice")) throw new ApiError(400, "The tour is free");
        if (token.isBlank()) throw new ApiError(400, "Empty purchase token");
        for (JsonObject x : purchases)
            if (token.equals(str(x, "purchaseToken")) && !str(x, "tourId").equals(str(t, "id")))
                throw new ApiError(400, "The purchase token belongs to another tour");
        boolean known = purchases.stream().anyMatch(x -> token.equals(str(x, "purchaseToken")) && boughtBy(x, c));
        if (!known) {
            JsonObject x = new JsonObject();
            x.addProperty("tourId", str(t, "id"));
            x.addProperty("purchaseToken", token);
            x.addProperty("appUserId", c.appUserId);
            if (c.user != null) x.addProperty("userId", c.userId());
            x.addProperty("created", LocalDateTime.now().format(DATE));
            purchases.add(x);
        }
        return tourWithPoints(t, c);
    }

    private JsonObject fullTextSearch(String query, Map<String, String> p, Caller c) {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        if (!query.isBlank())
            for (JsonObject t : sorted(tours, popular())) {
                JsonObject author = userById(str(t, "authorId"));
                Map<String, List<String>> fields = new LinkedHashMap<>();
                fields.put("title", List.of(str(t, "title")));
                fields.put("description", List.of(plain(str(t, "description"))));
                fields.put("author", List.of(author == null ? "" : str(author, "username") + " (" + str(author, "name") + ")"));
                fields.put("city", List.of(str(t, "city")));
                fields.put("pointTitle", stations(t).stream().map(s -> str(s, "title")).collect(Collectors.toList()));
                fields.put("pointDescription", stations(t).stream().map(s -> plain(str(s, "description"))).collect(Collectors.toList()));
                String all = fields.values().stream().flatMap(List::stream).collect(Collectors.joining("\n")).toLowerCase(Locale.ROOT);
                if (!Arrays.stream(words).allMatch(all::contains)) continue;
                JsonObject matches = new JsonObject();
                fields.forEach((key, texts) -> texts.stream().map(x -> snippet(x, words)).filter(Objects::nonNull).findFirst()
                        .ifPresent(sn -> matches.addProperty(key, sn)));
                JsonObject item = new JsonObject();
                item.add("tour", tourJson(t, c));
                item.add("matches", matches);
                hits.add(item);
            }
        JsonObject r = new JsonObject();
        r.addProperty("totalHits", hits.size());
        JsonArray a = new JsonArray();
        page(hits, p).forEach(a::add);
        r.add("results", a);
        return r;
    }

    /** The part of text around the first of the words it contains, or null when it holds none. */
    private static String snippet(String text, String[] words) {
        String low = text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            int i = low.indexOf(w);
            if (i < 0) continue;
            int from = Math.max(0, i - 30), to = Math.min(text.length(), i + w.length() + 30);
            return (from > 0 ? "…" : "") + text.substring(from, to) + (to < text.length() ? "…" : "");
        }
        return null;
    }

    /** Stations in the rectangle; below zoom 12 stations sharing a grid cell become one aggregate. */
    private JsonObject toursOnMap(Map<String, String> p) {
        int zoom = integer(p, "zoom", -1);
        if (zoom < 0) throw new ApiError(400, "Missing zoom");
        double la0 = dbl(p, "lowerLeft.lat"), ln0 = dbl(p, "lowerLeft.lng"), la1 = dbl(p, "upperRight.lat"), ln1 = dbl(p, "upperRight.lng");
        List<JsonObject> inRect = stationById.values().stream().filter(s -> lat(s) >= la0 && lat(s) <= la1 && lng(s) >= ln0 && lng(s) <= ln1)
                .sorted(Comparator.comparing(s -> str(s, "id"))).collect(Collectors.toList());
        Map<String, List<JsonObject>> cells = new LinkedHashMap<>();
        double cell = 90.0 / Math.pow(2, zoom);
        for (JsonObject s : inRect)
            cells.computeIfAbsent(zoom >= 12 ? str(s, "id") : Math.floor((lat(s) + 90) / cell) + ":" + Math.floor((lng(s) + 180) / cell),
                    k -> new ArrayList<>()).add(s);
        JsonArray single = new JsonArray(), aggregated = new JsonArray();
        for (List<JsonObject> l : cells.values()) {
            if (l.size() == 1) {
                JsonObject s = l.get(0), t = tourOfStation.get(str(s, "id")), o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("contentType", contentType(s));
                o.addProperty("title", str(s, "title"));
                o.addProperty("tourTitle", str(t, "title"));
                o.addProperty("tourId", str(t, "id"));
                o.add("location", point(lat(s), lng(s)));
                single.add(o);
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("location", point(l.stream().mapToDouble(Backend::lat).average().orElse(0), l.stream().mapToDouble(Backend::lng).average().orElse(0)));
            JsonArray types = new JsonArray();
            l.stream().map(Backend::contentType).distinct().forEach(types::add);
            o.add("contentTypes", types);
            o.addProperty("numberOfPoints", l.size());
            JsonObject ids = new JsonObject();
            Map<String, Integer> count = new TreeMap<>();
            l.forEach(s -> count.merge(str(tourOfStation.get(str(s, "id")), "id"), 1, Integer::sum));
            count.forEach(ids::addProperty);
            o.add("containedTourIds", ids);
            o.add("rect", rect(l.stream().mapToDouble(Backend::lat).min().orElse(0), l.stream().mapToDouble(Backend::lng).min().orElse(0),
                    l.stream().mapToDouble(Backend::lat).max().orElse(0), l.stream().mapToDouble(Backend::lng).max().orElse(0)));
            aggregated.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("tourPoints", single);
        r.add("aggregatedTourPoints", aggregated);
        return r;
    }

    // ---- comments ----
    private JsonObject commentList(String parentId, Map<String, String> p) {
        if (!tourById.containsKey(parentId) && !stationById.containsKey(parentId)) throw new ApiError(404, "Unknown parent");
        int first = integer(p, "first", 0), limit = integer(p, "limit", 20);
        if (first < 0 || limit < 0) throw new ApiError(400, "Negative first or limit");
        JsonArray a = new JsonArray();
        comments.stream().filter(x -> parentId.equals(str(x, "parentId")))
                .sorted(Comparator.comparing((JsonObject x) -> str(x, "created")).thenComparing(x -> x.has("seq") ? x.get("seq").getAsInt() : 0).reversed())
                .skip(first).limit(limit).forEach(x -> a.add(commentJson(x)));
        JsonObject r = new JsonObject(); r.add("comments", a); return r;
    }

    private JsonObject commentJson(JsonObject x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(x, "id"));
        JsonObject u = x.has("authorId") ? userById(str(x, "authorId")) : null;
        o.addProperty("authorUsername", u != null ? str(u, "username") : str(x, "authorUsername"));
        if (x.has("authorId")) o.addProperty("authorId", str(x, "authorId"));
        o.addProperty("appId", str(x, "appId"));
        o.addProperty("created", str(x, "created"));
        if (x.has("positionInAudioFile")) o.addProperty("positionInAudioFile", x.get("positionInAudioFile").getAsInt());
        if (x.has("rating")) o.addProperty("rating", x.get("rating").getAsInt());
        o.addProperty("text", str(x, "text"));
        return o;
    }

    private JsonObject createComment(Map<String, String> p, Caller c) {
        String parentId = req(p, "parentId"), type = req(p, "parentType"), text = req(p, "text").trim();
        if (type.equals("tour") ? !tourById.containsKey(parentId) : type.equals("tourPoint") ? !stationById.containsKey(parentId) : true)
            throw new ApiError(type.equals("tour") || type.equals("tourPoint") ? 404 : 400, "Unknown " + type + ": " + parentId);
        if (text.isEmpty()) throw new ApiError(400, "Empty comment");
        if (c.user == null && !notBlank(p.get("username"))) throw new ApiError(400, "A name is needed without login");
        JsonObject x = new JsonObject();
        String id;
        do { id = "comment" + (++commentSeq); } while (findComment(id) != null);
        x.addProperty("id", id);
        x.addProperty("seq", commentSeq);
        x.addProperty("parentId", parentId);
        x.addProperty("parentType", type);
        if (c.user != null) x.addProperty("authorId", c.userId());
        else x.addProperty("authorUsername", p.get("username").trim());
        x.addProperty("appId", c.appUserId);
        x.addProperty("created", LocalDateTime.now().format(DATE));
        if (notBlank(p.get("positionInAudioFile"))) x.addProperty("positionInAudioFile", integer(p, "positionInAudioFile", 0));
        x.addProperty("text", text);
        comments.add(x);
        return commentJson(x);
    }

    private JsonObject deleteComment(String id, Caller c) {
        JsonObject x = findComment(id);
        if (x == null) throw new ApiError(404, "Unknown comment");
        boolean own = (notBlank(c.appUserId) && c.appUserId.equals(str(x, "appId"))) || (c.user != null && c.userId().equals(str(x, "authorId")));
        if (!own) throw new ApiError(403, "Only the writer may delete a comment");
        comments.remove(x);
        JsonObject r = new JsonObject(); r.addProperty("id", id); return r;
    }

    private JsonObject findComment(String id) {
        return comments.stream().filter(x -> id.equals(str(x, "id"))).findFirst().orElse(null);
    }

    // ---- users, places ----
    private JsonObject userById(String id) {
        return users.stream().filter(u -> str(u, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : List.of("id", "username", "name", "company", "dateOfRegistration", "description", "city", "countryCode", "website"))
            if (u.has(k)) o.addProperty(k, str(u, k));
        if (u.has("image")) for (String k : List.of("mediumImage", "bigImage", "medium500Image")) o.add(k, image(str(u, "image")));
        return o;
    }

    private JsonObject geoCode(String address) {
        String q = address.trim().toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        if (!q.isEmpty())
            for (JsonObject pl : places)
                if (str(pl, "shortName").toLowerCase(Locale.ROOT).contains(q) || str(pl, "fullName").toLowerCase(Locale.ROOT).contains(q))
                    items.add(pl);
        JsonObject r = new JsonObject();
        r.add("items", items);
        r.addProperty("copyrightText", str(copyright, "text"));
        String link = str(copyright, "link");
        r.addProperty("copyrightLink", link.startsWith("/") ? base + link : link);
        return r;
    }

    // ---- media ----
    private byte[] mediaBytes(String rel) {
        byte[] b = media.apply(rel);
        if (b == null) throw new IllegalStateException("Missing media file in stubs/server: " + rel);
        return b;
    }

    private JsonObject image(String rel) {
        byte[] b = mediaBytes(rel);
        boolean png = b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "/" + rel);
        o.addProperty("width", png ? be32(b, 16) : 0);
        o.addProperty("height", png ? be32(b, 20) : 0);
        o.addProperty("sizeInBytes", b.length);
        return o;
    }

    private JsonObject derivates(String rel) {
        JsonObject o = new JsonObject();
        for (String k : List.of("quadraticM", "quadraticD", "medium", "w500", "big")) o.add(k, image(rel));
        return o;
    }

    private JsonObject audio(String rel) {
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "/" + rel);
        o.addProperty("lengthInSeconds", audioLength(rel));
        o.addProperty("sizeInBytes", mediaBytes(rel).length);
        return o;
    }

    /** Length of a PCM WAV file in whole seconds (at least 1), from its fmt and data chunks. */
    private int audioLength(String rel) {
        byte[] b = mediaBytes(rel);
        long byteRate = 0, dataSize = 0;
        for (int i = 12; i + 8 <= b.length; ) {
            String id = new String(b, i, 4, java.nio.charset.StandardCharsets.US_ASCII);
            long size = le32(b, i + 4);
            if (id.equals("fmt ")) byteRate = le32(b, i + 16);
            if (id.equals("data")) { dataSize = size; break; }
            i += 8 + (int) size + (int) (size & 1);
        }
        return byteRate == 0 ? 0 : (int) Math.max(1, Math.round((double) dataSize / byteRate));
    }

    private static int be32(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xffL) | ((b[i + 1] & 0xffL) << 8) | ((b[i + 2] & 0xffL) << 16) | ((b[i + 3] & 0xffL) << 24);
    }

    // ---- small helpers ----
    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean notBlank(String s) { return s != null && !s.isBlank(); }

    private static double lat(JsonObject s) { return s.get("lat").getAsDouble(); }

    private static double lng(JsonObject s) { return s.get("lng").getAsDouble(); }

    private static JsonObject point(double lat, double lng) {
        JsonObject o = new JsonObject(); o.addProperty("latitude", lat); o.addProperty("longitude", lng); return o;
    }

    private static JsonObject rect(double la0, double ln0, double la1, double ln1) {
        JsonObject o = new JsonObject(); o.add("lowerLeft", point(la0, ln0)); o.add("upperRight", point(la1, ln1)); return o;
    }

    /** Great-circle distance in metres from a point to a station. */
    private static double dist(double lat, double lng, JsonObject s) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(lat(s));
        double dp = p2 - p1, dl = Math.toRadians(lng(s) - lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new ApiError(400, "Missing parameter: " + k);
        return v;
    }

    private static int integer(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        if (v == null || v.isBlank()) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new ApiError(400, "Not a number: " + k); }
    }

    private static double dbl(Map<String, String> p, String k) {
        try { return Double.parseDouble(req(p, k).trim()); } catch (NumberFormatException e) { throw new ApiError(400, "Not a number: " + k); }
    }

    private static double optDbl(Map<String, String> p, String k, double def) {
        return notBlank(p.get(k)) ? dbl(p, k) : def;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = integer(p, "from", 0), limit = integer(p, "limit", 20);
        if (from < 0 || limit < 0) throw new ApiError(400, "Negative from or limit");
        return l.stream().skip(from).limit(limit).collect(Collectors.toList());
    }

    private static List<String> ids(Map<String, String> p) {
        try {
            List<String> r = new ArrayList<>();
            JsonParser.parseString(req(p, "ids")).getAsJsonArray().forEach(e -> r.add(e.getAsString()));
            return r;
        } catch (ApiError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ApiError(400, "ids must be a JSON array of strings");
        }
    }
}
