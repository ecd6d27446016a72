// Stand-in for the app's backend (see LyServer): accounts, codes, profile, messages, addresses,
// bank cards, wallet and commission withdrawals, bills, referral earnings and loans.
package com.norberex.ly.server;

import com.google.gson.JsonObject;
import com.norberex.ly.server.LyServer.Raw;
import com.norberex.ly.server.LyServer.Req;
import com.norberex.ly.server.State.Address;
import com.norberex.ly.server.State.BankCard;
import com.norberex.ly.server.State.Loan;
import com.norberex.ly.server.State.Message;
import com.norberex.ly.server.State.User;
import com.norberex.ly.server.State.Withdraw;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.norberex.ly.server.LyServer.fail;
import static com.norberex.ly.server.LyServer.m;

final class UserRoutes {
    private UserRoutes() { }

    static void add(LyServer s) {
        State st = s.state;
        // ---- codes, registration and login
        s.on("verifyCode/getImageVerifyCode", 'X', r -> {
            String key = r.need("key", "key");
            if (!key.equals("register") && !key.equals("forgetPwd")) throw fail("key不正确");
            return new Raw("image/png", LyServer.captcha(st.newCode(phone(r, "phone"), "image-" + key, true)));
        });
        s.on("sms/sendCommonCode", 'R', r -> sms(st, r, "register", "register", false));
        s.on("sms/sendForgetPwdCode", 'R', r -> sms(st, r, "forgetPwd", "forgetPwd", true));
        s.on("sms/sendMchForgetPwdCode", 'R', r -> {
            String phone = phone(r, "phone");
            if (st.merchants.stream().noneMatch(x -> x.phone.contains(phone))) throw fail("该手机号不是商户的联系电话");
            return sms(st, r, "forgetPwd", "mchForgetPwd", false);
        });
        s.on("user/register", 'R', r -> {
            String phone = phone(r, "phone"), pw = r.need("password", "密码"), code = r.need("verifyCode", "验证码");
            if (st.byPhone(phone) != null) throw fail("该手机号已注册");
            if (!st.useCode(phone, "register", code)) throw fail("验证码错误");
            User u = new User();
            u.id = st.nid(); u.phone = phone; u.password = pw; u.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
            st.users.add(u);
            message(st, u, "欢迎加入", "您的账号 " + phone + " 已注册成功。");
            return null;
        });
        s.on("user/findPassword", 'R', r -> {
            String phone = phone(r, "phone"), pw = r.need("password", "密码"), code = r.need("verifyCode", "验证码");
            User u = st.byPhone(phone);
            if (u == null) throw fail("该手机号未注册");
            if (!st.useCode(phone, "forgetPwd", code)) throw fail("验证码错误");
            u.password = pw;
            return null;
        });
        s.on("user/login", 'R', r -> {
            User u = st.byPhone(phone(r, "phone"));
            if (u == null || !u.password.equalsIgnoreCase(r.need("password", "密码"))) throw fail("手机号或密码错误");
            u.deviceToken = r.s("deviceToken");
            JsonObject o = LyServer.OUT.toJsonTree(st.view(u)).getAsJsonObject();
            o.addProperty("token", st.login(u));
            return o;
        });
        s.on("user/loginOut", 'R', r -> { st.logout(r.s("token")); return null; });
        s.on("user/userBaseInfo/get", 'R', r -> st.view(r.user()));
        // ---- passwords, phone, profile, verification
        s.on("user/updatePassword", 'R', r -> {
            User u = r.user();
            if (!u.password.equalsIgnoreCase(r.need("oldPassword", "原密码"))) throw fail("原密码错误");
            u.password = r.need("newPassword", "新密码");
            return null;
        });
        s.on("sms/sendModifyPayPwdCode", 'R', r -> {
            User u = r.user();
            if (!phone(r, "phone").equals(u.phone)) throw fail("手机号与当前账号不一致");
            st.newCode(u.phone, "payPwd", false);
            return null;
        });
        s.on("user/payPassword/add", 'R', r -> {
            User u = r.user();
            if (u.payPwd != null) throw fail("支付密码已设置");
            setPayPwd(u, r.need("payPassword", "支付密码"));
            return null;
        });
        s.on("user/payPassword/update", 'R', r -> {
            User u = r.user();
            String pw = r.need("payPassword", "支付密码");
            if (!st.useCode(u.phone, "payPwd", r.need("verifyCode", "验证码"))) throw fail("验证码错误");
            setPayPwd(u, pw);
            return null;
        });
        s.on("sms/sendModifyPhoneCode/old", 'R', r -> {
            User u = r.user();
            if (!phone(r, "oldPhone").equals(u.phone)) throw fail("原手机号与当前账号不一致");
            st.newCode(u.phone, "phoneOld", false);
            return null;
        });
        s.on("sms/sendModifyPhoneCode/new", 'R', r -> {
            User u = r.user();
            String newPhone = phone(r, "newPhone");
            if (!phone(r, "oldPhone").equals(u.phone)) throw fail("原手机号与当前账号不一致");
            if (st.byPhone(newPhone) != null) throw fail("新手机号已注册");
            if (!st.useCode(u.phone, "phoneOld", r.need("oldVerifyCode", "原手机验证码"))) throw fail("原手机验证码错误");
            st.newCode(newPhone, "phoneNew", false);
            return null;
        });
        s.on("user/phone/update", 'R', r -> {
            User u = r.user();
            String newPhone = phone(r, "newPhone");
            if (st.byPhone(newPhone) != null) throw fail("新手机号已注册");
            if (!st.useCode(newPhone, "phoneNew", r.need("newVerifyCode", "验证码"))) throw fail("验证码错误");
            u.phone = newPhone;
            return null;
        });
        s.on("user/userInfo/update", 'R', r -> {
            User u = r.user();
            u.avatar = st.img(r.need("avatar", "头像"));
            return m("avatar", u.avatar);
        });
        // An upload token in Qiniu's form (accessKey:sign:policy, the policy a URL-safe Base64 JSON with scope and deadline)
        s.on("user/getQiniuToken", 'R', r -> {
            // The middle part of this token is an MD5 of the encoded policy, made with no secret
            // key, and the access key is fixed. Qiniu differs: it signs the encoded policy with
            // HMAC-SHA1 under the account's secret key and URL-safe Base64 encodes that signature.
            String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"ly\",\"deadline\":"
                    + (System.currentTimeMillis() / 1000 + 3600) + ",\"endUser\":\"" + r.user().id + "\"}").getBytes(StandardCharsets.UTF_8));
            return "ly:" + LyServer.md5(policy) + ":" + policy;
        });
        // Qiniu's form upload, where the app's ly.qiniuUpHost setting sends the SDK: checks the token, stores the file by key
        s.on("/", 'X', r -> {
            Map<String, byte[]> parts = r.parts();
            String[] t = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8).split(":");
            String key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8), error = null;
            if (t.length != 3 || !t[1].equals(LyServer.md5(t[2]))) error = "bad token";
            else if (State.IN.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8), JsonObject.class)
                    .get("deadline").getAsLong() < System.currentTimeMillis() / 1000) error = "expired token";
            else if (key.isEmpty() || !parts.containsKey("file")) error = "no file or key";
            else st.uploads.put(key, parts.get("file"));
            // The hash returned here comes from LyServer.md5 over the file content. Qiniu's upload
            // response instead gives its own SHA-1 based etag of the content in that field.
            Raw out = new Raw("application/json", LyServer.OUT.toJson(error != null ? m("error", error)
                    : m("key", key, "hash", LyServer.md5(new String(parts.get("file"), StandardCharsets.ISO_8859_1)))).getBytes(StandardCharsets.UTF_8));
            out.status = error == null ? 200 : 401;
            return out;
        });
        s.on("user/verifyIdcard", 'R', r -> {
            User u = verifying(r);
            u.idcardName = r.need("idcardName", "姓名");
            u.idcard = idcard(r);
            u.identityFlag = 1;
            u.idVerifyReqFlag = 0;
            return null;
        });
        s.on("user/verifyIdcardReq", 'R', r -> {
            User u = verifying(r);
            u.idPhoto = r.need("idcardName", "姓名") + "|" + idcard(r) + "|" + r.need("idPhoto", "证件照片");
            u.idVerifyReqFlag = 1;
            return null;
        });
        // ---- messages
        s.on("user/message/get", 'P', r -> {
            User u = r.user();
            return st.messages.stream().filter(x -> x.uid.equals(u.id)).collect(Collectors.toList());
        });
        s.on("user/message/update", 'R', r -> {
            User u = r.user();
            String id = r.need("id", "消息id");
            st.messages.stream().filter(x -> x.uid.equals(u.id) && x.id.equals(id)).findFirst()
                    .orElseThrow(() -> fail("消息不存在")).state = 1;
            return null;
        });
        // ---- shipping addresses
        s.on("user/userInfo/address/get", 'L', r -> {
            User u = r.user();
            return st.addresses.stream().filter(a -> a.uid.equals(u.id))
                    .sorted(Comparator.comparingInt(a -> -a.defaultFlag)).collect(Collectors.toList());
        });
        s.on("user/userInfo/address/add", 'R', r -> {
            User u = r.user();
            Address a = fill(r, new Address());
            a.id = st.nid(); a.uid = u.id;
            if (st.addresses.stream().noneMatch(x -> x.uid.equals(u.id))) a.defaultFlag = 1;
            if (a.defaultFlag == 1) st.addresses.stream().filter(x -> x.uid.equals(u.id)).forEach(x -> x.defaultFlag = 0);
            st.addresses.add(st.address(a));
            return null;
        });
        s.on("user/userInfo/address/update", 'R', r -> {
            Address a = address(st, r);
            int was = a.defaultFlag;
            fill(r, a);
            if (a.defaultFlag == 1) st.addresses.stream().filter(x -> x.uid.equals(a.uid) && x != a).forEach(x -> x.defaultFlag = 0);
            else a.defaultFlag = was;
            st.address(a);
            return null;
        });
        s.on("user/userInfo/address/delete", 'R', r -> {
            Address a = address(st, r);
            st.addresses.remove(a);
            if (a.defaultFlag == 1) st.addresses.stream().filter(x -> x.uid.equals(a.uid)).findFirst().ifPresent(x -> x.defaultFlag = 1);
            return null;
        });
        // ---- bank cards
        s.on("user/withdraw/bindBankcard/get", 'L', r -> {
            User u = r.user();
            return st.cards.stream().filter(c -> c.uid.equals(u.id)).collect(Collectors.toList());
        });
        s.on("user/banks/get", 'L', r -> st.seed.getAsJsonArray("banks"));
        s.on("user/withdraw/bindBankcard/getBankPoint", 'R', r -> {
            String bank = r.need("bank", "银行"), province = r.need("province", "省份"), point = r.s("point");
            if (bank(st, "bankName", bank) == null) throw fail("不支持该银行");
            String p = province.replaceAll("(省|市|自治区)$", "");
            List<String> names = new ArrayList<>();
            for (String suffix : point.isEmpty() ? new String[]{"分行营业部", "城区支行", "开发区支行"} : new String[]{"营业室", "第一分理处"})
                names.add(point.isEmpty() ? bank + p + suffix : point + suffix);
            return point.isEmpty() ? m("points", names, "childs", new ArrayList<>()) : m("points", new ArrayList<>(), "childs", names);
        });
        s.on("user/withdraw/bindBankcard/add", 'R', r -> {
            User u = r.user();
            BankCard c = fill(st, r, new BankCard());
            c.id = st.nid(); c.uid = u.id;
            c.state = st.cards.stream().anyMatch(x -> x.uid.equals(u.id)) ? 0 : 1;
            st.cards.add(c);
            return null;
        });
        s.on("user/withdraw/bindBankcard/update", 'R', r -> { fill(st, r, card(st, r, "id")); return null; });
        s.on("user/withdraw/bindBankcard/delete", 'R', r -> {
            BankCard c = card(st, r, "id");
            st.cards.remove(c);
            if (c.state == 1) st.cards.stream().filter(x -> x.uid.equals(c.uid)).findFirst().ifPresent(x -> x.state = 1);
            return null;
        });
        // ---- wallet, bills, referrals
        s.on("user/withdraw/add", 'R', r -> {
            User u = payer(r, "password");
            int amount = withdrawAmount(r, 100, u.aviableBalance);
            Withdraw w = withdraw(st, u, amount, "wallet", card(st, r, "id").id);
            u.aviableBalance = u.aviableBalance.subtract(w.withdrawAmout);
            return null;
        });
        s.on("user/wallet/consumRecord/get", 'P', r -> {
            User u = r.user();
            return st.mchPays.stream().filter(p -> p.uid.equals(u.id)).collect(Collectors.toList());
        });
        s.on("user/wallet/withdraw/get", 'P', r -> withdraws(st, r, "wallet"));
        s.on("user/wallet/feedback/get", 'P', r -> incomes(st, r.user(), "earning", null));
        s.on("user/recommendProfit/get", 'P', r -> {
            List<JsonObject> rows = incomes(st, r.user(), "referral", null);
            Map<String, Object> page = LyServer.page(r, rows);
            page.put("totalqueryAmount", rows.stream().map(o -> o.get("tranAmount").getAsBigDecimal()).reduce(BigDecimal.ZERO, BigDecimal::add));
            return page;
        });
        s.on("user/recommendProfit/user/get", 'L', r -> incomes(st, r.user(), "referral", "user").stream()
                .map(o -> m("desc", o.get("phone").getAsString() + " 于" + o.get("tranTime").getAsString().substring(0, 10) + "注册成为会员"))
                .collect(Collectors.toList()));
        s.on("user/recommendProfit/mch/get", 'L', r -> incomes(st, r.user(), "referral", "mch").stream()
                .map(o -> m("desc", o.get("name").getAsString() + " 于" + o.get("tranTime").getAsString().substring(0, 10) + "入驻成为商户"))
                .collect(Collectors.toList()));
        s.on("user/recomendUser/get", 'R', r -> m("url", st.base + LyServer.API + "page/register?ref=" + r.user().phone));
        s.on("page/register", 'X', r -> LyServer.html("注册", "<p>推荐人: " + LyServer.esc(r.s("ref"))
                + "</p><p>下载应用后使用手机号注册。</p>"));
        // ---- discover commission
        s.on("find/commissionUser/get", 'R', r -> {
            User u = r.user();
            boolean buyer = st.findOrders.stream().anyMatch(f -> f.uid.equals(u.id));
            return m("userState", buyer ? 2 : 1, "avilableBalance", u.commission, "sysTime", System.currentTimeMillis(),
                    "costRebateList", incomes(st, u, "commission", null).stream()
                            .filter(o -> o.get("type").getAsInt() == 1 && o.get("state").getAsInt() == 0)
                            .map(o -> m("amount", o.get("amount"), "accountTime", o.get("accountTimeTamp"))).collect(Collectors.toList()));
        });
        s.on("find/recommend/profit/get", 'R', r -> {
            List<JsonObject> rows = incomes(st, r.user(), "commission", null);
            return m("sysTime", System.currentTimeMillis(), "totalCostRebateAmount", sum(rows, 1), "totalRecommendRebateAmount", sum(rows, 2),
                    "list", LyServer.page(r, rows));
        });
        s.on("find/withdrawFee/get", 'R', r -> st.seed.get("findWithdrawFee").getAsBigDecimal());
        s.on("find/withdraw/add", 'R', r -> {
            User u = payer(r, "password");
            int amount = withdrawAmount(r, 40, u.commission);
            Withdraw w = withdraw(st, u, amount, "find", card(st, r, "bankcardId").id);
            u.commission = u.commission.subtract(w.withdrawAmout);
            return null;
        });
        s.on("find/withdraw/get", 'P', r -> withdraws(st, r, "find"));
        // ---- loans
        s.on("user/userLoan/get", 'P', r -> loans(st, r, 1));
        s.on("user/userLoan/authing/get", 'P', r -> loans(st, r, 0));
        s.on("user/userLoan/fail/get", 'P', r -> loans(st, r, 2));
        s.on("user/userLoan/add", 'R', r -> {
            User u = r.user();
            Loan l = new Loan();
            l.uid = u.id; l.name = r.need("name", "姓名"); l.address = r.need("address", "地址"); l.phone = phone(r, "phone");
            l.type = r.i("type", 0);
            if (l.type != 1 && l.type != 3) throw fail("贷款用途不正确");
            l.createTime = State.now();
            st.loans.add(0, l);
            return null;
        });
    }

    static String phone(Req r, String k) {
        String p = r.need(k, "手机号");
        if (!p.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return p;
    }

    /** Checks the picture code for the phone, then sends an SMS code (kept in the state; no SMS goes out). */
    private static Object sms(State st, Req r, String imageKey, String purpose, boolean mustExist) {
        String phone = phone(r, "phone"), code = r.need("imageVerifyCode", "图形验证码");
        if (mustExist && st.byPhone(phone) == null) throw fail("该手机号未注册");
        if (purpose.equals("register") && st.byPhone(phone) != null) throw fail("该手机号已注册");
        if (!st.useCode(phone, "image-" + imageKey, code)) throw fail("图形验证码错误");
        st.newCode(phone, purpose, false);
        return null;
    }

    static void message(State st, User u, String title, String content) {
        Message m = new Message();
        m.id = st.nid(); m.uid = u.id; m.title = title; m.content = content; m.createTime = State.now();
        st.messages.add(0, m);
    }

    private static void setPayPwd(User u, String hash) {
        u.payPwd = hash;
        u.payPassword = "1";
        u.payPwdFlag = 1;
    }

    /** The user, once the pay password sent as parameter k is checked. */
    static User payer(Req r, String k) {
        User u = r.user();
        String pw = r.need(k, "支付密码");
        if (u.payPwd == null) throw fail("请先设置支付密码");
        if (!u.payPwd.equalsIgnoreCase(pw)) throw fail("支付密码错误");
        return u;
    }

    private static User verifying(Req r) {
        User u = r.user();
        if (u.identityFlag == 1) throw new LyServer.Fail(2037, "已完成实名认证");
        return u;
    }

    private static String idcard(Req r) {
        String c = r.need("cardNo", "身份证号码");
        if (!c.matches("\\d{17}[\\dXx]")) throw fail("身份证号码格式不正确");
        return c.toUpperCase();
    }

    private static Address fill(Req r, Address a) {
        a.name = r.need("name", "收货人");
        a.phone = r.need("phone", "联系电话");
        if (!a.phone.matches("[\\d-]{7,20}")) throw fail("联系电话格式不正确");
        a.province = r.need("province", "省份");
        a.city = r.need("city", "城市");
        a.zone = r.s("zone");
        a.address = r.need("address", "详细地址");
        a.zipCode = r.s("zipCode");
        a.defaultFlag = r.s("defaultFlag").equals("1") ? 1 : 0;
        return a;
    }

    private static Address address(State st, Req r) {
        User u = r.user();
        String id = r.need("id", "地址id");
        return st.addresses.stream().filter(a -> a.uid.equals(u.id) && a.id.equals(id)).findFirst().orElseThrow(() -> fail("地址不存在"));
    }

    private static JsonObject bank(State st, String field, String value) {
        for (Object o : st.seed.getAsJsonArray("banks")) {
            JsonObject b = (JsonObject) o;
            if (b.get(field).getAsString().equals(value)) return b;
        }
        return null;
    }

    private static BankCard fill(State st, Req r, BankCard c) {
        JsonObject b = bank(st, "id", r.need("bankId", "银行"));
        if (b == null) throw fail("不支持该银行");
        c.bankId = b.get("id").getAsString();
        c.bankName = b.get("bankName").getAsString();
        c.bankImg = b.get("bankImg").getAsString();
        c.withdrawRateDesc = b.get("rateDesc").getAsString();
        c.bankAccount = r.need("bankAccount", "银行卡号");
        if (!c.bankAccount.matches("\\d{16,19}")) throw fail("银行卡号格式不正确");
        c.realName = r.need("realName", "持卡人");
        c.bankAccountPro = r.need("bankAccountPro", "开户省份");
        c.bankBranch = r.s("bankBranch");
        c.bankPoint = r.s("bankPoint");
        c.bankPointBranch = r.s("bankPointBranch");
        if (c.bankBranch.isEmpty() && (c.bankPoint.isEmpty() || c.bankPointBranch.isEmpty())) throw fail("开户行不能为空");
        c.bankBranchNo = r.s("bankBranchNo");
        if (!c.bankBranchNo.isEmpty() && !c.bankBranchNo.matches("\\d{12}")) throw fail("联行号应为12位数字");
        return c;
    }

    private static BankCard card(State st, Req r, String k) {
        User u = r.user();
        String id = r.need(k, "银行卡");
        return st.cards.stream().filter(c -> c.uid.equals(u.id) && c.id.equals(id)).findFirst().orElseThrow(() -> fail("银行卡不存在"));
    }

    private static int withdrawAmount(Req r, int min, BigDecimal available) {
        int a = r.i("withdrawAmount", 0);
        if (a < min || a % 10 != 0) throw fail("提现金额须为不少于" + min + "的10的整数倍");
        if (available.compareTo(BigDecimal.valueOf(a)) < 0) throw fail("可提现余额不足");
        return a;
    }

    private static Withdraw withdraw(State st, User u, int amount, String kind, String cardId) {
        Withdraw w = new Withdraw();
        w.id = st.nid(); w.uid = u.id; w.kind = kind; w.cardId = cardId; w.withdrawAmout = BigDecimal.valueOf(amount);
        w.successTime = State.now(); w.state = 0;
        st.withdraws.add(0, w);
        return w;
    }

    private static List<Withdraw> withdraws(State st, Req r, String kind) {
        User u = r.user();
        return st.withdraws.stream().filter(w -> w.uid.equals(u.id) && w.kind.equals(kind)).collect(Collectors.toList());
    }

    static List<JsonObject> incomes(State st, User u, String kind, String who) {
        return st.incomes.stream().filter(o -> o.get("uid").getAsString().equals(u.id) && o.get("kind").getAsString().equals(kind)
                && (who == null || o.get("who").getAsString().equals(who))).map(o -> {
                    JsonObject c = o.deepCopy();
                    c.remove("uid");
                    c.remove("kind");
                    c.remove("days");
                    return c;
                }).collect(Collectors.toList());
    }

    private static BigDecimal sum(List<JsonObject> rows, int type) {
        return rows.stream().filter(o -> o.get("type").getAsInt() == type).map(o -> o.get("amount").getAsBigDecimal())
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static List<Loan> loans(State st, Req r, int status) {
        User u = r.user();
        return st.loans.stream().filter(l -> l.uid.equals(u.id) && l.status == status).collect(Collectors.toList());
    }
}
