// Stand-in for the app's backend (see LyServer): the mall (goods, specs, prices, brands, mall
// merchants), mall orders with payment, shipping, after-sale, logistics and reviews, and the
// discover commission goods with their purchases.
package com.norberex.ly.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberex.ly.server.LyServer.Req;
import com.norberex.ly.server.State.Address;
import com.norberex.ly.server.State.Commodity;
import com.norberex.ly.server.State.FindOrder;
import com.norberex.ly.server.State.Goods;
import com.norberex.ly.server.State.Merchant;
import com.norberex.ly.server.State.Order;
import com.norberex.ly.server.State.Price;
import com.norberex.ly.server.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.norberex.ly.server.LyServer.esc;
import static com.norberex.ly.server.LyServer.fail;
import static com.norberex.ly.server.LyServer.m;

final class ShopRoutes {
    private ShopRoutes() { }

    static final BigDecimal Z = BigDecimal.ZERO;

    static void add(LyServer s) {
        State st = s.state;
        // ---- goods
        s.on("shop/index", 'R', r -> m("goodsTypeList", st.seed.getAsJsonArray("goodsTypes"),
                "goodsList", LyServer.page(r, st.goods.stream().filter(g -> g.recommend != 0).collect(Collectors.toList()))));
        s.on("shop/hotSearch/get", 'L', r -> st.seed.getAsJsonArray("hotSearch"));
        s.on("shop/search", 'P', r -> {
            String kw = r.s("keyWords"), type = r.s("typeId"), brand = r.s("brandId"), brandType = r.s("brandTypeId"), act = r.s("activitySeqId");
            return sorted(r, st.goods.stream().filter(g -> (kw.isEmpty() || g.name.contains(kw)) && (type.isEmpty() || g.typeId.equals(type))
                    && (brand.isEmpty() || g.brandId.equals(brand)) && (brandType.isEmpty() || g.brandTypeId.equals(brandType))
                    && (act.isEmpty() || g.activity.equals(act))));
        });
        s.on("shop/brand/get", 'P', r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("brands")) {
                JsonObject b = e.getAsJsonObject();
                String id = b.get("id").getAsString();
                out.add(m("id", id, "name", b.get("name").getAsString(), "coverImage", b.get("coverImage").getAsString(),
                        "goodsList", st.goods.stream().filter(g -> g.brandId.equals(id)).limit(4).collect(Collectors.toList())));
            }
            return out;
        });
        s.on("shop/brand/type/get", 'L', r -> {
            String id = r.need("brandId", "品牌");
            for (JsonElement e : st.seed.getAsJsonArray("brands"))
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().getAsJsonArray("types");
            throw fail("品牌不存在");
        });
        s.on("shop/merchantGoods/get", 'P', r -> {
            Merchant m = MchRoutes.mch(st, r.need("mchCode", "商户编号"));
            return sorted(r, st.goods.stream().filter(g -> g.mchCode.equals(m.code)));
        });
        // MallService.getMerchantDetail(code, pageNo): the path is this server's choice.
        s.on("shop/merchant/get", 'R', r -> {
            Merchant m = MchRoutes.mch(st, r.need("code", "商户编号"));
            List<Goods> list = st.goods.stream().filter(g -> g.mchCode.equals(m.code)).collect(Collectors.toList());
            return m("converImage", m.pic, "mchName", m.name, "goodsCount", list.size(), "openTime", m.openTime,
                    "contactPhone", m.phone, "goodsList", LyServer.page(r, list));
        });
        s.on("shop/goods/detail/get", 'R', r -> goods(st, r.need("id", "商品id")));
        s.on("shop/goods/detail/page", 'X', r -> {
            Goods g = goods(st, r.need("id", "商品id"));
            StringBuilder b = new StringBuilder();
            for (String i : g.slideImages) b.append("<img src=\"").append(i).append("\" width=\"100%\">");
            b.append("<p>¥").append(g.price).append(" · 已售").append(g.saleCount).append("</p><p>").append(esc(g.txtDesc)).append("</p>");
            for (String i : g.picDescs) b.append("<img src=\"").append(i).append("\" width=\"100%\">");
            return LyServer.html(g.name, b + "<p><a href=\"javascript:window.ly.share()\">分享</a></p>");
        });
        s.on("shop/goodsSpec/get", 'L', r -> goods(st, r.need("id", "商品id")).specs);
        s.on("shop/goodsPrice/get", 'R', r -> {
            Goods g = goods(st, r.need("id", "商品id"));
            List<String> ids = Arrays.asList(r.s("specIds").split(","));
            return g.prices.stream().filter(p -> new HashSet<>(Arrays.asList(p.specIds.split(","))).equals(new HashSet<>(ids)))
                    .findFirst().orElseThrow(() -> fail("该规格的商品暂时无货!"));
        });
        // ---- checkout and payment
        s.on("shop/order/settleAmount/get", 'R', r -> {
            User u = r.user();
            if (!r.s("orderId").isEmpty()) {
                BigDecimal cash = unpaid(st, r).stream().map(o -> o.tranAmount).reduce(Z, BigDecimal::add);
                return amounts(cash, Z, Z);
            }
            BigDecimal cash = Z, cost = Z, voucher = Z;
            for (Object[] i : items(st, r)) {
                Goods g = (Goods) i[0];
                Price p = (Price) i[1];
                BigDecimal q = BigDecimal.valueOf((Integer) i[2]);
                cash = cash.add(p.cashAmount.multiply(q)).add(g.freeFeight ? Z : g.freight);
                cost = cost.add(p.expectAmount.multiply(q));
                voucher = voucher.add(p.consumeAmount.multiply(q));
            }
            voucher = voucher.min(u.consumeBalance);
            return amounts(cash.subtract(voucher).max(Z), cost, voucher);
        });
        s.on("shop/order/add", 'R', r -> {
            User u = r.user();
            List<Object[]> items = items(st, r);
            String addrId = r.need("addrId", "收货地址");
            Address a = st.addresses.stream().filter(x -> x.uid.equals(u.id) && x.id.equals(addrId)).findFirst().orElseThrow(() -> fail("收货地址不存在"));
            int flag = r.i("flag", 4);
            if (flag < 1 || flag > 4) throw fail("支付方式不正确");
            BigDecimal cost = Z;
            for (Object[] i : items) {
                if (((Price) i[1]).inventory < (Integer) i[2]) throw fail(((Goods) i[0]).name + " 库存不足");
                cost = cost.add(((Price) i[1]).expectAmount.multiply(BigDecimal.valueOf((Integer) i[2])));
            }
            BigDecimal have = flag == 1 ? u.totalExpectAmount : flag == 2 ? u.jfAmount : flag == 3 ? u.aviableBalance : cost;
            if (have.compareTo(cost) < 0) throw fail(new String[]{"贝壳币", "积分", "余额"}[flag - 1] + "不足");
            List<String> ids = new ArrayList<>();
            for (Object[] i : items) {
                Order o = st.order(u, (Goods) i[0], (Price) i[1], (Integer) i[2], a, flag);
                if (o.tranAmount.signum() == 0) paid(st, o);
                ids.add(o.id);
            }
            return m("orderId", String.join(",", ids), "type", String.valueOf(flag));
        });
        s.on("pay/shop/alipay", 'R', r -> {
            List<Order> os = unpaid(st, r);
            return MchRoutes.ali("shop" + String.join("_", ids(os)), total(os), os.get(0).goodsName);
        });
        s.on("pay/shop/wx", 'R', r -> {
            List<Order> os = unpaid(st, r);
            return MchRoutes.wx(st, "shop" + String.join("_", ids(os)), total(os));
        });
        s.on("pay/shop/balancePay", 'R', r -> {
            User u = UserRoutes.payer(r, "payPassword");
            List<Order> os = unpaid(st, r);
            if (u.aviableBalance.compareTo(total(os)) < 0) throw fail("余额不足");
            u.aviableBalance = u.aviableBalance.subtract(total(os));
            os.forEach(o -> paid(st, o));
            return "支付成功";
        });
        // ---- orders
        s.on("shop/order/get", 'P', r -> {
            int f = r.i("flag", 0);
            return orders(st, r, o -> o.state == f || f == 3 && o.state == 5 || o.state == 4 && o.prevState == f);
        });
        s.on("shop/order/cancel", 'P', r -> {
            Order o = order(st, r, "orderId");
            if (o.state != 0) throw fail("只能取消待付款的订单");
            st.giveBack(o, false);
            st.orders.remove(o);
            return new ArrayList<>();
        });
        s.on("shop/order/delete", 'P', r -> {
            Order o = order(st, r, "orderId");
            if (o.state != 3 && o.state != 5) throw fail("该订单不能删除");
            st.orders.remove(o);
            return new ArrayList<>();
        });
        s.on("shop/order/confirm", 'P', r -> {
            Order o = order(st, r, "orderId");
            if (o.state != 2 && !(o.state == 4 && o.prevState == 2)) throw fail("该订单不能确认收货");
            o.state = 3;
            o.signTime = State.now();
            o.refund = null;
            return new ArrayList<>();
        });
        s.on("shop/refund/add", 'R', r -> {
            Order o = order(st, r, "orderId");
            if (o.state != 1 && o.state != 2) throw fail("该订单不能申请售后");
            String company = r.s("logisticsCompany"), number = r.s("logisticsNumber");
            o.refund = m("type", number.isEmpty() ? 2 : 1, "reason", r.need("reason", "售后原因"), "remark", r.s("remark"),
                    "amount", o.tranAmount.add(o.balanceAmount), "expectAmount", o.expectAmount, "consumeAmount", o.consumeAmount,
                    "mchName", o.mchName, "amountType", 0, "logisticsCompany", company, "logisticsNumber", number, "createTime", State.now());
            o.prevState = o.state;
            o.state = 4;
            return "申请已提交";
        });
        s.on("shop/refund/cancel", 'R', r -> {
            Order o = order(st, r, "orderId");
            if (o.state != 4) throw fail("该订单没有进行中的售后");
            o.state = o.prevState;
            o.refund = null;
            return "已撤销";
        });
        s.on("shop/refund/get", 'R', r -> {
            Order o = order(st, r, "orderId");
            if (o.refund == null) throw fail("该订单没有售后记录");
            return o.refund;
        });
        s.on("shop/order/logistics/get", 'R', r -> {
            User u = r.user();
            String id = r.need("orderId", "订单");
            Order o = st.orders.stream().filter(x -> x.uid.equals(u.id) && x.id.equals(id)).findFirst().orElse(null);
            FindOrder f = st.findOrders.stream().filter(x -> x.uid.equals(u.id) && x.id.equals(id)).findFirst().orElse(null);
            if (o == null && f == null) throw fail("订单不存在");
            String shipped = o != null ? o.shipTime : f.shipTime, company = o != null ? o.logisticsCompany : f.logisticsCompany;
            List<Object> traces = new ArrayList<>();
            if (shipped != null) {
                traces.add(m("acceptStation", "您的订单已由" + company + "揽收", "acceptTime", shipped));
                traces.add(m("acceptStation", "快件运输中", "acceptTime", shipped));
                if (o != null && o.signTime != null) traces.add(m("acceptStation", "已签收,签收人: " + o.receiptPeople, "acceptTime", o.signTime));
            }
            return m("traces", traces);
        });
        // ---- reviews of goods
        s.on("shop/goodsComment/waitComment/get", 'P', r -> orders(st, r, o -> o.state == 3 && !o.reviewed).stream()
                .map(o -> m("id", o.id, "coverImage", o.goodsImage, "mchName", o.mchName, "goodsName", o.goodsName,
                        "specStr", o.goodsSpecDesc, "quantity", o.quantity, "commentTime", o.createTime)).collect(Collectors.toList()));
        s.on("shop/goodsComment/completeComment/get", 'P', r -> orders(st, r, o -> o.reviewed).stream()
                .map(o -> m("goodsName", o.goodsName, "specStr", o.goodsSpecDesc, "commentTime", o.commentTime, "content", o.content,
                        "totalScore", o.totalScore, "images", MchRoutes.images(st, o.images), "coverImage", o.goodsImage)).collect(Collectors.toList()));
        s.on("shop/goodsComment/add", 'R', r -> {
            Order o = order(st, r, "detailId");
            if (o.state != 3) throw fail("确认收货后才能评价");
            if (o.reviewed) throw fail("该商品已评价");
            o.content = r.need("content", "评价内容");
            o.totalScore = MchRoutes.score(r, "totalScore");
            o.logisticsScore = MchRoutes.score(r, "logisticsScore");
            o.qualityScore = MchRoutes.score(r, "qualityScore");
            o.images = r.s("image");
            o.commentTime = State.now();
            o.reviewed = true;
            goods(st, o.goodsId).commentCount++;
            return "评论成功";
        });
        // ---- discover commission goods
        s.on("find/goods/get", 'P', r -> st.findGoods);
        s.on("find/goods/detail/get", 'R', r -> findGoods(st, r.need("id", "商品id")));
        s.on("find/goods/detail/page", 'X', r -> {
            Commodity c = findGoods(st, r.need("id", "商品id"));
            return LyServer.html(c.name, "<img src=\"" + c.coverImage + "\" width=\"100%\"><p>¥" + c.price.setScale(2, BigDecimal.ROUND_HALF_UP)
                    + " · 已售" + c.saleCount + "</p>" + (r.s("ref").isEmpty() ? "" : "<p>推荐人: " + esc(r.s("ref")) + "</p>"));
        });
        s.on("find/recommendURL/get", 'R', r -> {
            User u = r.user();
            return findGoods(st, r.need("goodsId", "商品id")).detailUrl + "&ref=" + u.phone;
        });
        s.on("find/order/get", 'P', r -> {
            User u = r.user();
            return st.findOrders.stream().filter(f -> f.uid.equals(u.id)).collect(Collectors.toList());
        });
        s.on("pay/find/alipay", 'R', r -> {
            FindOrder f = findOrder(st, r);
            return MchRoutes.ali("find" + f.id, f.tranAmount, f.goodsName);
        });
        s.on("pay/find/wxpay", 'R', r -> {
            FindOrder f = findOrder(st, r);
            return MchRoutes.wx(st, "find" + f.id, f.tranAmount);
        });
    }

    static Goods goods(State st, String id) {
        return st.goods.stream().filter(g -> g.id.equals(id)).findFirst().orElseThrow(() -> fail("商品不存在"));
    }

    private static Commodity findGoods(State st, String id) {
        return st.findGoods.stream().filter(g -> g.id.equals(id)).findFirst().orElseThrow(() -> fail("商品不存在"));
    }

    /** Sorts by flag: 1 price high to low, 2 price low to high, 3 sales, 4 listing time ascending, 5 descending. */
    private static List<Goods> sorted(Req r, Stream<Goods> x) {
        Comparator<Goods> price = Comparator.comparing(g -> new BigDecimal(g.price));
        Comparator<Goods> c = new Comparator[]{null, price.reversed(), price, Comparator.comparingInt(g -> -((Goods) g).saleCount),
                Comparator.comparingLong(g -> ((Goods) g).listTime), Comparator.comparingLong(g -> -((Goods) g).listTime)}[Math.max(0, Math.min(5, r.i("flag", 0)))];
        return (c == null ? x : x.sorted(c)).collect(Collectors.toList());
    }

    private static Map<String, Object> amounts(BigDecimal cash, BigDecimal cost, BigDecimal voucher) {
        return m("totalCashAmount", cash, "costAmount", cost, "totalExpectAmount", cost, "totalJfAmount", cost,
                "balanceAmount", cost, "totalConsumeAmount", voucher);
    }

    /** The checkout rows of reqData: {goods, price, quantity} each. */
    private static List<Object[]> items(State st, Req r) {
        JsonArray a;
        try {
            a = new JsonParser().parse(r.need("reqData", "商品")).getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof LyServer.Fail) throw e;
            throw fail("商品信息格式不正确");
        }
        if (a.size() == 0) throw fail("商品不能为空");
        List<Object[]> out = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            Goods g = goods(st, o.get("goodsId").getAsString());
            String pid = o.get("priceId").getAsString();
            Price p = g.prices.stream().filter(x -> x.id.equals(pid)).findFirst().orElseThrow(() -> fail("商品规格不存在"));
            int q = o.get("quantity").getAsInt();
            if (q < 1) throw fail("购买数量不正确");
            out.add(new Object[]{g, p, q});
        }
        return out;
    }

    private static Order order(State st, Req r, String k) {
        User u = r.user();
        String id = r.need(k, "订单");
        return st.orders.stream().filter(o -> o.uid.equals(u.id) && o.id.equals(id)).findFirst().orElseThrow(() -> fail("订单不存在"));
    }

    private static List<Order> orders(State st, Req r, Predicate<Order> p) {
        User u = r.user();
        return st.orders.stream().filter(o -> o.uid.equals(u.id) && p.test(o)).collect(Collectors.toList());
    }

    /** The unpaid orders named by orderId (one id, or several joined by commas). */
    private static List<Order> unpaid(State st, Req r) {
        User u = r.user();
        List<Order> out = new ArrayList<>();
        for (String id : r.need("orderId", "订单").split(",")) {
            Order o = st.orders.stream().filter(x -> x.uid.equals(u.id) && x.id.equals(id.trim())).findFirst().orElseThrow(() -> fail("订单不存在"));
            if (o.state != 0) throw fail("订单已支付或已关闭");
            out.add(o);
        }
        return out;
    }

    private static List<String> ids(List<Order> os) { return os.stream().map(o -> o.id).collect(Collectors.toList()); }

    private static BigDecimal total(List<Order> os) { return os.stream().map(o -> o.tranAmount).reduce(Z, BigDecimal::add); }

    private static void paid(State st, Order o) {
        o.state = 1;
        goods(st, o.goodsId).saleCount += o.quantity;
    }

    /** A discover purchase, once its amounts and signature are checked. */
    private static FindOrder findOrder(State st, Req r) {
        User u = r.user();
        String addrId = r.need("addrId", "收货地址");
        if (st.addresses.stream().noneMatch(a -> a.uid.equals(u.id) && a.id.equals(addrId))) throw fail("收货地址不存在");
        Commodity c = findGoods(st, r.need("goodsId", "商品id"));
        int q = r.i("quantity", 0);
        if (q < 1) throw fail("购买数量不正确");
        BigDecimal total = c.price.multiply(BigDecimal.valueOf(q)).add(!c.freeFeight && c.freight.signum() > 0 ? c.freight : Z);
        if (r.amount("price").compareTo(c.price) != 0 || r.amount("tranAmount").compareTo(total) != 0) throw fail("商品价格已变化,请重新下单");
        if (!LyServer.md5(c.id + q + r.s("tranAmount") + "SIGN_SALT_PLACEHOLDER").equalsIgnoreCase(r.s("sign"))) throw fail("签名错误");
        FindOrder f = new FindOrder();
        f.id = st.nid(); f.uid = u.id; f.goodsId = c.id; f.addrId = addrId; f.goodsName = c.name; f.buyNum = q; f.tranAmount = total;
        f.time = State.now();
        st.findOrders.add(0, f);
        return f;
    }
}
