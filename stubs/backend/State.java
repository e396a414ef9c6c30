/*
 * Stand-in for the app's backend (which cannot be had): the in-memory state of StandInServer, seeded from
 * seed.json (catalogue, riders, places, posts), and how it renders as the JSON the app reads.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Supplier;

final class State {
    static final String[] PUSH_KEYS = {"likes", "comment_replies", "answer_for_liked_question", "trick_question_like",
            "trick_answer_like", "new_question", "following", "comments", "explore", "friend_registration"};

    static final class User {
        long id; String first, last, username, email, password, photo = "", background = "", about = "", gender = "",
                birthDate, gear = "", awards = "", website = "", placeId;
        final Map<String, String> social = new HashMap<>();
        final Set<String> providerKeys = new HashSet<>();
        final List<Long> disciplines = new ArrayList<>();
        final Set<Long> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>();
        final Map<Long, Integer> progress = new LinkedHashMap<>();
        final Map<Long, Double> progressTime = new HashMap<>();
        final Map<String, Boolean> push = new LinkedHashMap<>();
        final List<String> pushTokens = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>(), purchases = new ArrayList<>();
        JSONObject coach; double joined, readUntil; boolean pro;
    }

    static final class Media {
        long id, userId; String type, file, poster, comment = "", placeId; Long discipline; double ts, ratio = 1;
        Double lat, lon; boolean staffPick; int views;
        final List<Long> tricks = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>(), complaints = new HashSet<>();
    }

    /** A comment on a post (mediaId set) or a trick question/answer (trickId set, parentId for answers). */
    static final class Comment {
        long id, userId, mediaId, trickId, parentId; String text; double ts; boolean removed;
        final Set<Long> likes = new LinkedHashSet<>();
    }

    static final class Tip {
        long id, trickId, userId; String language, description; JSONArray steps = new JSONArray(); boolean draft; double ts;
        final List<Long> videos = new ArrayList<>();
        final Set<Long> likes = new HashSet<>(), dislikes = new HashSet<>();
    }

    static final class Activity {
        long id, toUser, actor; double ts; String interaction, replyType, contentType; Long mediaId, commentId, trickId;
    }

    final Supplier<String> base;
    final Map<String, JSONObject> disciplines = new LinkedHashMap<>(), categories = new LinkedHashMap<>(), tricks = new LinkedHashMap<>();
    final Map<String, Map<Long, Double>> deleted = new HashMap<>();
    final Map<String, Double> modified = new HashMap<>();
    final Map<String, JSONObject> places = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, Media> media = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Tip> tips = new LinkedHashMap<>();
    final Map<Long, JSONObject> tipVideos = new LinkedHashMap<>(), pendingTricks = new LinkedHashMap<>();
    final Map<Long, Long> uploadSessions = new LinkedHashMap<>();
    final Map<Long, Long> sessionOwner = new HashMap<>();
    final List<Activity> activities = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** Off: purchase verification refuses every purchase. Only a test turns it on (StandInServer.acceptPurchases). */
    boolean acceptPurchases;
    /** Feedback codes of opened pushes, in the order reported. */
    final List<String> pushFeedback = new ArrayList<>();
    final List<JSONObject> cdnReports = new ArrayList<>();
    private long nextId = 1000;
    private double lastTs;

    State(Supplier<String> base) throws IOException, JSONException {
        this.base = base;
        JSONObject seed = new JSONObject(readSeed());
        double t = now();
        for (String kind : new String[]{"disciplines", "categories", "tricks"}) {
            JSONArray arr = seed.getJSONArray(kind);
            for (int i = 0; i < arr.length(); i++) catalogue(kind).put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
            modified.put(kind, t - 1); // changed before the start, so a sync now (in whole seconds) is up to date
            deleted.put(kind, new HashMap<>());
        }
        JSONArray arr = seed.getJSONArray("places");
        for (int i = 0; i < arr.length(); i++) places.put(arr.getJSONObject(i).getString("place_id"), arr.getJSONObject(i));
        arr = seed.getJSONArray("riders");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject r = arr.getJSONObject(i);
            User u = newUser(r.getLong("id"), r.getString("first_name"), r.getString("last_name"), r.getString("email"), r.getString("password"));
            u.username = r.getString("username");
            if (r.has("facebook_key")) u.providerKeys.add("facebook:" + r.getString("facebook_key"));
            if (r.has("vk_key")) u.providerKeys.add("vk:" + r.getString("vk_key"));
            u.placeId = r.optString("place_id", null);
            u.about = r.optString("about");
            u.gender = r.optString("gender");
            u.birthDate = r.optString("birth_date", null);
            u.coach = r.optJSONObject("coach");
            JSONArray d = r.getJSONArray("disciplines");
            for (int j = 0; j < d.length(); j++) u.disciplines.add(d.getLong(j));
            JSONObject p = r.getJSONObject("progress");
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                u.progress.put(Long.parseLong(k), p.getInt(k));
                u.progressTime.put(Long.parseLong(k), t);
            }
        }
        arr = seed.getJSONArray("follows");
        for (int i = 0; i < arr.length(); i++) follow(users.get(arr.getJSONArray(i).getLong(0)), users.get(arr.getJSONArray(i).getLong(1)));
        arr = seed.getJSONArray("media");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject m = arr.getJSONObject(i);
            String file = storeFile(tinyPng(), "image/png");
            Media x = newMedia(m.getString("type"), m.getLong("user"), file, "video".equals(m.getString("type")) ? file : null);
            x.comment = m.optString("comment");
            x.discipline = m.getLong("discipline");
            JSONArray tr = m.getJSONArray("tricks");
            for (int j = 0; j < tr.length(); j++) x.tricks.add(tr.getLong(j));
            setPlace(x, m.optString("place_id", null));
            x.staffPick = m.optBoolean("staff_pick");
        }
        arr = seed.getJSONArray("questions");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject q = arr.getJSONObject(i);
            Comment c = newComment(q.getLong("user"), q.getString("comment"));
            c.trickId = q.getLong("trick");
            JSONArray rep = q.getJSONArray("replies");
            for (int j = 0; j < rep.length(); j++) {
                Comment a = newComment(rep.getJSONObject(j).getLong("user"), rep.getJSONObject(j).getString("comment"));
                a.trickId = c.trickId;
                a.parentId = c.id;
            }
        }
        arr = seed.getJSONArray("tips");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.getJSONObject(i);
            Tip tip = new Tip();
            tip.id = id(); tip.trickId = s.getLong("trick"); tip.userId = s.getLong("user"); tip.language = s.getString("language");
            tip.description = s.getString("description"); tip.steps = s.getJSONArray("steps"); tip.ts = now();
            tips.put(tip.id, tip);
        }
    }

    private static String readSeed() throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
        }
        String dir = System.getProperty("riders.stub.dir", "stubs/backend");
        return new String(Files.readAllBytes(Paths.get(dir, "seed.json")), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 1x1 PNG generated for the seeded posts' pictures. */
    private static byte[] tinyPng() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    Map<String, JSONObject> catalogue(String kind) {
        return "disciplines".equals(kind) ? disciplines : "categories".equals(kind) ? categories : tricks;
    }

    synchronized long id() { return ++nextId; }

    /** Epoch seconds, strictly increasing so that timestamp paging never loses an item. */
    synchronized double now() {
        lastTs = Math.max(System.currentTimeMillis() / 1000.0, lastTs + 0.001);
        return lastTs;
    }

    static String ts(double t) { return String.format(Locale.US, "%.6f", t); }

    String fileUrl(String uuid) { return uuid == null ? "" : base.get() + "/files/" + uuid + "/"; }

    String storeFile(byte[] data, String type) {
        String uuid = UUID.randomUUID().toString();
        files.put(uuid, data);
        fileTypes.put(uuid, type);
        return uuid;
    }

    User newUser(long id, String first, String last, String email, String password) {
        User u = new User();
        u.id = id == 0 ? id() : id; u.first = first; u.last = last; u.email = email; u.password = password;
        u.username = (first + last).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "") + u.id;
        u.joined = now();
        for (String k : PUSH_KEYS) u.push.put(k, true);
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    Media newMedia(String type, long userId, String file, String poster) {
        Media m = new Media();
        m.id = id(); m.type = type; m.userId = userId; m.file = file; m.poster = poster; m.ts = now();
        media.put(m.id, m);
        return m;
    }

    Comment newComment(long userId, String text) {
        Comment c = new Comment();
        c.id = id(); c.userId = userId; c.text = text; c.ts = now();
        comments.put(c.id, c);
        return c;
    }

    void notify(long toUser, long actor, String interaction, String replyType, String contentType, Long mediaId, Long commentId, Long trickId) {
        if (toUser == actor) return;
        Activity a = new Activity();
        a.id = id(); a.toUser = toUser; a.actor = actor; a.ts = now(); a.interaction = interaction; a.replyType = replyType;
        a.contentType = contentType; a.mediaId = mediaId; a.commentId = commentId; a.trickId = trickId;
        activities.add(a);
    }

    boolean follow(User who, User whom) {
        boolean added = who.following.add(whom.id);
        whom.followers.add(who.id);
        return added;
    }

    void setPlace(Media m, String placeId) {
        JSONObject p = placeId == null ? null : places.get(placeId);
        if (p == null) return;
        m.placeId = placeId; m.lat = p.optDouble("latitude"); m.lon = p.optDouble("longitude");
    }

    JSONObject nearestPlace(double lat, double lon) {
        JSONObject best = null;
        for (JSONObject p : places.values())
            if (best == null || km(lat, lon, p.optDouble("latitude"), p.optDouble("longitude")) < km(lat, lon, best.optDouble("latitude"), best.optDouble("longitude"))) best = p;
        return best;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Long disciplineOfTrick(long trickId) {
        JSONObject t = tricks.get(Long.toString(trickId));
        JSONObject c = t == null ? null : categories.get(t.optString("category_id"));
        return c == null ? null : c.optLong("discipline_id");
    }

    int learned(User u) {
        int n = 0;
        for (int p : u.progress.values()) if (p == 100) n++;
        return n;
    }

    List<Tip> tipsOf(User viewer, long trickId, long userId) {
        List<Tip> out = new ArrayList<>();
        for (Tip t : tips.values())
            if ((trickId == 0 || t.trickId == trickId) && (userId == 0 || t.userId == userId) && (!t.draft || viewer != null && viewer.id == t.userId)) out.add(t);
        out.sort((a, b) -> Double.compare(b.ts, a.ts));
        return out;
    }

    // ---- rendering ----

    JSONObject location(String placeId) throws JSONException {
        JSONObject p = placeId == null ? null : places.get(placeId);
        if (p == null) return null;
        return new JSONObject().put("city", p.getString("name")).put("region", p.getString("region")).put("country", p.getString("country"))
                .put("name", p.getString("name"));
    }

    String locationText(String placeId) {
        JSONObject p = placeId == null ? null : places.get(placeId);
        return p == null ? "" : p.optString("name") + ", " + p.optString("country");
    }

    JSONObject user(User u, User viewer) throws JSONException {
        return new JSONObject().put("id", u.id).put("first_name", u.first).put("last_name", u.last).put("name", u.first + " " + u.last)
                .put("username", u.username).put("photo", u.photo).put("background_image", u.background)
                .put("location", locationText(u.placeId)).put("is_coach", u.coach != null)
                .put("followers_count", u.followers.size()).put("following_count", u.following.size())
                .put("learned_trick_count", learned(u)).put("is_following", viewer != null && viewer.following.contains(u.id));
    }

    JSONObject extendedUser(User u, User viewer) throws JSONException {
        JSONObject o = user(u, viewer).put("disciplines", new JSONArray(u.disciplines)).put("gender", u.gender)
                .put("date_joined", ts(u.joined)).put("about", u.about).put("gear", u.gear).put("awards", u.awards)
                .put("website_url", u.website).put("media_count", countMedia(u.id)).put("tip_count", tipsOf(viewer, 0, u.id).size())
                .put("chat_enabled", false);
        if (u.birthDate != null) o.put("birth_date", u.birthDate).put("age", age(u.birthDate));
        for (String k : new String[]{"facebook", "instagram", "snapchat", "twitter", "vk", "youtube"}) o.put(k, u.social.getOrDefault(k, ""));
        if (viewer != null && viewer.id == u.id) o.put("email", u.email);
        return o;
    }

    static int age(String birthDate) {
        try {
            return java.time.Period.between(java.time.LocalDate.parse(birthDate), java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    int countMedia(long userId) {
        int n = 0;
        for (Media m : media.values()) if (m.userId == userId) n++;
        return n;
    }

    JSONObject profile(User u) throws JSONException {
        JSONObject o = extendedUser(u, u).put("location", location(u.placeId)).put("is_supervisor", false)
                .put("features", new JSONObject().put("pro", u.pro)).put("push_notification_settings", new JSONObject(u.push))
                .put("follower_ids", new JSONArray(u.followers)).put("following_ids", new JSONArray(u.following)).put("levels", new JSONArray());
        JSONArray tr = new JSONArray();
        for (Map.Entry<Long, Integer> e : u.progress.entrySet()) tr.put(new JSONObject().put("trick", e.getKey()).put("progress", e.getValue()));
        return o.put("tricks", tr);
    }

    JSONObject media(Media m, User viewer) throws JSONException {
        int commentCount = 0;
        for (Comment c : comments.values()) if (c.mediaId == m.id && !c.removed) commentCount++;
        boolean video = "video".equals(m.type);
        JSONArray likes = new JSONArray();
        for (long id : m.likes) if (likes.length() < 10) likes.put(user(users.get(id), viewer));
        JSONObject o = new JSONObject().put("id", m.id).put("image", fileUrl(video ? m.poster : m.file)).put("comment", m.comment)
                .put("aspect_ratio_float", m.ratio).put("discipline", m.discipline == null ? JSONObject.NULL : m.discipline)
                .put("user_liked", viewer != null && m.likes.contains(viewer.id)).put("tricks", new JSONArray(m.tricks))
                .put("in_explore", m.staffPick).put("staff_pick", m.staffPick).put("promoted", false).put("timestamp", ts(m.ts))
                .put("share_url", base.get() + "/p/" + m.type + "/" + m.id).put("edit_deadline", ts(m.ts + 24 * 3600))
                .put("likes", likes).put("likes_count", m.likes.size()).put("comments_count", commentCount).put("view_count", m.views)
                .put("user", user(users.get(m.userId), viewer));
        if (m.placeId != null) o.put("location", location(m.placeId));
        if (video) o.put("video", fileUrl(m.file)).put("video_320", fileUrl(m.file)).put("poster", fileUrl(m.poster));
        return o;
    }

    /** {content_type, id, timestamp, object:media} with the media's own fields beside it, as lists of posts give it. */
    JSONObject wrapped(Media m, User viewer) throws JSONException {
        JSONObject o = media(m, viewer);
        o.put("content_type", m.type).put("object", media(m, viewer));
        return o;
    }

    /** An action item of the timestamp feeds: {id, timestamp, actor, user, action_object_content_type, action_object}. */
    JSONObject action(Media m, User viewer) throws JSONException {
        JSONObject owner = user(users.get(m.userId), viewer);
        return new JSONObject().put("id", m.id).put("timestamp", ts(m.ts)).put("actor", owner).put("user", owner)
                .put("action_object_content_type", m.type).put("action_object", media(m, viewer));
    }

    JSONObject comment(Comment c, User viewer) throws JSONException {
        int replies = 0;
        for (Comment r : comments.values()) if (r.parentId == c.id && !r.removed) replies++;
        JSONObject o = new JSONObject().put("id", c.id).put("user", user(users.get(c.userId), viewer)).put("comment", c.removed ? "" : c.text)
                .put("submit_date", c.ts).put("is_removed", c.removed).put("reply_count", replies).put("like_count", c.likes.size())
                .put("user_liked", viewer != null && c.likes.contains(viewer.id));
        if (c.trickId != 0) o.put("trick_id", c.trickId);
        if (c.parentId != 0) o.put("parent_id", c.parentId);
        return o;
    }

    JSONObject tip(Tip t, User viewer) throws JSONException {
        JSONArray videos = new JSONArray();
        for (long v : t.videos) if (tipVideos.containsKey(v)) videos.put(tipVideos.get(v));
        return new JSONObject().put("id", t.id).put("trick_id", t.trickId).put("language", t.language).put("user", user(users.get(t.userId), viewer))
                .put("description", t.description).put("like_count", t.likes.size()).put("dislike_count", t.dislikes.size())
                .put("is_draft", t.draft).put("user_liked", viewer != null && t.likes.contains(viewer.id))
                .put("user_disliked", viewer != null && t.dislikes.contains(viewer.id)).put("steps", t.steps).put("videos", videos)
                .put("edit_deadline", ts(t.ts + 7 * 24 * 3600));
    }

    JSONObject activity(Activity a, User viewer) throws JSONException {
        JSONObject o = new JSONObject().put("id", a.id).put("timestamp", ts(a.ts)).put("interaction_type", a.interaction)
                .put("reply_type", a.replyType).put("user", user(users.get(a.actor), viewer)).put("message", "")
                .put("title", users.get(a.actor).first + " " + users.get(a.actor).last).put("user_pictures", new JSONArray().put(users.get(a.actor).photo));
        Media m = a.mediaId == null ? null : media.get(a.mediaId);
        if (m != null) o.put("action_object_content_type", m.type).put("action_object", media(m, viewer));
        Comment c = a.commentId == null ? null : comments.get(a.commentId);
        if (c != null) {
            o.put("comment", comment(c, viewer)).put("message", c.text);
            Comment q = c.parentId != 0 ? comments.get(c.parentId) : c.trickId != 0 ? c : null;
            if (q != null) o.put("question", comment(q, viewer));
        }
        if (a.trickId != null) o.put("trick_id", a.trickId);
        return o;
    }
}
