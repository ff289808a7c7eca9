/*
 * Stand-in for the app's own server, which cannot be had here, with a plain sign-in stand-in for
 * WeChat's OAuth calls (getAccessToken, getWXUser). Every call is POST /api/{name} with
 * form-encoded params and answers {"code":1,"msg":...,"content":...}; code 0 is a refusal with a
 * Chinese msg. Data lives in memory, seeded from stubs/server/seed.json; what one call changes the
 * next one sees. Keys starting with "_" are the server's own and never sent. Pictures are served
 * from /img/ (one placeholder PNG), small pages (ads, maps, logistics) from /page/.
 *
 * Run on its own: StubServer.main [port] (default: system property beltavik.port, else 8080).
 */
package com.beltavik.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final File DIR = new File(System.getProperty("beltavik.stubs", "stubs/server"));
    private static final int FIRST_HOUR = 10;
    private static final int LAST_HOUR = 19;
    private static final Pattern TIME_ID = Pattern.compile("time_([0-3])_(\\d+)");
    private static final Pattern WX_CODE = Pattern.compile("wx_([A-Za-z0-9]+)_[0-9a-f-]+");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new Gson();
    private static StubServer running;

    private final int port;
    private final String base;
    private HttpServer http;
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final List<String> usedCodes = new ArrayList<String>();
    private final Map<String, Map<String, String>> lastCalls = new HashMap<String, Map<String, String>>();
    private int seq;

    /** A refusal: answered with code 0 and this message. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private StubServer(int port) throws IOException {
        this.port = port;
        base = "http://127.0.0.1:" + port + "/";
        reset();
        restart();
    }

    /** Stops answering, as a server that is down; restart() answers again with the same data. */
    public void stop() {
        http.stop(0);
    }

    public void restart() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/img/", ex -> send(ex, 200, "image/png", Files.readAllBytes(new File(DIR, "img.png").toPath())));
        http.createContext("/page/", this::page);
        http.start();
    }

    /** Starts the server once for this process on the port of system property beltavik.port. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            running = new StubServer(Integer.parseInt(System.getProperty("beltavik.port", "8080")));
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("beltavik.port", args[0]);
        }
        System.out.println("stub server on " + ensureStarted().base);
    }

    /** The params of the last call of that name, to see what the app sent. */
    public synchronized Map<String, String> lastCall(String name) {
        return lastCalls.get(name);
    }

    /** Drops everything the calls changed and starts again from seed.json. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String c : new String[] {"timeRecords", "evaluations", "giftOrders", "prepays"}) {
            db.add(c, new JsonArray());
        }
        for (JsonObject o : all("orders")) {
            if (o.has("_dayOffset")) {
                o.addProperty("_date", LocalDate.now().plusDays(o.get("_dayOffset").getAsInt()).toString());
                o.addProperty("text", slotText(o.get("_date").getAsString(), o.get("_hour").getAsInt()));
            }
        }
        tokens.clear();
        usedCodes.clear();
        lastCalls.clear();
        seq = 100;
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject answer;
        try {
            synchronized (this) {
                lastCalls.put(name, p);
                answer = call(name, p);
            }
        } catch (Refusal r) {
            answer = result(0, r.getMessage(), null);
        }
        String json = GSON.toJson(answer).replace("\"/img/", "\"" + base + "img/").replace("\"/page/", "\"" + base + "page/");
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject call(String name, Map<String, String> p) {
        switch (name) {
            case "getBase": return list(all("base"));
            case "getSplash": return list(all("splash"));
            case "listAd": return list(all("ads"));
            case "getAllArea": return list(all("areas"));
            case "userLogin": return ok(first("users", u -> !s(u, "_user").isEmpty() && s(u, "_user").equals(p.get("UserName"))
                    && s(u, "_pass").equalsIgnoreCase(p.get("PassWord"))), "用户名或密码错误");
            case "checkUser":
            case "getUser": return ok(byUnionid(p.get("Unionid")), "用户不存在");
            case "createUser": return createUser(p);
            case "setUserArea": return setUserArea(p);
            case "listCategory": return list(all("1".equals(p.get("CategoriesType")) ? "prices" : "styles"));
            case "listStyle": return list(filter(all("styles"), c -> !"0".equals(s(c, "categorieId"))));
            case "listProduct": return listProduct(p);
            case "listManicurist": return listManicurist(p);
            case "listShop": return listShop(p);
            case "listProductByManicurist": return shopOrManicuristWorks(p, filter(all("products"), w -> divisions(w).contains(p.get("DivisionId"))));
            case "getProductByShop": return shopOrManicuristWorks(p, filter(all("products"), w -> shopsOf(w).contains(p.get("ShopId"))));
            case "listGuideLab": return paged(filter(all("guideLabs"), g -> s(g, "_division").equals(p.get("DivisionId"))), p);
            case "getShop": return list(Collections.singletonList(shop(p.get("Shopid"))));
            case "getIntroduct": return ok(first("introduces", i -> s(i, "AgentId").equals(p.get("ShopId"))), "暂无店铺介绍");
            case "getProduct": return getProduct(p);
            case "getShopsByProduct": {
                List<String> shopIds = shopsOf(product(p.get("ProductId")));
                return list(filter(all("shops"), sh -> shopIds.contains(s(sh, "shopId"))));
            }
            case "getManicureByProductAndShop": {
                List<String> divisionIds = divisions(product(p.get("ProductId")));
                return list(filter(manicurists(), m -> divisionIds.contains(s(m, "DivisionId")) && s(m, "shopId").equals(p.get("ShopId"))));
            }
            case "getTimeByManicure": return timeList(p);
            case "createOrder": return createOrder(p);
            case "listMyOrder": return listMyOrder(p);
            case "changeMyOrderTime": return changeOrderTime(p);
            case "showChangeTime": return list(filter(all("timeRecords"), r -> s(r, "_order").equals(p.get("OrderId"))));
            case "evaluation": return evaluation(p);
            case "getEvaluationRecord": return newestFirst(mine("evaluations", p));
            case "getIntegralRecord": return withMsg(newestFirst(filter(all("integrals"), i -> s(i, "UserId").equals(s(user(p), "weiUserId")))), s(user(p), "Integral"));
            case "getConsumptionRecord": return withMsg(newestFirst(filter(all("records"), r -> s(r, "weiUserId").equals(s(user(p), "weiUserId")))),
                    String.format(Locale.US, "%.2f", user(p).get("_balance").getAsDouble()));
            case "listGift": user(p); return list(all("gifts"));
            case "createGiftOrder": return createGiftOrder(p);
            case "listGiftOrder": return newestFirst(mine("giftOrders", p));
            case "wxPrePay": return wxPrePay(p);
            case "getAccessToken": return accessToken(p);
            case "getWXUser": return wxUser(p);
            default: throw new Refusal("未知接口");
        }
    }

    // ---- users and areas ----

    private JsonObject byUnionid(String unionid) {
        return unionid == null || unionid.isEmpty() ? null : first("users", u -> s(u, "Unionid").equals(unionid));
    }

    private JsonObject user(Map<String, String> p) {
        JsonObject u = first("users", x -> s(x, "weiUserId").equals(p.get("weiUserId")));
        if (u == null) {
            throw new Refusal("用户不存在");
        }
        return u;
    }

    private JsonObject createUser(Map<String, String> p) {
        String unionid = p.getOrDefault("Unionid", "");
        if (byUnionid(unionid) != null) {
            throw new Refusal("用户已存在");
        }
        int id = 1000;
        for (JsonObject u : all("users")) {
            id = Math.max(id, Integer.parseInt(s(u, "weiUserId")));
        }
        JsonObject u = new JsonObject();
        u.addProperty("weiUserId", String.valueOf(id + 1));
        u.addProperty("Rename", p.getOrDefault("wechatName", p.getOrDefault("UserName", "")));
        u.addProperty("Unionid", unionid);
        u.addProperty("Integral", "0");
        u.addProperty("_user", p.getOrDefault("UserName", ""));
        u.addProperty("_pass", p.getOrDefault("PassWord", ""));
        u.addProperty("_balance", 0);
        db.getAsJsonArray("users").add(u);
        return result(1, "注册成功", pub(u));
    }

    private JsonObject setUserArea(Map<String, String> p) {
        JsonObject u = user(p);
        for (JsonObject top : all("areas")) {
            List<JsonObject> choices = new ArrayList<JsonObject>(objects(top.getAsJsonArray("Children")));
            choices.add(top);
            for (JsonObject a : choices) {
                if (s(a, "AreaId").equals(p.get("AreaId"))) {
                    u.addProperty("Area", s(a, "Name"));
                    u.addProperty("AddressId", s(a, "AreaId"));
                    return result(1, "设置成功", null);
                }
            }
        }
        throw new Refusal("地区不存在");
    }

    // ---- browsing ----

    /** The shops of the user's area; all shops while the user has none. */
    private List<JsonObject> areaShops(Map<String, String> p) {
        String area = s(user(p), "AddressId");
        return filter(all("shops"), sh -> area.isEmpty() || s(sh, "_area").equals(area));
    }

    private List<String> areaDivisions(Map<String, String> p) {
        List<String> shopIds = new ArrayList<String>();
        for (JsonObject sh : areaShops(p)) {
            shopIds.add(s(sh, "shopId"));
        }
        List<String> ids = new ArrayList<String>();
        for (JsonObject m : all("manicurists")) {
            if (shopIds.contains(s(m, "shopId"))) {
                ids.add(s(m, "DivisionId"));
            }
        }
        return ids;
    }

    private JsonObject listProduct(Map<String, String> p) {
        List<String> divs = areaDivisions(p);
        String style = p.getOrDefault("categorieId", "0");
        String priceId = p.getOrDefault("categoriesprice", "0");
        JsonObject range = first("prices", r -> s(r, "Id").equals(priceId));
        String name = p.getOrDefault("searchName", "");
        List<JsonObject> works = filter(all("products"), w -> {
            double price = w.get("Totalprice").getAsDouble();
            return !Collections.disjoint(divs, divisions(w))
                    && (style.isEmpty() || "0".equals(style) || s(w, "_style").equals(style))
                    && (range == null || !range.has("Maxprice")
                        || (price >= range.get("Minprice").getAsDouble() && price < range.get("Maxprice").getAsDouble()))
                    && s(w, "Productname").contains(name);
        });
        return paged(sorted(works, p.get("SortType"), "_created", "Totalprice", "_sales"), p);
    }

    private JsonObject shopOrManicuristWorks(Map<String, String> p, List<JsonObject> works) {
        return paged(sorted(works, p.get("SortType"), "Totalprice", "_created"), p);
    }

    private JsonObject listManicurist(Map<String, String> p) {
        List<String> divs = areaDivisions(p);
        String name = p.getOrDefault("searchName", "");
        List<JsonObject> found = filter(manicurists(), m -> divs.contains(s(m, "DivisionId"))
                && (s(m, "Guidename").contains(name) || s(m, "divisionName").contains(name)));
        return paged(sorted(found, p.get("SortType"), "Avg", "star"), p);
    }

    private JsonObject listShop(Map<String, String> p) {
        String name = p.getOrDefault("searchName", "");
        return paged(sorted(filter(areaShops(p), sh -> s(sh, "ShopName").contains(name)), p.get("SortType"), "Star"), p);
    }

    /** SortType 1/2 sorts by the first key descending/ascending, 3/4 by the second, 5/6 by the third. */
    private static List<JsonObject> sorted(List<JsonObject> items, String sortType, String... keys) {
        int type = parseInt(sortType, 1);
        String key = keys[Math.min((Math.max(type, 1) - 1) / 2, keys.length - 1)];
        Comparator<JsonObject> order = Comparator.comparing(o -> o.get(key).isJsonPrimitive() && o.get(key).getAsJsonPrimitive().isNumber()
                ? String.format(Locale.US, "%015.3f", o.get(key).getAsDouble()) : s(o, key));
        List<JsonObject> copy = new ArrayList<JsonObject>(items);
        copy.sort(type % 2 == 1 ? order.reversed() : order);
        return copy;
    }

    /** Manicurists with Avg, the average price of their works. */
    private List<JsonObject> manicurists() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : all("manicurists")) {
            double sum = 0;
            int n = 0;
            for (JsonObject w : all("products")) {
                if (divisions(w).contains(s(m, "DivisionId"))) {
                    sum += w.get("Totalprice").getAsDouble();
                    n++;
                }
            }
            m.addProperty("Avg", n == 0 ? 0 : Math.round(sum / n * 100) / 100.0);
            out.add(m);
        }
        return out;
    }

    private JsonObject manicurist(String divisionId) {
        for (JsonObject m : manicurists()) {
            if (s(m, "DivisionId").equals(divisionId)) {
                return m;
            }
        }
        throw new Refusal("美甲师不存在");
    }

    private JsonObject shop(String shopId) {
        JsonObject sh = first("shops", x -> s(x, "shopId").equals(shopId));
        if (sh == null) {
            throw new Refusal("店铺不存在");
        }
        return sh;
    }

    private JsonObject product(String productId) {
        JsonObject w = first("products", x -> s(x, "ProductId").equals(productId));
        if (w == null) {
            throw new Refusal("作品不存在");
        }
        return w;
    }

    private static List<String> divisions(JsonObject work) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : work.getAsJsonArray("_divisions")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private List<String> shopsOf(JsonObject work) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject m : all("manicurists")) {
            if (divisions(work).contains(s(m, "DivisionId")) && !ids.contains(s(m, "shopId"))) {
                ids.add(s(m, "shopId"));
            }
        }
        return ids;
    }

    private JsonObject getProduct(Map<String, String> p) {
        JsonObject answer = list(Collections.singletonList(product(p.get("ProductId"))));
        String shopId = p.getOrDefault("Shopid", "");
        String divisionId = p.getOrDefault("DivisionId", "");
        if (!divisionId.isEmpty()) {
            JsonObject m = manicurist(divisionId);
            answer.add("division", array(Collections.singletonList(m)));
            if (shopId.isEmpty()) {
                shopId = s(m, "shopId");
            }
        }
        if (!shopId.isEmpty()) {
            answer.add("Shop", array(Collections.singletonList(shop(shopId))));
        }
        return answer;
    }

    // ---- booking ----

    private static String slotText(String date, int hour) {
        LocalDate d = LocalDate.parse(date);
        return String.format("%d年%02d月%02d日 %02d:00", d.getYear(), d.getMonthValue(), d.getDayOfMonth(), hour);
    }

    private JsonObject bookingAt(String divisionId, String date, int hour) {
        return first("orders", o -> s(o, "DivisionId").equals(divisionId) && s(o, "_date").equals(date) && o.get("_hour").getAsInt() == hour);
    }

    private static boolean past(String date, int hour) {
        return LocalDateTime.now().isAfter(LocalDate.parse(date).atTime(hour, 0));
    }

    private JsonObject timeList(Map<String, String> p) {
        String divisionId = s(manicurist(p.get("DivisionId")), "DivisionId");
        List<JsonObject> days = new ArrayList<JsonObject>();
        for (int d = 0; d < 4; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            JsonObject time = new JsonObject();
            time.addProperty("Year", day.getYear() + "年");
            time.addProperty("Date", String.format("%02d月%02d日", day.getMonthValue(), day.getDayOfMonth()));
            JsonArray slots = new JsonArray();
            for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("TimeId", h);
                slot.addProperty("Text", String.format("%02d:00", h));
                slot.addProperty("State", bookingAt(divisionId, day.toString(), h) != null ? "已预约"
                        : past(day.toString(), h) ? "已过期" : "可预约");
                slots.add(slot);
            }
            time.add("Children", slots);
            days.add(time);
        }
        return list(days);
    }

    /** Turns "time_<day>_<hour>" into {date, hour} of a free slot of the manicurist, or refuses. */
    private Object[] freeSlot(String divisionId, String timeId) {
        Matcher m = TIME_ID.matcher(timeId == null ? "" : timeId);
        int hour = m.matches() ? Integer.parseInt(m.group(2)) : -1;
        if (hour < FIRST_HOUR || hour > LAST_HOUR) {
            throw new Refusal("预约时间无效");
        }
        String date = LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString();
        if (bookingAt(divisionId, date, hour) != null) {
            throw new Refusal("该时间已被预约");
        }
        if (past(date, hour)) {
            throw new Refusal("预约时间已过");
        }
        return new Object[] {date, hour};
    }

    private JsonObject createOrder(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject work = product(p.get("ProductId"));
        JsonObject m = manicurist(p.get("DivisionId"));
        if (!divisions(work).contains(s(m, "DivisionId"))) {
            throw new Refusal("该美甲师不提供此作品");
        }
        Object[] slot = freeSlot(s(m, "DivisionId"), p.get("TimeId"));
        int score = parseInt(p.get("score"), -1);
        if (p.getOrDefault("score", "").isEmpty()) {
            score = 0;
        }
        double price = work.get("Totalprice").getAsDouble();
        if (score < 0) {
            throw new Refusal("积分格式错误");
        }
        if (score > parseInt(s(u, "Integral"), 0)) {
            throw new Refusal("积分不足");
        }
        if (score > parseInt(s(work, "Maxintegration"), 0) || score > price) {
            throw new Refusal("使用的积分超过可用积分");
        }
        double pay = price - score;
        double balance = u.get("_balance").getAsDouble();
        if (pay > balance) {
            throw new Refusal("余额不足，请充值");
        }
        JsonObject sh = shop(s(m, "shopId"));
        u.addProperty("Integral", String.valueOf(parseInt(s(u, "Integral"), 0) - score));
        u.addProperty("_balance", balance - pay);
        if (score > 0) {
            addIntegral(u, -score, "预约使用积分");
        }
        JsonObject record = new JsonObject();
        record.addProperty("Money", pay);
        record.addProperty("CreatTime", now());
        record.addProperty("RechargeType", "预约消费：" + s(work, "Productname"));
        record.addProperty("weiUserId", Integer.parseInt(s(u, "weiUserId")));
        db.getAsJsonArray("records").add(record);

        JsonObject o = new JsonObject();
        o.addProperty("Id", ++seq);
        o.addProperty("OrderNo", "BT" + LocalDate.now().toString().replace("-", "") + seq);
        o.addProperty("ProductId", work.get("Id").getAsInt());
        o.addProperty("DivisionId", s(m, "DivisionId"));
        o.addProperty("ShopId", s(sh, "shopId"));
        o.addProperty("ShopName", s(sh, "ShopName"));
        o.addProperty("Province", s(sh, "Province"));
        o.addProperty("City", s(sh, "City"));
        o.addProperty("Addr", s(sh, "Address"));
        o.addProperty("Mobile", p.getOrDefault("Mobile", ""));
        o.addProperty("Message", p.getOrDefault("message", ""));
        o.addProperty("Status", 3);
        o.addProperty("text", slotText((String) slot[0], (Integer) slot[1]));
        o.addProperty("ProductPic", s(work, "Pic"));
        o.addProperty("Payprice", price);
        o.addProperty("ProductName", s(work, "Productname"));
        o.addProperty("Createtime", now());
        o.addProperty("IsVerification", "false");
        o.addProperty("VerificationCode", String.format("%06d", (seq * 7919) % 1000000));
        o.addProperty("_user", s(u, "weiUserId"));
        o.addProperty("_date", (String) slot[0]);
        o.addProperty("_hour", (Integer) slot[1]);
        db.getAsJsonArray("orders").add(o);
        work.addProperty("_sales", work.get("_sales").getAsInt() + 1);
        m.addProperty("OrderNum", String.valueOf(parseInt(s(m, "OrderNum"), 0) + 1));
        return result(1, "预约成功", null);
    }

    private JsonObject myOrder(Map<String, String> p, String orderNo) {
        String userId = s(user(p), "weiUserId");
        JsonObject o = first("orders", x -> s(x, "OrderNo").equals(orderNo) && s(x, "_user").equals(userId));
        if (o == null) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    private JsonObject listMyOrder(Map<String, String> p) {
        String status = p.getOrDefault("Status", "0");
        String userId = s(user(p), "weiUserId");
        return newestFirst(filter(all("orders"), o -> s(o, "_user").equals(userId)
                && ("0".equals(status) || s(o, "Status").equals(status))));
    }

    private JsonObject changeOrderTime(Map<String, String> p) {
        JsonObject o = myOrder(p, p.get("OrderId"));
        Object[] slot = freeSlot(s(o, "DivisionId"), p.get("TimeId"));
        JsonObject r = new JsonObject();
        r.addProperty("Id", ++seq);
        r.addProperty("UserId", Integer.parseInt(s(o, "_user")));
        r.addProperty("OldDate", s(o, "_date"));
        r.addProperty("OldTime", String.format("%02d:00", o.get("_hour").getAsInt()));
        r.addProperty("NewDate", (String) slot[0]);
        r.addProperty("NewTime", String.format("%02d:00", (Integer) slot[1]));
        r.addProperty("CreateTime", now());
        r.addProperty("_order", s(o, "OrderNo"));
        db.getAsJsonArray("timeRecords").add(r);
        o.addProperty("_date", (String) slot[0]);
        o.addProperty("_hour", (Integer) slot[1]);
        o.addProperty("text", slotText((String) slot[0], (Integer) slot[1]));
        o.addProperty("Status", 4);
        return result(1, "修改预约时间成功", null);
    }

    private JsonObject evaluation(Map<String, String> p) {
        JsonObject o = myOrder(p, p.get("OrderNo"));
        if (o.get("Status").getAsInt() == 6) {
            throw new Refusal("该订单已评价");
        }
        int shopNum = parseInt(p.get("ShopNum"), 0);
        int divisionNum = parseInt(p.get("DivisionNum"), 0);
        if (p.getOrDefault("EvaluateNote", "").trim().isEmpty() || shopNum < 1 || shopNum > 5 || divisionNum < 1 || divisionNum > 5) {
            throw new Refusal("请填写评价内容和评分");
        }
        JsonObject e = new JsonObject();
        e.addProperty("Id", ++seq);
        e.addProperty("OrdersinfoId", s(o, "OrderNo"));
        e.addProperty("EvaluateNote", p.get("EvaluateNote"));
        e.addProperty("createtime", now());
        e.addProperty("_user", s(o, "_user"));
        e.addProperty("_shopNum", shopNum);
        e.addProperty("_divisionNum", divisionNum);
        db.getAsJsonArray("evaluations").add(e);
        o.addProperty("Status", 6);
        return result(1, "评价成功", null);
    }

    // ---- points, gifts and payment ----

    private void addIntegral(JsonObject u, int count, String operation) {
        JsonObject i = new JsonObject();
        i.addProperty("UserId", Integer.parseInt(s(u, "weiUserId")));
        i.addProperty("Integrationcount", count);
        i.addProperty("Integrationoperat", operation);
        i.addProperty("Time", now());
        db.getAsJsonArray("integrals").add(i);
    }

    private JsonObject createGiftOrder(Map<String, String> p) {
        JsonObject u = user(p);
        JsonObject gift = first("gifts", g -> s(g, "Id").equals(p.get("GiftId")));
        if (gift == null) {
            throw new Refusal("礼品不存在");
        }
        for (String k : new String[] {"Contact", "Mobile", "Province", "City", "Addr"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) {
                throw new Refusal("请填写完整的收货信息");
            }
        }
        int cost = gift.get("PayIntegration").getAsInt();
        int points = parseInt(s(u, "Integral"), 0);
        if (gift.get("Giftcount").getAsInt() <= 0) {
            throw new Refusal("该礼品已兑换完");
        }
        if (points < cost) {
            throw new Refusal("积分不足");
        }
        u.addProperty("Integral", String.valueOf(points - cost));
        gift.addProperty("Giftcount", gift.get("Giftcount").getAsInt() - 1);
        addIntegral(u, -cost, "兑换礼品：" + s(gift, "Giftname"));
        JsonObject o = new JsonObject();
        o.addProperty("Id", ++seq);
        o.addProperty("OrderNo", "GF" + LocalDate.now().toString().replace("-", "") + seq);
        o.addProperty("Giftname", s(gift, "Giftname"));
        o.addProperty("Giftpic", s(gift, "GiftImg"));
        o.addProperty("StatusName", "待发货");
        o.addProperty("Url", "/page/logistics" + seq);
        for (String k : new String[] {"Contact", "Province", "City", "Addr"}) {
            o.addProperty(k, p.get(k));
        }
        o.addProperty("Createtime", now());
        o.addProperty("_user", s(u, "weiUserId"));
        db.getAsJsonArray("giftOrders").add(o);
        return result(1, "兑换成功", pub(o));
    }

    private JsonObject wxPrePay(Map<String, String> p) {
        JsonObject u = user(p);
        double money;
        try {
            money = Double.parseDouble(p.getOrDefault("Money", ""));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            throw new Refusal("充值金额无效");
        }
        JsonObject prepay = new JsonObject();
        prepay.addProperty("prepayid", "wx" + System.currentTimeMillis() + (++seq));
        prepay.addProperty("_user", s(u, "weiUserId"));
        prepay.addProperty("_money", money);
        prepay.addProperty("_paid", false);
        db.getAsJsonArray("prepays").add(prepay);
        return result(1, "", pub(prepay));
    }

    private JsonObject accessToken(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        Matcher m = WX_CODE.matcher(code);
        // A code stays usable here for as long as it has not been exchanged; WeChat's OAuth codes
        // lapse unused after five minutes.
        if (!m.matches() || usedCodes.contains(code)) {
            throw new Refusal("授权码无效");
        }
        usedCodes.add(code);
        String token = "tok_" + UUID.randomUUID();
        tokens.put(token, "o_" + m.group(1));
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", token);
        t.addProperty("scope", "snsapi_userinfo");
        // Tokens kept in the tokens map never lapse, although expiresIn claims 7200 seconds;
        // WeChat access tokens stop working after that time.
        t.addProperty("expiresIn", 7200);
        // This refresh token is not stored and no call here accepts it, whereas WeChat takes it to
        // renew an access token.
        t.addProperty("refreshToken", "rt_" + UUID.randomUUID());
        t.addProperty("openid", tokens.get(token));
        return result(1, "", t);
    }

    private JsonObject wxUser(Map<String, String> p) {
        String openid = tokens.get(p.getOrDefault("access_token", ""));
        if (openid == null || !openid.equals(p.get("openid"))) {
            throw new Refusal("access_token无效");
        }
        String account = openid.substring(2);
        JsonObject w = new JsonObject();
        w.addProperty("openid", openid);
        w.addProperty("nickname", "微信用户" + account);
        w.addProperty("sex", 0);
        // Every account gets a path under /img/, and that route answers any path with the one
        // placeholder PNG, not the user's own avatar as WeChat gives.
        w.addProperty("headimgurl", "/img/wx_" + account + ".png");
        w.addProperty("unionid", "union_wx_" + account);
        return result(1, "", w);
    }

    // ---- pages ----

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = null;
        synchronized (this) {
            for (String c : new String[] {"ads", "shops", "giftOrders"}) {
                for (JsonObject o : all(c)) {
                    if (path.equals(s(o, "Url")) || path.equals(s(o, "AddrURL"))) {
                        text = s(o, "Title") + s(o, "ShopName") + " " + s(o, "Address") + s(o, "OrderNo") + " " + s(o, "StatusName");
                    }
                }
            }
        }
        if (text == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + text.trim() + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private List<JsonObject> all(String collection) {
        return objects(db.getAsJsonArray(collection));
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> mine(String collection, Map<String, String> p) {
        String userId = s(user(p), "weiUserId");
        return filter(all(collection), o -> s(o, "_user").equals(userId));
    }

    private JsonObject first(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(all(collection), test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : items) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String k : o.keySet()) {
            if (k.startsWith("_")) {
                copy.remove(k);
            }
        }
        return copy;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(pub(o));
        }
        return a;
    }

    private static JsonObject result(int code, String msg, JsonElement content) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (content != null) {
            r.add("content", content);
        }
        return r;
    }

    private static JsonObject ok(JsonObject content, String refusal) {
        if (content == null) {
            throw new Refusal(refusal);
        }
        return result(1, "", pub(content));
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonObject r = result(1, "", array(items));
        r.addProperty("page", 1);
        r.addProperty("pagesize", items.size());
        r.addProperty("totalcount", items.size());
        return r;
    }

    private static JsonObject withMsg(JsonObject r, String msg) {
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject newestFirst(List<JsonObject> items) {
        List<JsonObject> copy = new ArrayList<JsonObject>(items);
        Collections.reverse(copy);
        return list(copy);
    }

    private static JsonObject paged(List<JsonObject> items, Map<String, String> p) {
        int page = Math.max(parseInt(p.get("pageIndex"), 1), 1);
        int size = Math.max(parseInt(p.get("pageSize"), 20), 1);
        int from = Math.min((page - 1) * size, items.size());
        JsonObject r = result(1, "", array(items.subList(from, Math.min(from + size, items.size()))));
        r.addProperty("page", page);
        r.addProperty("pagesize", size);
        r.addProperty("totalcount", items.size());
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
