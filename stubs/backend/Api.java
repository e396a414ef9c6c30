/*
 * Stand-in for the app's backend (which cannot be had): the endpoints of shared/API.md, each doing its work
 * on the in-memory State of StandInServer.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.*;

import backend.StandInServer.Fail;
import backend.StandInServer.Part;
import backend.StandInServer.Req;
import backend.State.Comment;
import backend.State.Media;
import backend.State.Tip;
import backend.State.User;

import static backend.StandInServer.empty;
import static backend.StandInServer.fieldError;
import static backend.StandInServer.json;
import static backend.StandInServer.obj;

final class Api {
    private final StandInServer s;
    private final State st;

    Api(StandInServer s, State st) { this.s = s; this.st = st; }

    private User user(long id) {
        User u = st.users.get(id);
        if (u == null) throw new Fail(404, "Not found.");
        return u;
    }

    private Media media(Req r, int typeSeg, int idSeg) {
        Media m = st.media.get(r.id(idSeg));
        String t = r.seg[typeSeg];
        if (m == null || !(t.equals(m.type) || t.equals(m.type + "s"))) throw new Fail(404, "Not found.");
        return m;
    }

    private JSONObject trick(long id) {
        JSONObject t = st.tricks.get(Long.toString(id));
        if (t == null) throw new Fail(404, "Not found.");
        return t;
    }

    private Comment question(Req r, int seg) {
        Comment c = st.comments.get(r.id(seg));
        if (c == null || c.trickId == 0) throw new Fail(404, "Not found.");
        return c;
    }

    private Tip tip(Req r, int seg) {
        Tip t = st.tips.get(r.id(seg));
        if (t == null || t.draft && (r.me == null || r.me.id != t.userId)) throw new Fail(404, "Not found.");
        return t;
    }

    private static String text(JSONObject b, String key) {
        String v = b.optString(key, "").trim();
        if (v.isEmpty()) throw fieldError(key, "This field is required.");
        return v;
    }

    private JSONObject userPage(Req r, Collection<Long> ids) throws JSONException {
        return s.page(r, new ArrayList<>(ids), id -> st.user(st.users.get(id), r.me), null);
    }

    void register() {
        // ---- accounts ----
        s.route("POST", "oauth/authenticate", r -> {
            JSONObject b = r.body();
            String provider = b.optString("provider");
            String key = b.optString("vk".equals(provider) ? "code" : "token", b.optString("token", b.optString("code")));
            if (!"facebook".equals(provider) && !"vk".equals(provider)) throw fieldError("provider", "Unknown provider.");
            if (key.isEmpty()) {
                if ("facebook".equals(provider)) return obj("fb_error", obj("message", "Invalid OAuth access token."));
                throw fieldError("code", "This field is required.");
            }
            if ("vk".equals(provider) && key.startsWith("captcha")) {
                String sid = b.optString("captcha_sid"), answer = st.captchas.get(sid);
                if (answer == null || !answer.equalsIgnoreCase(b.optString("captcha_key").trim())) {
                    st.captchas.remove(sid);
                    String newSid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    st.captchas.put(newSid, Integer.toString(10000 + new Random().nextInt(90000)));
                    return json(400, obj("captcha_needed", true, "captcha_sid", newSid, "captcha_img", s.baseUrl() + "/captcha/" + newSid + ".png"));
                }
                st.captchas.remove(sid);
            }
            String providerKey = provider + ":" + key;
            for (User u : st.users.values())
                if (u.providerKeys.contains(providerKey)) return signedIn(u, false);
            User u = st.newUser(0, "facebook".equals(provider) ? "Facebook" : "VK", "Rider", null, null);
            u.providerKeys.add(providerKey);
            return signedIn(u, true);
        });
        s.route("GET", "captcha/{sid}", r -> {
            String answer = st.captchas.get(r.seg[1].replace(".png", ""));
            if (answer == null) throw new Fail(404, "Not found.");
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 120, 40);
            g.setColor(java.awt.Color.BLACK);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 24));
            g.drawString(answer, 20, 30);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return new StandInServer.Res(200, out.toByteArray(), "image/png");
        });
        s.route("POST", "oauth/email_sign_in", r -> {
            JSONObject b = r.body();
            String email = text(b, "email"), password = text(b, "password");
            for (User u : st.users.values())
                if (email.equalsIgnoreCase(u.email) && password.equals(u.password)) return signedIn(u, false);
            throw new Fail(400, obj("non_field_errors", new JSONArray().put("Wrong email or password.")));
        });
        s.route("POST", "oauth/email_sign_up", r -> {
            JSONObject b = r.body();
            String email = text(b, "email"), password = text(b, "password"), first = text(b, "first_name"), last = text(b, "last_name");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fieldError("email", "Enter a valid email address.");
            if (password.length() < 6) throw fieldError("password", "Ensure this field has at least 6 characters.");
            for (User u : st.users.values())
                if (email.equalsIgnoreCase(u.email)) throw fieldError("email", "A user with this email already exists.");
            return signedIn(st.newUser(0, first, last, email, password), true);
        });
        s.route("POST", "get-password", r -> {
            String email = r.body().optString("email").trim();
            if (email.isEmpty()) throw fieldError("email", "This field is required.");
            for (User u : st.users.values())
                if (email.equalsIgnoreCase(u.email)) return obj("detail", "Password reset e-mail has been sent.");
            throw new Fail(400, obj("reason", "No account with this email."));
        });
        s.route("POST", "logout", r -> {
            st.tokens.values().removeIf(id -> r.me != null && id == r.me.id);
            return empty();
        });

        // ---- sync and profile ----
        s.route("GET", "hello", r -> {
            double since = since(r);
            JSONArray updates = new JSONArray();
            for (String kind : new String[]{"disciplines", "categories", "tricks"}) {
                boolean changed = st.modified.get(kind) > since;
                for (double t : st.deleted.get(kind).values()) changed |= t > since;
                if (changed) updates.put(kind);
            }
            int unread = 0;
            if (r.me != null) for (State.Activity a : st.activities) if (a.toUser == r.me.id && a.ts > r.me.readUntil) unread++;
            return obj("notifications_count", obj("total", unread), "network_report_url", s.baseUrl() + "/cdn_report",
                    "settings", obj("post_max_aspect_ratio_landscape", 1.91, "post_max_aspect_ratio_portrait", 0.8), "updates_available", updates);
        });
        s.route("POST", "cdn_report", r -> {
            st.cdnReports.add(r.body());
            return empty();
        });
        for (String kind : new String[]{"disciplines", "categories", "tricks"}) s.route("GET", kind, r -> {
            double since = since(r);
            JSONArray list = new JSONArray(), gone = new JSONArray();
            if (st.modified.get(kind) > since) for (JSONObject o : st.catalogue(kind).values()) {
                if ("tricks".equals(kind)) {
                    int replies = 0;
                    for (Media m : st.media.values()) if (m.tricks.contains(o.getLong("id"))) replies++;
                    o.put("reply_count", replies);
                }
                list.put(o);
            }
            for (Map.Entry<Long, Double> e : st.deleted.get(kind).entrySet()) if (e.getValue() > since) gone.put(e.getKey());
            return obj("deleted_objects", gone, "object_list", list);
        });
        s.route("GET", "profile/me", r -> st.profile(r.auth()));
        s.route("PUT", "profile/me", r -> updateProfile(r.auth(), r.body()));
        s.route("GET", "users/{id}", r -> {
            User u = user(r.id(1));
            JSONObject o = st.extendedUser(u, r.me);
            if (String.valueOf(r.q("fields")).contains("tips")) {
                List<Tip> tips = st.tipsOf(r.me, 0, u.id);
                JSONArray arr = new JSONArray();
                for (Tip t : tips) arr.put(st.tip(t, r.me));
                o.put("tips", arr).put("tip_count", tips.size());
            }
            return o;
        });
        s.route("GET", "users/{id}/activity/media", r -> {
            User u = user(r.id(1));
            List<Media> own = new ArrayList<>();
            for (Media m : st.media.values()) if (m.userId == u.id) own.add(m);
            JSONArray out = new JSONArray();
            for (Media m : StandInServer.byTimestamp(r, own, m -> m.ts, 40)) out.put(st.action(m, r.me));
            return out;
        });
        s.route("GET", "users/{id}/followers", r -> userPage(r, user(r.id(1)).followers));
        s.route("GET", "users/{id}/following", r -> userPage(r, user(r.id(1)).following));
        s.route("PUT", "users/{id}/follow", r -> {
            User me = r.auth(), other = user(r.id(1));
            if (me == other) throw new Fail(400, "You cannot follow yourself.");
            boolean added = st.follow(me, other);
            if (added) st.notify(other.id, me.id, "follower", "started following", null, null, null, null);
            return json(added ? 201 : 200, st.user(other, me));
        });
        s.route("DELETE", "users/{id}/follow", r -> {
            User me = r.auth(), other = user(r.id(1));
            me.following.remove(other.id);
            other.followers.remove(me.id);
            return empty();
        });
        s.route("GET", "users/{id}/tips", r -> s.page(r, st.tipsOf(r.me, 0, user(r.id(1)).id), t -> st.tip(t, r.me), ""));
        s.route("GET", "users/{id}/study_progress", r -> studyProgress(user(r.id(1))));
        s.route("GET", "users/{id}/tricks", r -> {
            User u = user(r.id(1));
            String discipline = r.q("discipline");
            JSONArray out = new JSONArray();
            for (Map.Entry<Long, Integer> e : u.progress.entrySet()) {
                Long d = st.disciplineOfTrick(e.getKey());
                if (e.getValue() == 0 || discipline != null && !String.valueOf(d).equals(discipline)) continue;
                out.put(obj("trick", e.getKey(), "progress", e.getValue(), "last_modified", State.ts(u.progressTime.get(e.getKey())),
                        "media_count", userTrickMedia(u, e.getKey()).size()));
            }
            return out;
        });
        s.route("GET", "users/{id}/tricks/{trick}", r -> {
            User u = user(r.id(1));
            long trickId = r.id(3);
            trick(trickId);
            List<Media> proofs = userTrickMedia(u, trickId);
            JSONArray list = new JSONArray();
            for (Media m : proofs) list.put(st.wrapped(m, r.me));
            Double modified = u.progressTime.get(trickId);
            return obj("trick", trickId, "progress", u.progress.getOrDefault(trickId, 0), "last_modified", modified == null ? null : State.ts(modified),
                    "has_proof", !proofs.isEmpty(), "has_review", false, "was_shared", false, "user_content", obj("object_list", list));
        });
        s.route("POST", "users/{id}/message", r -> {
            User to = user(r.id(1));
            JSONObject b = r.body();
            String message = text(b, "message");
            String sender = r.me != null ? r.me.email : b.optString("sender_email", "").trim();
            if (sender == null || sender.isEmpty()) throw fieldError("sender_email", "This field is required.");
            to.messages.add(obj("message", message, "sender_email", sender, "from", r.me == null ? null : r.me.id));
            return json(201, obj("message", message, "sender_email", sender));
        });
        s.route("GET", "profile/related_activity", r -> {
            User me = r.auth();
            List<State.Activity> mine = new ArrayList<>();
            for (State.Activity a : st.activities) if (a.toUser == me.id) mine.add(a);
            JSONArray out = new JSONArray();
            for (State.Activity a : StandInServer.byTimestamp(r, mine, a -> a.ts, 20)) out.put(st.activity(a, me));
            return obj("related_actions_read_timestamp", State.ts(me.readUntil), "object_list", out);
        });
        s.route("POST", "profile/related_activity/clear", r -> {
            User me = r.auth();
            String before = r.body().optString("before_timestamp", "");
            me.readUntil = Math.max(me.readUntil, before.isEmpty() ? st.now() : Double.parseDouble(before));
            return empty();
        });
        s.route("POST", "profile/push_notification_tokens/gcm", r -> {
            User me = r.auth();
            String id = text(r.body(), "registration_id");
            if (!me.pushTokens.contains(id)) me.pushTokens.add(id);
            return empty();
        });
        s.route("PUT", "settings/push_notifications", r -> {
            User me = r.auth();
            JSONObject b = r.body();
            for (String k : State.PUSH_KEYS) if (b.has(k)) me.push.put(k, b.getBoolean(k));
            return new JSONObject(me.push);
        });
        s.route("PUT", "push_notifications/feedback/{code}", r -> {
            st.pushFeedback.add(r.seg[2]);
            return empty();
        });
        s.route("POST", "profile/purchases", r -> {
            User me = r.auth();
            JSONObject b = r.body();
            me.purchases.add(obj("message", text(b, "message"), "signature", b.optString("signature")));
            if (st.acceptPurchases) me.pro = true;
            return obj("pro", me.pro);
        });

        // ---- media ----
        s.route("GET", "advanced_newsfeed", r -> {
            User me = r.auth();
            List<Media> feed = new ArrayList<>();
            for (Media m : st.media.values()) if (m.userId == me.id || me.following.contains(m.userId)) feed.add(m);
            feed.sort((a, b) -> Double.compare(b.ts, a.ts));
            return s.page(r, feed, m -> obj("item_type", "media_item", "source", "following", "object", st.wrapped(m, me)), "");
        });
        s.route("GET", "explore", r -> actions(r, m -> m.staffPick));
        s.route("GET", "discover", r -> {
            String d = r.q("discipline");
            return actions(r, m -> d == null || String.valueOf(m.discipline).equals(d));
        });
        s.route("GET", "user_content/trending", r -> {
            List<Media> all = new ArrayList<>(st.media.values());
            all.sort((a, b) -> Double.compare(score(b), score(a)));
            return s.page(r, all, m -> st.wrapped(m, r.me), "");
        });
        s.route("GET", "user_content/nearby", r -> nearby(r, Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("long")), 0));
        s.route("GET", "user_content/media/search", r -> {
            String tag = String.valueOf(r.q("query")).trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
            List<Media> found = new ArrayList<>();
            for (Media m : st.media.values()) {
                boolean hit = hasTag(m.comment, tag);
                for (Comment c : st.comments.values()) hit |= c.mediaId == m.id && !c.removed && hasTag(c.text, tag);
                if (hit && !tag.isEmpty()) found.add(m);
            }
            found.sort((a, b) -> Double.compare(b.ts, a.ts));
            return s.page(r, found, m -> st.wrapped(m, r.me), "");
        });
        s.route("POST", "user_content/view_count", r -> {
            JSONArray views = r.body().optJSONArray("views");
            for (int i = 0; views != null && i < views.length(); i++) {
                JSONArray ids = views.getJSONObject(i).optJSONArray("ids");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    Media m = st.media.get(ids.getLong(j));
                    if (m != null && m.type.equals(views.getJSONObject(i).optString("content_type"))) m.views++;
                }
            }
            return empty();
        });
        for (String type : new String[]{"photo", "video"}) s.route("POST", "user_content/" + type, r -> {
            User me = r.auth();
            JSONObject b = r.body();
            String key = "photo".equals(type) ? "image" : "video", file = b.optString(key, "");
            if (!st.files.containsKey(file)) {
                if ("video".equals(type)) throw fieldError("video", "The uploaded video was not found.");
                throw new Fail(400, obj("details", "The uploaded image was not found."));
            }
            Media m = st.newMedia(type, me.id, file, b.optString("poster", null));
            editMedia(m, b);
            if (b.has("location_latitude") && b.has("location_longitude")) {
                m.lat = Double.parseDouble(b.getString("location_latitude"));
                m.lon = Double.parseDouble(b.getString("location_longitude"));
                m.placeId = st.nearestPlace(m.lat, m.lon).getString("place_id");
            }
            JSONArray ratio = b.optJSONArray("aspect_ratio");
            if (ratio != null && ratio.length() == 2 && ratio.getDouble(1) > 0) m.ratio = ratio.getDouble(0) / ratio.getDouble(1);
            return json(201, st.media(m, me));
        });
        s.route("GET", "user_content/{t}/{id}", r -> {
            Media m = media(r, 1, 2);
            JSONObject o = st.media(m, r.me);
            if (r.q("with_related") != null) {
                List<Comment> list = mediaComments(m);
                JSONArray recent = new JSONArray();
                // the newest three, oldest first (CommentsFragment turns them round)
                for (int i = Math.min(3, list.size()) - 1; i >= 0; i--) recent.put(st.comment(list.get(i), r.me));
                o.put("recent_comments", recent);
            }
            return o;
        });
        s.route("PUT", "user_content/{t}/{id}", r -> {
            Media m = own(r, media(r, 1, 2));
            editMedia(m, r.body());
            return st.media(m, r.me);
        });
        s.route("DELETE", "user_content/{t}/{id}", r -> {
            Media m = own(r, media(r, 1, 2));
            st.media.remove(m.id);
            st.comments.values().removeIf(c -> c.mediaId == m.id);
            st.activities.removeIf(a -> a.mediaId != null && a.mediaId == m.id);
            return empty();
        });
        s.route("GET", "user_content/{t}/{id}/nearby", r -> {
            Media m = media(r, 1, 2);
            if (m.lat == null) return obj("count", 0, "next", "", "previous", null, "results", new JSONArray());
            return nearby(r, m.lat, m.lon, m.id);
        });
        s.route("GET", "user_content/{t}/{id}/comments", r -> {
            Media m = media(r, 1, 2);
            List<Comment> list = StandInServer.byTimestamp(r, mediaComments(m), c -> c.ts, Integer.MAX_VALUE);
            if ("asc".equals(r.q("order"))) Collections.reverse(list);
            return s.page(r, list, c -> st.comment(c, r.me), "");
        });
        s.route("POST", "user_content/{t}/{id}/comment", r -> {
            User me = r.auth();
            Media m = media(r, 1, 2);
            Comment c = st.newComment(me.id, text(r.body(), "comment"));
            c.mediaId = m.id;
            st.notify(m.userId, me.id, "comment", "commented on your " + m.type, m.type, m.id, c.id, null);
            return json(201, st.comment(c, me));
        });
        s.route("DELETE", "user_content/{t}/{id}/comments/{c}", r -> {
            User me = r.auth();
            Media m = media(r, 1, 2);
            Comment c = st.comments.get(r.id(4));
            if (c == null || c.mediaId != m.id) throw new Fail(404, "Not found.");
            if (c.userId != me.id && m.userId != me.id) throw new Fail(403, "You do not have permission to perform this action.");
            c.removed = true;
            return empty();
        });
        s.route("PUT", "user_content/{t}/{id}/like", r -> {
            User me = r.auth();
            Media m = media(r, 1, 2);
            boolean added = m.likes.add(me.id);
            if (added) st.notify(m.userId, me.id, "like", "liked your " + m.type, m.type, m.id, null, null);
            return json(added ? 201 : 200, obj("likes_count", m.likes.size(), "user_liked", true));
        });
        s.route("DELETE", "user_content/{t}/{id}/like", r -> {
            media(r, 1, 2).likes.remove(r.auth().id);
            return empty();
        });
        s.route("GET", "user_content/{t}/{id}/likes", r -> userPage(r, media(r, 1, 2).likes));
        s.route("PUT", "user_content/{t}/{id}/complaint", r -> {
            boolean added = media(r, 1, 2).complaints.add(r.auth().id);
            return json(added ? 201 : 200, obj("detail", "Complaint received."));
        });

        // ---- tricks ----
        s.route("GET", "tricks/user_tricks", r -> {
            User me = r.auth();
            JSONArray out = new JSONArray();
            for (JSONObject p : st.pendingTricks.values()) if (p.getLong("user") == me.id) out.put(p);
            return out;
        });
        s.route("POST", "tricks/user_trick", r -> {
            User me = r.auth();
            JSONObject b = r.body();
            String title = text(b, "title"), difficulty = text(b, "difficulty");
            if (!Arrays.asList("beginner", "intermediate", "advanced", "pro").contains(difficulty)) throw fieldError("difficulty", "Not a valid choice.");
            JSONObject p = obj("id", st.id(), "user", me.id, "title", title, "difficulty", difficulty, "is_approved", false, "decline_reason", "");
            if (b.has("category") && !b.isNull("category")) {
                JSONObject c = st.categories.get(b.getString("category"));
                if (c == null) throw fieldError("category", "Invalid pk.");
                p.put("category", c.getLong("id")).put("discipline", c.getLong("discipline_id"));
            } else {
                if (!st.disciplines.containsKey(b.optString("discipline"))) throw fieldError("discipline", "Invalid pk.");
                p.put("discipline", b.getLong("discipline")).put("category_suggest", text(b, "category_suggest"));
            }
            st.pendingTricks.put(p.getLong("id"), p);
            return json(201, p);
        });
        s.route("GET", "tricks/info", r -> {
            String category = r.q("category"), discipline = r.q("discipline");
            JSONArray out = new JSONArray();
            for (JSONObject t : st.tricks.values()) {
                if (category != null && !t.getString("category_id").equals(category)) continue;
                if (discipline != null && !String.valueOf(st.disciplineOfTrick(t.getLong("id"))).equals(discipline)) continue;
                out.put(obj("id", t.getLong("id"), "user_count", riders(t.getLong("id"), 1).size()));
            }
            return out;
        });
        s.route("GET", "tricks/comments/{c}", r -> st.comment(question(r, 2), r.me));
        s.route("GET", "tricks/tips/video_upload_session/{sid}", r -> {
            Long sid = r.id(3), video = st.uploadSessions.get(sid);
            if (!st.uploadSessions.containsKey(sid)) throw new Fail(404, "Not found.");
            return video == null ? obj("id", sid) : obj("id", sid, "video", st.tipVideos.get(video));
        });
        s.route("POST", "tricks/tips/video", r -> json(201, tipVideo(r.auth(), r, "video")));
        s.route("GET", "tips/upload/{sid}", r -> {
            if (!st.uploadSessions.containsKey(r.id(2))) throw new Fail(404, "Not found.");
            String html = "<html><body><form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"video\">"
                    + "<input type=\"submit\"></form></body></html>";
            return new StandInServer.Res(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
        });
        s.route("POST", "tips/upload/{sid}", r -> {
            long sid = r.id(2);
            if (!st.uploadSessions.containsKey(sid)) throw new Fail(404, "Not found.");
            JSONObject v = tipVideo(st.users.get(st.sessionOwner.get(sid)), r, "video");
            st.uploadSessions.put(sid, v.getLong("id"));
            return json(201, v);
        });
        s.route("GET", "tricks/{id}/info", r -> trickInfo(r, trick(r.id(1)).getLong("id")));
        s.route("GET", "tricks/{id}/users", r -> {
            long id = trick(r.id(1)).getLong("id");
            String filter = r.q("filter_progress");
            List<Long> ids = "learning".equals(filter) ? riders(id, 10) : "had_learned".equals(filter) ? riders(id, 100) : riders(id, 1);
            if ("learning".equals(filter)) ids.removeAll(riders(id, 100));
            // this page wraps each rider as {user:{...}} (TrickRidersFragment reads UserEntry.getUser())
            return s.page(r, ids, u -> new JSONObject().put("user", st.user(st.users.get(u), r.me)), null);
        });
        s.route("GET", "tricks/{id}/media", r -> {
            long id = trick(r.id(1)).getLong("id");
            List<Media> list = new ArrayList<>();
            for (Media m : st.media.values()) if (m.tricks.contains(id)) list.add(m);
            list.sort("likes".equals(r.q("order_by")) ? (a, b) -> b.likes.size() - a.likes.size() : (a, b) -> Double.compare(b.ts, a.ts));
            return s.page(r, list, m -> st.wrapped(m, r.me), "");
        });
        s.route("PUT", "tricks/{id}/progress", r -> {
            User me = r.auth();
            long id = trick(r.id(1)).getLong("id");
            int progress = r.body().optInt("progress", -1);
            if (progress != 0 && progress != 10 && progress != 100) throw fieldError("progress", "Not a valid choice.");
            boolean created = !me.progress.containsKey(id);
            me.progress.put(id, progress);
            me.progressTime.put(id, st.now());
            return json(created ? 201 : 200, obj("trick", id, "progress", progress));
        });
        s.route("GET", "tricks/{id}/comments", r -> {
            long id = trick(r.id(1)).getLong("id");
            return s.page(r, threads(id, 0), c -> st.comment(c, r.me), "");
        });
        s.route("POST", "tricks/{id}/comment", r -> {
            User me = r.auth();
            Comment c = st.newComment(me.id, text(r.body(), "comment"));
            c.trickId = trick(r.id(1)).getLong("id");
            for (User u : st.users.values())
                if (u.id != me.id && u.progress.getOrDefault(c.trickId, 0) == 100 && u.push.get("new_question"))
                    st.notify(u.id, me.id, "comment", "can you help", null, null, c.id, c.trickId);
            return json(201, st.comment(c, me));
        });
        s.route("GET", "tricks/{id}/comments/{q}", r -> st.comment(question(r, 3), r.me));
        s.route("GET", "tricks/{id}/comments/{q}/replies", r -> {
            Comment q = question(r, 3);
            List<Comment> list = threads(q.trickId, q.id);
            if (!"desc".equals(r.q("order"))) Collections.reverse(list);
            return s.page(r, list, c -> st.comment(c, r.me), "");
        });
        s.route("POST", "tricks/{id}/comments/{q}/reply", r -> {
            User me = r.auth();
            Comment q = question(r, 3);
            Comment c = st.newComment(me.id, text(r.body(), "comment"));
            c.trickId = q.trickId;
            c.parentId = q.id;
            st.notify(q.userId, me.id, "comment", "replied to comment", null, null, c.id, q.trickId);
            for (long liker : q.likes) st.notify(liker, me.id, "comment", "replied to a liked comment", null, null, c.id, q.trickId);
            return json(201, st.comment(c, me));
        });
        s.route("DELETE", "tricks/{id}/comments/{c}", r -> {
            Comment c = question(r, 3);
            if (c.userId != r.auth().id) throw new Fail(403, "You do not have permission to perform this action.");
            c.removed = true;
            return empty();
        });
        s.route("PUT", "tricks/{id}/comments/{c}/like", r -> {
            User me = r.auth();
            Comment c = question(r, 3);
            boolean added = c.likes.add(me.id);
            if (added) st.notify(c.userId, me.id, "like", c.parentId == 0 ? "upvoted a question" : "upvoted an answer", null, null, c.id, c.trickId);
            return json(added ? 201 : 200, st.comment(c, me));
        });
        s.route("DELETE", "tricks/{id}/comments/{c}/like", r -> {
            question(r, 3).likes.remove(r.auth().id);
            return empty();
        });
        s.route("GET", "tricks/{id}/comments/{c}/likes", r -> {
            Comment c = question(r, 3);
            JSONArray out = new JSONArray();
            for (long id : c.likes) out.put(st.user(st.users.get(id), r.me));
            return obj("count", c.likes.size(), "results", out);
        });
        s.route("GET", "tricks/{id}/tips", r -> s.page(r, st.tipsOf(r.me, trick(r.id(1)).getLong("id"), 0), t -> st.tip(t, r.me), ""));
        s.route("POST", "tricks/{t}/tips/video_upload_session", r -> uploadSession(r));
        s.route("GET", "tricks/{t}/tips/video_upload_session", r -> uploadSession(r));
        s.route("POST", "tricks/{t}/tip", r -> {
            Tip t = new Tip();
            t.id = st.id(); t.userId = r.auth().id; t.trickId = trick(r.id(1)).getLong("id"); t.ts = st.now();
            editTip(t, r.body());
            st.tips.put(t.id, t);
            return json(201, st.tip(t, r.me));
        });
        s.route("GET", "tricks/{t}/tips/{id}", r -> st.tip(tip(r, 3), r.me));
        s.route("PUT", "tricks/{t}/tips/{id}", r -> {
            Tip t = tip(r, 3);
            if (t.userId != r.auth().id) throw new Fail(403, "You do not have permission to perform this action.");
            editTip(t, r.body());
            return st.tip(t, r.me);
        });
        s.route("DELETE", "tricks/{t}/tips/{id}", r -> {
            Tip t = tip(r, 3);
            if (t.userId != r.auth().id) throw new Fail(403, "You do not have permission to perform this action.");
            st.tips.remove(t.id);
            return empty();
        });
        s.route("PUT", "tricks/{t}/tips/{id}/like", r -> {
            Tip t = tip(r, 3);
            t.dislikes.remove(r.auth().id);
            t.likes.add(r.me.id);
            return st.tip(t, r.me);
        });
        s.route("PUT", "tricks/{t}/tips/{id}/dislike", r -> {
            Tip t = tip(r, 3);
            t.likes.remove(r.auth().id);
            t.dislikes.add(r.me.id);
            return st.tip(t, r.me);
        });

        // ---- coaches, places, uploads ----
        s.route("GET", "coach/search", r -> {
            Double lat = null, lon = null;
            if ("1".equals(r.q("filter_geo")) && r.q("latitude") != null) {
                lat = Double.parseDouble(r.q("latitude"));
                lon = Double.parseDouble(r.q("longitude"));
            } else if (r.q("place_id") != null) {
                JSONObject p = st.places.get(r.q("place_id"));
                if (p == null) throw fieldError("place_id", "Unknown place.");
                lat = p.getDouble("latitude");
                lon = p.getDouble("longitude");
            }
            String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase(Locale.ROOT), d = r.q("discipline");
            List<Object[]> found = new ArrayList<>();
            for (User u : st.users.values()) {
                if (u.coach == null || !(u.first + " " + u.last + " " + u.username).toLowerCase(Locale.ROOT).contains(q)) continue;
                if (d != null && !d.isEmpty() && !u.disciplines.contains(Long.parseLong(d))) continue;
                JSONObject p = st.places.get(u.placeId);
                double km = lat == null || p == null ? 0 : State.km(lat, lon, p.getDouble("latitude"), p.getDouble("longitude"));
                if (lat != null && (p == null || km > 300)) continue;
                found.add(new Object[]{u, km});
            }
            found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
            final Double from = lat;
            return s.page(r, found, o -> {
                User u = (User) o[0];
                JSONObject user = st.extendedUser(u, r.me).put("location", st.locationText(u.placeId));
                JSONObject coach = new JSONObject(u.coach.toString()).put("user", user);
                return obj("location", st.locationText(u.placeId), "distance", from == null ? "" : String.format(Locale.US, "%.1f km", (Double) o[1]),
                        "discipline_id", u.coach.optLong("discipline_id"), "user", user, "coach", coach);
            }, null);
        });
        s.route("GET", "geolocation/popular_cities", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : st.places.values())
                if (p.optBoolean("popular")) out.put(obj("name", p.getString("name"), "latitude", p.getDouble("latitude"), "longitude", p.getDouble("longitude"), "place_id", p.getString("place_id")));
            return out;
        });
        s.route("GET", "geolocation/autocomplete", r -> {
            String q = String.valueOf(r.q("query")).trim().toLowerCase(Locale.ROOT);
            JSONArray out = new JSONArray();
            for (JSONObject p : st.places.values()) {
                String full = p.getString("name") + ", " + p.getString("region") + ", " + p.getString("country");
                if (!q.isEmpty() && full.toLowerCase(Locale.ROOT).contains(q))
                    out.put(obj("place_id", p.getString("place_id"), "name", p.getString("name"), "description", full,
                            "latitude", p.getDouble("latitude"), "longitude", p.getDouble("longitude")));
            }
            return out;
        });
        for (String path : new String[]{"geocode", "geocoding"}) s.route("GET", path, r -> {
            JSONObject p = st.nearestPlace(Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("long")));
            return obj("city", p.getString("name"), "place_id", p.getString("place_id"));
        });
        s.route("POST", "upload", r -> {
            Part file = r.parts == null ? null : r.parts.get("file");
            if (file == null || file.data.length == 0) throw fieldError("file", "No file was submitted.");
            return obj("file", st.storeFile(file.data, file.type));
        });
        StandInServer.Handler file = r -> {
            byte[] data = st.files.get(r.seg[1]);
            if (data == null) throw new Fail(404, "Not found.");
            return new StandInServer.Res(200, data, st.fileTypes.get(r.seg[1]));
        };
        s.route("GET", "files/{uuid}", file);
        s.route("GET", "files/{uuid}/-/{op}/{size}/{gravity}", file);
    }

    // ---- pieces of the handlers ----

    private JSONObject signedIn(User u, boolean isNew) throws JSONException {
        return obj("ride_access_token", st.newToken(u), "is_new_account", isNew, "profile", st.profile(u));
    }

    private static double since(Req r) {
        String v = r.q("modified_since");
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject updateProfile(User me, JSONObject b) throws JSONException {
        if (b.has("disciplines")) {
            JSONArray d = b.getJSONArray("disciplines");
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < d.length(); i++) {
                JSONObject o = st.disciplines.get(d.getString(i));
                if (o == null) for (JSONObject x : st.disciplines.values()) if (x.getString("slug").equals(d.getString(i))) o = x;
                if (o == null) throw fieldError("disciplines", "Invalid pk \"" + d.getString(i) + "\".");
                ids.add(o.getLong("id"));
            }
            me.disciplines.clear();
            me.disciplines.addAll(ids);
        }
        for (String k : new String[]{"photo", "background_image"}) if (b.has(k)) {
            if (!st.files.containsKey(b.getString(k))) throw fieldError(k, "The uploaded file was not found.");
            if ("photo".equals(k)) me.photo = st.fileUrl(b.getString(k)); else me.background = st.fileUrl(b.getString(k));
        }
        if (b.has("first_name")) me.first = text(b, "first_name");
        if (b.has("last_name")) me.last = text(b, "last_name");
        if (b.has("about")) me.about = b.getString("about");
        if (b.has("gender")) me.gender = b.getString("gender");
        if (b.has("birth_date")) me.birthDate = b.isNull("birth_date") || b.getString("birth_date").isEmpty() ? null : b.getString("birth_date");
        if (b.has("gear")) me.gear = b.getString("gear");
        if (b.has("awards")) me.awards = b.getString("awards");
        if (b.has("website_url")) me.website = b.getString("website_url");
        for (String k : new String[]{"facebook", "instagram", "snapchat", "twitter", "vk", "youtube"}) if (b.has(k)) me.social.put(k, b.getString(k));
        if (b.has("location_latitude") && b.has("location_longitude"))
            me.placeId = st.nearestPlace(Double.parseDouble(b.getString("location_latitude")), Double.parseDouble(b.getString("location_longitude"))).getString("place_id");
        String place = b.optString("place_id", b.optString("location", null));
        if (place != null && !place.isEmpty()) {
            for (JSONObject p : st.places.values()) if (p.getString("place_id").equals(place) || p.getString("name").equalsIgnoreCase(place)) me.placeId = p.getString("place_id");
        }
        return st.profile(me);
    }

    private JSONArray studyProgress(User u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : st.disciplines.values()) {
            int total = 0, learned = 0;
            long lastTrick = 0;
            double lastTime = 0;
            JSONArray cats = new JSONArray();
            for (JSONObject c : st.categories.values()) {
                if (c.getLong("discipline_id") != d.getLong("id")) continue;
                int ct = 0, cl = 0;
                for (JSONObject t : st.tricks.values()) {
                    if (t.getLong("category_id") != c.getLong("id")) continue;
                    ct++;
                    if (u.progress.getOrDefault(t.getLong("id"), 0) == 100) {
                        cl++;
                        double when = u.progressTime.get(t.getLong("id"));
                        if (when >= lastTime) { lastTime = when; lastTrick = t.getLong("id"); }
                    }
                }
                total += ct;
                learned += cl;
                cats.put(obj("category_id", c.getLong("id"), "total_trick_count", ct, "learned_trick_count", cl));
            }
            out.put(obj("discipline_id", d.getLong("id"), "total_trick_count", total, "learned_trick_count", learned,
                    "last_learned_trick", obj("trick_id", lastTrick, "learned_date", lastTrick == 0 ? "" : State.ts(lastTime)), "categories", cats));
        }
        return out;
    }

    private List<Media> userTrickMedia(User u, long trickId) {
        List<Media> out = new ArrayList<>();
        for (Media m : st.media.values()) if (m.userId == u.id && m.tricks.contains(trickId)) out.add(m);
        return out;
    }

    interface MediaFilter { boolean test(Media m); }

    private JSONArray actions(Req r, MediaFilter f) throws JSONException {
        List<Media> list = new ArrayList<>();
        for (Media m : st.media.values()) if (f.test(m)) list.add(m);
        JSONArray out = new JSONArray();
        for (Media m : StandInServer.byTimestamp(r, list, m -> m.ts, 20)) out.put(st.action(m, r.me));
        return out;
    }

    private static double score(Media m) { return m.likes.size() * 3 + m.views; }

    private JSONObject nearby(Req r, double lat, double lon, long except) throws JSONException {
        List<Media> list = new ArrayList<>();
        for (Media m : st.media.values()) if (m.lat != null && m.id != except && State.km(lat, lon, m.lat, m.lon) <= 500) list.add(m);
        list.sort(Comparator.comparingDouble(m -> State.km(lat, lon, m.lat, m.lon)));
        return s.page(r, list, m -> st.wrapped(m, r.me), "");
    }

    private static boolean hasTag(String text, String tag) {
        return text != null && java.util.regex.Pattern.compile("(^|[^\\p{L}\\p{N}_])#" + java.util.regex.Pattern.quote(tag) + "(?![\\p{L}\\p{N}_])",
                java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE).matcher(text).find();
    }

    private List<Comment> mediaComments(Media m) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : st.comments.values()) if (c.mediaId == m.id && !c.removed) out.add(c);
        out.sort((a, b) -> Double.compare(b.ts, a.ts));
        return out;
    }

    private Media own(Req r, Media m) {
        if (m.userId != r.auth().id) throw new Fail(403, "You do not have permission to perform this action.");
        return m;
    }

    private void editMedia(Media m, JSONObject b) throws JSONException {
        if (b.has("tricks")) {
            JSONArray t = b.getJSONArray("tricks");
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < t.length(); i++) {
                if (!st.tricks.containsKey(t.getString(i))) throw fieldError("tricks", "Invalid pk \"" + t.getString(i) + "\" - object does not exist.");
                ids.add(t.getLong(i));
            }
            m.tricks.clear();
            m.tricks.addAll(ids);
        }
        if (b.has("discipline")) {
            if (!b.isNull("discipline") && !st.disciplines.containsKey(b.getString("discipline"))) throw fieldError("discipline", "Invalid pk.");
            m.discipline = b.isNull("discipline") ? null : b.getLong("discipline");
        }
        if (b.has("comment")) m.comment = b.getString("comment");
    }

    /** Ids of riders whose progress on the trick is at least min. */
    private List<Long> riders(long trickId, int min) {
        List<Long> out = new ArrayList<>();
        for (User u : st.users.values()) if (u.progress.getOrDefault(trickId, 0) >= min) out.add(u.id);
        return out;
    }

    /** Questions of a trick (parent 0) or the answers to one, newest first, removed ones left out. */
    private List<Comment> threads(long trickId, long parent) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : st.comments.values()) if (c.trickId == trickId && c.parentId == parent && c.mediaId == 0 && !c.removed) out.add(c);
        out.sort((a, b) -> Double.compare(b.ts, a.ts));
        return out;
    }

    private JSONObject trickInfo(Req r, long id) throws JSONException {
        JSONObject t = trick(id);
        List<Comment> questions = threads(id, 0);
        List<Media> posts = new ArrayList<>();
        for (Media m : st.media.values()) if (m.tricks.contains(id)) posts.add(m);
        posts.sort((a, b) -> Double.compare(score(b), score(a)));
        JSONArray users = new JSONArray(), recent = new JSONArray(), trending = new JSONArray(), tips = new JSONArray(), req = new JSONArray(), rec = new JSONArray();
        List<Long> riders = riders(id, 1);
        for (long u : riders) users.put(obj("user", st.user(st.users.get(u), r.me), "progress", st.users.get(u).progress.get(id)));
        for (Comment c : questions.subList(0, Math.min(3, questions.size()))) recent.put(st.comment(c, r.me));
        for (Media m : posts.subList(0, Math.min(9, posts.size()))) trending.put(st.wrapped(m, r.me));
        List<Tip> tipList = st.tipsOf(r.me, id, 0);
        for (Tip tip : tipList) tips.put(st.tip(tip, r.me));
        JSONArray a = t.optJSONArray("required"), b = t.optJSONArray("recommended");
        for (int i = 0; a != null && i < a.length(); i++) req.put(obj("trick_id", a.getLong(i)));
        for (int i = 0; b != null && i < b.length(); i++) rec.put(obj("trick_id", b.getLong(i)));
        List<Long> learned = riders(id, 100);
        return obj("comments_count", questions.size(), "posts_count", posts.size(), "user_count", riders.size(), "tip_count", tipList.size(),
                "learned_user_count", learned.size(), "learning_user_count", riders(id, 10).size() - learned.size(),
                "users", obj("object_list", users), "tips", obj("object_list", tips), "recent_comments", obj("object_list", recent),
                "trending_posts", obj("object_list", trending), "required_tricks", obj("object_list", req), "recommended_tricks", obj("object_list", rec));
    }

    private JSONObject uploadSession(Req r) throws JSONException {
        User me = r.auth();
        trick(r.id(1));
        long sid = st.id();
        st.uploadSessions.put(sid, null);
        st.sessionOwner.put(sid, me.id);
        return obj("id", sid, "human_string", s.baseUrl() + "/tips/upload/" + sid);
    }

    /** Stores a tip video (multipart field, or JSON naming an uploaded file's id) as a ready TipVideo; its duration is read from the MP4 header. */
    private JSONObject tipVideo(User owner, Req r, String field) throws JSONException {
        Part p = r.parts == null ? null : r.parts.get(field);
        String uuid = r.parts == null ? r.body().optString(field, null) : null;
        if (uuid == null || !st.files.containsKey(uuid)) {
            if (p == null || p.data.length == 0) throw fieldError(field, "No file was submitted.");
            uuid = st.storeFile(p.data, p.type);
        }
        byte[] data = st.files.get(uuid);
        long id = st.id();
        JSONObject v = obj("id", id, "conversion_state", "ready", "duration", mp4Seconds(data), "thumbnail_url", st.fileUrl(uuid),
                "aspect_ratio_float", 16 / 9.0, "owner", owner.id,
                "resources", new JSONArray());
        // no transcoding here: every rendition serves the uploaded file
        for (String q : new String[] {"360p", "480p", "720p"})
            v.getJSONArray("resources").put(obj("id", st.id(), "resolution", q, "format", "mp4-h264", "video_url", st.fileUrl(uuid) + "?resolution=" + q));
        st.tipVideos.put(id, v);
        return v;
    }

    private static long mp4Seconds(byte[] d) {
        for (int i = 4; i + 28 < d.length; i++) {
            if (d[i] != 'm' || d[i + 1] != 'v' || d[i + 2] != 'h' || d[i + 3] != 'd') continue;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(d, i + 4, d.length - i - 4);
            boolean v1 = b.get() == 1;
            b.position(b.position() + 3 + (v1 ? 16 : 8));
            long scale = b.getInt() & 0xffffffffL, dur = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
            return scale == 0 ? 0 : Math.round(dur / (double) scale);
        }
        return 0;
    }

    private void editTip(Tip t, JSONObject b) throws JSONException {
        t.language = b.has("language") ? b.getString("language") : t.language;
        if (t.language == null || !t.language.matches("de|en|es|fr|it|ja|nl|pt|ru|zh-hans|")) throw fieldError("language", "Not a valid choice."); // the app's Language codes
        if (b.has("description")) t.description = b.getString("description");
        if (t.description == null) throw fieldError("description", "This field is required.");
        if (b.has("steps")) t.steps = b.getJSONArray("steps");
        t.draft = b.optBoolean("is_draft", t.draft);
        if (b.has("videos")) {
            JSONArray v = b.getJSONArray("videos");
            t.videos.clear();
            for (int i = 0; i < v.length(); i++) {
                long id = v.getJSONObject(i).getLong("id");
                if (!st.tipVideos.containsKey(id)) throw fieldError("videos", "Invalid pk \"" + id + "\".");
                t.videos.add(id);
            }
        }
    }
}
