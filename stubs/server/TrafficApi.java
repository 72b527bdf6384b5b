// Stand-in server, part 2 of 3: violation queries (IlleaglBusiness/*, IllegalQuery/*) over the vehicles, licences and
// violations of data.json, fine orders (IllegalPayment/*; only the bank, i.e. a test's markPaid, makes one paid; one with
// nothing to pay completes at once) and move-car requests (VehicleBusiness/*; the SMS to the other owner is recorded as sent).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import server.StandInServer.Fail;
import server.StandInServer.Params;

import static server.StandInServer.clean;
import static server.StandInServer.dec;
import static server.StandInServer.money;
import static server.StandInServer.now;
import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.one;
import static server.StandInServer.page;
import static server.StandInServer.s;

class TrafficApi {

    /** Names of the kinds of violation (wflx), as the payment screen words them. */
    private static final String[] WFLX = {"有违法事实", "非现场违法信息", "本系统暂不支持", "正在处理中", "扣分不可缴", "扣分可缴", "警告", "本系统暂不支持"};
    private static final String[] RECORD = {"xh", "jdsbh", "clbj", "wflx", "wfsj", "wfdz", "wfxwmc", "wfjfs", "fkje", "znj", "hpzl", "hphm", "jszh"};
    private static final String[] ORDER = {"orderId", "createTime", "hphm", "hzpl_v", "wfsj", "wfdz", "wfxwmc", "wflx_v", "wfjfs", "fkje", "znj", "amount", "status"};
    private final StandInServer srv;

    TrafficApi(StandInServer srv) {
        this.srv = srv;
        srv.route("IlleaglBusiness/fetchCarIlleagelInfo", p -> {
            checkCaptcha(p, false);
            JsonObject v = checkedVehicle(p.get("hphm"), p.get("hpzl"), p.get("fdjh"));
            JsonArray result = new JsonArray();
            for (JsonObject r : open(x -> sameCar(x, v)))
                result.add(brief(r));
            JsonObject d = new JsonObject();
            d.add("total", totals(s(v, "hphm"), s(v, "hpzl")));
            d.add("result", result);
            return one(d);
        });
        srv.route("IlleaglBusiness/fetchAllIlleagelInfo", this::allIllegal);
        srv.route("IllegalQuery/illegalInfoQueryByCar", p -> {
            JsonObject v = checkedVehicle(p.get("hphm"), p.get("hpzl"), p.get("fdjh"));
            return one(carResult(s(v, "hphm"), s(v, "hpzl"), p.get("fdjh"), open(x -> sameCar(x, v))));
        });
        srv.route("IllegalQuery/illegalInfoQueryByjszh", p -> {
            JsonObject l = srv.licence(p.get("jszh"));
            if (l == null)
                throw new Fail("未查询到该驾驶证");
            return carResult("", "", "", open(x -> s(x, "jszh").equalsIgnoreCase(s(l, "jszh"))));
        });
        srv.route("IllegalQuery/illegalInfoQueryByjsdsbh", p -> {
            String back6 = p.any("jszhbacksix", "jszhBack6");
            List<JsonObject> l = open(x -> s(x, "jdsbh").equalsIgnoreCase(p.get("jdsbh")));
            if (p.get("jdsbh").isEmpty() || l.isEmpty())
                throw new Fail("未查询到该决定书编号的违法记录");
            if (back6.isEmpty() || !s(l.get(0), "jszh").toUpperCase().endsWith(back6.toUpperCase()))
                throw new Fail("驾驶证号后六位不正确");
            return one(carResult(s(l.get(0), "hphm"), s(l.get(0), "hpzl"), "", l));
        });
        srv.route("IllegalPayment/illegalPaymentCheck", this::paymentCheck);
        srv.route("IllegalPayment/illegalBillApply", this::billApply);
        srv.route("IllegalPayment/getCCBPaymentURL", this::paymentPage);
        srv.route("IllegalPayment/fetchPaymentReusltList", this::orders);
        String vb = "VehicleBusiness/";
        srv.route(vb + "applyMoveCar", this::applyMoveCar);
        srv.route(vb + "fetchMoveCarDetail", p -> {
            JsonObject mc = moveCar(p);
            JsonObject d = obj("status", s(mc, "status"), "licensePlate", s(mc, "hphm"), "countDown", String.valueOf(countDown(mc)));
            d.add("moveCarDetails", mc.getAsJsonArray("details").deepCopy());
            return one(d);
        });
        srv.route(vb + "fetchMoveCarUpdateDetail", p -> {
            JsonObject mc = activeMoveCar(p);
            String status = p.get("status");
            if (status.equals("1")) {
                if (s(mc, "status").equals("1"))
                    throw new Fail("已经催促过车主了");
                mc.addProperty("status", "1");
                notifyOwner(mc, "1");
            } else if (status.equals("2") || status.equals("3")) {
                mc.addProperty("status", status);
                mc.getAsJsonArray("details").add(obj("type", status, "sendStatus", "1", "createTime", now()));
            } else
                throw new Fail("状态不正确");
            return new JsonObject();
        });
        srv.route(vb + "fetchMoveCarDetailList", p -> {
            JsonArray list = new JsonArray();
            List<JsonObject> mine = srv.all("moveCars", x -> {
                JsonObject m = srv.member(s(x, "memberId"));
                return !p.get("phone").isEmpty() && s(m, "phone").equals(p.get("phone"));
            });
            Collections.reverse(mine);
            for (JsonObject mc : mine) {
                countDown(mc);
                list.add(obj("moveCarId", s(mc, "moveCarId"), "memberId", s(mc, "memberId"), "createTime", s(mc, "createTime"), "status", s(mc, "status")));
            }
            JsonObject d = new JsonObject();
            d.add("resultList", list);
            return one(d);
        });
        srv.route(vb + "resendMoveCarMess", p -> {
            JsonObject mc = activeMoveCar(p);
            if (!p.get("type").equals("0") && !p.get("type").equals("1"))
                throw new Fail("短信类型不正确");
            notifyOwner(mc, p.get("type"));
            return new JsonObject();
        });
    }

    // ---- records ----

    JsonObject vehicle(String hphm, String hpzl) {
        return srv.first("vehicles", x -> s(x, "hphm").equalsIgnoreCase(hphm) && (hpzl.isEmpty() || s(x, "hpzl").equals(hpzl)));
    }

    /** The vehicle, when on record and (if given) its engine number ends with fdjh. */
    private JsonObject checkedVehicle(String hphm, String hpzl, String fdjh) throws Fail {
        JsonObject v = vehicle(hphm, hpzl);
        if (hphm.isEmpty() || v == null)
            throw new Fail("未查询到该车辆信息，请核对号牌号码和号牌种类");
        if (!s(v, "fdjh").toUpperCase().endsWith(fdjh.toUpperCase()))
            throw new Fail("发动机号不正确");
        return v;
    }

    private static boolean sameCar(JsonObject r, JsonObject v) {
        return s(r, "hphm").equalsIgnoreCase(s(v, "hphm")) && s(r, "hpzl").equals(s(v, "hpzl"));
    }

    /** Violations not yet dealt with (their order paid). */
    List<JsonObject> open(Predicate<JsonObject> test) {
        return srv.all("violations", x -> !x.has("done") && test.test(x));
    }

    /** {total_num, total_fkje, total_wfjfs} of a car's open violations. */
    JsonObject totals(String hphm, String hpzl) {
        return sums(open(x -> s(x, "hphm").equalsIgnoreCase(hphm) && s(x, "hpzl").equals(hpzl)));
    }

    private static JsonObject sums(List<JsonObject> l) {
        double fkje = 0;
        int points = 0;
        for (JsonObject r : l) {
            fkje += dec(s(r, "fkje"));
            points += num(s(r, "wfjfs"), 0);
        }
        return obj("total_num", String.valueOf(l.size()), "total_fkje", money(fkje), "total_wfjfs", String.valueOf(points));
    }

    /** A violation as the car and driver query lists show it. */
    private static JsonObject brief(JsonObject r) {
        return obj("hphm", s(r, "hphm"), "wfsj", s(r, "wfsj"), "wfdz", s(r, "wfdz"), "wfxwmc", s(r, "wfxwmc"), "fkje", s(r, "fkje"), "wfjfs", s(r, "wfjfs"));
    }

    /** CarResultFromQueryClassMDL: the records and their count and sums. */
    private static JsonObject carResult(String hphm, String hpzl, String fdjh, List<JsonObject> records) {
        JsonObject d = obj("hphm", hphm, "hpzl", hpzl, "fdjh", fdjh), t = sums(records);
        JsonArray arr = new JsonArray();
        for (JsonObject r : records) {
            JsonObject o = new JsonObject();
            for (String k : RECORD)
                o.addProperty(k, s(r, k));
            arr.add(o);
        }
        d.addProperty("recordsNum", records.size());
        d.add("recordsWFJFTotal", t.get("total_wfjfs"));
        d.add("recordsFKJETotal", t.get("total_fkje"));
        d.add("records", arr);
        return d;
    }

    /** Single use: the uuid's answer is dropped whatever the outcome. Bound cars are queried without one. */
    private void checkCaptcha(Params p, boolean required) throws Fail {
        String uuid = p.get("uuid"), code = p.get("code");
        if (!required && uuid.isEmpty() && code.isEmpty())
            return;
        String answer = srv.captchas.remove(uuid);
        if (code.isEmpty())
            throw new Fail("请输入验证码");
        if (answer == null)
            throw new Fail("验证码已失效，请刷新");
        if (!answer.equalsIgnoreCase(code))
            throw new Fail("验证码错误");
    }

    private JsonElement allIllegal(Params p) throws Fail {
        checkCaptcha(p, true);
        List<JsonObject> rows;
        if (!p.get("jdsbh").isEmpty())
            rows = open(x -> s(x, "jdsbh").equalsIgnoreCase(p.get("jdsbh")));
        else {
            JsonObject l = srv.licence(p.get("jszh"));
            if (l == null)
                throw new Fail("未查询到该驾驶证信息");
            if (!s(l, "dabh").equals(p.get("dabh")))
                throw new Fail("档案编号不正确");
            rows = open(x -> s(x, "jszh").equalsIgnoreCase(s(l, "jszh")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : rows)
            out.add(brief(r));
        return out;
    }

    // ---- orders ----

    /** The open violation a payment call names: by xh, else by decision number. */
    private JsonObject record(String xh, String jdsbh) throws Fail {
        List<JsonObject> l = !xh.isEmpty() ? srv.all("violations", x -> s(x, "xh").equals(xh))
                : srv.all("violations", x -> !jdsbh.isEmpty() && s(x, "jdsbh").equalsIgnoreCase(jdsbh));
        if (l.isEmpty())
            throw new Fail("未查询到该违法记录");
        if (l.get(0).has("done"))
            throw new Fail("该违法已处理");
        String wflx = s(l.get(0), "wflx");
        if (wflx.equals("3"))
            throw new Fail("该违法正在处理中");
        if (wflx.equals("4"))
            throw new Fail("该违法扣分不可网上缴款");
        if (wflx.equals("2") || wflx.equals("7"))
            throw new Fail("本系统暂不支持办理该违法");
        return l.get(0);
    }

    /** Refused when the licence's points plus this violation's would reach 12. */
    private JsonElement paymentCheck(Params p) throws Fail {
        JsonObject r = record(p.any("xh", "mOrder_no"), p.any("jdsbh", "mFine_number"));
        int points = num(p.get("wfjfs").isEmpty() ? s(r, "wfjfs") : p.get("wfjfs"), 0);
        String jszh = p.any("jszh", "sName").isEmpty() ? s(r, "jszh") : p.any("jszh", "sName");
        JsonObject l = srv.licence(jszh);
        if (points > 0 && l == null)
            throw new Fail("未查询到驾驶证信息");
        if (points > 0 && num(s(l, "score"), 0) + points > 11)
            throw new Fail("驾驶证累积记分加本次记分已达12分，不能网上办理");
        return new JsonObject();
    }

    /** Creates the order for a violation (status 9, unpaid; with nothing to pay, complete at once), or answers the unpaid one it already has. */
    private JsonElement billApply(Params p) throws Fail {
        if (p.get("memberId").isEmpty())
            throw new Fail("请先登录");
        JsonObject r = record(p.get("xh"), p.get("jdsbh"));
        JsonObject o = srv.first("orders", x -> s(x, "xh").equals(s(r, "xh")) && s(x, "status").equals("9"));
        if (o != null)
            return obj("orderId", s(o, "orderId"));
        JsonObject m = srv.member(p.get("memberId"));
        String jszh = s(r, "jszh").isEmpty() ? s(m, "jszh") : s(r, "jszh");
        double fkje = dec(s(r, "fkje")), znj = dec(s(r, "znj"));
        o = obj("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + srv.nextId(), "memberId", p.get("memberId"),
                "xh", s(r, "xh"), "jszh", jszh, "createTime", now(), "hphm", s(r, "hphm"),
                "hzpl_v", srv.typeName("4", s(r, "hpzl")), "wfsj", s(r, "wfsj"), "wfdz", s(r, "wfdz"), "wfxwmc", s(r, "wfxwmc"),
                "wflx_v", WFLX[num(s(r, "wflx"), 0) % WFLX.length], "wfjfs", s(r, "wfjfs"), "fkje", s(r, "fkje"),
                "znj", String.valueOf(Math.round(znj * 100)), "amount", money(fkje + znj), "status", "9");
        srv.list("orders").add(o);
        if (fkje + znj == 0)
            markPaid(s(o, "orderId"));
        return obj("orderId", s(o, "orderId"));
    }

    private JsonObject order(String orderId) {
        return srv.first("orders", x -> s(x, "orderId").equals(orderId));
    }

    /** The bank's page for the order, shown in the app's web view; paying happens at the bank, outside the app. */
    private JsonElement paymentPage(Params p) throws Fail {
        JsonObject o = order(p.get("orderId"));
        if (o == null)
            throw new Fail("订单不存在");
        if (!s(o, "status").equals("9"))
            throw new Fail("该订单不是待支付状态");
        String html = "<html><head><meta charset=\"utf-8\"/><title>中国建设银行</title></head><body><h3>中国建设银行 网上支付</h3><p>订单号："
                + s(o, "orderId") + "</p><p>应付金额：" + s(o, "amount") + " 元</p><p>请使用建设银行网上银行或手机银行完成支付。</p></body></html>";
        return obj("orderId", s(o, "orderId"), "amount", s(o, "amount"), "html", html);
    }

    /** My transactions' tabs: complete, processing (unpaid included), expired; any other value is one status code. */
    private static boolean inTab(String tab, String status) {
        switch (tab) {
            case "complete": return status.equals("0") || status.equals("3");
            case "processing": return status.equals("-1") || status.equals("2") || status.equals("4") || status.equals("9");
            case "expired": return status.equals("1");
            default: return status.equals(tab);
        }
    }

    private JsonElement orders(Params p) throws Fail {
        if (p.get("memberId").isEmpty() && p.get("orderId").isEmpty())
            throw new Fail("请先登录");
        String status = p.get("status");
        List<JsonObject> rows = srv.all("orders", x -> (p.get("memberId").isEmpty() || s(x, "memberId").equals(p.get("memberId")))
                && (p.get("orderId").isEmpty() || s(x, "orderId").equals(p.get("orderId")))
                && (status.isEmpty() || inTab(status, s(x, "status"))));
        Collections.reverse(rows);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = new JsonObject();
            for (String k : ORDER)
                r.addProperty(k, s(rows.get(i), k));
            rows.set(i, r);
        }
        JsonArray list = new JsonArray();
        if (p.get("pageNo").isEmpty())
            rows.forEach(list::add);
        else
            page(rows, p.get("pageNo"), "10", list);
        JsonObject d = new JsonObject();
        d.add("resultList", list);
        return one(d);
    }

    /** The bank's word that an order is paid: the violation is dealt with and its points go on the licence (the payer's, for a non-site one). */
    boolean markPaid(String orderId) {
        JsonObject o = order(orderId);
        if (o == null || !s(o, "status").equals("9"))
            return false;
        o.addProperty("status", "0");
        JsonObject r = srv.first("violations", x -> s(x, "xh").equals(s(o, "xh")));
        r.addProperty("done", true);
        JsonObject l = srv.licence(s(o, "jszh"));
        if (l != null)
            l.addProperty("score", String.valueOf(num(s(l, "score"), 0) + num(s(r, "wfjfs"), 0)));
        return true;
    }

    // ---- move-car requests ----

    private JsonElement applyMoveCar(Params p) throws Fail {
        String memberId = p.get("memberId");
        if (srv.member(memberId) == null)
            throw new Fail("请先登录");
        if (p.get("hphm").isEmpty())
            throw new Fail("请输入车牌号码");
        for (JsonObject mc : srv.all("moveCars", x -> s(x, "memberId").equals(memberId) && s(x, "hphm").equalsIgnoreCase(p.get("hphm"))))
            if (countDown(mc) > 0)
                throw new Fail("该车辆已有进行中的挪车申请");
        JsonArray photos = new JsonArray();
        for (String url : p.get("photos").split(","))
            if (!clean(url).isEmpty())
                photos.add(clean(url));
        JsonObject mc = obj("moveCarId", srv.nextId(), "memberId", memberId, "hphm", p.get("hphm").toUpperCase(), "hpzl", p.get("hpzl"),
                "location", p.get("location"), "source", p.get("source"), "type", p.get("type"), "createTime", now(), "status", "0");
        mc.addProperty("createMillis", System.currentTimeMillis());
        mc.add("photos", photos);
        mc.add("details", new JsonArray());
        srv.list("moveCars").add(mc);
        notifyOwner(mc, "0");
        return obj("moveCarId", s(mc, "moveCarId"));
    }

    /** Texts the owner on record; the detail entry says sent (1), or failed (2) when no owner's phone is known. */
    private void notifyOwner(JsonObject mc, String type) {
        JsonObject v = vehicle(s(mc, "hphm"), s(mc, "hpzl"));
        String where = s(mc, "location").isEmpty() ? "" : "停在" + s(mc, "location") + "的";
        if (v != null && !s(v, "phone").isEmpty())
            srv.sendSms(s(v, "phone"), "【内蒙古交警】" + (type.equals("1") ? "再次提醒：" : "") + "您" + where + "车辆"
                    + s(mc, "hphm") + "妨碍他人通行，请尽快挪车。");
        mc.getAsJsonArray("details").add(obj("type", type, "sendStatus", v != null && !s(v, "phone").isEmpty() ? "1" : "2",
                "createTime", now()));
    }

    /** Seconds left: 30 minutes from the request, 40 once urged; at 0 an open request times out (status 4). */
    private long countDown(JsonObject mc) {
        String status = s(mc, "status");
        if (!status.equals("0") && !status.equals("1"))
            return 0;
        long left = (status.equals("1") ? 2400 : 1800) - (System.currentTimeMillis() - mc.get("createMillis").getAsLong()) / 1000;
        if (left <= 0) {
            mc.addProperty("status", "4");
            mc.getAsJsonArray("details").add(obj("type", "4", "sendStatus", "1", "createTime", now()));
            return 0;
        }
        return left;
    }

    private JsonObject moveCar(Params p) throws Fail {
        JsonObject mc = srv.first("moveCars", x -> s(x, "moveCarId").equals(p.get("moveCarId")));
        if (mc == null || !p.get("memberId").isEmpty() && !s(mc, "memberId").equals(p.get("memberId")))
            throw new Fail("挪车申请不存在");
        countDown(mc);
        return mc;
    }

    private JsonObject activeMoveCar(Params p) throws Fail {
        JsonObject mc = moveCar(p);
        if (!s(mc, "status").equals("0") && !s(mc, "status").equals("1"))
            throw new Fail("该挪车申请已结束");
        return mc;
    }
}
