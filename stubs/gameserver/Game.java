// Stand-in for the game's server: the game state loaded from stubs/gameserver/data and the logic of each action.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** All state lives in memory; every action runs under the object's lock. Replies are {"c":code,"d":data}. */
class Game {
    /**
     * Day boundaries are reckoned in this zone rather than the host's default one: the "day" field
     * in P, the daily pack rotation and the weekly countdown of get_remain_time all use it.
     */
    static final ZoneId TZ = ZoneId.of("Asia/Shanghai");
    /**
     * u() copies these player fields, in this order, into the user object of replies; a field the
     * player lacks comes back from opt as null, and org.json's put then leaves that key out.
     */
    static final String[] UK = {"n", "f", "c", "t", "tl", "b", "qc_p", "p_finger", "p_eraser", "p_sa", "p_sb", "p_sc", "p_sd", "p_ra", "p_at", "fl", "s", "g", "sig"};
    /**
     * Only these counters can be raised by "present", "gift" or a task reward; any other key in
     * the request or in a task's value is ignored, so "exp" or "s", for example, cannot be granted
     * that way.
     */
    static final List<String> GRANT = List.of("c", "b", "t", "tl", "qc_p", "fl", "p_finger", "p_eraser", "p_sa", "p_sb", "p_sc", "p_sd", "p_ra", "p_at");
    final Path dir;
    final JSONObject tpl, misc, packs;
    /**
     * Keyed by openid in insertion order, which get_online_user walks: seeded players come first,
     * then players in the order they were created.
     */
    final Map<String, JSONObject> players = new LinkedHashMap<>();
    /**
     * pks holds every PK, daily and talent record in creation order, finished or not; chats holds
     * only messages not yet fetched, since fetch_chat removes what it returns.
     */
    final List<JSONObject> pks = new ArrayList<>(), chats = new ArrayList<>();
    /**
     * Products by pid, as loadConfig builds them: type, count, coin, gift_bud, gift_coin and an
     * array of price tiers.
     */
    final Map<Integer, JSONObject> shop = new HashMap<>();
    // answer cards (qc_p) a game of a special pack costs, by pack id
    final Map<String, Integer> cards = new HashMap<>();
    /**
     * Pending tokens from requestUpload, each mapped to {id, type, fid}; upload removes a token on
     * its first use, so each token works once.
     */
    final Map<String, JSONObject> uploads = new HashMap<>();
    /**
     * Uploaded bytes keyed by the fid's path, that is, the fid with GameServer.HOST cut off.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * The raw XML texts: config feeds loadConfig and is what check_config_update points to, and
     * scene is sent by get_scene.
     */
    final String config, scene;
    /**
     * One generator for question shuffles, record seeds and upload tokens; in the shown code each
     * use runs under the object's lock.
     */
    final Random rnd = new Random();
    // Access tokens the server no longer accepts (GameServer.expireToken): calls carrying one get 1002.
    final Set<String> expired = new HashSet<>();
    /**
     * Record ids start at 1000, and the constructor lifts nextId past every seeded id; nextFile
     * numbers uploaded files from 1.
     */
    int nextId = 1000, nextFile = 1;

    /**
     * The order matters: tpl must be set before fresh() is used, and config must be read before
     * loadConfig runs. Each seeded player is a copy of the new-player template with the seed's
     * fields laid over it, so a field the seed omits keeps its template value.
     */
    Game(Path dir) throws Exception {
        this.dir = dir;
        JSONObject pl = js("players.json");
        tpl = pl.getJSONObject("new");
        misc = js("misc.json");
        packs = js("packs.json");
        config = Files.readString(dir.resolve("config.xml"));
        scene = Files.readString(dir.resolve("scene.xml"));
        long now = now();
        for (JSONObject p : list(pl.getJSONArray("players"))) {
            JSONObject f = fresh();
            for (String k : keys(p)) f.put(k, p.get(k));
            // With day, ot and tts set to now, day changes and HP recovery for seeded players are
            // counted from load time.
            f.put("day", today()).put("ot", now).put("tts", now);
            players.put(f.getString("id"), f);
        }
        for (JSONObject r : list(js("pks.json").getJSONArray("pks"))) {
            // Seeds give an age instead of a time: "ago" 600 at now 1,000,000 gives t 999,400, and
            // a seed without "ago" is one hour old.
            r.put("t", now - r.optLong("ago", 3600));
            pks.add(r);
            // A seeded id of 1005 makes nextId 1006, so newRecord never reuses a seeded id.
            nextId = Math.max(nextId, r.getInt("id") + 1);
        }
        // Chat times are milliseconds (send_chat stores currentTimeMillis) while record times are
        // seconds, hence the factor of 1000.
        for (JSONObject c : list(misc.getJSONArray("chats"))) chats.add(c.put("t", now * 1000));
        loadConfig();
    }

    JSONObject js(String name) throws Exception { return new JSONObject(Files.readString(dir.resolve(name), StandardCharsets.UTF_8)); }

    /**
     * A null array gives an empty list; an entry that is not an object becomes a null element.
     */
    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /**
     * The keys are copied into a list first, so callers may put into the object while they loop
     * over the result.
     */
    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        o.keys().forEachRemaining(l::add);
        return l;
    }

    /**
     * Builds an object from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a null value leaves its key out, because org.json's put
     * removes a key given null.
     */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Every reply has both fields; a null payload becomes an empty object.
     */
    static JSONObject R(int c, Object d) throws Exception { return o("c", c, "d", d == null ? new JSONObject() : d); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String today() { return LocalDate.now(TZ).toString(); }
    /**
     * Null, blank or non-integer text gives 0, since the NullPointerException from trim is caught
     * as well: " 12 " gives 12 and "1.5" gives 0.
     */
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
    /**
     * A missing field counts as 0, so the first add of 5 stores 5.
     */
    static void add(JSONObject p, String k, int d) throws Exception { p.put(k, p.optInt(k) + d); }
    /**
     * Makes a deep copy through the JSON text, so players never share the template's nested arrays
     * and objects such as done, friends or talent.
     */
    JSONObject fresh() throws Exception { return new JSONObject(tpl.toString()); }

    /** The shop's products by pid and the special packs' card costs, read from the config XML the app also parses. */
    void loadConfig() throws Exception {
        // Reads the parsed config in two passes. First every <pack> inside any <profession> maps
        // its id to its qc_consume card cost; then every <item> of each <group> becomes a product
        // that carries its group's type and any <buyNum> price tiers.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList special = root.getElementsByTagName("profession");
        for (int g = 0; g < special.getLength(); g++) {
            NodeList l = ((Element) special.item(g)).getElementsByTagName("pack");
            for (int i = 0; i < l.getLength(); i++) cards.put(text((Element) l.item(i), "id"), num(text((Element) l.item(i), "qc_consume")));
        }
        NodeList groups = root.getElementsByTagName("group");
        for (int g = 0; g < groups.getLength(); g++) {
            Element grp = (Element) groups.item(g);
            String type = text(grp, "type");
            NodeList items = grp.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element it = (Element) items.item(i);
                JSONObject prod = o("type", type, "count", num(text(it, "count")), "coin", num(text(it, "coin")),
                        "gift_bud", num(text(it, "gift_bud")), "gift_coin", num(text(it, "gift_coin")), "tiers", new JSONArray());
                NodeList tiers = it.getElementsByTagName("buyNum");
                for (int k = 0; k < tiers.getLength(); k++) {
                    Element t = (Element) tiers.item(k);
                    prod.getJSONArray("tiers").put(o("coin", num(text(t, "coin")), "gift_bud", num(text(t, "gift_bud")), "gift_coin", num(text(t, "gift_coin"))));
                }
                // A repeated pid replaces the earlier product, and a missing or non-numeric pid
                // files the product under 0.
                shop.put(num(text(it, "pid")), prod);
            }
        }
    }

    /**
     * getElementsByTagName searches all descendants, so this returns the first matching tag
     * anywhere below e, in document order; no match gives "", which num turns into 0.
     */
    static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent();
    }

    // ------------------------------------------------------------------ players

    /** The player, created from the new-player record when unknown; applies the day change and HP recovery. */
    JSONObject P(String id) throws Exception {
        // Any openid is accepted, and an unknown one becomes a new player built from the template.
        // Every call with an openid goes through here, so the day change and HP recovery below run
        // before any action reads the player.
        JSONObject p = players.get(id);
        if (p == null) {
            p = fresh().put("id", id).put("day", today()).put("ot", now()).put("tts", now());
            players.put(id, p);
        }
        // On the first call of a new day, bet (energy buys), ds (daily best) and pt (the play
        // count that sync_user_progress raises) restart at 0, ot restarts the clock for timed
        // tasks, and ld rises by one however many days have passed.
        if (!today().equals(p.optString("day"))) {
            p.put("day", today()).put("bet", 0).put("ds", 0).put("pt", 0).put("ot", now());
            add(p, "ld", 1);
            // Only the keys of daily and online tasks are dropped, so those tasks can be claimed
            // again; every other task key stays done for good.
            JSONArray kept = new JSONArray();
            for (int i = 0; i < p.getJSONArray("done").length(); i++) {
                String k = p.getJSONArray("done").getString(i);
                if (!k.startsWith("daily:") && !k.startsWith("online:")) kept.put(k);
            }
            p.put("done", kept);
        }
        long now = now(), ts = p.optLong("tts", now);
        int t = p.optInt("t"), tl = p.optInt("tl");
        // HP grows by one point per whole 300 seconds below the cap tl, and tts moves by whole
        // intervals so the remainder carries over: t 3, tl 10 and 700 seconds elapsed give t 5 and
        // tts plus 600, with 100 seconds counted toward the next point.
        if (t < tl) { long k = (now - ts) / 300; t = (int) Math.min(tl, t + k); ts += k * 300; }
        // At or above the cap the clock restarts at now, so time spent full is not banked; a t
        // above tl, from a purchase or a gift, is kept and never lowered here.
        if (t >= tl) ts = now;
        return p.put("t", t).put("tts", ts);
    }

    /**
     * misc "levels" holds ascending exp thresholds. The level steps up while the next threshold is
     * not above exp, and the second value is the percent through that level, the last level
     * spanning 5000 exp. With [0, 100, 300], exp 150 gives level 2 and 50*100/200 = 25, and exp
     * 400 gives level 3 and 100*100/5000 = 2.
     */
    int[] level(int exp) throws Exception {
        JSONArray L = misc.getJSONArray("levels");
        int i = 0;
        while (i + 1 < L.length() && exp >= L.optInt(i + 1)) i++;
        int lo = L.optInt(i), hi = i + 1 < L.length() ? L.optInt(i + 1) : lo + 5000;
        return new int[]{i + 1, (exp - lo) * 100 / (hi - lo)};
    }

    /**
     * Joins the level and the percent with a dot: exp 150 in the example above gives "2.25".
     */
    String e(JSONObject p) throws Exception { int[] l = level(p.optInt("exp")); return l[0] + "." + l[1]; }

    JSONObject u(JSONObject p) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : UK) o.put(k, p.opt(k));
        return o.put("e", e(p));
    }

    /**
     * Reads players directly instead of going through P, so an unknown id yields an empty object
     * and creates no player.
     */
    JSONObject brief(String id) throws Exception {
        JSONObject p = players.get(id);
        return p == null ? new JSONObject() : o("n", p.optString("n"), "id", id, "f", p.optString("f"), "e", e(p), "s", p.optInt("s"));
    }

    JSONObject change(JSONObject p) throws Exception { return o("change", o("u", u(p))); }

    /**
     * The talent score is the sum of the degrees in the player's talent object.
     */
    int tp(JSONObject p) {
        int s = 0;
        for (String k : keys(p.optJSONObject("talent"))) s += p.optJSONObject("talent").optInt(k);
        return s;
    }

    /**
     * "tp" is computed from the talents; any other field is read as stored, 0 when absent.
     */
    int val(JSONObject p, String field) { return field.equals("tp") ? tp(p) : p.optInt(field); }

    List<JSONObject> ranked(String me, String field, boolean friends) {
        List<JSONObject> l = new ArrayList<>();
        // With friends set, the list keeps me and every player whose quoted id appears in the text
        // of my friends array.
        JSONArray fr = players.containsKey(me) ? players.get(me).optJSONArray("friends") : null;
        for (JSONObject p : players.values())
            if (!friends || p.optString("id").equals(me) || fr != null && fr.toString().contains("\"" + p.optString("id") + "\"")) l.add(p);
        // Highest value first, with ties broken by ascending id, so equal scores keep the same
        // order between calls.
        l.sort((a, b) -> val(b, field) != val(a, field) ? val(b, field) - val(a, field) : a.optString("id").compareTo(b.optString("id")));
        return l;
    }

    /**
     * Gives a 1-based place among all players, or 9999 when me is not a player.
     */
    int pos(String me, String field) {
        List<JSONObject> l = ranked(me, field, false);
        for (int i = 0; i < l.size(); i++) if (l.get(i).optString("id").equals(me)) return i + 1;
        return 9999;
    }

    JSONObject board(String me, String field, boolean friends) throws Exception {
        List<JSONObject> l = ranked(me, field, friends);
        JSONArray arr = new JSONArray();
        int my = 9999, gap = 0;
        for (int i = 0; i < l.size(); i++) {
            JSONObject p = l.get(i);
            arr.put(o("s", val(p, field), "u", o("n", p.optString("n"), "id", p.optString("id"), "f", p.optString("f"))));
            // gap is what me must still gain to pass the player just above: a player above on 120
            // and me on 100 give 21; first place gives 0.
            if (p.optString("id").equals(me)) { my = i + 1; gap = i > 0 ? val(l.get(i - 1), field) - val(p, field) + 1 : 0; }
        }
        // my and best stay 9999 when me is not on the board.
        return o("my", o("o", my, "s", players.containsKey(me) ? val(players.get(me), field) : 0), "gap", gap, "best", my, "l", arr);
    }

    // ------------------------------------------------------------------ questions and PKs

    JSONObject pack(String id) throws Exception {
        // An unknown or null id falls back to the first pack listed in "ps".
        JSONObject ps = packs.getJSONObject("packs"), p = id == null ? null : ps.optJSONObject(id);
        return p != null ? p : ps.optJSONObject(packs.getJSONArray("ps").optString(0));
    }

    /**
     * Uses the same fallback but returns the id, so the id stored in a record resolves on every
     * later lookup.
     */
    String packId(String id) throws Exception { return packs.getJSONObject("packs").has(id == null ? "" : id) ? id : packs.getJSONArray("ps").optString(0); }

    JSONArray qs(JSONObject r) throws Exception {
        // Each question is the array [text, four options, 1-based right option]. qi picks the
        // record's questions by index into the pack, so the same record always yields the same
        // questions in the same order.
        JSONArray all = pack(r.optString("pack")).getJSONArray("qs"), out = new JSONArray(), qi = r.getJSONArray("qi");
        for (int i = 0; i < qi.length(); i++) {
            JSONArray q = all.getJSONArray(qi.getInt(i));
            out.put(o("t", q.getString(0), "a", q.getInt(5), "o", new JSONArray(List.of(q.getString(1), q.getString(2), q.getString(3), q.getString(4)))));
        }
        return out;
    }

    /** "idx,time,idx,time" as the flat number array parsePKdetail reads. */
    static JSONArray flat(String s) throws Exception {
        // Even positions are question indexes read with num, and odd positions are times parsed as
        // doubles: "3,2.5,1,4" gives [3, 2.5, 1, 4.0]. A non-numeric time throws
        // NumberFormatException, which nothing here catches.
        JSONArray a = new JSONArray();
        String[] v = s == null || s.isEmpty() ? new String[0] : s.split(",");
        for (int i = 0; i < v.length; i++) if (i % 2 == 0) a.put(num(v[i])); else a.put(Double.parseDouble(v[i].trim()));
        return a;
    }

    JSONObject pk(String id) {
        // Compares ids as text, because ids are stored as numbers and optString turns 1005 into
        // "1005".
        for (JSONObject r : pks) if (r.optString("id").equals(id)) return r;
        return null;
    }

    JSONObject newRecord(String kind, String a, String b, String pack, int bud) throws Exception {
        // The indices are shuffled with a Random built from the stored seed, so the seed alone
        // reproduces the order; qi keeps the first nine, or every question of a smaller pack.
        int seed = rnd.nextInt(100000), n = pack(pack).getJSONArray("qs").length();
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < n; i++) idx.add(i);
        Collections.shuffle(idx, new Random(seed));
        // fl holds the bud stake. The record enters pks at once in state "new", before anyone has
        // played it.
        JSONObject r = o("id", nextId++, "kind", kind, "a", a, "b", b == null ? "" : b, "pack", packId(pack), "seed", seed,
                "qi", new JSONArray(idx.subList(0, Math.min(9, n))), "fl", bud, "st", "new", "t", now());
        pks.add(r);
        return r;
    }

    /** The state of a PK as seen by `me`, or null when it is not in my lists. */
    static String state(JSONObject r, String me) {
        // ca defaults to 1, so a finished PK shows "c-d" only to its challenger and only while the
        // coins are uncollected. "back" is shown only to the challenger, and "new" and "ret" to
        // nobody.
        boolean mine = me.equals(r.optString("a"));
        switch (r.optString("st")) {
            case "wait": return mine ? "m-n" : "o-n";
            case "done": return mine && r.optInt("ca", 1) == 0 ? "c-d" : "m-g";
            case "back": return mine ? "b-b" : null;
            default: return null;
        }
    }

    int wins(String me, String other) {
        int n = 0;
        for (JSONObject r : pks) {
            if (!r.optString("kind").equals("pk") || !r.optString("st").equals("done")) continue;
            boolean a = r.optString("a").equals(me) && r.optString("b").equals(other), b = r.optString("b").equals(me) && r.optString("a").equals(other);
            // Counts the finished PKs in which me scored strictly more than other, from either
            // side; ties count for neither player.
            if (a && r.optInt("sa") > r.optInt("sb") || b && r.optInt("sb") > r.optInt("sa")) n++;
        }
        return n;
    }

    JSONObject detail(JSONObject r, String me, int dc) throws Exception {
        // The fields are mirrored so that a and s are always the viewer's own answers and score,
        // and a2 and s2 the opponent's; dc is the coin payment the caller just made.
        boolean a = me.equals(r.optString("a"));
        return o("dc", dc, "db", 0, "d_qc_p", 0, "qs", qs(r), "a", flat(r.optString(a ? "aa" : "ab")), "a2", flat(r.optString(a ? "ab" : "aa")),
                "s", r.optInt(a ? "sa" : "sb"), "s2", r.optInt(a ? "sb" : "sa"), "change", o("u", u(P(me))));
    }

    JSONObject talent(String id) throws Exception {
        // An unknown or null id falls back to the first talent.
        for (JSONObject t : list(misc.getJSONArray("talents"))) if (t.optString("id").equals(id)) return t;
        return list(misc.getJSONArray("talents")).get(0);
    }

    JSONObject talentInfo(JSONObject t, int degree) throws Exception {
        return o("id", t.getString("id"), "name", t.getString("name"), "type", t.getString("type"), "degree", degree,
                "pic_url", GameServer.HOST + "/pic/" + t.getString("id") + ".png");
    }

    JSONObject levelReward(int lv, JSONObject p) throws Exception {
        // For level 4 this gives 400 coins, 8 bud, t and tl both at the current cap, and no
        // finger, since 4 % 2 is 0.
        return o("c", 100 * lv, "b", 2 * lv, "t", p.optInt("tl"), "tl", p.optInt("tl"), "p_finger", lv % 2, "tip", "恭喜升到" + lv + "级");
    }

    // ------------------------------------------------------------------ tasks

    JSONObject marked(JSONObject items, String prefix, JSONObject p) throws Exception {
        // Items are copied so the status and remain_time set here never reach misc; a key counts
        // as done when its quoted prefix plus key appears in the text of the done array.
        JSONObject out = new JSONObject();
        if (items == null) return out;
        String done = p.getJSONArray("done").toString();
        for (String k : keys(items)) {
            JSONObject it = new JSONObject(items.getJSONObject(k).toString());
            it.put("status", done.contains("\"" + prefix + k + "\"") ? "done" : "");
            // Waiting time counts from ot, which restarts each day: ot 1000, wait 600 and now 1300
            // leave 300 seconds.
            if (it.has("wait")) it.put("remain_time", Math.max(0, p.optLong("ot") + it.optInt("wait") - now()));
            out.put(k, it);
        }
        return out;
    }

    /**
     * The ld count is clamped to the range 1 to one less than the number of day entries, so the
     * following day shown beside it exists: with seven entries keyed 1 to 7, ld 9 gives 6 and
     * shows days 6 and 7.
     */
    int dayIndex(JSONObject group, JSONObject p) throws Exception { return Math.max(1, Math.min(p.optInt("ld", 1), group.getJSONObject("days").length() - 1)); }

    JSONArray tasks(JSONObject p) throws Exception {
        // A daily group lists the current day and the next one; every other group lists its conf
        // with keys checked under the prefix "type:".
        JSONArray out = new JSONArray();
        for (JSONObject g : list(misc.getJSONArray("tasks"))) {
            String t = g.getString("t");
            if (t.equals("daily")) {
                int s = dayIndex(g, p);
                JSONObject conf = new JSONObject();
                for (int d = s; d <= s + 1; d++) conf.put("" + d, o("items", marked(g.getJSONObject("days").optJSONObject("" + d), "daily:" + d + ":", p)));
                out.put(o("t", t, "s", s, "conf", conf));
            } else out.put(o("t", t, "conf", marked(g.getJSONObject("conf"), t + ":", p)));
        }
        return out;
    }

    /** Today's claimable tasks as type -> id -> item. */
    Map<String, JSONObject> claimable(JSONObject p) throws Exception {
        // The keys are exactly the strings that claiming writes into done, for example
        // "daily:3:k1" or "online:k1". Only the current daily day counts, and an item without a
        // wait has no remain_time, which reads as 0, so it can be claimed at once.
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (JSONObject g : list(tasks(p))) {
            String t = g.getString("t");
            JSONObject items = t.equals("daily") ? g.getJSONObject("conf").getJSONObject("" + g.getInt("s")).getJSONObject("items") : g.getJSONObject("conf");
            for (String k : keys(items)) {
                JSONObject it = items.getJSONObject(k);
                if (it.optString("status").isEmpty() && it.optLong("remain_time") <= 0)
                    m.put(t + ":" + (t.equals("daily") ? g.getInt("s") + ":" : "") + k, it);
            }
        }
        return m;
    }

    // ------------------------------------------------------------------ actions

    synchronized JSONObject call(String act, Map<String, String> q) throws Exception {
        // The checks run in order. Actions that need no openid come first, upload among them,
        // which stores whatever openid it gets. Then an empty openid answers 0, an expired openkey
        // answers 1002, and P applies the day change and HP recovery before any action reads the
        // player.
        String me = q.getOrDefault("openid", ""), o2 = q.getOrDefault("openid2", "");
        // Code 2 means the client's cv is current; code 1 carries the new cv and the config URL.
        if (act.equals("check_config_update"))
            return misc.getString("cv").equals(q.get("cv")) ? R(2, null)
                    : R(1, o("cv", misc.getString("cv"), "url", GameServer.HOST + "/config/dtw_config.xml"));
        if (act.equals("get_scene"))
            return misc.getString("scene_ts").equals(q.get("ts")) ? R(2, null) : R(1, o("xml", GameServer.ascii(scene, true), "ts", misc.getString("scene_ts")));
        if (act.equals("get_question")) {
            // An n of 0, or none at all, returns the whole pack. The right option is moved to the
            // front of o, so no answer index is sent: with x[5] = 3 the third option is removed
            // and put first.
            JSONArray all = pack(q.get("id")).getJSONArray("qs"), out = new JSONArray();
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) idx.add(i);
            Collections.shuffle(idx, rnd);
            int n = num(q.getOrDefault("n", "0"));
            for (int i = 0; i < idx.size() && (n <= 0 || i < n); i++) {
                JSONArray x = all.getJSONArray(idx.get(i));
                List<String> opts = new ArrayList<>(List.of(x.getString(1), x.getString(2), x.getString(3), x.getString(4)));
                String right = opts.remove(x.getInt(5) - 1);
                opts.add(0, right);
                out.put(o("t", x.getString(0), "o", new JSONArray(opts)));
            }
            return R(1, o("qs", out));
        }
        if (act.equals("get_question_pack")) {
            JSONArray ps = new JSONArray();
            for (int i = 0; i < packs.getJSONArray("ps").length(); i++) {
                String id = packs.getJSONArray("ps").getString(i);
                ps.put(o("id", id, "name", pack(id).getString("name"), "pic_url", GameServer.HOST + "/pic/" + id + ".png"));
            }
            return R(1, o("next", packs.getJSONArray("next"), "ps", ps));
        }
        if (act.equals("upload")) return requestUpload(q);
        if (me.isEmpty()) return R(0, null);
        if (expired.contains(q.getOrDefault("openkey", ""))) return R(1002, null);
        JSONObject p = P(me);
        switch (act) {
            case "get_user_info": {
                JSONObject d = u(p).put("ts", now());
                JSONObject sm = misc.getJSONObject("sm");
                // The system message goes out only while its version differs from the client's smv
                // and it has some text.
                if (!sm.optString("v").equals(q.get("smv")) && !sm.optString("msg").isEmpty()) d.put("sm", sm);
                return R(1, d);
            }
            case "get_remain_time": {
                // ert is the number of seconds to the next HP point, and 0 at the cap. wrt is the
                // number of seconds to the next Monday midnight in TZ; on a Monday this is a whole
                // week, because TemporalAdjusters.next picks a day strictly after today.
                long ert = p.optInt("t") < p.optInt("tl") ? 300 - (now() - p.optLong("tts")) : 0;
                ZonedDateTime z = ZonedDateTime.now(TZ), mon = z.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(TZ);
                return R(1, o("ert", ert, "wrt", mon.toEpochSecond() - z.toEpochSecond()));
            }
            case "get_buy_times": return R(1, o("bet", p.optInt("bet")));
            case "exchange": {
                // An unknown pid answers 0 and changes nothing.
                JSONObject prod = shop.get(num(q.getOrDefault("pid", "0")));
                if (prod == null) return R(0, change(p));
                JSONObject d = change(p), tier = prod;
                JSONArray tiers = prod.getJSONArray("tiers");
                // Tiered products are priced by today's energy purchases: bet 0 uses the first
                // tier and bet 1 the second, and a bet at or past the tier count answers 12.
                if (tiers.length() > 0) {
                    if (p.optInt("bet") >= tiers.length()) return R(12, d);
                    tier = tiers.getJSONObject(p.optInt("bet"));
                }
                int price = tier.optInt("coin");
                if (price <= 0) return R(0, d);
                if (p.optInt("c") < price) return R(11, d);
                // The coin change is gift_coin minus the price: a price of 100 with gift_coin 10
                // takes 90 coins.
                add(p, "c", tier.optInt("gift_coin") - price);
                add(p, "b", tier.optInt("gift_bud"));
                switch (prod.getString("type")) {
                    // Energy lifts HP to at least the cap and restarts the recovery clock; it is
                    // the only type that raises bet.
                    case "energy": p.put("t", Math.max(p.optInt("t"), p.optInt("tl"))).put("tts", now()); add(p, "bet", 1); break;
                    case "bud": add(p, "b", prod.optInt("count")); break;
                    case "eraser": add(p, "p_eraser", prod.optInt("count")); break;
                    case "finger": add(p, "p_finger", prod.optInt("count")); break;
                    // For any other type, the type names the player field to raise.
                    default: add(p, prod.getString("type"), prod.optInt("count"));
                }
                d = change(p);
                // Buys left today: three tiers and a bet of 1 give 2.
                if (tiers.length() > 0) d.put("cnt", tiers.length() - p.optInt("bet"));
                return R(1, d);
            }
            case "deduct": {
                int c = num(q.getOrDefault("c", "0"));
                // Too few coins answers 11 and leaves the player unchanged.
                if (p.optInt("c") < c) return R(11, change(p));
                add(p, "c", -c);
                return R(1, change(p));
            }
            case "present":
            case "gift": {
                // present grants to the caller and gift grants to openid2, who is created if
                // unknown; the reply always shows the caller's own state.
                if (act.equals("gift") && o2.isEmpty()) return R(0, change(p));
                JSONObject to = act.equals("gift") ? P(o2) : p;
                StringBuilder what = new StringBuilder();
                for (String k : GRANT) if (q.containsKey(k)) { add(to, k, num(q.get(k))); what.append(' ').append(k).append('+').append(num(q.get(k))); }
                // A gift also leaves the receiver a message in mm whose version is one above the
                // last, so get_msg_center reports a new message; the text lists each grant as
                // key+amount.
                if (to != p) {
                    JSONObject mm = misc.getJSONObject("mm"), cur = mm.optJSONObject(o2);
                    mm.put(o2, o("v", "" + (cur == null ? 1 : num(cur.optString("v")) + 1),
                            "msg", p.optString("n") + "送给你" + what.toString().replace("t+", "体力+").replace("b+", "礼币+").replace("c+", "金币+")));
                }
                return R(1, change(p));
            }
            case "get_friend_list": {
                JSONArray items = new JSONArray();
                // A friend id that has no player gives an empty entry.
                for (int i = 0; i < p.getJSONArray("friends").length(); i++) items.put(brief(p.getJSONArray("friends").getString(i)));
                return R(1, o("items", items));
            }
            case "get_online_user": {
                List<String> others = new ArrayList<>();
                // Friends are appended while other players are inserted at the front, so strangers
                // come first, in reverse order, and friends come last.
                for (String id : players.keySet()) if (!id.equals(me)) others.add(p.getJSONArray("friends").toString().contains("\"" + id + "\"") ? others.size() : 0, id);
                // change=1 moves the three-player window on by 3.
                if ("1".equals(q.get("change"))) add(p, "oo", 3);
                JSONArray d = new JSONArray();
                // The window wraps around: 5 others with oo 3 show indices 3, 4 and 0. With no
                // others the loop never runs, so there is no modulo by zero.
                for (int i = 0; i < Math.min(3, others.size()); i++) d.put(brief(others.get((p.optInt("oo") + i) % others.size())));
                return R(1, d);
            }
            case "get_person_info": {
                // An empty openid2 shows the caller, and an unknown one becomes a new player
                // through P.
                JSONObject x = P(o2.isEmpty() ? me : o2), lw = x.getJSONObject("lw"), d = new JSONObject();
                for (String k : List.of("n", "f", "s", "c", "l", "w", "gift", "gift_w", "p_eraser", "p_finger", "qc_p", "g", "b", "fl", "sig", "photo", "rs", "h_g"))
                    d.put(k, x.opt(k));
                String id = x.getString("id");
                // rs_h is the higher of rs and last week's score; rank gives the player's places
                // on s, wf and wb.
                return R(1, d.put("talent_p", tp(x)).put("s_h", x.optInt("s")).put("fl_h", x.optInt("fl")).put("rs_h", Math.max(x.optInt("rs"), lw.optInt("s")))
                        .put("e", e(x)).put("rank", o("s", pos(id, "s"), "f", pos(id, "wf"), "b", pos(id, "wb"))));
            }
            case "edit_userinfo": {
                if (q.containsKey("sig")) p.put("sig", q.get("sig"));
                if (q.containsKey("g")) p.put("g", num(q.get("g")));
                if (q.containsKey("del_photo")) {
                    JSONArray ph = p.getJSONArray("photo"), kept = new JSONArray();
                    for (int i = 0; i < ph.length(); i++) if (!ph.getString(i).equals(q.get("del_photo"))) kept.put(ph.getString(i));
                    p.put("photo", kept);
                    // The greedy pattern keeps the text from the last "/file/" on, so a fid ending
                    // in /file/3.jpg gives "/file/3.jpg", the key upload stores the bytes under.
                    files.remove(q.get("del_photo").replaceAll("^.*(/file/)", "$1"));
                }
                return R(1, change(p));
            }
            case "get_talent": {
                JSONObject x = P(o2.isEmpty() ? me : o2);
                JSONArray l = new JSONArray();
                for (JSONObject t : list(misc.getJSONArray("talents"))) {
                    int deg = x.getJSONObject("talent").optInt(t.getString("id"));
                    // Only talents with a degree above 0 are listed, unless all=1.
                    if (deg > 0 || "1".equals(q.get("all"))) l.put(talentInfo(t, deg));
                }
                return R(1, o("talent", l, "talent_p", tp(x)));
            }
            case "get_top_list": {
                boolean last = "1".equals(q.get("last"));
                JSONObject d = new JSONObject();
                // split with -1 keeps empty names, and an empty name selects the talent board.
                for (String name : q.getOrDefault("name", "").split(",", -1)) {
                    // f_ names rank by wf, or by lf with last=1, b_ names by wb or lb, s_d by ds,
                    // and any other name by s. Names ending in _f keep only friends, so "f_f,s"
                    // gives friends ranked by wf and everyone ranked by s.
                    String f = name.startsWith("f_") ? (last ? "lf" : "wf") : name.startsWith("b_") ? (last ? "lb" : "wb") : name.equals("s_d") ? "ds" : name.isEmpty() ? "tp" : "s";
                    d.put(name, board(me, f, name.endsWith("_f")));
                }
                return R(1, d);
            }
            case "get_summary": {
                JSONObject lw = p.getJSONObject("lw");
                JSONArray beaten = new JSONArray();
                // lw.p holds the ids of the players beaten last week.
                for (int i = 0; i < lw.getJSONArray("p").length(); i++) beaten.put(brief(lw.getJSONArray("p").getString(i)));
                return R(1, o("total", o("s", p.optInt("s")), "last_week", o("w", lw.optInt("w"), "l", lw.optInt("l"), "s", lw.optInt("s"), "p", beaten)));
            }
            case "get_msg_center": {
                JSONObject mm = misc.getJSONObject("mm").optJSONObject(me);
                // bm is the same for every player, while mm is per player and defaults to version
                // "0" with empty text.
                return R(1, o("bm", misc.getJSONObject("bm"), "mm", mm != null ? mm : o("v", "0", "msg", "")));
            }
            case "send_chat": {
                long t = System.currentTimeMillis();
                // A message is kept until its recipient fetches it; t, in milliseconds, is
                // returned to the sender.
                chats.add(o("from", me, "to", o2, "c", q.getOrDefault("msg", "{\"m\":\"\"}"), "t", t));
                return R(1, o("t", t));
            }
            case "fetch_chat": {
                JSONArray msg = new JSONArray();
                // Returns and removes the messages from openid2 to me, removing through the
                // iterator so that changing the list during the loop is allowed.
                for (Iterator<JSONObject> it = chats.iterator(); it.hasNext(); ) {
                    JSONObject c = it.next();
                    if (c.optString("to").equals(me) && c.optString("from").equals(o2)) { msg.put(o("c", c.getString("c"), "t", c.optLong("t"))); it.remove(); }
                }
                return R(1, o("msg", msg));
            }
            case "task": {
                String opt = q.getOrDefault("opt", "get");
                // opt "check" counts the claimable tasks and "get" lists them; any other opt
                // claims one.
                if (opt.equals("check")) return R(1, o("has_task", claimable(p).size()));
                if (opt.equals("get")) return R(1, tasks(p));
                String type = q.getOrDefault("type", ""), tid = q.get("tid");
                for (Map.Entry<String, JSONObject> en : claimable(p).entrySet()) {
                    // Claims only the first claimable key of the given type, and with tid only a
                    // key ending in ":tid": one task per call, and 0 when none matches.
                    if (!en.getKey().startsWith(type + ":") || tid != null && !en.getKey().endsWith(":" + tid)) continue;
                    p.getJSONArray("done").put(en.getKey());
                    JSONObject v = en.getValue().optJSONObject("value");
                    // Only the GRANT fields of the task's value are paid.
                    for (String k : v == null ? List.<String>of() : keys(v)) if (GRANT.contains(k)) add(p, k, v.optInt(k));
                    return R(1, change(p));
                }
                return R(0, change(p));
            }
            case "sync_user_progress": {
                JSONObject post = new JSONObject(q.getOrDefault("post", "{}")), prog = p.getJSONObject("prog");
                for (JSONObject r : list(post.optJSONArray("progress"))) {
                    String cid = r.optString("cid");
                    // A missing s reads as -2. A new cid is stored whatever its s, and a known one
                    // only when s beats the stored value.
                    int s = r.optInt("s", -2);
                    if (!prog.has(cid) || s > prog.getInt(cid)) prog.put(cid, s);
                    // Each entry with an s of 0 or more counts as one play today.
                    if (s >= 0) add(p, "pt", 1);
                    // what the exam cost: coins and HP, the items used, and b = minus the star award
                    for (String k : List.of("c", "t", "b", "p_finger", "p_eraser")) add(p, k, -r.optInt(k));
                }
                JSONArray out = new JSONArray();
                for (String cid : keys(prog)) out.put(o("cid", cid, "s", prog.getInt(cid)));
                return R(1, o("progress", out, "user", o("today_playtimes", p.optInt("pt"), "p_finger", p.optInt("p_finger"), "p_eraser", p.optInt("p_eraser")), "ts", "" + now()));
            }
            case "get_pk_list": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject r : pks)
                    if (r.optString("kind").equals("pk") && (me.equals(r.optString("a")) || me.equals(r.optString("b"))) && state(r, me) != null) mine.add(r);
                // Newest first, by t.
                mine.sort((a, b) -> Long.compare(b.optLong("t"), a.optLong("t")));
                JSONArray d = new JSONArray();
                for (JSONObject r : mine) {
                    String other = me.equals(r.optString("a")) ? r.optString("b") : r.optString("a");
                    int unread = 0;
                    for (JSONObject c : chats) if (c.optString("to").equals(me) && c.optString("from").equals(other)) unread++;
                    // os and ms are the head-to-head wins of the other player and of me; m_c
                    // counts unread chats from the other player, and ft is 1 when that player is
                    // my friend.
                    d.put(o("id", r.getInt("id"), "os", wins(other, me), "ms", wins(me, other), "t", r.optLong("t"), "fl", r.optInt("fl"), "s", state(r, me),
                            "m_c", unread, "ft", p.getJSONArray("friends").toString().contains("\"" + other + "\"") ? 1 : 0,
                            "p_n", pack(r.optString("pack")).getString("name"), "u", brief(other)));
                }
                return R(1, d);
            }
            case "pk_start":
            case "daily_challenge":
            case "talent_challenge": {
                // kind is "pk", "daily" or "talent".
                String kind = act.equals("pk_start") ? "pk" : act.replace("_challenge", ""), pkid = q.getOrDefault("pkid", "0");
                // HP a game costs: 6, a world-leaderboard PK (pk_type 3) 20, as DlgChoosePack asks, a talent
                // game 15 (general talent) or 30, as DlgSpecialShow charges
                int hp = kind.equals("talent") ? (talent(q.get("type")).optString("type").equals("general") ? 15 : 30) : "3".equals(q.get("pk_type")) ? 20 : 6;
                JSONObject r;
                // A non-zero pkid accepts an invitation. The record must be waiting with me as its
                // b, otherwise the answer is 4, and the player needs 6 HP; accepting costs no bud
                // and no cards.
                if (kind.equals("pk") && !pkid.equals("0") && !pkid.isEmpty()) {
                    r = pk(pkid);
                    if (r == null || !me.equals(r.optString("b")) || !"wait".equals(r.optString("st"))) return R(4, null);
                    if (p.optInt("t") < 6) return R(12, null);
                } else {
                    // A new game: only a PK carries a bud stake. HP is checked before bud, so a
                    // player short of both gets 12.
                    int bud = kind.equals("pk") ? num(q.getOrDefault("b", "0")) : 0;
                    if (p.optInt("t") < hp) return R(12, null);
                    if (p.optInt("b") < bud) return R(11, null);
                    // A talent game plays its talent's pack. The daily game rotates through "ps"
                    // by epoch day in TZ, so day 19000 with three packs gives index 1. A PK plays
                    // the pack named by type, and an unknown name falls back through packId.
                    String pack = kind.equals("talent") ? talent(q.get("type")).getString("pack")
                            : kind.equals("daily") ? packs.getJSONArray("ps").optString((int) (LocalDate.now(TZ).toEpochDay() % packs.getJSONArray("ps").length())) : q.get("type");
                    r = newRecord(kind, me, kind.equals("pk") ? o2 : "", pack, bud);
                    if (kind.equals("talent")) r.put("tid", talent(q.get("type")).getString("id"));
                    else if (kind.equals("daily")) {
                        // Pairs the player with the last finished daily game by someone else in
                        // pks and copies that player's score, answers, pack, questions and seed,
                        // so both play the same questions. Without such a game there is no
                        // opponent.
                        JSONObject m = null;
                        for (JSONObject x : pks) if (x.optString("kind").equals(kind) && x.optString("st").equals("done") && !x.optString("a").equals(me)) m = x;
                        if (m != null) r.put("b", m.getString("a")).put("sb", m.optInt("sa")).put("ab", m.optString("aa")).put("pack", m.getString("pack")).put("qi", m.getJSONArray("qi")).put("seed", m.optInt("seed"));
                    }
                    // The stake leaves b and is added to wb, which the b_ boards rank by.
                    add(p, "b", -bud);
                    add(p, "wb", bud);
                    // A PK on a special pack also costs that pack's card price from cards; every
                    // other pack costs 0.
                    if (kind.equals("pk")) add(p, "qc_p", -cards.getOrDefault(q.get("type"), 0));
                }
                // When the player is full before this spend, the recovery clock starts now rather
                // than at an earlier tts.
                if (p.optInt("t") >= p.optInt("tl")) p.put("tts", now());
                add(p, "t", -hp);
                boolean a = me.equals(r.optString("a"));
                String other = r.optString(a ? "b" : "a");
                JSONObject d = o("qs", qs(r), "pkid", r.getInt("id"), "p_n", pack(r.optString("pack")).getString("name"),
                        "t", pack(r.optString("pack")).optInt("t"), "seed", r.optInt("seed"));
                // The opponent's score and answers are sent when they exist: the challenger's for
                // an accepted invitation, and the matched player's for a daily game.
                if (r.has(a ? "sb" : "sa")) d.put("score", r.optInt(a ? "sb" : "sa")).put("a", r.optString(a ? "ab" : "aa"));
                if (!other.isEmpty()) d.put("u", brief(other));
                return R(1, d);
            }
            case "pk_finish": return finish(p, q);
            case "pk_detail":
            case "daily_detail":
            case "talent_detail": {
                JSONObject r = pk(q.getOrDefault(act.equals("pk_detail") ? "pkid" : "id", ""));
                // Only finished records that have the caller as one side are shown; anything else
                // answers 0.
                if (r == null || !"done".equals(r.optString("st")) || !me.equals(r.optString("a")) && !me.equals(r.optString("b"))) return R(0, null);
                int dc = 0;
                String flag = act.equals("pk_detail") ? "ca" : "col";
                // Only the challenger collects, and only once, using the flag ca for a PK and col
                // for daily and talent games. The flag defaults to 1, so a record without it pays
                // nothing.
                if (me.equals(r.optString("a")) && r.optInt(flag, 1) == 0) {
                    r.put(flag, 1);
                    int s = r.optInt("sa"), s2 = r.optInt("sb");
                    // Pays 100 coins for a win, 50 for a tie and 20 for a loss.
                    dc = s > s2 ? 100 : s == s2 ? 50 : 20;
                    add(p, "c", dc);
                }
                return R(1, detail(r, me, dc));
            }
            case "bring_bud": {
                JSONObject r = pk(q.getOrDefault("pkid", ""));
                if (r == null || !me.equals(r.optString("a")) || !"back".equals(r.optString("st"))) return R(4, change(p));
                // Setting "ret" stops the stake being returned a second time.
                r.put("st", "ret");
                add(p, "b", r.optInt("fl"));
                return R(1, change(p));
            }
            case "check_activity_list": {
                JSONArray d = new JSONArray();
                // Lists the finished records of the given play_type (daily by default) started by
                // me whose col reads 0; for daily and talent games, finish sets col to 0 only when
                // there was an opponent score.
                for (JSONObject r : pks)
                    if (r.optString("kind").equals(q.getOrDefault("play_type", "daily")) && me.equals(r.optString("a")) && "done".equals(r.optString("st")) && r.optInt("col") == 0)
                        d.put(o("id", r.getInt("id"), "pkid", r.getInt("id"), "s", r.has("sb") ? "c-d" : "m-n", "us", r.optInt("sa"), "us2", r.optInt("sb"), "u", brief(r.optString("b"))));
                return R(1, d);
            }
            default: return R(0, o("error", "unknown action " + act));
        }
    }

    /** pk_finish: stores the score, settles the PK, and pays coins and experience computed from the score. */
    JSONObject finish(JSONObject p, Map<String, String> q) throws Exception {
        // Three cases are settled: the challenger finishing a PK that is new, or waiting when
        // inviting more players; the invitee answering a waiting PK; and a player finishing a new
        // daily or talent game. Anything else answers 4, and every case not returned early goes on
        // to the payment below.
        String me = p.getString("id"), o2 = q.getOrDefault("openid2", ""), ans = q.getOrDefault("a", "");
        JSONObject r = pk(q.getOrDefault("pkid", ""));
        int score = Math.max(0, num(q.getOrDefault("score", "0")));
        if (r == null) return R(0, null);
        String kind = r.optString("kind"), st = r.optString("st");
        JSONObject wd = o("fl", 0, "c", 0, "qc_p", 0, "b", 0), res = new JSONObject();
        if (kind.equals("pk") && me.equals(r.optString("a")) && (st.equals("new") || st.equals("wait"))) {
            // The first finish stores the challenger's score and answers and leaves the PK waiting
            // for its opponent.
            if (st.equals("new")) r.put("sa", score).put("aa", ans).put("st", "wait").put("t", now());
            if ("1".equals(q.get("invite")) && !o2.isEmpty() && !o2.equals(r.optString("b"))) {
                boolean dup = false;
                // An invitee is skipped when a copy of this record already exists for them.
                for (JSONObject x : pks) dup |= x.optInt("from") == r.getInt("id") && x.optString("b").equals(o2);
                // Each further invitee gets a copy with a new id, a link back through "from" and
                // no stake, so the stake stays with the original record.
                if (!dup) pks.add(new JSONObject(r.toString()).put("id", nextId++).put("b", o2).put("from", r.getInt("id")).put("fl", 0));
                // further invitees of a 1-to-N game (their calls come in any order): the game is paid
                // once, on the call for its first invitee, whose reply the app shows
                return R(1, o("ds", score, "a_d", o("c", 0, "e", 0, "qc_p", 0), "w_d", wd, "change", o("u", u(p))));
            } else if (st.equals("wait") && !"1".equals(q.get("invite"))) return R(4, null);
        } else if (kind.equals("pk") && me.equals(r.optString("b")) && st.equals("wait")) {
            // ca 0 lets the challenger collect the result through pk_detail.
            r.put("sb", score).put("ab", ans).put("st", "done").put("ca", 0).put("t", now());
            // The challenger is loaded through P, so their day change applies as well.
            JSONObject ch = P(r.getString("a"));
            int sa = r.optInt("sa"), fl = r.optInt("fl");
            // A tie adds 0 to both players, while 80 against 60 gives me a win and the challenger
            // a loss.
            add(p, score > sa ? "w" : "l", score == sa ? 0 : 1);
            add(ch, score > sa ? "l" : "w", score == sa ? 0 : 1);
            // The invitee takes the staked flowers whatever the result, counted in fl, wf and both
            // gift tallies.
            add(p, "fl", fl);
            add(p, "wf", fl);
            p.getJSONObject("gift").put("flower", p.getJSONObject("gift").optInt("flower") + fl);
            p.getJSONObject("gift_w").put("flower", p.getJSONObject("gift_w").optInt("flower") + fl);
            // Extra coins: 100 for a win, 50 for a tie and none for a loss.
            wd.put("fl", fl).put("c", score > sa ? 100 : score == sa ? 50 : 0);
        } else if (!kind.equals("pk") && me.equals(r.optString("a")) && st.equals("new")) {
            // col is set to 0, meaning uncollected, only when an opponent score exists, so only
            // such games pay through daily_detail or talent_detail.
            r.put("sa", score).put("aa", ans).put("st", "done").put("col", r.has("sb") ? 0 : 1).put("t", now());
            if (kind.equals("daily")) p.put("ds", Math.max(p.optInt("ds"), score));
            // Beating the matched score earns 50 extra coins.
            if (r.has("sb")) wd.put("c", score > r.optInt("sb") ? 50 : 0);
            if (kind.equals("talent")) {
                JSONObject tal = p.getJSONObject("talent"), t = talent(r.optString("tid"));
                // One degree per 100 points, capped at 300.
                int old = tal.optInt(t.getString("id")), deg = Math.min(300, old + score / 100);
                tal.put(t.getString("id"), deg);
                // A new degree is reported only when it crosses a hundred: an old 180 and a score
                // of 2500 give 205, which is past 200.
                if (deg / 100 > old / 100) res.put("t_d", talentInfo(t, deg));
            }
        } else return R(4, null);
        // The base payment is score/20 coins and 10 + score/100 exp, so a score of 850 gives 42
        // coins and 18 exp. Level and position are read before anything is added so that changes
        // can be detected.
        int ac = score / 20, ae = 10 + score / 100, oldLv = level(p.optInt("exp"))[0], oldPos = pos(me, "s");
        // The erasers used are subtracted, never going below 0.
        p.put("p_eraser", Math.max(0, p.optInt("p_eraser") - num(q.getOrDefault("eraser", "0"))));
        add(p, "c", ac + wd.optInt("c"));
        add(p, "exp", ae);
        add(p, "s", score);
        add(p, "rs", score);
        int lv = level(p.optInt("exp"))[0], newPos = pos(me, "s");
        // Pays the reward of the new level only, even when several levels are passed. HP is also
        // refilled to the cap, and n_ud previews the next level's reward.
        if (lv > oldLv) {
            JSONObject ud = levelReward(lv, p);
            add(p, "c", ud.getInt("c"));
            add(p, "b", ud.getInt("b"));
            add(p, "p_finger", ud.getInt("p_finger"));
            p.put("t", Math.max(p.optInt("t"), p.optInt("tl")));
            res.put("u_d", ud).put("n_ud", levelReward(lv + 1, p));
        }
        JSONObject change = o("u", u(p));
        if (newPos < oldPos) {
            List<JSONObject> l = ranked(me, "s", false);
            // Reports the new place, the number of places gained and the player now just below:
            // moving from 5th to 3rd, index 3 is the new 4th.
            change.put("order", o("o", newPos, "d", oldPos - newPos, "u2", o("u", brief(l.get(newPos).getString("id")))));
        }
        return R(1, res.put("ds", score).put("a_d", o("c", ac, "e", ae, "qc_p", 0)).put("w_d", wd).put("change", change));
    }

    // ------------------------------------------------------------------ uploads

    synchronized byte[] file(String path) { return files.get(path); }

    /** upload.php hands out a token, a fid (the file's URL) and the URL to POST the file to. */
    synchronized JSONObject upload(Map<String, String> q, byte[] body, String ctype) throws Exception {
        String token = q.get("token");
        // Without a token in the query, any pending token found in the body text is used.
        if (token == null) for (String t : uploads.keySet()) if (new String(body, GameServer.ISO).contains(t)) token = t;
        // The token is removed here, so it cannot be used again even if this call goes no further.
        JSONObject up = token == null ? null : uploads.remove(token);
        if (up == null) return R(0, null);
        // ISO-8859-1 maps each byte to one char and back, so cutting the text and encoding it
        // again returns the file's bytes unchanged.
        String s = new String(body, GameServer.ISO), fid = up.getString("fid");
        // A multipart body is cut down to the part's content; without a boundary or a filename the
        // whole body is stored as the file.
        int b = ctype == null ? -1 : ctype.indexOf("boundary="), f = s.indexOf("filename=");
        if (b >= 0 && f >= 0) {
            // boundary=abc gives the delimiter "--abc"; quotes and any later parameters are
            // dropped.
            String bd = "--" + ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
            // The content starts after the blank line that follows filename= and ends before the
            // next CRLF and delimiter, or at the end of the body.
            int st = s.indexOf("\r\n\r\n", f) + 4, en = s.indexOf("\r\n" + bd, st);
            body = s.substring(st, en < 0 ? s.length() : en).getBytes(GameServer.ISO);
        }
        // The key is the fid without the host prefix, for example "/file/3.jpg", the same key
        // edit_userinfo removes.
        files.put(fid.substring(GameServer.HOST.length()), body);
        JSONObject p = P(up.getString("id"));
        java.util.regex.Matcher old = java.util.regex.Pattern.compile("\"fid_old\":\"([^\"]+)\"").matcher(s);
        // A fid_old in the body deletes that earlier photo through edit_userinfo, after unescaping
        // JSON's "\/". The nested call takes the lock again, which Java's synchronized allows.
        if (old.find()) call("edit_userinfo", Map.of("openid", up.getString("id"), "del_photo", old.group(1).replace("\\/", "/")));
        // A head upload replaces the avatar f, and any other type appends to the photo list.
        if (up.optString("type").equals("head")) p.put("f", fid);
        else p.getJSONArray("photo").put(fid);
        return R(1, o("fid", fid));
    }

    synchronized JSONObject requestUpload(Map<String, String> q) throws Exception {
        // The mask clears the sign bit, so the token is non-negative hex. fids are numbered in
        // order, so the first is HOST plus "/file/1.jpg".
        String token = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE), fid = GameServer.HOST + "/file/" + nextFile++ + ".jpg";
        // The owner and the type of the upload are fixed here, at request time, and are not taken
        // from the later upload call.
        uploads.put(token, o("id", q.getOrDefault("openid", ""), "type", q.getOrDefault("type", "photo"), "fid", fid));
        return R(1, o("action", "upload", "upload_token", token, "url", GameServer.HOST + "/upload/?token=" + token, "fid", fid));
    }
}
