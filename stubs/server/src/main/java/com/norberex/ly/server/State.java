// Stand-in for the app's backend (see LyServer): the server's state, kept in memory and seeded
// from seed.json. Tests may read and change it directly (synchronize on it while the server runs).
package com.norberex.ly.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

public class State {
    /** Marks a field the server keeps to itself: it is never sent to the app. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface Srv {}

    static final BigDecimal Z = BigDecimal.ZERO;
    static final Gson IN = new Gson();

    public static class User {
        public String id, phone, nickName = "", avatar = "", idcardName = "", idcard = "", payPassword = "", vipLevel = "1",
                vipRate = "1", province = "北京市", city = "北京市", zone = "", bankAccount = "", bankAccountRealName = "";
        public int identityFlag, idVerifyReqFlag, bindingFlag, payPwdFlag, integral, grade, currentTotalAmount, nextLevelAmount = 1000, notConsumeDays;
        public BigDecimal aviableBalance = Z, consumeBalance = Z, totalExpectAmount = Z, waitJoinAmount = Z, totalConsumeAmount = Z,
                lastRebateBalance = Z, lastRebateConsumeBalance = Z, otherBalance = Z, otherConsumeAmount = Z, otherExpectAmount = Z,
                lyuExpectAmount = Z, jfAmount = Z;
        public Map<String, Integer> unreadMsgCountVo;
        @Srv public String password, payPwd, deviceToken, idPhoto;
        @Srv public BigDecimal commission = Z; // discover commission balance
        @Srv public int readBean;               // book reading coins
    }

    public static class Merchant {
        public String code, name, pic, desc, address, phone, latitude, longitude, city, trade, detailUrl, openTime = "09:00-22:00";
        public String[] tags, slidePics;
        public int mchType;
        public double balancePayFlag;
        @Srv public double score;
        @Srv public int sales;
        @Srv public String activity = "";
    }

    public static class Goods {
        public String id, name, price, coverImage, secondCoverImage, showImage, detailUrl, txtDesc, mchCode;
        public int recommend, saleCount, commentCount;
        public List<String> slideImages, picDescs;
        public BigDecimal cashAmount, expectAmount, consumeAmount, freight;
        public boolean freeFeight, hasInventory;
        public List<SpecGroup> specs = new ArrayList<>();
        @Srv public String typeId, brandId, brandTypeId, activity = "";
        @Srv public long listTime;
        @Srv public List<Price> prices = new ArrayList<>();

        void refresh() { hasInventory = prices.stream().anyMatch(p -> p.inventory > 0); }
    }

    public static class SpecGroup { public String typeName; public List<Spec> typeValue = new ArrayList<>(); }
    public static class Spec { public int goodsId, id, specInfoId; public String specName, specVal; }

    /** One spec combination of a goods (the app's SpecedCommodity); its id is the order's priceId. */
    public static class Price {
        public String id, goodsSpecId, goodsSpec;
        public BigDecimal cashAmount, expectAmount, consumeAmount;
        public int inventory;
        @Srv public String goodsId, specIds;
    }

    public static class Order {
        public String id, mchName, mchCode, goodsId, priceId, goodsImage, goodsName, goodsSpecDesc, receiptPeople, receiptPhone,
                receiptAddress, logisticsNumber, logisticsCompanyCode, logisticsCompany, createTime;
        public int state, chooseFlag, quantity;
        public BigDecimal goodsPrice, freight, consumeAmount, expectAmount, jfAmount = Z, balanceAmount = Z, tranAmount;
        @Srv public String uid, shipTime, signTime, commentTime, content, images;
        @Srv public int prevState, totalScore, logisticsScore, qualityScore;
        @Srv public boolean reviewed;
        @Srv public Map<String, Object> refund;
    }

    public static class Address {
        public String id, name, phone, province, city, zone, address, zipCode = "", addressDetail;
        public int defaultFlag;
        @Srv public String uid;
    }

    public static class BankCard {
        public String id, bankId, bankName, bankImg, bankAccount, realName, bankAccountPro, bankPoint, bankPointBranch, bankBranch,
                bankBranchNo, withdrawRateDesc = "";
        public int state;
        @Srv public String uid;
    }

    public static class Message { public String id, title, content, createTime; public int state; @Srv public String uid; }

    /** A payment to a merchant: served as ExpenseRecord, MerchantOrder and merchant review items. */
    public static class MchPay {
        public String id, mchCode, mchName, pic, tranTime, consumeTime, tranAmount;
        public int channel, payType, state;
        public BigDecimal totalAmount, consumeAmount;
        @Srv public String uid, content, createTime, images;
        @Srv public int totalScore, envScore, serviceScore;
        @Srv public boolean reviewed;
    }

    public static class Withdraw {
        public String id, successTime;
        public BigDecimal withdrawAmout;
        public int state;
        @Srv public String uid, kind, cardId; // kind: wallet or find
    }

    public static class Loan {
        public String createTime, startDay = "", endDay = "", repayDay = "";
        public int type, enoughFlag;
        public BigDecimal repayAmount = Z, consumeAmount = Z;
        @Srv public String uid, name, address, phone;
        @Srv public int status; // 0 under review, 1 approved, 2 refused
    }

    public static class Collect { public int id; public String mchCode; @Srv public String uid; }

    /** A discover (commission goods) purchase, served as DiscoverBuyRecord. */
    public static class FindOrder {
        public String id, goodsName, time, logisticsNumber = "", logisticsCompanyCode = "", logisticsCompany = "";
        public int buyNum, deliverFlag;
        public BigDecimal tranAmount;
        @Srv public String uid, goodsId, addrId, shipTime;
    }

    public static class Commodity {
        public String id, name, coverImage, detailUrl;
        public int saleCount;
        public BigDecimal price, cashAmount, expectAmount, freight;
        public boolean freeFeight;
    }

    public static class Book {
        public String id, bookName, author, thumbnail;
        @Srv public int free, price;
        @Srv public List<String> titles, lines, sources;
    }

    public static class History { public int historyId; public String bookId, section; public int sectionId; @Srv public String uid; }

    public final String base;
    public final JsonObject seed;
    public final List<User> users = new ArrayList<>();
    public final List<Merchant> merchants = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<BankCard> cards = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<MchPay> mchPays = new ArrayList<>();
    public final List<Withdraw> withdraws = new ArrayList<>();
    public final List<Loan> loans = new ArrayList<>();
    public final List<Collect> collects = new ArrayList<>();
    public final List<FindOrder> findOrders = new ArrayList<>();
    public final List<Commodity> findGoods = new ArrayList<>();
    public final List<Book> books = new ArrayList<>();
    public final List<History> history = new ArrayList<>();
    /** Seeded income rows (earnings, referrals, commission profits), each with a "uid" and a "kind". */
    public final List<JsonObject> incomes = new ArrayList<>();
    public final Set<String> bought = new HashSet<>();     // uid|bookId|sectionId
    public final Set<String> exchanged = new HashSet<>();  // uid|union goods id
    public JsonObject appVersion;
    public long tokenTtlMillis = 7L * 24 * 3600 * 1000;
    final Map<String, Object[]> sessions = new HashMap<>(); // token -> {uid, expiry}
    final Map<String, String> codes = new HashMap<>();      // phone|purpose -> code
    /** The last SMS code sent to each phone, and the last picture code shown for each phone: no SMS goes out. */
    public final Map<String, String> lastSmsCode = new HashMap<>(), lastImageCode = new HashMap<>();
    /** Files uploaded through the Qiniu SDK, by key; /img/<key> serves them. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    int seq = 1000;

    public State(String base) {
        this.base = base;
        seed = (JsonObject) images(new JsonParser().parse(new InputStreamReader(
                State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)));
        appVersion = seed.getAsJsonObject("appVersion");
        JsonObject g = seed.getAsJsonObject("merchantGen");
        JsonArray mt = g.getAsJsonArray("templates"), areas = g.getAsJsonArray("areas");
        for (int i = 0; i < g.get("count").getAsInt(); i++) {
            JsonObject t = mt.get(i % mt.size()).getAsJsonObject();
            boolean sh = i >= g.get("beijing").getAsInt();
            Merchant m = IN.fromJson(t, Merchant.class);
            String area = areas.get(i % areas.size()).getAsString();
            m.code = "M" + (1001 + i);
            m.city = sh ? "上海市" : "北京市";
            m.name = m.name + "(" + (sh ? "陆家嘴" : area) + "店)";
            m.address = m.city + (sh ? "浦东新区陆家嘴路" : area + "大街") + (i + 1) + "号";
            m.latitude = String.format("%.5f", (sh ? 31.23 : 39.91771) + (i % 9 - 4) * 0.011);
            m.longitude = String.format("%.5f", (sh ? 121.47 : 116.39703) + (i % 7 - 3) * 0.013);
            m.phone = "010-6" + (5550000 + i) + (i % 4 == 0 ? ",1390000" + (1000 + i) : "");
            m.pic = img("mch" + (i % mt.size()));
            m.slidePics = new String[]{m.pic, img("mch-slide" + (i % 3))};
            m.mchType = i % 7 == 6 ? 3 : 0;
            m.balancePayFlag = i % 4 == 3 ? 0 : 1;
            m.score = 4 + (i * 7 % 10) / 10.0;
            m.sales = i * 37 % 200;
            m.activity = i % 3 == 0 ? "1" : "";
            m.detailUrl = base + LyServer.API + "mch/detail/page?mchCode=" + m.code;
            merchants.add(m);
        }
        JsonArray gt = seed.getAsJsonArray("goodsTemplates"), variants = seed.getAsJsonArray("goodsVariants");
        int specId = 0, priceId = 0;
        for (int i = 0; i < gt.size() * variants.size(); i++) {
            JsonObject t = gt.get(i % gt.size()).getAsJsonObject();
            Goods x = IN.fromJson(t, Goods.class);
            x.id = String.valueOf(i + 1);
            x.name = (x.name + " " + variants.get(i / gt.size()).getAsString()).trim();
            x.mchCode = merchants.get(i % 3).code;
            x.coverImage = x.showImage = img("goods" + (i % gt.size()));
            x.secondCoverImage = img("goods-b" + (i % gt.size()));
            x.slideImages = Arrays.asList(x.coverImage, x.secondCoverImage);
            x.picDescs = Arrays.asList(img("goods-desc" + (i % gt.size())));
            x.detailUrl = base + LyServer.API + "shop/goods/detail/page?id=" + x.id;
            x.recommend = i % 4 == 0 ? 1 : 0;
            x.saleCount = i * 13 % 97;
            x.listTime = 1_600_000_000_000L + i * 86_400_000L * (i % 2 == 0 ? 3 : 1);
            x.activity = i % 5 == 0 ? "2" : "";
            BigDecimal cash = t.get("cash").getAsBigDecimal().add(BigDecimal.valueOf(i / gt.size() * 10));
            List<List<Spec>> combos = new ArrayList<>();
            combos.add(new ArrayList<>());
            if (t.has("specTable")) for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("specTable").entrySet()) {
                SpecGroup sg = new SpecGroup();
                sg.typeName = e.getKey();
                int infoId = x.specs.size() + 1;
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    Spec s = new Spec();
                    s.goodsId = i + 1; s.id = ++specId; s.specInfoId = infoId; s.specName = sg.typeName; s.specVal = v.getAsString();
                    sg.typeValue.add(s);
                }
                x.specs.add(sg);
                List<List<Spec>> next = new ArrayList<>();
                for (List<Spec> c : combos) for (Spec s : sg.typeValue) { List<Spec> n = new ArrayList<>(c); n.add(s); next.add(n); }
                combos = next;
            }
            for (int k = 0; k < combos.size(); k++) {
                Price p = new Price();
                p.id = String.valueOf(++priceId);
                p.goodsId = x.id;
                p.specIds = combos.get(k).stream().map(s -> String.valueOf(s.id)).collect(Collectors.joining(","));
                p.goodsSpecId = p.specIds;
                p.goodsSpec = combos.get(k).stream().map(s -> s.specVal).collect(Collectors.joining(","));
                p.cashAmount = cash.add(BigDecimal.valueOf(k * 5));
                p.expectAmount = t.get("expect").getAsBigDecimal();
                p.consumeAmount = t.get("consume").getAsBigDecimal();
                p.inventory = i % 4 == 0 && k == combos.size() - 1 && k > 0 ? 0 : t.get("stock").getAsInt();
                x.prices.add(p);
            }
            Price p0 = x.prices.get(0);
            x.cashAmount = p0.cashAmount; x.expectAmount = p0.expectAmount; x.consumeAmount = p0.consumeAmount;
            x.price = p0.cashAmount.add(p0.expectAmount).toPlainString();
            x.refresh();
            goods.add(x);
        }
        for (JsonElement e : seed.getAsJsonArray("findGoods")) {
            Commodity c = IN.fromJson(e, Commodity.class);
            c.price = c.cashAmount.add(c.expectAmount);
            c.detailUrl = base + LyServer.API + "find/goods/detail/page?id=" + c.id;
            findGoods.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("books")) books.add(IN.fromJson(e, Book.class));
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(IN.fromJson(e, User.class));
        for (JsonElement e : seed.getAsJsonArray("addresses")) addresses.add(address(IN.fromJson(e, Address.class)));
        for (JsonElement e : seed.getAsJsonArray("cards")) cards.add(IN.fromJson(e, BankCard.class));
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(IN.fromJson(e, Message.class));
        for (JsonElement e : seed.getAsJsonArray("withdraws")) withdraws.add(IN.fromJson(e, Withdraw.class));
        for (JsonElement e : seed.getAsJsonArray("loans")) loans.add(IN.fromJson(e, Loan.class));
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("days")) { // a commission row: its account time is relative to the start
                long at = System.currentTimeMillis() + o.get("days").getAsLong() * 86_400_000L;
                o.addProperty("accountTimeTamp", at);
                o.addProperty("accountTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(at)));
            }
            incomes.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("mchPays")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("uid").getAsString());
            MchPay p = mchPay(u, merchants.get(o.get("mch").getAsInt()), o.get("amount").getAsBigDecimal(), o.get("consume").getAsBigDecimal(), o.get("channel").getAsInt());
            p.state = o.get("state").getAsInt();
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("uid").getAsString());
            Goods x = goods.get(o.get("goods").getAsInt());
            Order od = order(u, x, x.prices.get(0), o.get("qty").getAsInt(), addresses.stream().filter(a -> a.uid.equals(u.id)).findFirst().get(), 4);
            od.state = 1;
            if (o.get("state").getAsInt() >= 2) ship(od.id);
            od.state = o.get("state").getAsInt();
            if (od.state == 3) od.signTime = State.now();
        }
        for (User u : users) for (BankCard c : cards) if (c.uid.equals(u.id)) u.bindingFlag = 1;
    }

    /** Turns "@name" strings of the seed into image URLs served by /img/, and "~/path" into API URLs. */
    JsonElement images(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@"))
            return new JsonPrimitive(img(e.getAsString().substring(1)));
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("~/"))
            return new JsonPrimitive(base + LyServer.API + e.getAsString().substring(2));
        if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, images(a.get(i))); }
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(images(x.getValue()));
        return e;
    }

    public String img(String name) { return base + "/img/" + (name.endsWith(".png") ? name : name + ".png"); }

    public String nid() { return String.valueOf(++seq); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    // ---- users, sessions, codes

    public User user(String id) { return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }

    public User byPhone(String phone) { return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    /** The user of a live token, or null when the token is unknown, logged out or expired. */
    public User byToken(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        if (s == null) return null;
        if ((Long) s[1] < System.currentTimeMillis()) { sessions.remove(token); return null; }
        return user((String) s[0]);
    }

    String login(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        sessions.put(t, new Object[]{u.id, System.currentTimeMillis() + tokenTtlMillis});
        return t;
    }

    void logout(String token) { sessions.remove(token); }

    /** Makes a new code for phone and purpose; it is logged and kept in lastSmsCode / lastImageCode. */
    String newCode(String phone, String purpose, boolean image) {
        String c = String.format(image ? "%04d" : "%06d", random.nextInt(image ? 10000 : 1000000));
        codes.put(phone + "|" + purpose, c);
        (image ? lastImageCode : lastSmsCode).put(phone, c);
        System.out.println("[" + (image ? "image" : "sms") + "] " + phone + " " + purpose + ": " + c);
        return c;
    }

    /** Checks and uses up the code sent for phone and purpose. */
    boolean useCode(String phone, String purpose, String code) {
        String c = codes.get(phone + "|" + purpose);
        if (c == null || !c.equalsIgnoreCase(code)) return false;
        codes.remove(phone + "|" + purpose);
        return true;
    }

    /** The user as the app reads it, with counts worked out from the state. */
    User view(User u) {
        Map<String, Integer> c = new LinkedHashMap<>();
        c.put("messageCount", (int) messages.stream().filter(m -> m.uid.equals(u.id) && m.state == 0).count());
        int[] n = new int[6];
        orders.stream().filter(o -> o.uid.equals(u.id)).forEach(o -> n[o.state]++);
        c.put("unPayorderCount", n[0]); c.put("waitDeliverCount", n[1]); c.put("waitConfirmCount", n[2]);
        c.put("completeCount", n[3]); c.put("feedbackCount", n[4]);
        c.put("withdrawCount", (int) withdraws.stream().filter(w -> w.uid.equals(u.id) && w.state < 3).count());
        c.put("totalWaitCount", n[0] + n[1] + n[2] + n[4]);
        u.unreadMsgCountVo = c;
        u.bindingFlag = cards.stream().anyMatch(k -> k.uid.equals(u.id)) ? 1 : 0;
        u.payPassword = u.payPwd == null ? "" : "1";
        return u;
    }

    // ---- shared operations

    Address address(Address a) {
        a.addressDetail = a.province + a.city + a.zone + a.address;
        return a;
    }

    MchPay mchPay(User u, Merchant m, BigDecimal amount, BigDecimal consume, int channel) {
        MchPay p = new MchPay();
        p.id = nid(); p.uid = u.id; p.mchCode = m.code; p.mchName = m.name; p.pic = m.pic;
        p.tranTime = p.consumeTime = now(); p.channel = channel; p.payType = 2; p.state = 1;
        p.totalAmount = amount; p.consumeAmount = consume; p.tranAmount = amount.toPlainString();
        mchPays.add(0, p);
        return p;
    }

    Order order(User u, Goods g, Price p, int qty, Address a, int flag) {
        Order o = new Order();
        Merchant m = merchants.stream().filter(x -> x.code.equals(g.mchCode)).findFirst().get();
        o.id = nid(); o.uid = u.id; o.state = 0; o.chooseFlag = flag; o.mchName = m.name; o.mchCode = m.code;
        o.goodsId = g.id; o.priceId = p.id; o.goodsImage = g.coverImage; o.goodsName = g.name; o.goodsSpecDesc = p.goodsSpec;
        o.quantity = qty; o.goodsPrice = p.cashAmount.add(p.expectAmount);
        o.freight = g.freeFeight ? Z : g.freight;
        BigDecimal q = BigDecimal.valueOf(qty);
        o.consumeAmount = p.consumeAmount.multiply(q).min(u.consumeBalance);
        o.expectAmount = p.expectAmount.multiply(q);
        o.tranAmount = p.cashAmount.multiply(q).add(o.freight).subtract(o.consumeAmount).max(Z);
        u.consumeBalance = u.consumeBalance.subtract(o.consumeAmount);
        if (flag == 1) u.totalExpectAmount = u.totalExpectAmount.subtract(o.expectAmount);
        else if (flag == 2) { o.jfAmount = o.expectAmount; u.jfAmount = u.jfAmount.subtract(o.jfAmount); }
        else if (flag == 3) { o.balanceAmount = o.expectAmount; u.aviableBalance = u.aviableBalance.subtract(o.balanceAmount); }
        else o.tranAmount = o.tranAmount.add(o.expectAmount);
        p.inventory -= qty;
        g.refresh();
        o.receiptPeople = a.name; o.receiptPhone = a.phone; o.receiptAddress = a.addressDetail; o.createTime = now();
        orders.add(0, o);
        return o;
    }

    public Order findOrder(String id) { return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null); }

    /** The seller ships a paid mall order (state 1 -> 2) or a discover purchase. */
    public void ship(String orderId) {
        Order o = findOrder(orderId);
        if (o != null && o.state == 1) {
            o.state = 2; o.logisticsCompany = "顺丰速运"; o.logisticsCompanyCode = "SF"; o.logisticsNumber = "SF10" + o.id; o.shipTime = now();
        }
        for (FindOrder f : findOrders) if (f.id.equals(orderId) && f.deliverFlag == 0) {
            f.deliverFlag = 1; f.logisticsCompany = "顺丰速运"; f.logisticsCompanyCode = "SF"; f.logisticsNumber = "SF20" + f.id; f.shipTime = now();
        }
    }

    /** Gives back what an order took: stock, vouchers and the alternative part, plus its cash part when that was paid. */
    void giveBack(Order o, boolean cash) {
        User u = user(o.uid);
        u.consumeBalance = u.consumeBalance.add(o.consumeAmount);
        if (o.chooseFlag == 1) u.totalExpectAmount = u.totalExpectAmount.add(o.expectAmount);
        u.jfAmount = u.jfAmount.add(o.jfAmount);
        u.aviableBalance = u.aviableBalance.add(o.balanceAmount).add(cash ? o.tranAmount : Z);
        Goods g = goods.stream().filter(x -> x.id.equals(o.goodsId)).findFirst().get();
        g.prices.stream().filter(p -> p.id.equals(o.priceId)).forEach(p -> p.inventory += o.quantity);
        g.refresh();
    }

    /** The seller accepts an after-sale request (state 4 -> 5): the cash part goes back to the balance. */
    public void refund(String orderId) {
        Order o = findOrder(orderId);
        if (o == null || o.state != 4) return;
        giveBack(o, true);
        o.refund.put("amount", o.tranAmount.add(o.balanceAmount));
        o.state = 5;
    }
}
