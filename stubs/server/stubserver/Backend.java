/*
 * The project's replacement for the app's backend (stubs/): the 62 commands of
 * shared/server-protocol.md, each a form-encoded POST to https://<host>:3030/<command> answered
 * with one JSON object holding an integer "res". Accounts, profiles, match filters, contacts with
 * their truth-or-dare states (§3.3), chat, dating states (§3.4), credits, weekly challenges and
 * help flags are kept in memory, and every reply is computed from them. Mails (email validation
 * link, reset code) and the GCM data payloads (§5) the server would send are queued per address
 * and per registration id (set_gcmid) for StubServer's test hooks. A fresh server holds only the seed challenge texts
 * and suggestions below.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static stubserver.StubServer.obj;

/**
 * All state sits in maps guarded by this object's lock. Handle first answers the commands that
 * need no known caller; for a caller id that names a user it passes the rest to userCommand, and
 * otherwise it gives res 2 for a listed command and null for an unknown one. Each pair of users
 * shares one Link, stored under both ids joined in sorted order, with a Side per user for game,
 * chat, dating and block flags. Blocking keeps the Link but drops it from contacts.
 */
public class Backend {
    static final String[] CHALLENGES = {
        "Show us the most unusual thing in your fridge",
        "Sing the first line of your favourite song",
        "Show us the view from your window",
        "Do your best impression of a famous person",
        "Show us your best dance move",
        "Tell us about your dream holiday in ten seconds",
    };
    static final String[][] SUGGESTIONS = {
        {"What was your most embarrassing moment?", "What is your biggest secret?", "Who was your first crush?", "What is the last lie you told?"},
        {"Sing a song with your mouth full", "Do ten push-ups", "Talk like a pirate for a minute", "Dance without music for 10 seconds"},
        {"Make a rhyme with the word summer", "Say a sentence where every word starts with S", "Find three words that rhyme with love", "Tell a pun about food"},
        {"Two truths and a lie about your childhood", "Two truths and a lie about your travels", "Two truths and a lie about your job", "Two truths and a lie about your family"},
    };
    static final int START_CREDITS = 5;
    static final long WEEK_MS = 7L * 24 * 3600 * 1000;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static class User {
        String id, email, password, token = UUID.randomUUID().toString(), code, date = now(), gcmid;
        boolean emailValid, deactivated, help012, help030, help060, comPending;
        String firstname = "", lastname = "", sname = "", dob = "", phone = "", prof = "", city = "", state = "", country = "";
        String like = "", important = "", dislike = "";
        int gender, marital, height, pic, privacy, minage = 18, maxage = 99, partner = 2, score, sstat = 2, loggedin;
        int inv = START_CREDITS, comCount;
        long scoreSince;
        Double lat, lon;
        final Map<String, String> device = new HashMap<>();

        boolean online() { return loggedin == 1 && !deactivated; }
    }

    static class Side {
        int smstate, chatnew, datingstate, datenew, dateanswer = 430, blocked, videonew;
        boolean hidden;
    }

    static class Link {
        final String a, b;
        final Side sa = new Side(), sb = new Side();
        int round, truthordare, chinvite;
        String comment = "", date = now();
        final List<String[]> msgs = new ArrayList<>();   // {from, date, text}

        Link(String a, String b) { this.a = a; this.b = b; }
        Side side(String uid) { return uid.equals(a) ? sa : sb; }
        String other(String uid) { return uid.equals(a) ? b : a; }
        boolean blocked() { return sa.blocked != 0 || sb.blocked != 0; }
        boolean requestPhase() { return round == 0 && sa.smstate + sb.smstate == 5 && (sa.smstate == 1 || sa.smstate == 4); }
        boolean active() { return !requestPhase() && (sa.smstate != 0 || sb.smstate != 0); }
        int game() { return sa.smstate == 0 && sb.smstate == 0 ? 0 : requestPhase() ? 1 : 2; }
    }

    static class Answer {
        String uid, chid, note, tdate = now();
        boolean pict;
        int views;
    }

    private final AwsStub aws;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final List<String[]> challenges = new ArrayList<>();   // {chid, text}
    private final List<Answer> answers = new ArrayList<>();
    private final Map<String, JsonArray> mails = new HashMap<>();
    private final Map<String, JsonArray> pushes = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();   // user reports, crash reports, video errors
    private final Map<String, String> config = new HashMap<>();
    private long started;
    private int idCounter, suggCounter;

    Backend(AwsStub aws) {
        this.aws = aws;
        reset();
    }

    synchronized void reset() {
        users.clear();
        links.clear();
        answers.clear();
        mails.clear();
        pushes.clear();
        reports.clear();
        challenges.clear();
        config.clear();
        config.put("sw_ver", "1");
        config.put("gcmsid", "123456789012");
        config.put("awspool", "us-east-1:00000000-0000-0000-0000-000000000000");
        config.put("awsregion", "us-east-1");
        config.put("awstime", "3600000");
        config.put("twitterkey", "");
        config.put("twittersec", "");
        started = System.currentTimeMillis();
        for (String text : CHALLENGES) challenges.add(new String[] {newId(), text});
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    private String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter);
    }

    // ---------------------------------------------------------------- test hooks

    synchronized JsonArray mails(String to) {
        JsonArray a = to == null ? null : mails.get(to.trim().toLowerCase(Locale.ROOT));
        return a == null ? new JsonArray() : a.deepCopy();
    }

    /** The crash reports, user reports and video errors sent with this id. */
    synchronized JsonArray reports(String id) {
        JsonArray a = new JsonArray();
        for (JsonObject r : reports) {
            JsonObject params = r.getAsJsonObject("params");
            if (params.has("id") && params.get("id").getAsString().equals(id)) a.add(r.deepCopy());
        }
        return a;
    }

    /** The pushes waiting for a registration id, or for the user's current one. */
    synchronized JsonArray drainPushes(String id, String gcmid) {
        JsonArray a = gcmid != null ? pushes.remove(gcmid) : id == null ? null : pushes.remove(pushKey(id));
        return a == null ? new JsonArray() : a;
    }

    synchronized JsonObject config(Map<String, String> p) {
        config.putAll(p);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : config.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    synchronized JsonObject verify(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                u.emailValid = true;
                return obj("res", 0, "id", u.id, "email", u.email);
            }
        }
        return obj("res", 2);
    }

    private void mail(String to, String subject, String body, String extraKey, String extra) {
        String key = to.toLowerCase(Locale.ROOT);
        if (!mails.containsKey(key)) mails.put(key, new JsonArray());
        mails.get(key).add(obj("to", to, "subject", subject, "body", body, "date", now(), extraKey, extra));
    }

    private void push(String to, String from, String type, String message) {
        push(to, from, type, message, now());
    }

    private void push(String to, String from, String type, String message, String date) {
        String key = pushKey(to);
        if (!pushes.containsKey(key)) pushes.put(key, new JsonArray());
        pushes.get(key).add(obj("id", from, "rec", to, "date", date, "message", message, "type", type));
    }

    /** Pushes wait under the recipient's registration id (set_gcmid); a user who has none yet keeps them under "user:<id>". */
    private String pushKey(String userId) {
        User u = users.get(userId);
        return u != null && u.gcmid != null && !u.gcmid.isEmpty() ? u.gcmid : "user:" + userId;
    }

    // ---------------------------------------------------------------- commands

    /** Answers one command, or null when the command is unknown. */
    synchronized JsonObject handle(String cmd, Map<String, String> p, String host) {
        User me = users.get(str(p, "id"));
        switch (cmd) {
            case "version":
                return obj("res", 0, "sw_ver", num(config.get("sw_ver"), 1), "gcmsid", config.get("gcmsid"));
            case "get_awsid":
                return obj("res", 0, "id", config.get("awspool"), "reg", config.get("awsregion"), "time", num(config.get("awstime"), 3600000));
            case "get_twitter":
                return obj("res", 0, "twitterkey", config.get("twitterkey"), "twittersec", config.get("twittersec"));
            case "get_s3int":
                return obj("res", 0, "var", str(p, "var"), "lan", str(p, "lan"), "ext", str(p, "ext"),
                        "en", aws.keys(str(p, "var") + str(p, "typ") + str(p, "ext")).size());
            case "crashreport":
            case "viderr":
                reports.add(obj("cmd", cmd, "params", toJson(p), "date", now()));
                return obj("res", 0);
            case "login":
                return login(p);
            case "register":
                return register(p);
            case "inst_account": {
                User u = byEmail(str(p, "email"));
                if (u == null) return obj("res", 2);
                u.deactivated = false;
                return obj("res", 0);
            }
            case "api/resetpass": {
                User u = byEmail(str(p, "email"));
                if (u == null) return obj("res", 2);
                u.code = String.format("%06d", (int) (Math.random() * 1000000));
                mail(u.email, "Your password reset code", "Your password reset code is " + u.code + ".", "code", u.code);
                return obj("res", 0);
            }
            case "api/resetpass/chg": {
                User u = byEmail(str(p, "email"));
                if (u == null) return obj("res", 2);
                if (u.code == null || !u.code.equals(str(p, "code").trim())) return obj("res", 4);
                if (str(p, "newpass").length() < 6) return obj("res", 3);
                u.password = str(p, "newpass");
                u.code = null;
                return obj("res", 0);
            }
            case "get_loggedin":
                if (me == null || me.deactivated) return obj("res", 2);
                return obj("res", 0, "loggedin", me.loggedin);
            case "get_sugg": {
                int type = num(p.get("type"), -1);
                if (type < 0) return obj("res", 2);
                String[] list = SUGGESTIONS[type % SUGGESTIONS.length];
                int start = suggCounter++;
                JsonArray a = new JsonArray();
                for (int i = 0; i < 2; i++) a.add(list[(start + i) % list.length]);
                return obj("res", 0, "sugg", a);
            }
            case "mp4_convert":
                return obj("res", aws.keys(str(p, "key")).contains(str(p, "key")) ? 0 : 2);
            case "ch_getone":
                return chGetOne(p);
            case "get_contact":
                return getContact(p);
            default:
                break;
        }
        if (!users.containsKey(str(p, "id"))) {
            return known(cmd) ? obj("res", 2) : null;
        }
        return userCommand(cmd, me, p, host);
    }

    private static boolean known(String cmd) {
        return ("set_gcmid put_loggedin phonedata put_gps set_help validateemail isemailvalid regpers regaddr put_what pic"
                + " privacy score regpref put_update del_account get_points get_players get_invite inc_invites get_com report_user"
                + " block_user save_state get_invites get_active_games get_active_games_count get_one get_count get_060 get_060_cdg"
                + " remove_contact get_blocked find_alias get_chat get_chat_enabled get_userchat send_gcm clear_chatnew get_chatnew"
                + " ch_getnew ch_putnew ch_getall ch_getothers ch_getallusers ch_delete").matches("(.* )?" + Pattern.quote(cmd) + "( .*)?");
    }

    private JsonObject userCommand(String cmd, User me, Map<String, String> p, String host) {
        switch (cmd) {
            case "set_gcmid":
                // Logged in on another device: the old one gets push type 7 and logs out (§5).
                if (me.gcmid != null && !me.gcmid.isEmpty() && !me.gcmid.equals(str(p, "gcmid"))) push(me.id, me.id, "7", "");
                JsonArray waiting = pushes.remove("user:" + me.id);
                me.gcmid = str(p, "gcmid");
                if (waiting != null) pushes.computeIfAbsent(me.gcmid, k -> new JsonArray()).addAll(waiting);
                for (String k : new String[] {"manuf", "model", "serial"}) me.device.put(k, str(p, k));
                return obj("res", 0);
            case "put_loggedin":
                me.loggedin = num(p.get("loggedin"), 0);
                return obj("res", 0);
            case "phonedata":
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("id")) me.device.put(e.getKey(), e.getValue());
                return obj("res", 0);
            case "put_gps":
                try {
                    me.lat = Double.valueOf(str(p, "lat"));
                    me.lon = Double.valueOf(str(p, "lon"));
                    return obj("res", 0);
                } catch (NumberFormatException e) {
                    return obj("res", 1);
                }
            case "set_help": {
                String h = str(p, "help");
                if (h.equals("help012")) me.help012 = true;
                else if (h.equals("help030")) me.help030 = true;
                else if (h.equals("help060")) me.help060 = true;
                else return obj("res", 1);
                return obj("res", 0);
            }
            case "validateemail": {
                String link = "https://" + (host == null ? "localhost:3030" : host) + "/_test/verify?token=" + me.token;
                mail(me.email, "Please verify your email", "Follow this link to verify your email address: " + link, "link", link);
                return obj("res", 0);
            }
            case "isemailvalid":
                return obj("res", 0, "is_valid", String.valueOf(me.emailValid));
            case "regpers": {
                String sname = str(p, "sname").trim();
                if (sname.isEmpty()) return obj("res", 1);
                for (User u : users.values()) {
                    if (u != me && u.sname.equalsIgnoreCase(sname)) return obj("res", 2);
                }
                me.firstname = str(p, "firstname");
                me.lastname = str(p, "lastname");
                me.sname = sname;
                me.gender = num(p.get("gender"), 0);
                me.partner = 1 - me.gender;
                me.marital = num(p.get("marital"), 0);
                me.height = num(p.get("height"), 0);
                me.dob = str(p, "dob");
                me.phone = str(p, "phone");
                return obj("res", 0);
            }
            case "regaddr":
                me.city = str(p, "city");
                me.state = str(p, "state");
                me.country = str(p, "country");
                return obj("res", 0);
            case "put_what": {
                String text = str(p, "text");
                switch (str(p, "type")) {
                    case "134": me.prof = text; break;
                    case "4101": me.like = text; break;
                    case "4102": me.important = text; break;
                    case "4103": me.dislike = text; break;
                    default: return obj("res", 1);
                }
                return obj("res", 0);
            }
            case "pic":
                me.pic = num(p.get("pic"), 0);
                if (me.pic == 1) for (Link l : linksOf(me.id)) if (!l.blocked()) push(l.other(me.id), me.id, "2", "1");
                return obj("res", 0);
            case "privacy":
                me.privacy = num(p.get("privacy"), 0);
                return obj("res", 0);
            case "score": {
                if (num(p.get("privacy"), 0) != 1) return obj("res", 0, "d", false);
                boolean delayed = !me.emailValid;
                me.sstat = delayed ? 3 : 4;
                me.scoreSince = System.currentTimeMillis();
                return obj("res", 0, "d", delayed);
            }
            case "regpref": {
                int min = Math.max(18, Math.min(99, num(p.get("minage"), me.minage)));
                int max = Math.max(18, Math.min(99, num(p.get("maxage"), me.maxage)));
                int partner = num(p.get("partner"), me.partner);
                if (min > max || partner < 0 || partner > 2) return obj("res", 1);
                me.minage = min;
                me.maxage = max;
                me.partner = partner;
                return obj("res", 0);
            }
            case "put_update":
                if (p.containsKey("marital")) me.marital = num(p.get("marital"), me.marital);
                if (p.containsKey("height")) me.height = num(p.get("height"), me.height);
                if (p.containsKey("phone")) me.phone = str(p, "phone");
                if (p.containsKey("prof")) me.prof = str(p, "prof");
                if (p.containsKey("city")) me.city = str(p, "city");
                return obj("res", 0);
            case "del_account":
                me.deactivated = true;
                me.loggedin = 0;
                for (Link l : linksOf(me.id)) if (!l.blocked()) push(l.other(me.id), me.id, "3", me.id);
                return obj("res", 0);
            case "get_points":
                return obj("res", 0, "p", me.score, "cs", me.sstat,
                        "cd", me.sstat >= 3 ? (int) ((System.currentTimeMillis() - me.scoreSince) / (24 * 3600 * 1000L)) : 0);
            case "get_players": {
                // The legacy hub sends the spun tile as pos (0..3 = a..d) and gets that tile's players.
                JsonArray a = new JsonArray();
                for (User u : p.containsKey("pos") ? tile(me, num(p.get("pos"), 0)) : players(me)) a.add(tileEntry(me, u));
                return obj("res", 0, "inv", me.inv, "help030", me.help030, "id", a);
            }
            case "get_invite": {
                // SearchActivity's invite asks with the found user's id: the reply lists that user for the invite tile.
                JsonArray a = new JsonArray();
                a.add(obj("user", userBrief(me)));
                return obj("res", 0, "inv", me.inv, "id", a);
            }
            case "get_com": {
                List<String> keys = aws.keys(AwsStub.COMMERCIALS);
                if (keys.isEmpty()) return obj("res", 2);
                me.comPending = true;
                return obj("res", 0, "fn", keys.get(me.comCount++ % keys.size()));
            }
            case "inc_invites":
                if (!me.comPending) return obj("res", 2);
                me.comPending = false;
                me.inv++;
                return obj("res", 0, "inv", me.inv);
            case "report_user":
                if (!users.containsKey(str(p, "user"))) return obj("res", 2);
                reports.add(obj("cmd", cmd, "params", toJson(p), "date", now()));
                return obj("res", 0);
            case "block_user":
                return blockUser(me, p);
            case "remove_contact": {
                Link l = link(me.id, str(p, "contactid"));
                if (l == null) return obj("res", 3);
                if (l.blocked()) {
                    l.side(me.id).hidden = true;
                } else {
                    links.remove(key(me.id, l.other(me.id)));
                }
                push(l.other(me.id), me.id, "3", me.id);
                return obj("res", 0);
            }
            case "save_state":
                return saveState(me, p);
            case "get_invites": {
                int want = str(p, "type").equals("1") ? 1 : 4;
                JsonArray a = new JsonArray();
                for (Link l : contacts(me.id)) {
                    if (l.requestPhase() && l.side(me.id).smstate == want) a.add(gameEntry(me.id, l));
                }
                return obj("res", 0, "id", a);
            }
            case "get_active_games": {
                JsonArray a = new JsonArray();
                for (Link l : contacts(me.id)) if (l.active()) a.add(gameEntry(me.id, l));
                return obj("res", 0, "id", a);
            }
            case "get_active_games_count": {
                int mine = 0, theirs = 0;
                for (Link l : contacts(me.id)) {
                    if (!l.active()) continue;
                    if (l.side(me.id).smstate % 2 == 1) mine++;
                    else theirs++;
                }
                return obj("res", 0, "myturn", mine, "theirturn", theirs);
            }
            case "get_one": {
                User c = users.get(str(p, "contactid"));
                if (c == null) return obj("res", 2);
                Link l = link(me.id, c.id);
                if (l != null && l.blocked()) return obj("res", 2);
                if (l != null) l.side(me.id).videonew = 0;
                JsonObject o = l == null ? obj("smstate", 0, "round", 0) : gameEntry(me.id, l);
                o.addProperty("res", 0);
                o.addProperty("game", num(p.get("game"), 0));   // the game variant the tile screen plays
                JsonArray a = new JsonArray();
                a.add(tileEntry(me, c));
                o.add("id", a);
                return o;
            }
            case "get_count":
                return tiles(me, obj("res", 0));
            case "get_060":
                return tiles(me, obj("res", 0, "gi", me.gcmid == null || me.gcmid.isEmpty() ? 1 : 0, "cdg", unread(me.id, true),
                        "cn", answer(me.id, currentChallenge()[0]) == null ? 1 : 0, "inv", me.inv));
            case "get_060_cdg":
                return obj("res", 0, "cdg", unread(me.id, true));
            case "get_blocked": {
                JsonArray a = new JsonArray();
                for (Link l : linksOf(me.id)) {
                    User c = users.get(l.other(me.id));
                    if (l.side(me.id).hidden || c.deactivated) continue;
                    JsonObject u = obj("_id", c.id, "id", c.id, "sname", c.sname, "city", c.city, "date", l.date,
                            "blocked", l.side(me.id).blocked, "chat", l.blocked() ? 0 : 1, "gender", c.gender, "online", c.online());
                    a.add(obj("user", u, "dist", dist(me, c) == null ? 0 : dist(me, c)));
                }
                return obj("res", 0, "id", a);
            }
            case "find_alias":
                return findAlias(me, str(p, "sname").trim());
            case "get_chat": {
                JsonArray a = new JsonArray();
                for (Link l : contacts(me.id)) {
                    User c = users.get(l.other(me.id));
                    Side s = l.side(me.id);
                    a.add(obj("_id", c.id, "id", c.id, "sname", c.sname, "city", c.city, "date", l.date, "game", l.game(),
                            "smstate", s.smstate, "round", l.round, "chatnew", s.chatnew, "datingstate", s.datingstate,
                            "datenew", s.datenew, "dateanswer", s.dateanswer, "gender", c.gender, "online", c.online(),
                            "videonew", s.videonew));
                }
                return obj("res", 0, "count", a.size(), "id", a);
            }
            case "get_chat_enabled": {
                int n = 0;
                for (Link l : contacts(me.id)) if (l.active()) n++;
                return obj("res", 0, "count", n);
            }
            case "get_userchat": {
                Link l = link(me.id, str(p, "contactid"));
                if (l == null || l.blocked()) return obj("res", 2);
                JsonArray a = new JsonArray();
                for (String[] m : l.msgs.subList(Math.max(0, l.msgs.size() - 100), l.msgs.size())) {
                    a.add(obj("who", m[0].equals(me.id) ? 0 : 1, "date", m[1], "msg", m[2]));
                }
                return obj("res", 0, "msg", a, "ds", l.side(me.id).datingstate);
            }
            case "send_gcm":
                return sendGcm(me, p);
            case "clear_chatnew": {
                Link l = link(me.id, str(p, "contactid"));
                if (l == null) return obj("res", 2);
                l.side(me.id).chatnew = 0;
                l.side(me.id).datenew = 0;
                return obj("res", 0);
            }
            case "get_chatnew":
                return obj("res", 0, "chatnew", unread(me.id, false));
            case "ch_getnew": {
                String[] ch = currentChallenge();
                return obj("res", 0, "chid", ch[0], "chal", ch[1]);
            }
            case "ch_putnew": {
                String chid = str(p, "chid");
                if (challenge(chid) == null) return obj("res", 2);
                Answer a = answer(me.id, chid);
                if (a == null) {
                    a = new Answer();
                    a.uid = me.id;
                    a.chid = chid;
                } else {
                    answers.remove(a);
                    a.tdate = now();
                }
                answers.add(a);
                a.note = str(p, "note");
                a.pict = Boolean.parseBoolean(str(p, "pict"));
                for (User u : users.values()) if (u != me && !u.deactivated && !blockedBetween(me.id, u.id)) push(u.id, me.id, "5", chid);
                return obj("res", 0);
            }
            case "ch_getall": {
                JsonArray list = new JsonArray(), each = new JsonArray();
                for (Answer a : newestFirst()) {
                    if (!a.uid.equals(me.id)) continue;
                    list.add(answerJson(a));
                    int n = 0;
                    for (Answer o : answers) if (o.chid.equals(a.chid) && !o.uid.equals(me.id) && visible(me.id, o.uid)) n++;
                    each.add(n);
                }
                return obj("res", 0, "count", list.size(), "id", list, "each", each);
            }
            case "ch_getothers":
            case "ch_getallusers": {
                JsonArray list = new JsonArray();
                for (Answer a : newestFirst()) {
                    if (a.uid.equals(me.id) || !visible(me.id, a.uid)) continue;
                    if (cmd.equals("ch_getallusers") && !a.chid.equals(str(p, "chid"))) continue;
                    list.add(answerJson(a));
                }
                return obj("res", 0, "count", list.size(), "id", list);
            }
            case "ch_delete": {
                Answer a = answer(me.id, str(p, "chid"));
                if (a == null) return obj("res", 2);
                answers.remove(a);
                return obj("res", 0);
            }
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String email = str(p, "email").trim();
        if (!validEmail(email)) return obj("res", 3);
        User u = byEmail(email);
        if (u == null) return obj("res", 2);
        if (!u.password.equals(str(p, "password"))) return obj("res", 6);
        if (u.deactivated) return obj("res", 5);
        return obj("res", 0, "id", u.id, "_id", u.id, "email", u.email, "firstname", u.firstname, "lastname", u.lastname,
                "sname", u.sname, "gender", u.gender, "marital", u.marital, "height", u.height, "dob", u.dob, "phone", u.phone,
                "prof", u.prof, "city", u.city, "state", u.state, "country", u.country, "minage", u.minage, "maxage", u.maxage,
                "partner", u.partner, "privacy", u.privacy, "like", u.like, "important", u.important, "dislike", u.dislike,
                "pic", u.pic, "help012", u.help012, "help030", u.help030, "help060", u.help060, "score", u.score,
                "sstat", u.sstat, "sdays", u.sstat >= 3 ? (int) ((System.currentTimeMillis() - u.scoreSince) / (24 * 3600 * 1000L)) : 0);
    }

    private JsonObject register(Map<String, String> p) {
        String email = str(p, "email").trim();
        if (!validEmail(email)) return obj("res", 3);
        if (str(p, "password").length() < 6) return obj("res", 2);
        if (byEmail(email) != null) return obj("res", 4);
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = str(p, "password");
        users.put(u.id, u);
        return obj("res", 0, "id", u.id, "email", u.email);
    }

    /** get_contact: id = the profile's owner X, userid = the viewer; smstate/round are X's view. */
    private JsonObject getContact(Map<String, String> p) {
        User x = users.get(str(p, "id"));
        if (x == null || x.deactivated) return obj("res", 2);
        Link l = link(x.id, str(p, "userid"));
        return obj("res", 0, "_id", x.id, "id", x.id, "firstname", x.firstname, "sname", x.sname, "gender", x.gender,
                "marital", x.marital, "height", x.height, "dob", x.dob, "country", x.country, "city", x.city, "state", x.state,
                "prof", x.prof, "like", x.like, "important", x.important, "dislike", x.dislike, "online", x.online(),
                "smstate", l == null ? 0 : l.side(x.id).smstate, "round", l == null ? 0 : l.round);
    }

    /** save_state(id=A, contactid=B, smstate=s): B ends in s, A in the matching waiting/turn state (§3.3). */
    private JsonObject saveState(User a, Map<String, String> p) {
        User b = users.get(str(p, "contactid"));
        int s = num(p.get("smstate"), -1);
        if (b == null || b == a || b.deactivated || s < 0) return obj("res", 2);
        Link l = link(a.id, b.id);
        if (l != null && l.blocked()) return obj("res", 2);
        boolean newRequest = s == 1 && (l == null || l.game() == 0);
        if (l == null) {
            l = new Link(a.id, b.id);
            links.put(key(a.id, b.id), l);
        }
        Side sa = l.side(a.id), sb = l.side(b.id);
        sa.hidden = sb.hidden = false;
        sb.smstate = s;
        switch (s) {
            case 0: sa.smstate = 0; break;
            case 1: case 3: sa.smstate = 4; break;
            case 2: case 4: sa.smstate = 3; break;
            case 5: sa.smstate = 6; break;
            case 6: sa.smstate = 5; break;
            default: sa.smstate = 2; break;
        }
        if (s == 3) l.round++;
        if (s == 3 || s == 5) {
            sb.videonew = 1;
            a.score++;
        }
        sa.videonew = 0;
        int tod = num(p.get("truthordare"), -1);
        if (tod >= 0) l.truthordare = tod;
        if (newRequest) {
            l.chinvite = num(p.get("chinvite"), 0);
            l.comment = str(p, "comment");
            a.inv = Math.max(0, a.inv - 1);
        } else if (!str(p, "comment").isEmpty()) {
            l.comment = str(p, "comment");
        }
        push(b.id, a.id, "2", "");
        return obj("res", 0);
    }

    private JsonObject blockUser(User me, Map<String, String> p) {
        User c = users.get(str(p, "contactid"));
        if (c == null || c == me) return obj("res", 2);
        Link l = link(me.id, c.id);
        switch (str(p, "status")) {
            case "2":
                if (l == null) {
                    l = new Link(me.id, c.id);
                    links.put(key(me.id, c.id), l);
                }
                l.side(me.id).blocked = 2;
                l.side(c.id).blocked = 1;
                l.side(me.id).hidden = false;
                push(c.id, me.id, "3", me.id);
                return obj("res", 0);
            case "3":
                if (l == null || l.side(me.id).blocked != 2) return obj("res", 3);
                l.side(me.id).blocked = 0;
                l.side(c.id).blocked = 0;
                return obj("res", 0);
            case "4":
                if (l == null || l.side(me.id).hidden) return obj("res", 3);
                l.side(me.id).hidden = true;
                return obj("res", 0);
            default:
                return obj("res", 1);
        }
    }

    private JsonObject findAlias(User me, String sname) {
        if (sname.isEmpty()) return obj("res", 2);
        JsonArray a = new JsonArray();
        for (User u : users.values()) {
            if (u == me || u.deactivated || u.sname.isEmpty()) continue;
            Link l = link(me.id, u.id);
            if (u.sname.equalsIgnoreCase(sname)) {
                // 4 offers to unblock, so only a user whom I blocked answers it; one who blocked me is not found
                if (l != null && l.blocked()) {
                    if (l.side(me.id).blocked == 2) return obj("res", 4, "contactid", u.id);
                    continue;
                }
                if (l != null && l.game() != 0) return obj("res", 3, "chat", l.active() ? 1 : 0, "contactid", u.id);
            }
            if (u.sname.toLowerCase(Locale.ROOT).contains(sname.toLowerCase(Locale.ROOT)) && (l == null || !l.blocked())) {
                a.add(obj("contactid", u.id, "_id", u.id, "sname", u.sname, "city", u.city, "gender", u.gender, "online", u.online()));
            }
        }
        return a.size() == 0 ? obj("res", 2) : obj("res", 0, "id", a);
    }

    private JsonObject sendGcm(User me, Map<String, String> p) {
        User c = users.get(str(p, "contactid"));
        Link l = c == null ? null : link(me.id, c.id);
        if (l == null || l.blocked() || c.deactivated) return obj("res", 2);
        String type = str(p, "gcmtype");
        Side mine = l.side(me.id), theirs = l.side(c.id);
        String date = now();
        if (type.equals("1")) {
            l.msgs.add(new String[] {me.id, date, str(p, "message")});
            theirs.chatnew++;
        } else if (type.equals("400")) {
            mine.datingstate = 1;
            theirs.datingstate = 3;
            theirs.datenew = 1;
        } else if (type.matches("43[123]")) {
            mine.datingstate = 4;
            theirs.datingstate = 2;
            theirs.dateanswer = Integer.parseInt(type);
            theirs.datenew = 1;
        } else if (type.equals("420")) {
            mine.datingstate = 5;
            theirs.datingstate = 5;
            theirs.datenew = 1;
        } else if (!type.matches("\\d+")) {
            return obj("res", 1);
        }
        push(c.id, me.id, type, type.equals("1") ? str(p, "message") : "", date);
        return obj("res", 0, "date", date);
    }

    // ---------------------------------------------------------------- helpers

    private List<User> players(User me) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.deactivated || u.sname.isEmpty() || blockedBetween(me.id, u.id)) continue;
            if (me.partner != 2 && u.gender != me.partner) continue;
            Integer age = age(u.dob);
            if (age == null || age < me.minage || age > me.maxage) continue;
            out.add(u);
        }
        Collections.sort(out, (x, y) -> {
            if (x.online() != y.online()) return x.online() ? -1 : 1;
            Integer dx = dist(me, x), dy = dist(me, y);
            return dx == null ? (dy == null ? 0 : 1) : dy == null ? -1 : dx - dy;
        });
        return out;
    }

    /** The players of a legacy hub tile: 0 invite (no contact yet), 1 ask, 2 reply, 3 rate (my smstate 1, 5, 3). */
    private List<User> tile(User me, int i) {
        int[] states = {-1, 1, 5, 3};
        List<User> out = new ArrayList<>();
        if (i == 0) {
            for (User u : players(me)) if (link(me.id, u.id) == null) out.add(u);
        } else {
            for (Link l : contacts(me.id)) if (i < 4 && l.side(me.id).smstate == states[i]) out.add(users.get(l.other(me.id)));
        }
        return out;
    }

    /** A tile screen's item: the user, the distance, and the request's comment and truth-or-dare type. */
    private JsonObject tileEntry(User me, User u) {
        Link l = link(me.id, u.id);
        return obj("user", userBrief(u), "dist", dist(me, u), "comment", l == null ? "" : l.comment, "truthordare", l == null ? 0 : l.truthordare);
    }

    private JsonObject tiles(User me, JsonObject o) {
        String[] names = {"a", "b", "c", "d"};
        for (int i = 0; i < 4; i++) {
            JsonArray ids = new JsonArray();
            for (User u : tile(me, i)) ids.add(obj("_id", u.id));
            o.addProperty(names[i], ids.size());
            o.add("r" + names[i], obj("id", ids));
        }
        return o;
    }

    private JsonObject userBrief(User u) {
        return obj("_id", u.id, "id", u.id, "sname", u.sname, "gender", u.gender, "city", u.city, "location", u.city.isEmpty() ? null : u.city,
                "online", u.online(), "lat", u.lat == null ? null : u.lat.toString(), "lon", u.lon == null ? null : u.lon.toString());
    }

    /** A request or game element (§3.6), from the viewer's side. */
    private JsonObject gameEntry(String me, Link l) {
        User c = users.get(l.other(me));
        return obj("_id", c.id, "id", c.id, "sname", c.sname, "gender", c.gender, "city", c.city, "online", c.online(),
                "lat", c.lat, "lon", c.lon, "smstate", l.side(me).smstate, "truthordare", l.truthordare, "round", l.round,
                "game", l.game(), "comment", l.comment, "chinvite", l.chinvite, "date", l.date);
    }

    private JsonObject answerJson(Answer a) {
        User u = users.get(a.uid);
        return obj("id", a.uid, "_id", a.chid, "chal", challenge(a.chid)[1], "note", a.note, "pict", a.pict, "tdate", a.tdate,
                "views", a.views, "sname", u.sname, "lat", u.lat, "lon", u.lon, "online", u.online());
    }

    private JsonObject chGetOne(Map<String, String> p) {
        User owner = users.get(str(p, "id"));
        Answer a = owner == null ? null : answer(owner.id, str(p, "chid"));
        if (a == null) return obj("res", 2);
        if ("false".equals(p.get("views"))) a.views++;
        String viewer = str(p, "myid");
        Link l = link(viewer, owner.id);
        int invite = viewer.equals(owner.id) || l == null ? 0 : l.blocked() ? -1 : l.game() != 0 ? 1 : 0;
        JsonObject o = answerJson(a);
        o.addProperty("res", 0);
        o.addProperty("chid", a.chid);
        o.addProperty("invite", invite);
        return o;
    }

    private String[] currentChallenge() {
        return challenges.get((int) ((System.currentTimeMillis() - started) / WEEK_MS % challenges.size()));
    }

    private String[] challenge(String chid) {
        for (String[] c : challenges) if (c[0].equals(chid)) return c;
        return null;
    }

    private Answer answer(String uid, String chid) {
        for (Answer a : answers) if (a.uid.equals(uid) && a.chid.equals(chid)) return a;
        return null;
    }

    private List<Answer> newestFirst() {
        List<Answer> l = new ArrayList<>(answers);
        Collections.reverse(l);
        return l;
    }

    private boolean visible(String me, String other) {
        return !users.get(other).deactivated && !blockedBetween(me, other);
    }

    private int unread(String me, boolean dating) {
        int n = 0;
        for (Link l : contacts(me)) n += l.side(me).chatnew + (dating ? l.side(me).datenew : 0);
        return n;
    }

    private static String key(String x, String y) {
        return x.compareTo(y) < 0 ? x + "|" + y : y + "|" + x;
    }

    private Link link(String x, String y) {
        return x == null || y == null ? null : links.get(key(x, y));
    }

    private boolean blockedBetween(String x, String y) {
        Link l = link(x, y);
        return l != null && l.blocked();
    }

    private List<Link> linksOf(String uid) {
        List<Link> out = new ArrayList<>();
        for (Link l : links.values()) if (l.a.equals(uid) || l.b.equals(uid)) out.add(l);
        return out;
    }

    /** My contacts that are neither blocked nor deactivated. */
    private List<Link> contacts(String uid) {
        List<Link> out = new ArrayList<>();
        for (Link l : linksOf(uid)) if (!l.blocked() && !users.get(l.other(uid)).deactivated) out.add(l);
        return out;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Integer age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob.substring(0, 10)), LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in whole km, or null when either position is unknown. */
    private static Integer dist(User x, User y) {
        if (x.lat == null || y.lat == null) return null;
        double dLat = Math.toRadians(y.lat - x.lat), dLon = Math.toRadians(y.lon - x.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(x.lat)) * Math.cos(Math.toRadians(y.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonObject toJson(Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }
}
