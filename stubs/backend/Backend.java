// Stand-in for the cooperative's backend (the "rcms" web application behind Constants.URL), which cannot be had:
// a small HTTP server on 127.0.0.1 that answers every endpoint of ApiService.kt the app calls (all but the unused
// system/gateway) under /rcms/webapp/ with the app's BaseModel JSON ({"success","message","total","resultObj"},
// success 1 = OK), doing the real work on data copied from data.json at start: passwords and tokens checked, SMS
// codes issued and checked, lists searched and paged, favourites and click counts kept, uploads and applications
// stored, orders charged to member cards and then listed as transactions. It also serves the pages, images and files
// its answers point at.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public class Backend {
    static final String BASE = "/rcms/webapp/";
    static final Gson GSON = new Gson();

    // ---- the data, as in data.json ----
    static class Data {
        List<UserRec> users; List<Apk> versions; Map<String, String> pages; List<Menu> menus; List<Promo> promotions;
        List<News> news; JsonArray industries, units, operators; List<String> investmentWays, baseMoney;
        List<Person> people; List<Card> cards; List<String> categories; List<Goods> goods; List<Order> orders;
    }
    static class UserRec {
        String phone, password, name; List<Org> orgs; List<String> rights;
        transient String token; transient LinkedList<String> favourites = new LinkedList<>();
    }
    static class Org { int officeId; String officeName; }
    static class Apk { String apk_version, note, url; Apk(String v, String n, String u) { apk_version = v; note = n; url = u; } }
    static class Menu { String url_type, name, icon, url; int idx; }
    static class Promo { String promotionUrl, promId, promotionRealName, fileUrl; }
    static class News { String newsId, newsTitle, newsSource, createTime, content; }
    static class Person {
        String memberId, memberStatus, name, sex, idNumber, phone, area, address, operatorId, payWay, baseMoney, ethnic,
                industryIds, scale, unit, facePhoto, backPhoto, applyPhoto;
        int officeId; boolean member; double[] shares = new double[5]; // qualification, fixed, card, mutual aid, points
    }
    static class Card { String cardId, cardNumber, memberId, password; double cardMoney; }
    static class Goods { String productId, productName, productTypeName, productAddress, note; List<String> images; List<Model> models; }
    static class Model {
        String productId, productModel, productUnit, productRetailPrice, productMemberPrice, stockId, stockName; int stockNumber;
    }
    static class Order {
        String orderNumber, createTime, dealType, memberId, memberName, memberPhone, memberFlag, payType, realPrice,
                totalIntegral, oldOrderNumber = "", returnOrderNumber = "", expTime = ""; int officeId; List<Line> lines;
    }
    static class Line { String productId, productName, productModel, productAddress, productNumber, productPrice, stockId; }

    static class Fail extends RuntimeException { Fail(String message) { super(message); } }
    static class Reply { final List<?> list; final int total; Reply(List<?> list, int total) { this.list = list; this.total = total; } }

    final HttpServer server;
    final String host;
    final Data d;
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> clicks = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> devices = new HashSet<>();
    final Random random = new Random();
    int seq;

    public static Backend start(int port) throws IOException { return new Backend(port); }

    Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IOException("resource /backend/data.json not on the class path");
            d = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The data names paths; the answers carry full addresses on this server.
        for (Apk a : d.versions) { files.put(a.url.substring(a.url.lastIndexOf('/') + 1), apk(a.apk_version)); a.url = host + a.url; }
        for (Menu m : d.menus) if (!m.url.isEmpty()) m.url = host + m.url;
        for (Promo p : d.promotions) { p.promotionUrl = host + p.promotionUrl; p.fileUrl = host + p.fileUrl; }
        for (Goods g : d.goods) g.images = g.images.stream().map(i -> host + i).collect(Collectors.toList());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** While true, every call fails with 503, as when the backend is down, but logins and data stay. */
    public volatile boolean down;

    /** The last SMS code issued for the phone (null if none is pending). */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** How often clickRate was called for this type ("1" banner, "2" news) and id. */
    public synchronized int clickCount(String type, String id) { return clicks.getOrDefault(type + ":" + id, 0); }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Backend on " + b.host + BASE);
        Thread.currentThread().join();
    }

    // ---- HTTP ----
    void handle(HttpExchange x) throws IOException {
        try {
            if (down) { send(x, 503, "text/plain", "down".getBytes()); return; }
            String path = x.getRequestURI().getPath();
            String endpoint = path.startsWith(BASE) ? path.substring(BASE.length()) : null;
            if (endpoint == null) {
                send(x, 404, "text/plain", "not found".getBytes());
            } else if (endpoint.startsWith("file/")) {
                byte[] b;
                synchronized (this) { b = files.get(endpoint.substring(5)); }
                if (b == null) send(x, 404, "text/plain", "not found".getBytes());
                else send(x, 200, endpoint.endsWith(".apk") ? "application/vnd.android.package-archive" : endpoint.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else if (endpoint.startsWith("image/")) {
                send(x, 200, "image/png", image(endpoint.substring(6)));
            } else if (endpoint.startsWith("page/")) {
                String html = page(endpoint.substring(5));
                if (html == null) send(x, 404, "text/plain", "not found".getBytes());
                else send(x, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> f = form(x);
                String name = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
                Object body;
                synchronized (this) { body = reply(name, f); }
                if (body == null) send(x, 404, "text/plain", "no such endpoint".getBytes());
                else send(x, 200, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }

    static Map<String, String> form(HttpExchange x) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = x.getRequestURI().getRawQuery();
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (s.isEmpty()) continue;
            int i = s.indexOf('=');
            String k = i < 0 ? s : s.substring(0, i), v = i < 0 ? "" : s.substring(i + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    Object reply(String name, Map<String, String> f) {
        try {
            Reply r = answer(name, f);
            return r == null ? null : obj("success", 1, "message", "成功", "total", r.total, "resultObj", r.list);
        } catch (Fail e) {
            return obj("success", 0, "message", e.getMessage(), "total", 0, "resultObj", List.of());
        }
    }

    Reply answer(String name, Map<String, String> f) {
        switch (name) {
            case "system/appLoginTwo": return login(f);
            case "system/appGetSmsCode": return smsCode(f);
            case "system/forgetPasswordTwo": return forgetPassword(f);
            case "system/versionCheckTwo": return versionCheck(f);
            case "system/getQrcode": return ok(obj("url", host + BASE + "image/qrcode-" + nz(f.get("apkName")) + ".png"));
            case "system/getAgreementInfo": return agreement(f);
            case "system/getOrgz": return ok(userJson(auth(f)));
            case "system/getFuncMenuList": auth(f);
                return all(d.menus.stream().sorted(Comparator.comparingInt((Menu m) -> m.idx)).collect(Collectors.toList()));
            case "system/getIndustryTypeTwo": auth(f);
                if ("1".equals(f.get("typeFlag"))) return all(d.industries);
                if ("2".equals(f.get("typeFlag"))) return all(d.units);
                throw new Fail("类型有误");
            case "baseInfo/clickRate": return clickRate(f);
            case "baseInfo/getPromotionInfoTwo": auth(f); return all(d.promotions);
            case "baseInfo/getNewsInfoListTwo": return newsList(f);
            case "baseInfo/newsCollectionOperateTwo": return newsCollection(f);
            case "baseSearch/salesAuthCheck": {
                UserRec u = auth(f);
                String menu = nz(f.get("menuName"));
                if (!u.rights.contains(menu)) throw new Fail("您没有“" + menu + "”的权限，请联系管理员");
                return ok(true);
            }
            case "baseSearch/findMemberInfo": return people(f, true);
            case "baseSearch/findIMemberInfo": return people(f, false);
            case "baseSearch/baseMoneyInfo": return baseMoneyInfo(f);
            case "baseSearch/transactionRecordTwo": return transactions(f);
            case "personal/uploadImageTwo": return upload(f);
            case "personal/applyAgencyTwo": return apply(f);
            case "personal/getOperatorInfoTwo": auth(f); return all(d.operators);
            case "personal/getInvestmentWaysTwo": auth(f);
                return all(d.investmentWays.stream().map(w -> obj("investmentWays", w)).collect(Collectors.toList()));
            case "personal/getBaseMoneyInfoTwo": auth(f);
                return all(d.baseMoney.stream().map(m -> obj("baseMoney", m)).collect(Collectors.toList()));
            case "buyGoods/findGoodsTypeList": auth(f);
                List<Object> types = new ArrayList<>();
                for (int i = 0; i < d.categories.size(); i++) types.add(obj("productTypeName", d.categories.get(i), "productTypeId", i + 1, "selected", false));
                return all(types);
            case "buyGoods/findGoodsInfo": return goodsList(f);
            case "buyGoods/findGoodsDetail": return goodsDetail(f);
            case "buyGoods/findMembersInfo": return buyers(f);
            case "buyGoods/findCardInfo": auth(f);
                return all(d.cards.stream().filter(c -> c.memberId.equals(nz(f.get("memberId"))))
                        .map(c -> obj("cardNumber", c.cardNumber, "cardMoney", money(c.cardMoney), "cardId", c.cardId)).collect(Collectors.toList()));
            case "buyGoods/orderPay": return orderPay(f);
            default: return null;
        }
    }

    // ---- system ----
    Reply login(Map<String, String> f) {
        String sn = nz(f.get("phoneSn")).replace("-", "");
        if (!sn.isEmpty()) devices.add(sn);
        UserRec u = user(nz(f.get("userPhone")));
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.password.equals(plain(f.get("userPass")))) throw new Fail("密码错误");
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(userJson(u));
    }

    Reply smsCode(Map<String, String> f) {
        String phone = nz(f.get("phone"));
        if (!phone.matches("1\\d{10}")) throw new Fail("请填写正确的手机号码");
        if ("3".equals(f.get("flag")) && user(phone) == null) throw new Fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(obj("countDownTime", "60"));
    }

    Reply forgetPassword(Map<String, String> f) {
        String phone = nz(f.get("userPhone"));
        UserRec u = user(phone);
        if (u == null) throw new Fail("该手机号未注册");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(nz(f.get("smsCode")))) throw new Fail("验证码错误");
        String one = plain(f.get("userNewPwdOne"));
        if (!one.equals(plain(f.get("userNewPwdTwo")))) throw new Fail("两次输入的密码不一致");
        if (one.length() < 6) throw new Fail("密码至少6位");
        u.password = one;
        u.token = null;
        smsCodes.remove(phone);
        return ok();
    }

    /** Passwords come as Base64(device id without dashes + password); the device id is taken off again. */
    String plain(String base64) {
        String s;
        try {
            s = new String(Base64.getMimeDecoder().decode(nz(base64)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail("密码格式有误");
        }
        for (String sn : devices) if (s.startsWith(sn)) return s.substring(sn.length());
        // A device not seen yet (no phoneSn sent): its id is a UUID, 32 hex digits without dashes.
        return s.matches("(?s)[0-9a-fA-F]{32}.*") ? s.substring(32) : s;
    }

    Reply versionCheck(Map<String, String> f) {
        String sent = nz(f.get("apkVersion"));
        Apk old = d.versions.stream().filter(a -> a.apk_version.equals(sent)).findFirst().orElse(new Apk(sent, "", ""));
        Apk newest = d.versions.stream().max((a, b) -> compareVersions(a.apk_version, b.apk_version)).orElse(old);
        return ok(obj("oldApk", old, "newApk", compareVersions(newest.apk_version, sent) > 0 ? newest : null));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? intOr(x[i], 0) : 0, i < y.length ? intOr(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    Reply agreement(Map<String, String> f) {
        String type = nz(f.get("agreementType"));
        if (!d.pages.containsKey("agreement" + type + ".html")) throw new Fail("协议不存在");
        return ok(obj("agreementType", type, "agreementContentURL", host + BASE + "page/agreement" + type + ".html"));
    }

    // ---- home and news ----
    Reply clickRate(Map<String, String> f) {
        auth(f);
        String type = nz(f.get("clickRateType")), id = nz(f.get("clickId"));
        if (id.isEmpty()) throw new Fail("缺少点击对象");
        clicks.merge(type + ":" + id, 1, Integer::sum);
        return ok(obj("status", "1"));
    }

    Reply newsList(Map<String, String> f) {
        UserRec u = auth(f);
        String q = nz(f.get("searchInfo"));
        List<News> list = "2".equals(f.get("flag"))
                ? u.favourites.stream().map(this::news).collect(Collectors.toList())
                : d.news.stream().sorted(Comparator.comparing((News n) -> n.createTime).reversed()).collect(Collectors.toList());
        return page(list.stream().filter(n -> matches(q, n.newsTitle, n.newsSource)).map(n -> obj(
                "newsId", n.newsId, "newsTitle", n.newsTitle, "newsSource", n.newsSource,
                "newsUrl", host + BASE + "page/news/" + n.newsId + ".html", "createTime", n.createTime, "type", 0,
                "imageUrl", host + BASE + "image/news" + n.newsId + ".png",
                "newsCollectionFlag", u.favourites.contains(n.newsId) ? 2 : 1)).collect(Collectors.toList()), f);
    }

    Reply newsCollection(Map<String, String> f) {
        UserRec u = auth(f);
        String id = nz(f.get("newsId"));
        if (news(id) == null) throw new Fail("新闻不存在");
        u.favourites.remove(id);
        if ("1".equals(f.get("flag"))) u.favourites.addFirst(id);
        else if (!"-1".equals(f.get("flag"))) throw new Fail("操作类型有误");
        return ok();
    }

    News news(String id) { return d.news.stream().filter(n -> n.newsId.equals(id)).findFirst().orElse(null); }

    String page(String name) {
        String title, body;
        if (name.startsWith("news/") && name.endsWith(".html")) {
            News n = news(name.substring(5, name.length() - 5));
            if (n == null) return null;
            title = n.newsTitle;
            body = "<h2>" + n.newsTitle + "</h2><p>" + n.newsSource + " " + n.createTime + "</p><p>" + n.content + "</p>";
        } else {
            body = d.pages.get(name);
            if (body == null) return null;
            title = body.replaceAll("(?s)^<h2>(.*?)</h2>.*", "$1");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    // ---- membership application ----
    Reply upload(Map<String, String> f) {
        auth(f);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(nz(f.get("fileStr")));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw new Fail("图片上传失败");
        String file = nz(f.get("fileName")).replaceAll("[^A-Za-z0-9._-]", "");
        String realName = "img" + (++seq) + "_" + (file.isEmpty() ? "photo.jpg" : file);
        files.put(realName, bytes);
        return ok(obj("realName", realName, "photoUrl", host + BASE + "file/" + realName));
    }

    Reply apply(Map<String, String> f) {
        UserRec u = auth(f);
        int office = office(f, u);
        String idNumber = nz(f.get("idNumber")), name = nz(f.get("name"));
        if (name.isEmpty() || idNumber.isEmpty()) throw new Fail("请填写姓名和身份证号");
        for (String k : List.of("facePhotoName", "nationalPhotoName", "applyPhotoName"))
            if (!nz(f.get(k)).isEmpty() && !files.containsKey(f.get(k))) throw new Fail("照片未上传，请重新上传");
        Person p = d.people.stream().filter(x -> x.idNumber.equals(idNumber)).findFirst().orElse(null);
        if (p != null && p.member && "1".equals(f.get("flag"))) throw new Fail("该身份证号已是社员");
        if (p == null) {
            p = new Person();
            int max = d.people.stream().mapToInt(x -> intOr(x.memberId.substring(1), 0)).max().orElse(0);
            p.memberId = String.format("M%03d", max + 1);
            p.facePhoto = p.backPhoto = p.applyPhoto = "";
            d.people.add(0, p);
        }
        p.officeId = office; p.member = true; p.memberStatus = "0"; // applied, awaiting review
        p.name = name; p.sex = nz(f.get("sex")); p.idNumber = idNumber; p.phone = nz(f.get("memberPhone"));
        p.area = nz(f.get("area")); p.address = nz(f.get("address")); p.operatorId = nz(f.get("operatorId"));
        p.payWay = nz(f.get("investmentWays")); p.baseMoney = nz(f.get("baseMoney")); p.ethnic = nz(f.get("ethnic"));
        p.industryIds = nz(f.get("industryIdInfo")); p.scale = nz(f.get("scale")); p.unit = nz(f.get("unit"));
        if (!nz(f.get("facePhotoName")).isEmpty()) p.facePhoto = f.get("facePhotoName");
        if (!nz(f.get("nationalPhotoName")).isEmpty()) p.backPhoto = f.get("nationalPhotoName");
        if (!nz(f.get("applyPhotoName")).isEmpty()) p.applyPhoto = f.get("applyPhotoName");
        return ok();
    }

    // ---- member and capital queries ----
    Reply people(Map<String, String> f, boolean member) {
        int office = office(f, auth(f));
        String q = nz(f.get("memberInfo"));
        return page(d.people.stream().filter(p -> p.officeId == office && p.member == member && matches(q, p.name, p.phone))
                .map(this::personJson).collect(Collectors.toList()), f);
    }

    Map<String, Object> personJson(Person p) {
        String operator = p.operatorId;
        for (JsonElement e : d.operators)
            if (e.getAsJsonObject().get("operatorId").getAsString().equals(p.operatorId)) operator = e.getAsJsonObject().get("operatorName").getAsString();
        List<String> industry = new ArrayList<>();
        for (String id : p.industryIds.split(","))
            for (JsonElement e : d.industries) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsString().equals(id.trim())) industry.add(o.get("name").getAsString());
            }
        return obj("memberId", p.memberId, "memberName", p.name, "memberSex", p.sex, "idNumber", p.idNumber,
                "memberPhone", p.phone.length() == 11 ? p.phone.substring(0, 3) + "****" + p.phone.substring(7) : p.phone,
                "memberPhoneFull", p.phone, "area", p.area, "address", p.address, "operatorName", operator,
                "payWay", p.payWay, "baseMoney", p.baseMoney, "ethnic", p.ethnic, "memberStatus", p.memberStatus,
                "industry", String.join(";", industry), "scale", p.scale, "unit", p.unit,
                "signUrlHeadPhoto", fileUrl(p.facePhoto), "signUrlNationPhoto", fileUrl(p.backPhoto), "signApplyPhoto", fileUrl(p.applyPhoto));
    }

    String fileUrl(String name) { return name == null || name.isEmpty() ? "" : host + BASE + "file/" + name; }

    Reply baseMoneyInfo(Map<String, String> f) {
        int office = office(f, auth(f));
        int kind = intOr(f.get("flag"), 0);
        if (kind < 1 || kind > 5) throw new Fail("查询类型有误");
        String q = nz(f.get("baseInfo"));
        Comparator<Person> byAmount = Comparator.comparingDouble(p -> p.shares[kind - 1]);
        return page(d.people.stream().filter(p -> p.officeId == office && p.member && matches(q, p.name, p.phone))
                .sorted("1".equals(f.get("orderBy")) ? byAmount : byAmount.reversed())
                .map(p -> obj("idInfo", p.memberId, "nameInfo", p.name, "phoneInfo", p.phone, "otherInfo", money(p.shares[kind - 1])))
                .collect(Collectors.toList()), f);
    }

    Reply transactions(Map<String, String> f) {
        int office = office(f, auth(f));
        String q = nz(f.get("orderNumber"));
        return page(d.orders.stream().filter(o -> o.officeId == office && matches(q, o.orderNumber, o.oldOrderNumber, o.memberName, o.memberPhone))
                .sorted(Comparator.comparing((Order o) -> o.createTime).reversed()).map(o -> {
                    boolean sale = "交易成功".equals(o.dealType);
                    List<Object> lines = o.lines.stream().map(l -> obj("payType", o.payType, "productPrice", l.productPrice,
                            "productName", l.productName, "productNumber", l.productNumber, "productModel", l.productModel,
                            "outOrReturn", sale ? "0" : "1", "productAddress", l.productAddress)).collect(Collectors.toList());
                    return obj("total", String.valueOf(o.lines.size()), "orderNumber", o.orderNumber, "returnOrderNumber", o.returnOrderNumber,
                            "oldOrderNumber", o.oldOrderNumber, "createTime", o.createTime, "outSingle", sale ? lines : List.of(),
                            "returnSingle", sale ? List.of() : lines, "dealType", o.dealType,
                            "totalCount", String.valueOf(o.lines.stream().mapToInt(l -> intOr(l.productNumber, 0)).sum()),
                            "totalIntegral", o.totalIntegral, "expTime", o.expTime, "realPrice", o.realPrice,
                            "memberName", o.memberName, "memberPhone", o.memberPhone, "memberFlag", o.memberFlag);
                }).collect(Collectors.toList()), f);
    }

    // ---- goods and orders ----
    Reply goodsList(Map<String, String> f) {
        auth(f);
        String type = nz(f.get("productTypeName")), q = nz(f.get("productName"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        return page(d.goods.stream().filter(g -> (type.isEmpty() || type.equals("全部") || type.equals(g.productTypeName)) && matches(q, g.productName))
                .map(g -> {
                    Set<String> ids = g.models.stream().map(m -> m.productId).collect(Collectors.toSet());
                    int sold = d.orders.stream().filter(o -> "交易成功".equals(o.dealType) && o.createTime.startsWith(month))
                            .flatMap(o -> o.lines.stream()).filter(l -> ids.contains(l.productId)).mapToInt(l -> intOr(l.productNumber, 0)).sum();
                    Model m = g.models.get(0);
                    return obj("productName", g.productName, "productId", g.productId, "productTypeName", g.productTypeName,
                            "productMemberPrice", m.productMemberPrice, "productRetailPrice", m.productRetailPrice, "monthSum", String.valueOf(sold),
                            "stockNumSum", String.valueOf(g.models.stream().mapToInt(x -> x.stockNumber).sum()), "fileUrl", g.images);
                }).collect(Collectors.toList()), f);
    }

    Reply goodsDetail(Map<String, String> f) {
        auth(f);
        String id = nz(f.get("productId"));
        Goods g = d.goods.stream().filter(x -> x.productId.equals(id) || x.models.stream().anyMatch(m -> m.productId.equals(id)))
                .findFirst().orElseThrow(() -> new Fail("商品不存在"));
        // Asked by one of its specs (a cart line): that spec comes first.
        List<Object> models = g.models.stream().sorted(Comparator.comparing((Model m) -> !m.productId.equals(id))).map(m -> obj(
                "productUnit", m.productUnit, "productModel", m.productModel, "productId", m.productId,
                "productRetailPrice", m.productRetailPrice, "productMemberPrice", m.productMemberPrice, "stockId", m.stockId,
                "stockNumber", String.valueOf(m.stockNumber), "stockName", m.stockName, "note", g.note, "fileUrl", g.images, "selected", false))
                .collect(Collectors.toList());
        Map<?, ?> first = (Map<?, ?>) models.get(0);
        return ok(obj("name", g.productName, "productId", g.productId, "price", first.get("productRetailPrice"),
                "oriprice", first.get("productRetailPrice"), "quantity", "1", "productModel", distinct(models, "productModel"),
                "model", models, "stock", distinct(models, "stockId"), "company", distinct(models, "productUnit")));
    }

    static List<Object> distinct(List<Object> models, String key) {
        Map<Object, Object> seen = new LinkedHashMap<>();
        for (Object m : models) seen.putIfAbsent(((Map<?, ?>) m).get(key), m);
        return new ArrayList<>(seen.values());
    }

    Reply buyers(Map<String, String> f) {
        int office = office(f, auth(f));
        String name = nz(f.get("memberName")), phone = nz(f.get("memberPhone"));
        boolean membersOnly = "1".equals(f.get("flag"));
        return page(d.people.stream().filter(p -> p.officeId == office && (p.member || !membersOnly)
                        && matches(name, p.name, p.phone) && matches(phone, p.phone))
                .map(p -> obj("memberName", p.name, "memberPhone", p.phone, "memberId", p.memberId)).collect(Collectors.toList()), f);
    }

    Reply orderPay(Map<String, String> f) {
        UserRec u = auth(f);
        int office = office(f, u);
        String memberId = nz(f.get("memberId")), memberFlag = nz(f.get("memberFlag"));
        Person member = d.people.stream().filter(p -> p.memberId.equals(memberId) && p.officeId == office).findFirst().orElse(null);
        if ("1".equals(memberFlag) && (member == null || !member.member)) throw new Fail("请选择社员");
        String payType = Map.of("1", "现金", "2", "社员卡", "3", "赊账").get(nz(f.get("orderFlag")));
        if (payType == null) throw new Fail("请选择支付方式");
        String[] ids = nz(f.get("productIdInfo")).split(","), stocks = nz(f.get("storageIdInfo")).split(","),
                numbers = nz(f.get("productNumberInfo")).split(","), prices = nz(f.get("productPriceInfo")).split(",");
        if (ids[0].isEmpty() || stocks.length != ids.length || numbers.length != ids.length || prices.length != ids.length)
            throw new Fail("商品信息有误");
        List<Line> lines = new ArrayList<>();
        List<Model> models = new ArrayList<>();
        double amount = 0;
        for (int i = 0; i < ids.length; i++) {
            String pid = ids[i].trim(), sid = stocks[i].trim();
            Goods g = d.goods.stream().filter(x -> x.models.stream().anyMatch(m -> m.productId.equals(pid))).findFirst().orElseThrow(() -> new Fail("商品不存在"));
            Model m = g.models.stream().filter(x -> x.productId.equals(pid) && x.stockId.equals(sid)).findFirst().orElseThrow(() -> new Fail(g.productName + "所选仓库无货"));
            int n = intOr(numbers[i].trim(), 0);
            double price;
            try { price = Double.parseDouble(prices[i].trim()); } catch (NumberFormatException e) { throw new Fail("商品价格有误"); }
            if (n <= 0 || price < 0) throw new Fail("商品数量有误");
            if (m.stockNumber < n) throw new Fail(g.productName + "库存不足");
            Line l = new Line();
            l.productId = pid; l.stockId = sid; l.productName = g.productName; l.productModel = m.productModel;
            l.productAddress = g.productAddress; l.productNumber = String.valueOf(n); l.productPrice = money(price);
            lines.add(l); models.add(m);
            amount += n * price;
        }
        amount = Math.round(amount * 100) / 100.0;
        Card card = null;
        if (payType.equals("社员卡")) {
            String cardId = nz(f.get("cardId")), cardNumber = nz(f.get("cardNumber"));
            card = d.cards.stream().filter(c -> c.memberId.equals(memberId) && (c.cardId.equals(cardId) || c.cardNumber.equals(cardNumber)))
                    .findFirst().orElseThrow(() -> new Fail("社员卡不存在"));
            if (!card.password.equals(plain(f.get("cardPass")))) throw new Fail("社员卡密码错误");
            if (card.cardMoney < amount) throw new Fail("社员卡余额不足");
        }
        // Checked: now charge, take the goods from stock and record the order.
        if (card != null) card.cardMoney = Math.round((card.cardMoney - amount) * 100) / 100.0;
        for (int i = 0; i < lines.size(); i++) models.get(i).stockNumber -= intOr(lines.get(i).productNumber, 0);
        int points = "1".equals(memberFlag) ? (int) amount : 0;
        if (points > 0) member.shares[4] += points;
        Date now = new Date();
        Order o = new Order();
        o.orderNumber = "XS" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%02d", ++seq % 100);
        o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        o.officeId = office; o.dealType = "交易成功"; o.memberId = memberId; o.memberFlag = "1".equals(memberFlag) ? "1" : "2";
        o.memberName = !nz(f.get("inforMemberName")).isEmpty() ? f.get("inforMemberName") : member != null ? member.name : "";
        o.memberPhone = !nz(f.get("inforMemberPhone")).isEmpty() ? f.get("inforMemberPhone") : member != null ? member.phone : "";
        o.payType = payType; o.realPrice = money(amount); o.totalIntegral = String.valueOf(points); o.lines = lines;
        d.orders.add(0, o);
        return ok(obj("orderNumber", o.orderNumber, "createTime", o.createTime));
    }

    // ---- helpers ----
    UserRec user(String phone) { return d.users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    UserRec auth(Map<String, String> f) {
        UserRec u = user(nz(f.get("userPhone")));
        if (u == null || u.token == null || !u.token.equals(f.get("accessToken"))) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    /** The office asked for (officeId), which must be one of the user's; the first one when none is sent. */
    static int office(Map<String, String> f, UserRec u) {
        int id = intOr(f.get("officeId"), 0);
        if (id == 0) return u.orgs.get(0).officeId;
        if (u.orgs.stream().noneMatch(o -> o.officeId == id)) throw new Fail("无权访问该机构");
        return id;
    }

    Map<String, Object> userJson(UserRec u) {
        return obj("name", u.name, "phone", u.phone, "accessToken", u.token, "officeName", u.orgs.get(0).officeName,
                "officeId", u.orgs.get(0).officeId, "object", u.orgs);
    }

    static Reply ok(Object... items) { return new Reply(Arrays.asList(items), items.length); }

    static Reply all(List<?> list) { return new Reply(list, list.size()); }

    static Reply all(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return all(list);
    }

    static Reply page(List<?> list, Map<String, String> f) {
        int size = Math.max(1, intOr(f.get("pageSize"), 20)), index = Math.max(1, intOr(f.get("pageIndex"), 1));
        int from = (int) Math.min(list.size(), (long) (index - 1) * size), to = Math.min(list.size(), from + size);
        return new Reply(new ArrayList<>(list.subList(from, to)), list.size());
    }

    static boolean matches(String q, String... fields) {
        if (q.isEmpty()) return true;
        for (String s : fields) if (s != null && s.contains(q)) return true;
        return false;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String nz(String s) { return s == null ? "" : s.trim(); }

    static int intOr(String s, int or) {
        try { return Integer.parseInt(nz(s)); } catch (NumberFormatException e) { return or; }
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** Bytes of a download named after its version (stands in for an APK). */
    static byte[] apk(String version) {
        byte[] b = new byte[256 * 1024];
        new Random(version.hashCode()).nextBytes(b);
        b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
        return b;
    }

    /** A PNG of coloured blocks made from the name (black and white for QR codes). */
    static byte[] image(String name) throws IOException {
        Random r = new Random(name.hashCode());
        boolean qr = name.startsWith("qrcode");
        int w = qr ? 210 : 300, h = qr ? 210 : 180, color = qr ? 0 : r.nextInt(0x1000000) & 0x9f9f9f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y += 10)
            for (int x = 0; x < w; x += 10) {
                int c = r.nextBoolean() ? color : 0xffffff;
                for (int dy = 0; dy < 10; dy++) for (int dx = 0; dx < 10; dx++) img.setRGB(x + dx, y + dy, c);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
