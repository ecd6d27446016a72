// Stand-in for the app's backend (see LyServer): local merchants, favourites, merchant payments,
// offline orders and merchant reviews, banners and the home screen lists.
package com.norberex.ly.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberex.ly.server.LyServer.Req;
import com.norberex.ly.server.State.Collect;
import com.norberex.ly.server.State.Goods;
import com.norberex.ly.server.State.MchPay;
import com.norberex.ly.server.State.Merchant;
import com.norberex.ly.server.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.norberex.ly.server.LyServer.esc;
import static com.norberex.ly.server.LyServer.fail;
import static com.norberex.ly.server.LyServer.m;

final class MchRoutes {
    private MchRoutes() { }

    static void add(LyServer s) {
        State st = s.state;
        s.on("mch/trades", 'L', r -> st.seed.getAsJsonArray("merchantTypes"));
        s.on("mch/search", 'P', r -> {
            String trade = r.s("trade"), zone = r.s("mchZone"), kw = r.s("keyword"), act = r.s("activitySeqId");
            Stream<Merchant> x = inCity(st, r.s("mchCity")).filter(m -> (trade.isEmpty() || m.trade.equals(trade))
                    && (zone.isEmpty() || m.address.contains(zone)) && (act.isEmpty() || m.activity.equals(act))
                    && (kw.isEmpty() || m.name.contains(kw) || m.trade.contains(kw) || Arrays.asList(m.tags).contains(kw)));
            if (r.s("seqId").equals("2")) x = x.sorted(Comparator.comparingDouble(m -> km(r, m)));
            return views(st, r, x);
        });
        s.on("mch/hotMchs", 'P', r -> views(st, r, inCity(st, r.s("city")).sorted(Comparator.comparingInt(m -> -m.sales))));
        s.on("mch/highQuality", 'P', r -> views(st, r, inCity(st, r.s("city")).filter(m -> m.score >= 4.5)
                .sorted(Comparator.comparingDouble(m -> -m.score))));
        s.on("mch/recommend", 'P', r -> views(st, r, inCity(st, r.s("city")).filter(m -> m.mchType == 0 && m.score >= 4.3)));
        s.on("mch/get", 'R', r -> view(st, r, mch(st, r.need("code", "商户编号"))));
        s.on("mch/detail/page", 'X', r -> {
            Merchant m = mch(st, r.need("mchCode", "商户编号"));
            return LyServer.html(m.name, "<img src=\"" + m.pic + "\" width=\"100%\"><p>" + esc(m.desc) + "</p><p>" + esc(String.join(" · ", m.tags))
                    + "</p><p>营业时间: " + m.openTime + "</p><p>电话: " + esc(m.phone) + "</p><p>地址: " + esc(m.address)
                    + "</p><p><a href=\"javascript:window.ly.map()\">查看地图</a></p>");
        });
        // ---- favourites
        s.on("user/userCollection/get", 'P', r -> {
            User u = r.user();
            return st.collects.stream().filter(c -> c.uid.equals(u.id)).map(c -> {
                Merchant m = mch(st, c.mchCode);
                return m("id", c.id, "mchCode", m.code, "mchName", m.name, "pic", m.pic, "desc", m.desc, "merchant", view(st, r, m));
            }).collect(Collectors.toList());
        });
        s.on("user/userCollection/add", 'R', r -> {
            User u = r.user();
            Merchant m = mch(st, r.need("mchCode", "商户编号"));
            if (st.collects.stream().anyMatch(c -> c.uid.equals(u.id) && c.mchCode.equals(m.code))) throw fail("已收藏该商户");
            Collect c = new Collect();
            c.id = Integer.parseInt(st.nid()); c.uid = u.id; c.mchCode = m.code;
            st.collects.add(0, c);
            return c.id;
        });
        s.on("user/userCollection/delete", 'R', r -> {
            User u = r.user();
            int id = r.i("id", -1);
            if (!st.collects.removeIf(c -> c.uid.equals(u.id) && c.id == id)) throw fail("收藏不存在");
            return null;
        });
        // ---- merchant payments
        s.on("pay/mch/balance", 'R', r -> {
            User u = UserRoutes.payer(r, "password");
            Merchant m = mch(st, r.need("mchCode", "商户编号"));
            BigDecimal amount = r.amount("tranAmount");
            if (m.balancePayFlag <= 0) throw fail("该商户不支持余额支付");
            if (u.consumeBalance.add(u.aviableBalance).compareTo(amount) < 0) throw fail("余额不足");
            BigDecimal voucher = amount.min(u.consumeBalance);
            u.consumeBalance = u.consumeBalance.subtract(voucher);
            u.aviableBalance = u.aviableBalance.subtract(amount.subtract(voucher));
            u.totalConsumeAmount = u.totalConsumeAmount.add(amount);
            st.mchPay(u, m, amount, voucher, 3);
            UserRoutes.message(st, u, "支付成功", "您在" + m.name + "消费" + amount.setScale(2, BigDecimal.ROUND_HALF_UP) + "元。");
            return null;
        });
        s.on("pay/mch/wxpay", 'R', r -> wx(st, "mch" + payable(st, r).code, r.amount("tranAmount")));
        s.on("pay/mch/alipay", 'R', r -> ali("mch" + payable(st, r).code, r.amount("tranAmount"), payable(st, r).name));
        s.on("pay/mch/cash", 'R', r -> {
            Merchant m = payable(st, r);
            st.mchPay(r.user(), m, r.amount("tranAmount"), BigDecimal.ZERO, 1);
            return null;
        });
        s.on("user/offline/consumRecord/get", 'P', r -> {
            User u = r.user();
            int flag = r.i("flag", 0);
            return st.mchPays.stream().filter(p -> p.uid.equals(u.id) && (flag == 0 || p.state == flag)).collect(Collectors.toList());
        });
        // ---- merchant reviews
        s.on("user/comment/userWaitingComments/get", 'P', r -> pays(st, r, p -> !p.reviewed));
        s.on("user/comment/userComments/get", 'P', r -> pays(st, r, p -> p.reviewed).stream().map(p -> m("mchName", p.mchName,
                "mchCode", p.mchCode, "createTime", p.createTime, "content", p.content, "totalScore", p.totalScore,
                "images", images(st, p.images))).collect(Collectors.toList()));
        s.on("user/comment/add", 'R', r -> {
            String id = r.need("id", "订单");
            MchPay p = pays(st, r, x -> x.id.equals(id)).stream().findFirst().orElseThrow(() -> fail("订单不存在"));
            if (p.reviewed) throw fail("该订单已评价");
            p.content = r.need("content", "评价内容");
            p.totalScore = score(r, "totalScore"); p.envScore = score(r, "envScore"); p.serviceScore = score(r, "serviceScore");
            p.images = r.s("image");
            p.createTime = State.now();
            p.reviewed = true;
            return "评论成功";
        });
        // ---- banners and home lists
        s.on("advert/index/list", 'L', r -> {
            String city = r.s("city"), state = r.s("state");
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (!state.isEmpty() && !b.get("position").getAsString().equals(state)) continue;
                if (!city.isEmpty() && !b.get("city").getAsString().isEmpty() && !b.get("city").getAsString().startsWith(city)) continue;
                String img = b.get("img").getAsString();
                Map<String, Object> v = link(st, b);
                v.put("name", b.get("name").getAsString());
                for (String k : new String[]{"pic", "image", "imgUrl", "picUrl", "coverImg", "bannerImageUrl"}) v.put(k, img);
                out.add(v);
            }
            return out;
        });
        s.on("user/activity/index/get", 'L', r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                Map<String, Object> v = link(st, a);
                for (String k : new String[]{"name", "coverImg", "remark", "seqId"}) v.put(k, a.get(k).getAsString());
                out.add(v);
            }
            return out;
        });
        s.on("user/funcTopline/get", 'L', r -> st.seed.getAsJsonArray("mainTop"));
        s.on("user/like/get", 'L', r -> {
            Merchant m = top(st).get(0);
            Goods g = hot(st).get(0);
            Merchant mall = mch(st, g.mchCode);
            return Arrays.asList(
                    m("type", 1, "mchCode", m.code, "mchName", m.name, "image", m.pic, "detailUrl", m.detailUrl, "desciptionCode", 1),
                    m("type", 2, "goodsId", g.id, "goodsName", g.name, "mchCode", g.mchCode, "image", g.coverImage, "detailUrl", g.detailUrl, "desciptionCode", 2),
                    m("type", 3, "mchCode", mall.code, "mchName", mall.name, "image", mall.pic, "detailUrl", mall.detailUrl, "desciptionCode", 3));
        });
        s.on("user/all/like/get", 'L', r -> hot(st).stream().limit(10).collect(Collectors.toList()));
        s.on("user/personal", 'L', r -> {
            if (r.i("flag", 0) != 1) throw fail("参数flag不正确");
            return st.seed.getAsJsonArray("talents");
        });
        s.on("user/guess/search/get", 'L', r -> {
            List<Object> out = new ArrayList<>();
            top(st).stream().limit(4).forEach(m -> out.add(m("type", 1, "mchName", m.name, "mchCode", m.code, "image", m.pic)));
            hot(st).stream().limit(4).forEach(g -> out.add(m("type", 2, "goodsName", g.name, "mchName", mch(st, g.mchCode).name,
                    "mchCode", g.mchCode, "image", g.coverImage)));
            return out;
        });
    }

    static Merchant mch(State st, String code) {
        return st.merchants.stream().filter(m -> m.code.equals(code)).findFirst().orElseThrow(() -> fail("商户不存在"));
    }

    private static Merchant payable(State st, Req r) {
        r.user();
        Merchant m = mch(st, r.need("mchCode", "商户编号"));
        r.amount("tranAmount");
        return m;
    }

    private static Stream<Merchant> inCity(State st, String city) {
        return st.merchants.stream().filter(m -> city.isEmpty() || m.city.startsWith(city));
    }

    private static List<Merchant> top(State st) {
        return st.merchants.stream().sorted(Comparator.comparingInt(m -> -m.sales)).collect(Collectors.toList());
    }

    static List<Goods> hot(State st) {
        return st.goods.stream().sorted(Comparator.comparingInt(g -> -g.saleCount)).collect(Collectors.toList());
    }

    /** Distance from the caller's coordinates in km, or -1 when it sent none. */
    private static double km(Req r, Merchant m) {
        try {
            double lat = Double.parseDouble(r.s("latitude")), lng = Double.parseDouble(r.s("longitude"));
            double la = Math.toRadians(Double.parseDouble(m.latitude) - lat), lo = Math.toRadians(Double.parseDouble(m.longitude) - lng);
            double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(m.latitude))) * Math.pow(Math.sin(lo / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The merchant as the app reads it: with its distance from the caller and the caller's favourite id (-1 = none). */
    static JsonObject view(State st, Req r, Merchant m) {
        JsonObject o = LyServer.OUT.toJsonTree(m).getAsJsonObject();
        double km = km(r, m);
        o.addProperty("distance", km < 0 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
        User u = r.userOrNull();
        o.addProperty("userCollectionFlag", u == null ? -1 : st.collects.stream().filter(c -> c.uid.equals(u.id) && c.mchCode.equals(m.code))
                .mapToInt(c -> c.id).findFirst().orElse(-1));
        return o;
    }

    private static List<JsonObject> views(State st, Req r, Stream<Merchant> x) {
        return x.map(m -> view(st, r, m)).collect(Collectors.toList());
    }

    private static List<MchPay> pays(State st, Req r, Predicate<MchPay> p) {
        User u = r.user();
        return st.mchPays.stream().filter(x -> x.uid.equals(u.id) && p.test(x)).collect(Collectors.toList());
    }

    static int score(Req r, String k) {
        int v = r.i(k, 5);
        if (v < 1 || v > 5) throw fail("评分须为1到5");
        return v;
    }

    /** Uploaded image keys (comma separated) as URLs. */
    static List<String> images(State st, String keys) {
        return keys == null || keys.isEmpty() ? new ArrayList<>() : Arrays.stream(keys.split(",")).map(st::img).collect(Collectors.toList());
    }

    /** jumpWay, singleId and jumpValue of a banner or activity whose "ref" names a merchant or goods index, or a URL. */
    private static Map<String, Object> link(State st, JsonObject b) {
        int way = b.get("jumpWay").getAsInt();
        String ref = b.get("ref").getAsString();
        String id = way == 1 ? st.merchants.get(Integer.parseInt(ref)).code : way == 2 ? st.goods.get(Integer.parseInt(ref)).id : "";
        String url = way == 1 ? st.merchants.get(Integer.parseInt(ref)).detailUrl : way == 2 ? st.goods.get(Integer.parseInt(ref)).detailUrl : ref;
        return m("jumpWay", way, "singleId", id, "jumpValue", url);
    }

    /**
     * The prepayid is made here from the order number, partnerid and appid are fixed, and the sign
     * is an uppercased MD5 of prepayid, nonce, timestamp and amount with no key. In WeChat Pay the
     * prepayid comes from its order API, and the sign covers appid, noncestr, package, partnerid,
     * prepayid and timestamp together with the merchant's API key.
     */
    static Map<String, Object> wx(State st, String orderNo, BigDecimal amount) {
        String nonce = Long.toHexString(st.random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + orderNo;
        return m("appid", "ly-local", "partnerid", "1900000000", "prepayid", prepay, "noncestr", nonce, "timestamp", ts,
                "package", "Sign=WXPay", "sign", LyServer.md5(prepay + nonce + ts + amount.toPlainString()).toUpperCase());
    }

    /**
     * The orderString carries only out_trade_no, total_amount and subject as plain, unencoded
     * pairs with no signature. An Alipay app order string instead holds app_id, method and
     * biz_content (which wraps those order fields), plus a sign.
     */
    static Map<String, Object> ali(String orderNo, BigDecimal amount, String subject) {
        return m("orderString", "out_trade_no=" + orderNo + "&total_amount=" + amount.setScale(2, BigDecimal.ROUND_HALF_UP) + "&subject=" + subject);
    }
}
