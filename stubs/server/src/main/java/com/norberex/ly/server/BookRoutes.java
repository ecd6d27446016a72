// Stand-in for the app's backend (see LyServer): books with chapters, purchases and reading coins,
// the home navigation pages and union (coupon) goods (the Response envelope), the app version file,
// the app-store update query and the APK download.
package com.norberex.ly.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberex.ly.server.LyServer.Raw;
import com.norberex.ly.server.LyServer.Req;
import com.norberex.ly.server.State.Book;
import com.norberex.ly.server.State.Goods;
import com.norberex.ly.server.State.History;
import com.norberex.ly.server.State.Merchant;
import com.norberex.ly.server.State.User;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.norberex.ly.server.LyServer.fail;
import static com.norberex.ly.server.LyServer.m;

final class BookRoutes {
    private BookRoutes() { }

    static void add(LyServer s) {
        State st = s.state;
        // ---- books
        s.on("book/booklist.json", 'B', r -> {
            User u = r.userOrNull();
            List<Object> history = new ArrayList<>();
            if (u != null) for (History h : st.history) if (h.uid.equals(u.id))
                history.add(model(book(st, h.bookId), h.historyId, h.section, h.sectionId));
            return m("readHistory", history, "novelList", st.books.stream()
                    .map(b -> model(b, 0, b.titles.get(b.titles.size() - 1), b.titles.size())).collect(Collectors.toList()));
        });
        s.on("book/sectionlist.json", 'B', r -> {
            Book b = book(st, r.need("bookId", "书籍"));
            User u = r.userOrNull();
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= b.titles.size(); i++)
                list.add(m("bookId", Integer.parseInt(b.id), "sectionId", i, "section", b.titles.get(i - 1), "price", price(b, i), "isPay", readable(st, u, b, i)));
            return m("sectionList", list);
        });
        s.on("book/sectionDetail", 'B', r -> {
            Book b = book(st, r.need("bookId", "书籍"));
            int i = chapter(r, b);
            User u = r.userOrNull();
            if (!readable(st, u, b, i)) throw fail("本章需购买后阅读");
            read(st, u, b, i);
            return m("sectionDetail", detail(b, i));
        });
        s.on("book/couponPay", 'B', r -> {
            Book b = book(st, r.need("bookId", "书籍"));
            int i = chapter(r, b);
            User u = r.userOrNull();
            if (u == null) throw fail("请先登录");
            if (!readable(st, u, b, i)) {
                if (u.readBean < price(b, i)) throw fail("阅读币不足,请先充值");
                u.readBean -= price(b, i);
                st.bought.add(u.id + "|" + b.id + "|" + i);
            }
            read(st, u, b, i);
            return detail(b, i);
        });
        s.on("book/clearbookHistory.json", 'B', r -> {
            User u = r.userOrNull();
            int id = r.i("historyId", -1);
            if (u == null || !st.history.removeIf(h -> h.uid.equals(u.id) && h.historyId == id)) throw fail("阅读记录不存在");
            return m("historyId", id);
        });
        s.on("book/amountAndReadCurrency", 'B', r -> {
            User u = r.userOrNull();
            if (u == null) throw fail("请先登录");
            return m("totalExpectAmount", u.totalExpectAmount, "readBean", u.readBean, "readCurrency", st.seed.getAsJsonArray("readCurrency"));
        });
        // A recharge option costs readBeanNumber 贝壳币 (totalExpectAmount) and gives amount reading coins plus readBeanCoupon.
        s.on("book/order/add", 'B', r -> {
            User u = r.userOrNull();
            if (u == null) throw fail("请先登录");
            String id = r.need("beanId", "充值项");
            for (JsonElement e : st.seed.getAsJsonArray("readCurrency")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("id").getAsString().equals(id)) continue;
                BigDecimal cost = o.get("readBeanNumber").getAsBigDecimal();
                if (u.totalExpectAmount.compareTo(cost) < 0) throw fail("贝壳币不足");
                u.totalExpectAmount = u.totalExpectAmount.subtract(cost);
                u.readBean += o.get("amount").getAsInt() + o.get("readBeanCoupon").getAsInt();
                return m("orderNo", st.nid(), "beanId", id, "readBean", u.readBean);
            }
            throw fail("充值项不存在");
        });
        // ---- home navigation pages and union goods
        s.on("/app-api/3.0.0/shop-nav/list.json", 'B', r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("marts"))
                if (e.getAsJsonObject().get("nav").getAsBoolean())
                    list.add(m("name", e.getAsJsonObject().get("name").getAsString(), "martId", e.getAsJsonObject().get("martId").getAsString()));
            return m("list", list);
        });
        s.on("/app-api/1/mart/detail.json", 'B', r -> {
            String id = r.need("martId", "martId");
            for (JsonElement e : st.seed.getAsJsonArray("marts"))
                if (e.getAsJsonObject().get("martId").getAsString().equals(id)) return m("list", rows(st, e.getAsJsonObject()));
            throw fail("页面不存在");
        });
        s.on("unionPay/user/estimateUnionPay", 'B', r -> {
            User u = r.userOrNull();
            if (u == null) throw fail("请先登录");
            Map<String, Object> x = union(st, r.need("goodId", "商品"));
            x.put("isCouponPaied", st.exchanged.contains(u.id + "|" + x.get("id")) ? "1" : "0");
            return x;
        });
        s.on("unionPay/user/balancePay", 'B', r -> {
            User u = r.userOrNull();
            if (u == null) throw fail("请先登录");
            Map<String, Object> x = union(st, r.need("goodId", "商品"));
            if (st.exchanged.contains(u.id + "|" + x.get("id"))) throw fail("该优惠券已兑换");
            BigDecimal cost = new BigDecimal((String) x.get("couponExpectAmount"));
            if (u.totalExpectAmount.compareTo(cost) < 0) throw fail("贝壳币不足");
            u.totalExpectAmount = u.totalExpectAmount.subtract(cost);
            st.exchanged.add(u.id + "|" + x.get("id"));
            return m("id", u.id, "phone", u.phone, "nickName", u.nickName);
        });
        s.on("page/coupon", 'X', r -> {
            Map<String, Object> x = union(st, r.need("id", "商品"));
            return LyServer.html((String) x.get("title"), "<img src=\"" + x.get("imgUrl") + "\" width=\"100%\"><p>券 ¥" + x.get("couponPrice")
                    + " " + LyServer.esc(x.get("couponDes")) + "</p><p>券后价 ¥" + new BigDecimal((String) x.get("price"))
                    .subtract(new BigDecimal((String) x.get("couponPrice"))) + "</p>");
        });
        // ---- version, app-store update query, APK
        s.on("/app/version.json", 'X', r -> json(version(st)));
        // the store self-update query (com.qihoo.appstore.common.update.UpdateTask): the latest version of the package
        s.on("/index/upgrade", 'X', r -> {
            String pkg = r.need("package", "package");
            if (r.i("version", -1) < 0) throw fail("version不能为空");
            if (!pkg.equals(st.appVersion.get("packageName").getAsString())) throw fail("未知的应用");
            return json(m("version_code", st.appVersion.get("versionCode").getAsInt(), "download_url", st.base + "/app/ly.apk"));
        });
        s.on("/app/ly.apk", 'X', r -> new Raw("application/vnd.android.package-archive", apk(st)));
    }

    private static Raw json(Object o) {
        return new Raw("application/json; charset=utf-8", LyServer.OUT.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> version(State st) {
        JsonObject v = st.appVersion;
        return m("versionCode", v.get("versionCode").getAsInt(), "versionName", v.get("versionName").getAsString(),
                "appName", v.get("appName").getAsString(), "versionDescribe", v.get("versionDescribe").getAsString(),
                "isForce", v.get("isForce").getAsString(), "downloadUrl", st.base + "/app/ly.apk");
    }

    /** Stand-in bytes for the APK of the current version (not an installable package). */
    private static byte[] apk(State st) {
        return ("LY-APK " + st.appVersion.get("versionName").getAsString() + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
    }

    private static Book book(State st, String id) {
        return st.books.stream().filter(b -> b.id.equals(id)).findFirst().orElseThrow(() -> fail("书籍不存在"));
    }

    private static Map<String, Object> model(Book b, int historyId, String section, int sectionId) {
        return m("id", b.id, "bookName", b.bookName, "author", b.author, "thumbnail", b.thumbnail, "historyId", historyId,
                "section", section, "sectionId", sectionId);
    }

    private static int chapter(Req r, Book b) {
        int i = r.i("sectionId", 0);
        if (i < 1 || i > b.titles.size()) throw fail("章节不存在");
        return i;
    }

    private static int price(Book b, int i) { return i <= b.free ? 0 : b.price; }

    private static boolean readable(State st, User u, Book b, int i) {
        return price(b, i) <= 0 || u != null && st.bought.contains(u.id + "|" + b.id + "|" + i);
    }

    /** Records the chapter as the user's place in the book, the latest book first. */
    private static void read(State st, User u, Book b, int i) {
        if (u == null) return;
        History h = st.history.stream().filter(x -> x.uid.equals(u.id) && x.bookId.equals(b.id)).findFirst().orElseGet(History::new);
        st.history.remove(h);
        if (h.uid == null) { h.uid = u.id; h.bookId = b.id; h.historyId = Integer.parseInt(st.nid()); }
        h.sectionId = i;
        h.section = b.titles.get(i - 1);
        st.history.add(0, h);
    }

    private static Map<String, Object> detail(Book b, int i) {
        String title = b.titles.get(i - 1);
        StringBuilder text = new StringBuilder("第" + i + "章 " + title + "\n\n");
        for (int k = 0; k < 3; k++) for (String line : b.lines) text.append("　　").append(line.replace("{n}", String.valueOf(i))).append("\n\n");
        return m("bookId", Integer.parseInt(b.id), "bookName", b.bookName, "sectionId", i, "section", title, "price", price(b, i),
                "content", text.toString(), "sitenameList", b.sources.stream().map(src -> m("sitename", src, "section", title,
                        "bookId", Integer.parseInt(b.id), "sectionId", i)).collect(Collectors.toList()));
    }

    // ---- navigation content: each row of a mart names a type and where its items come from

    private static List<Object> rows(State st, JsonObject mart) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : mart.getAsJsonArray("rows")) {
            JsonObject row = e.getAsJsonObject();
            String src = row.get("src").getAsString();
            int from = row.has("from") ? row.get("from").getAsInt() : 0, n = row.has("n") ? row.get("n").getAsInt() : 1;
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = from; i < from + n; i++) {
                if (src.equals("goods")) items.add(goodsItem(st.goods.get(i % st.goods.size())));
                else if (src.equals("mchs")) items.add(mchItem(st.merchants.get(i % st.merchants.size())));
                else if (src.equals("union")) items.add(union(st, st.seed.getAsJsonArray("union").get(i).getAsJsonObject().get("id").getAsString()));
                else items.add(mallItem(st, src));
            }
            Map<String, Object> r = new java.util.LinkedHashMap<>(row.get("type").getAsString().equals("0") ? items.get(0) : m());
            r.put("type", row.get("type").getAsString());
            r.put("itemType", items.get(0).get("itemType"));
            r.put("width", "750");
            r.put("height", row.get("type").getAsString().equals("1") ? "300" : "360");
            r.put("items", items);
            out.add(r);
        }
        return out;
    }

    private static Map<String, Object> item(String itemType, String id, String title, String img, String price, String oldPrice, String remaining) {
        return m("itemType", itemType, "id", id, "title", title, "name", title, "imgUrl", img, "picUrl", img, "price", price,
                "oldPrice", oldPrice, "remaining", remaining, "isUninProduct", "0", "couponPrice", "0", "couponExpectAmount", "0",
                "width", "360", "height", "360");
    }

    private static Map<String, Object> goodsItem(Goods g) {
        BigDecimal p = new BigDecimal(g.price);
        int stock = g.prices.stream().mapToInt(x -> x.inventory).sum();
        return item("2", g.id, g.name, g.coverImage, p.toPlainString(), p.multiply(new BigDecimal("1.2")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), String.valueOf(stock));
    }

    private static Map<String, Object> mchItem(Merchant m) {
        Map<String, Object> x = item("8", m.code, m.name, m.pic, "", "", "1");
        x.put("code", m.code);
        return x;
    }

    private static Map<String, Object> mallItem(State st, String martId) {
        for (JsonElement e : st.seed.getAsJsonArray("marts")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("martId").getAsString().equals(martId)) continue;
            Map<String, Object> x = item("4", martId, o.get("name").getAsString(), o.get("img").getAsString(), "0", "0", "1");
            x.put("mallid", martId);
            return x;
        }
        throw new IllegalStateException("seed: no mart " + martId);
    }

    private static Map<String, Object> union(State st, String id) {
        for (JsonElement e : st.seed.getAsJsonArray("union")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("id").getAsString().equals(id)) continue;
            Map<String, Object> x = item("2", id, o.get("title").getAsString(), o.get("img").getAsString(), o.get("price").getAsString(),
                    o.get("oldPrice").getAsString(), o.get("remaining").getAsString());
            for (String k : new String[]{"couponPrice", "couponExpectAmount", "couponUrl", "couponDes", "unionGoodsType"}) x.put(k, o.get(k).getAsString());
            x.put("isUninProduct", "1");
            return x;
        }
        throw fail("商品不存在");
    }
}
