package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stub novel server the app talks to through BookApi; tests start it in-process. Books come from
 * books.json; devices, users, tokens, shelves, coins, codes, feedback and every request received are kept
 * in memory. Answers are {"code":10000 success,"message","result"}; 10401 for a missing or unknown token.
 */
public final class NovelServer {
    public static final int PORT = 18642;
    static final int OK = 10000, BAD = 10400, TOKEN_FAILED = 10401, USED = 10403, PAGE = 10;
    static final int SIGN_COIN = 20, SHARE_COIN = 10, SKIP_AD_TIME = 1800, SHOW_AD_TIME = 60, READ30_COIN = 5, MAX_READ_NUM = 10;
    /** Reading rewards past READ30_COIN per 30 s: {minutes read today, coins}. */
    static final int[][] READ_EXTRA = {{30, 20}, {60, 40}, {120, 80}};
    private static NovelServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private final String host;
    private final Data data;
    private final Map<String, User> tokens = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> alipayTargets = new HashMap<>();
    private final Map<String, Integer> adPositions = new LinkedHashMap<>();
    private final Map<Integer, Integer> modules = new LinkedHashMap<>();
    private final List<Req> received = new ArrayList<>();

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM has: a stopped one listens again, its data kept. */
    public static synchronized NovelServer start(int port) {
        try {
            if (running == null) {
                running = new NovelServer(port);
            } else if (running.http == null) {
                running.listen(port);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    public static NovelServer start() {
        return start(PORT);
    }

    private NovelServer(int port) throws IOException {
        try (InputStream in = NovelServer.class.getResourceAsStream("books.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        host = "http://127.0.0.1:" + port + "/";
        reset();
        listen(port);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Stops listening, as a network that goes down; the data stays for start. */
    public void stop() {
        synchronized (NovelServer.class) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdown();
            http = null;
        }
    }

    /** Forgets every device, user, token, code and request; modules open, no ad positions. */
    public synchronized void reset() {
        tokens.clear();
        users.clear();
        codes.clear();
        alipayTargets.clear();
        adPositions.clear();
        received.clear();
        modules.clear();
        for (int module : new int[]{1, 3, 4, 7, 8}) modules.put(module, 1);
    }

    /** The code user/verify_code last "sent" to this number (null when none is pending). */
    public synchronized String sentCode(String tel) {
        return codes.get(tel);
    }

    /** sys/ad answers these positions (pos_id → sdk_id: 1 GDT, 4 TT), in this order. */
    public synchronized void setAdPositions(Map<String, Integer> positions) {
        adPositions.clear();
        adPositions.putAll(positions);
    }

    /** sys/init's open_status for a module (1 mall, 3 gift code, 4 cache chapter, 7 welfare, 8 cash). */
    public synchronized void setModuleOpen(int moduleId, boolean open) {
        modules.put(moduleId, open ? 1 : 0);
    }

    /** The user a token belongs to (null when the token is unknown). */
    public synchronized User userOf(String token) {
        return tokens.get(token);
    }

    /** Ends a session: the token then fails with 10401. */
    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The requests received at a path such as "stat" or "feedback/add", oldest first. */
    public synchronized List<Req> received(String path) {
        return received.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            p.putAll(form(new String(in.toByteArray(), StandardCharsets.UTF_8)));
            byte[] body;
            if (path.endsWith(".png")) {
                body = StaticFiles.png(path.hashCode());
                type = "image/png";
            } else if (path.startsWith("web/")) {
                body = StaticFiles.page(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object answer;
                synchronized (this) {
                    Req req = new Req(ex.getRequestMethod(), path, p);
                    for (String h : new String[]{"device", "token", "channel", "app_id"}) req.headers.put(h, ex.getRequestHeaders().getFirst(h));
                    received.add(req);
                    try {
                        answer = answer(req, p, tokens.get(req.headers.get("token")));
                    } catch (RuntimeException e) {
                        answer = result(BAD, String.valueOf(e.getMessage()), null);
                    }
                }
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private Object answer(Req req, Map<String, String> p, User u) {
        long today = LocalDate.now().toEpochDay();
        switch (req.path) {
            case "sys/init": return ok(init(u, today));
            case "sys/ad": return ok(adPositions.entrySet().stream().map(e -> map("pos_id", e.getKey(), "sdk_id", e.getValue())).collect(Collectors.toList()));
            case "user/token": {
                String device = need(req.headers, "device");
                for (User x : users) if (x.platform != null && device.equals(x.device)) detach(x);
                User v = find(x -> x.platform == null && device.equals(x.device));
                return login(v != null ? v : newUser(device, null, "游客" + (users.size() + 1)), device, false);
            }
            case "user/verify_code": {
                String tel = need(p, "tel");
                if (!tel.matches("1\\d{10}")) return result(BAD, "手机号码格式不正确", null);
                codes.put(tel, String.format("%06d", (int) (Math.random() * 1000000)));
                return ok(null);
            }
            case "user/login": {
                String device = need(req.headers, "device");
                String tel = need(p, "account");
                if (!need(p, "verify_code").equals(codes.get(tel))) return result(BAD, "验证码错误", null);
                User v = find(x -> tel.equals(x.tel));
                if (v == null) (v = newUser(null, 4, "书友" + tel.substring(tel.length() - 4))).tel = tel;
                Object answer = login(v, device, "1".equals(p.get("is_replace")));
                if (device.equals(v.device)) codes.remove(tel);
                return answer;
            }
            case "user/third_login": {
                String device = need(req.headers, "device");
                String openid = need(p, "openid");
                int platform = Integer.parseInt(need(p, "platform_type"));
                User v = find(x -> openid.equals(x.openid) && Integer.valueOf(platform).equals(x.platform));
                if (v == null) (v = newUser(null, platform, p.get("nickname"))).openid = openid;
                if (p.get("icon") != null) v.avatar = p.get("icon");
                return login(v, device, "1".equals(p.get("is_replace")));
            }
            case "account/alipay_notify": // what Alipay's server calls once the user has authorised
                alipayTargets.get(need(p, "target_id")).bindings.put("alipay", need(p, "nickname"));
                return ok(null);
            case "book/info": return ok(bookJson(book(p)));
            case "book/catalog": return ok(catalog(book(p)));
            case "book/chapter": {
                Book b = book(p);
                List<Map<String, Object>> catalog = catalog(b);
                for (int i = 0; i < catalog.size(); i++) {
                    if (String.valueOf(catalog.get(i).get("_id")).equals(p.get("chapter_id"))) return map("code", 200, "rows", map("content", b.chapters.get(i).content));
                }
                return map("code", 404, "message", "章节不存在");
            }
            case "book/cate_rank": {
                boolean boy = "1".equals(p.get("sex"));
                Map<Integer, Object> types = new LinkedHashMap<>();
                if ("1".equals(p.get("kind"))) {
                    for (Book b : data.books) if ((b.sex == 1) == boy) types.put(b.category_id, map("type_id", b.category_id, "type_name", b.category_name, "statistics_id", "cate_" + b.category_id));
                } else {
                    for (Rank r : data.ranks) if ((r.sex == 1) == boy) types.put(r.type_id, map("type_id", r.type_id, "type_name", r.type_name, "statistics_id", "rank_" + r.type_id));
                }
                return ok(new ArrayList<>(types.values()));
            }
            case "book/type": {
                int typeId = Integer.parseInt(need(p, "type_id")), page = Math.max(1, Integer.parseInt(need(p, "page")));
                Rank rank = data.ranks.stream().filter(r -> r.type_id == typeId).findFirst().orElse(null);
                List<Book> list = data.books.stream().filter(b -> rank == null ? b.category_id == typeId : (b.sex == 1) == (rank.sex == 1))
                        .sorted(rank == null ? Comparator.comparingInt((Book b) -> b.book_id)
                                : "hot".equals(rank.sort) ? Comparator.comparingLong((Book b) -> -users.stream().filter(x -> x.shelf.contains(b.book_id)).count())
                                : Comparator.comparingInt((Book b) -> -b.book_id))
                        .collect(Collectors.toList());
                return ok(map("book_list", booksJson(list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE))), "statistics_id", "type_" + typeId));
            }
            case "book/zone": {
                List<Integer> ids = data.zones.get(Integer.parseInt(need(p, "zone_id")));
                if (ids == null) return result(BAD, "专区不存在", null);
                return ok(map("book_list", booksJson(ids.stream().map(this::book).collect(Collectors.toList())), "statistics_id", "zone_" + p.get("zone_id")));
            }
            case "book/search": return ok(booksJson(search(p)));
            case "book/words": return ok(search(p).stream().map(b -> map("name", b.book_name, "book_id", b.book_id, "author_name", b.author_name)).collect(Collectors.toList()));
            case "read/rule": return ok(map("read30_coin", READ30_COIN, "max_read_num", MAX_READ_NUM, "read_extra_coin",
                    Arrays.stream(READ_EXTRA).map(e -> map("time", e[0], "coin", e[1])).collect(Collectors.toList())));
            case "mine/banner": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Banner b : data.banners.getOrDefault(Integer.parseInt(need(p, "type")), Collections.emptyList())) {
                    list.add(map("pic_url", host + b.pic_url, "jump_id", b.jump_id, "data_id", b.data_id, "from_source", b.from_source));
                }
                return ok(list);
            }
            case "stat": // every StatsReporter report (kept even without a token); reading time counts and earns a logged-in user coins
                if (u != null && "read".equals(p.get("kind"))) {
                    int before = u.readDay == today ? u.readSeconds : 0, after = before + Integer.parseInt(need(p, "seconds"));
                    u.readDay = today;
                    u.readSeconds = after;
                    if (u.platform != null) {
                        int coin = (Math.min(after / 30, MAX_READ_NUM) - Math.min(before / 30, MAX_READ_NUM)) * READ30_COIN;
                        for (int[] e : READ_EXTRA) if (before < e[0] * 60 && after >= e[0] * 60) coin += e[1];
                        if (coin > 0) grant(u, coin);
                    }
                }
                return ok(null);
        }
        if (u == null) return result(TOKEN_FAILED, "登录已失效，请重新获取", null);
        switch (req.path) {
            case "user/info": return ok(map("nickname", u.nickname, "avatar", u.avatar, "is_device", u.platform == null ? 1 : 0, "platform_type", u.platform));
            case "user/update": u.nickname = need(p, "nickname"); return ok(null);
            case "user/auth": need(p, "openid"); need(p, "access_token"); return ok(null);
            case "account/list": return ok(Arrays.asList(binding(u, "wx"), binding(u, "alipay")));
            case "account/bind": need(p, "openid"); u.bindings.put("wx", "微信用户"); return ok(binding(u, "wx"));
            case "account/unbind": u.bindings.remove(need(p, "w_type")); return ok(null);
            case "account/alipay": {
                String target = "T" + (alipayTargets.size() + 1);
                alipayTargets.put(target, u);
                return ok(map("rec_url", "apiname=com.alipay.account.auth&app_id=stub&target_id=" + target + "&notify_url=" + host + "account/alipay_notify"));
            }
            case "shelf/list": return ok(booksJson(u.shelf.stream().map(this::book).collect(Collectors.toList())));
            case "shelf/add": {
                int id = book(p).book_id;
                if (!u.shelf.contains(id)) u.shelf.add(0, id);
                return ok(null);
            }
            case "shelf/remove": u.shelf.removeAll(ids(need(p, "book_ids"))); return ok(null);
            case "shelf/sync": {
                u.shelf.clear();
                for (int id : ids(need(p, "book_ids"))) if (!u.shelf.contains(id)) u.shelf.add(book(id).book_id);
                return ok(null);
            }
            case "mine/info": return ok(map("k_coin", u.coins, "amount", String.format("%.2f", u.coins / 10000.0),
                    "read_time", String.valueOf(u.readDay == today ? u.readSeconds / 60 : 0), "new_user_cashout", u.newUserCashout));
            case "mine/sign": // GET: today's state; POST (the sign page): sign in
                if ("POST".equals(req.method)) {
                    if (u.signDay == today) return result(USED, "今天已经签到过了", sign(u, today));
                    u.signDay = today;
                    grant(u, SIGN_COIN);
                }
                return ok(sign(u, today));
            case "mine/share":
                if (u.shareDay == today) return result(USED, "今天的分享奖励已经领取过了", null);
                u.shareDay = today;
                grant(u, SHARE_COIN);
                return ok(null);
            case "mine/gift": {
                String code = need(p, "code");
                Integer coin = data.gift_codes.get(code);
                if (coin == null) return result(BAD, "兑换码无效", null);
                if (!u.usedCodes.add(code)) return result(USED, "兑换码已使用", null);
                grant(u, coin);
                return ok(map("coin", coin));
            }
            case "read/profit": {
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))), n = u.profit.size();
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = n - 1 - (page - 1) * PAGE; i >= 0 && i > n - 1 - page * PAGE; i--) list.add(map("created_at", u.profit.get(i)[0], "k_coin", u.profit.get(i)[1]));
                long todayCoin = u.profit.stream().filter(r -> r[2] == today).mapToLong(r -> r[1]).sum();
                return ok(map("page_index", page, "total_page", (n + PAGE - 1) / PAGE, "list", list, "today_coin", todayCoin));
            }
            case "free/video": case "free/wipe": return ok(free(u, true));
            case "free/login": {
                boolean first = u.platform != null && !u.loginFreeGiven;
                u.loginFreeGiven |= first;
                return ok(free(u, first));
            }
            case "feedback/add":
                need(p, "content");
                u.feedback.add(new LinkedHashMap<>(p));
                u.feedback.get(u.feedback.size() - 1).put("created_at", LocalDate.now().toString());
                return ok(null);
            case "feedback/list": return ok(u.feedback);
        }
        return result(BAD, "未知接口 " + req.path, null);
    }

    private Map<String, Object> init(User u, long today) {
        Map<String, Object> init = map("sys_conf", map("show_ad_time", SHOW_AD_TIME, "share_coin", SHARE_COIN, "skip_ad_time", SKIP_AD_TIME, "service", "客服QQ：800000000"),
                "tips", map("has_task", u == null || u.signDay != today ? 1 : 0),
                "open_status", modules.entrySet().stream().map(e -> map("module_id", e.getKey(), "is_open", e.getValue())).collect(Collectors.toList()),
                "ad_pos", map("category", Collections.singletonList(map("enter_id", 7, "pos_id", "pos_21"))),
                "sign_info", sign(u, today), "new_user_cash", u != null && u.newUserCashout == 0 ? 1 : 0);
        data.books.stream().filter(b -> b.is_recommend == 1 && (u == null || !u.shelf.contains(b.book_id))).findFirst()
                .ifPresent(b -> init.put("commend", map("book_id", b.book_id, "book_name", b.book_name, "book_cover", cover(b))));
        if (data.active != null) init.put("active", map("pic_url", host + data.active.pic_url, "redirect_url", data.active.redirect_url, "redirect_type", data.active.redirect_type));
        return init;
    }

    private Object login(User v, String device, boolean replace) {
        if (v.device != null && !v.device.equals(device)) {
            if (!replace) return result(OK, "该账号已在其他设备登录，确定后将替换登录", map("login_type", 2));
            detach(v);
        }
        v.device = device;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, v);
        return ok(map("login_type", 1, "token", token));
    }

    /** The user's session on its device ends. */
    private void detach(User v) {
        v.device = null;
        tokens.values().removeIf(x -> x == v);
    }

    private User newUser(String device, Integer platform, String nickname) {
        User v = new User();
        v.device = device;
        v.platform = platform;
        v.nickname = nickname;
        users.add(v);
        return v;
    }

    private User find(Predicate<User> test) {
        return users.stream().filter(test).findFirst().orElse(null);
    }

    private static Map<String, Object> sign(User u, long today) {
        return map("is_sign", u != null && u.signDay == today ? 1 : 0, "coin", SIGN_COIN);
    }

    private static void grant(User u, int coin) {
        u.coins += coin;
        u.profit.add(new long[]{System.currentTimeMillis() / 1000, coin, LocalDate.now().toEpochDay()});
    }

    private static Map<String, Object> free(User u, boolean grant) {
        if (grant) u.freeUntil = Math.max(System.currentTimeMillis(), u.freeUntil) + SKIP_AD_TIME * 1000L;
        return map("free_time", u.freeUntil);
    }

    private static Map<String, Object> binding(User u, String type) {
        return map("w_type", type, "status", u.bindings.containsKey(type) ? 1 : 0, "nickname", u.bindings.get(type));
    }

    private Book book(Map<String, String> p) {
        return book(Integer.parseInt(need(p, "book_id")));
    }

    private Book book(int id) {
        return data.books.stream().filter(b -> b.book_id == id).findFirst().orElseThrow(() -> new NoSuchElementException("书籍不存在"));
    }

    private List<Book> search(Map<String, String> p) {
        String word = p.getOrDefault("keyword", "");
        return data.books.stream().filter(b -> b.book_name.contains(word) || b.author_name.contains(word)).collect(Collectors.toList());
    }

    private String cover(Book b) {
        return host + "cover/" + b.book_id + ".png";
    }

    /** The catalog: _id book_id*100+n, one volume, from_chapter_id n. */
    private static List<Map<String, Object>> catalog(Book b) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < b.chapters.size(); i++) {
            Chapter c = b.chapters.get(i);
            list.add(map("_id", b.book_id * 100 + i + 1, "chapter_name", c.name, "chapter_level", c.level, "from_volume_id", 1, "from_chapter_id", i + 1, "isvip", c.isvip));
        }
        return list;
    }

    private List<Map<String, Object>> booksJson(List<Book> books) {
        return books.stream().map(this::bookJson).collect(Collectors.toList());
    }

    private Map<String, Object> bookJson(Book b) {
        String chapterList = java.util.Base64.getEncoder().encodeToString(gson.toJson(catalog(b)).getBytes(StandardCharsets.UTF_8));
        return map("book_id", b.book_id, "book_name", b.book_name, "author_name", b.author_name, "book_brief", b.book_brief,
                "book_cover", cover(b), "book_is_action", b.book_is_action, "category_name", b.category_name, "category_id", b.category_id,
                "source_id", b.book_id, "source_status", 1, "book_from_id", b.book_from_id, "chapter_list", chapterList,
                "has_new", 0, "is_recommend", b.is_recommend, "last_chapter", b.chapters.size(), "book_shelf_type", 1);
    }

    private List<Integer> ids(String json) {
        return Arrays.asList(gson.fromJson(json, Integer[].class));
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("缺少参数 " + key);
        return value;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static Map<String, Object> ok(Object result) {
        return result(OK, "success", result);
    }

    private static Map<String, Object> result(int code, String message, Object result) {
        return map("code", code, "message", message, "result", result);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One user: a device's own user (platform null) or a phone / WeChat / QQ account. */
    public static final class User {
        public String device, tel, openid, nickname, avatar = "";
        /** null: the device user; 1 WeChat, 2 QQ, 4 phone. */
        public Integer platform;
        public int coins, readSeconds, newUserCashout;
        public long readDay = -1, signDay = -1, shareDay = -1, freeUntil;
        public boolean loginFreeGiven;
        /** Coin grants, oldest first: {epoch seconds, coins, epoch day}. */
        public final List<long[]> profit = new ArrayList<>();
        /** Book ids, newest first. */
        public final List<Integer> shelf = new ArrayList<>();
        public final java.util.Set<String> usedCodes = new java.util.HashSet<>();
        /** w_type ("wx", "alipay") → nickname. */
        public final Map<String, String> bindings = new HashMap<>();
        /** What the user sent to feedback/add, with created_at. */
        public final List<Map<String, String>> feedback = new ArrayList<>();
    }

    /** A request as received: method, path, query and form fields, headers device/token/channel/app_id. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params, headers = new HashMap<>();

        Req(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    static final class Data {
        List<Book> books;
        List<Rank> ranks;
        Map<Integer, List<Integer>> zones;
        Map<Integer, List<Banner>> banners;
        Map<String, Integer> gift_codes;
        Active active;
    }

    static final class Book {
        int book_id, sex, category_id, is_recommend, book_from_id;
        String book_name, author_name, category_name, book_brief;
        boolean book_is_action;
        List<Chapter> chapters;
    }

    static final class Chapter {
        String name, content;
        int level = 1, isvip;
    }

    static final class Rank {
        int type_id, sex;
        String type_name, sort;
    }

    static final class Banner {
        String pic_url, data_id, from_source;
        int jump_id;
    }

    static final class Active {
        String pic_url, redirect_url, redirect_type;
    }
}
