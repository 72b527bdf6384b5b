// Stand-in server, part 1 of 3: members (ManagementBusiness/*, BaseLogin/login) and police accounts and materials
// (PoliceBusiness/*). Works on the members and police of data.json and on what the app creates, in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import server.StandInServer.Fail;
import server.StandInServer.Params;

import static server.StandInServer.all;
import static server.StandInServer.clean;
import static server.StandInServer.now;
import static server.StandInServer.obj;
import static server.StandInServer.one;
import static server.StandInServer.page;
import static server.StandInServer.s;

class MemberApi {

    private static final String[] PROFILE = {"id", "name", "nickname", "phone", "idCard", "idCardType", "type", "sourceType",
            "headImgUrl", "province", "city", "area", "scanPImg", "scanBImg"};
    private static final String[] EDITABLE = {"name", "password", "nickname", "phone", "idCard", "idCardType", "type", "channel",
            "headImgUrl", "province", "city", "area", "scanPImg", "scanBImg"};
    private final StandInServer srv;
    private final Random random = new Random();

    MemberApi(StandInServer srv) {
        this.srv = srv;
        String m = "ManagementBusiness/";
        srv.route(m + "memberRegisterCheck", this::registerCheck);
        srv.route(m + "fetchMyphoneNum", this::myPhone);
        srv.route("BaseLogin/login", this::login);
        srv.route(m + "memberBind", this::bind);
        srv.route(m + "updateMemberInfo", this::update);
        srv.route(m + "bindCarInfo", p -> bindCar(p, member(p.get("memberId")).getAsJsonArray("cars"), null));
        srv.route(m + "updateCarInfo", p -> bindCar(p, member(p.get("memberId")).getAsJsonArray("cars"), p.get("id")));
        srv.route(m + "cancelBindCarInfo", p -> {
            JsonArray cars = member(p.get("memberId")).getAsJsonArray("cars");
            if (!cars.remove(find(cars, "id", p.get("id"), "未找到该绑定车辆")))
                throw new Fail("解除绑定失败");
            return new JsonObject();
        });
        srv.route(m + "fetchCarInfo", this::cars);
        srv.route(m + "bindDrivingLicence", p -> bindLicence(p, p.get("jszh")));
        srv.route(m + "updateDrivingLicenceInfo", p -> bindLicence(p, p.get("number")));
        srv.route(m + "cancelBindDrivingLicenceInfo", p -> {
            JsonObject mb = member(p.get("memberId"));
            if (s(mb, "jszh").isEmpty())
                throw new Fail("您还未绑定驾驶证");
            mb.addProperty("jszh", "");
            return new JsonObject();
        });
        srv.route(m + "fetchDrivingLicenceInfo", this::licence);
        srv.route(m + "addMailPostAddress", p -> saveAddress(p, null));
        srv.route(m + "updateMailPostAddress", p -> saveAddress(p, p.get("id")));
        srv.route(m + "deleteMailPostAddress", p -> {
            JsonArray list = member(p.get("memberId")).getAsJsonArray("addresses");
            list.remove(find(list, "id", p.get("id"), "地址不存在"));
            return new JsonObject();
        });
        srv.route(m + "fetchMailPostAddress", p -> findMember(p).getAsJsonArray("addresses").deepCopy());
        srv.route(m + "fetchTypeDetail", p -> {
            JsonObject types = srv.data.getAsJsonObject("types");
            return types.has(p.get("type")) ? types.getAsJsonArray(p.get("type")).deepCopy() : new JsonArray();
        });
        srv.route(m + "forgetPassword", this::forgetPassword);
        srv.route(m + "sendPhoneCode", this::sendCode);
        srv.route(m + "remindTrafficViolation", p -> {
            JsonObject car = find(member(p.get("memberId")).getAsJsonArray("cars"), "id", p.get("motorVehicleId"), "未找到该绑定车辆");
            if (srv.typeName("7", p.get("type")).isEmpty())
                throw new Fail("提醒方式不存在");
            car.addProperty("plan", p.get("type"));
            return new JsonObject();
        });
        String pb = "PoliceBusiness/";
        srv.route(pb + "policemenCheck", p -> {
            unboundOfficer(p);
            return new JsonObject();
        });
        srv.route(pb + "policemenBind", p -> {
            JsonObject o = unboundOfficer(p);
            if (p.get("password").isEmpty())
                throw new Fail("请设置密码");
            o.addProperty("phone", p.get("phone"));
            o.addProperty("password", p.get("password"));
            return new JsonObject();
        });
        srv.route(pb + "policemenLogin", this::policeLogin);
        srv.route(pb + "policemenForgetPassWord", this::policeForgetPassword);
        srv.route(pb + "policemenMaterialNum", p -> {
            String id = s(officer(p.get("sfzmhm")), "sfzmhm");
            return obj("num", String.valueOf(srv.all("materials", x -> s(x, "sfzmhm").equalsIgnoreCase(id)).size()));
        });
        srv.route(pb + "getMaterialList", p -> materials(p, x -> (p.get("sfzmhm").isEmpty() || s(x, "sfzmhm").equals(p.get("sfzmhm")))
                && (p.get("status").isEmpty() || s(x, "status").equals(p.get("status")))));
        srv.route(pb + "getMaterialListForOther", p -> materials(p, x -> !s(x, "sfzmhm").equals(p.get("sfzmhm")) && s(x, "status").equals("1")));
        srv.route(pb + "uploadMaterial", p -> saveMaterial(p, null));
        srv.route(pb + "updateMaterial", p -> saveMaterial(p, p.get("materialId")));
        srv.route(pb + "getMaterialDetail", p -> one(materialDetail(material(p.get("materialId")))));
        srv.route(pb + "reviewMaterialDetail", this::review);
        srv.route(pb + "fetchPolicemenAuth", p -> {
            JsonObject o = new JsonObject();
            o.addProperty("approval", officer(p.get("sfzmhm")).get("approval").getAsBoolean());
            return o;
        });
    }

    // ---- members ----

    private JsonObject member(String id) throws Fail {
        JsonObject m = srv.member(id);
        if (m == null)
            throw new Fail("用户不存在，请重新登录");
        return m;
    }

    /** By memberId, else by phone, else by idCard. */
    private JsonObject findMember(Params p) throws Fail {
        if (!p.get("memberId").isEmpty())
            return member(p.get("memberId"));
        JsonObject m = byField("phone", p.get("phone"));
        m = m != null ? m : byField("idCard", p.get("idCard"));
        if (m == null)
            throw new Fail("用户不存在，请重新登录");
        return m;
    }

    private JsonObject byField(String field, String value) {
        return value.isEmpty() ? null : srv.first("members", x -> s(x, field).equalsIgnoreCase(value));
    }

    private static JsonObject find(JsonArray arr, String field, String value, String missing) throws Fail {
        List<JsonObject> l = all(arr, x -> s(x, field).equals(value));
        if (value.isEmpty() || l.isEmpty())
            throw new Fail(missing);
        return l.get(0);
    }

    private JsonElement registerCheck(Params p) throws Fail {
        String phone = p.get("phone"), idCard = p.get("idCard"), rt = p.get("registerType");
        if (!rt.isEmpty() && (rt.equals(p.get("sourceType")) || !rt.equals("1"))) {
            // the forgotten-password screens: a member with this phone and id card is what they look for
            JsonObject m = byField("idCard", idCard);
            if (m != null && s(m, "phone").equals(phone))
                throw new Fail("该用户已注册");
            // the police screen (PoliceForgetPasswordIdcardActivity) asks the same of a registered officer
            if (srv.first("police", x -> s(x, "sfzmhm").equalsIgnoreCase(idCard) && s(x, "phone").equals(phone) && !s(x, "password").isEmpty()) != null)
                throw new Fail("该用户已注册");
            return new JsonObject();
        }
        if (idCard.isEmpty())
            throw new Fail("请输入证件号码");
        if (byField("phone", phone) != null)
            throw new Fail("该手机号已注册");
        if (byField("idCard", idCard) != null)
            throw new Fail("该证件号码已注册");
        if (!p.get("dabh").isEmpty()) {
            JsonObject l = srv.licence(idCard);
            if (l == null || !s(l, "dabh").equals(p.get("dabh")))
                throw new Fail("档案编号与证件号码不符");
        }
        return new JsonObject();
    }

    /** The phone on record for the vehicle, else for the licence / id card. */
    private JsonElement myPhone(Params p) throws Fail {
        String id = p.any("jszh", "idCard");
        JsonObject found = !p.get("hphm").isEmpty() ? srv.traffic.vehicle(p.get("hphm"), p.get("hpzl"))
                : srv.licence(id);
        if (found == null)
            found = byField("idCard", id);
        if (found == null)
            throw new Fail("未查询到绑定的手机号");
        return obj("phone", s(found, "phone"));
    }

    private JsonElement login(Params p) throws Fail {
        JsonObject m = !p.get("phone").isEmpty() ? byField("phone", p.get("phone")) : byField("idCard", p.get("idCard"));
        if (m == null || p.get("password").isEmpty() || !s(m, "password").equalsIgnoreCase(p.get("password")))
            throw new Fail("账号或密码错误");
        return userInfo(m, false);
    }

    /** The login model: profile, bound cars with their open violation totals, bound licence ("jszh" "" when none). */
    JsonObject userInfo(JsonObject m, boolean police) {
        JsonObject u = new JsonObject();
        for (String k : PROFILE)
            u.addProperty(k, s(m, k));
        JsonObject officer = srv.first("police", x -> s(x, "sfzmhm").equalsIgnoreCase(s(m, "idCard")) && !s(x, "password").isEmpty());
        u.addProperty("isPolicemen", police ? "1" : "0");
        u.addProperty("isRegistered", officer != null ? "1" : "0");
        JsonArray cars = new JsonArray();
        if (m.has("cars"))
            for (JsonElement e : m.getAsJsonArray("cars")) {
                JsonObject c = e.getAsJsonObject(), t = srv.traffic.totals(s(c, "hphm"), s(c, "hpzl"));
                JsonObject r = obj("licensePlate", s(c, "hphm"), "licensePlateType", srv.typeName("4", s(c, "hpzl")),
                        "licensePlateTypeCode", s(c, "hpzl"), "engineNum", s(c, "fdjh"));
                for (String k : t.keySet())
                    r.add(k, t.get(k));
                cars.add(r);
            }
        u.add("carInfoResultList", cars);
        JsonObject l = srv.licence(s(m, "jszh"));
        u.add("drivingLicenceInfoResult", l == null ? obj("jszh", "") : obj("jszh", s(l, "jszh"),
                "dabh", s(l, "dabh"), "ljjf", s(l, "score"), "yxqz", s(l, "effectiveTime"), "zjcx", s(l, "driveType"),
                "effectiveTime", s(l, "effectiveTime"), "score", s(l, "score"), "driveType", s(l, "driveType")));
        return u;
    }

    private JsonElement bind(Params p) throws Fail {
        String phone = p.get("phone"), code = srv.phoneCodes.get(phone);
        if (code == null || !code.equals(p.get("code")))
            throw new Fail("验证码错误");
        if (p.get("idCard").isEmpty() || phone.isEmpty() || p.get("password").isEmpty())
            throw new Fail("注册信息不完整");
        if (byField("phone", phone) != null)
            throw new Fail("该手机号已注册");
        if (byField("idCard", p.get("idCard")) != null)
            throw new Fail("该证件号码已注册");
        JsonObject m = new JsonObject();
        for (String k : new String[]{"idCard", "idCardType", "name", "phone", "province", "city", "password", "type", "sourceType"})
            m.addProperty(k, p.get(k));
        m.addProperty("jszh", "");
        m.add("cars", new JsonArray());
        m.add("addresses", new JsonArray());
        if (p.get("type").equals("2")) {
            if (srv.licence(p.get("jszh")) == null)
                throw new Fail("未查询到该驾驶证");
            m.addProperty("jszh", p.get("jszh"));
        } else if (p.get("type").equals("3")) {
            JsonObject v = srv.traffic.vehicle(p.get("hphm"), p.get("hpzl"));
            if (v == null)
                throw new Fail("未查询到该车辆");
            String fdjh = s(v, "fdjh");
            m.getAsJsonArray("cars").add(obj("id", srv.nextId(), "hphm", s(v, "hphm"), "hpzl", s(v, "hpzl"),
                    "fdjh", fdjh.substring(Math.max(0, fdjh.length() - 4)), "plan", "", "createTime", now()));
        }
        m.addProperty("id", srv.nextId());
        srv.list("members").add(m);
        srv.phoneCodes.remove(phone);
        return obj("id", s(m, "id"));
    }

    private JsonElement update(Params p) throws Fail {
        JsonObject m = member(p.get("id"));
        String code = srv.phoneCodes.get(p.get("phone"));
        if (!p.get("phone").isEmpty() && (code == null || !code.equals(p.get("code"))))
            throw new Fail("验证码错误");
        if (!p.get("password").isEmpty() && !s(m, "password").equalsIgnoreCase(p.get("oldPassword")))
            throw new Fail("原密码错误");
        for (String k : new String[]{"phone", "idCard"}) {
            JsonObject other = byField(k, p.get(k));
            if (other != null && other != m)
                throw new Fail(k.equals("phone") ? "该手机号已被使用" : "该证件号码已被使用");
        }
        for (String k : EDITABLE)
            if (!p.get(k).isEmpty())
                m.addProperty(k, p.get(k));
        if (!p.get("sourceType").isEmpty())
            m.addProperty("sourceType", p.get("sourceType"));
        srv.phoneCodes.remove(p.get("phone"));
        return new JsonObject();
    }

    /** bindCarInfo (id null) and updateCarInfo: the car must be on record and the engine number end with the four given. */
    private JsonElement bindCar(Params p, JsonArray cars, String id) throws Fail {
        String hphm = p.get("hphm").toUpperCase(), hpzl = p.get("carType"), back4 = p.get("fdjhBack4No").toUpperCase();
        JsonObject car = id == null ? null : find(cars, "id", id, "未找到该绑定车辆");
        JsonObject v = srv.traffic.vehicle(hphm, hpzl);
        if (v == null)
            throw new Fail("未查询到该车辆，请核对号牌号码和号牌种类");
        if (back4.isEmpty() || !s(v, "fdjh").toUpperCase().endsWith(back4))
            throw new Fail("发动机号后四位不正确");
        for (JsonObject c : all(cars, x -> s(x, "hphm").equalsIgnoreCase(hphm) && s(x, "hpzl").equals(hpzl)))
            if (c != car)
                throw new Fail("该车辆已绑定");
        if (car == null) {
            car = obj("id", srv.nextId(), "plan", "", "createTime", now());
            cars.add(car);
        }
        car.addProperty("hphm", s(v, "hphm"));
        car.addProperty("hpzl", hpzl);
        car.addProperty("fdjh", back4);
        return obj("id", s(car, "id"));
    }

    private JsonElement cars(Params p) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonElement e : findMember(p).getAsJsonArray("cars")) {
            JsonObject c = e.getAsJsonObject(), v = srv.traffic.vehicle(s(c, "hphm"), s(c, "hpzl"));
            if (!p.get("id").isEmpty() && !s(c, "id").equals(p.get("id")) || !p.get("hphm").isEmpty() && !s(c, "hphm").equalsIgnoreCase(p.get("hphm")))
                continue;
            JsonObject t = srv.traffic.totals(s(c, "hphm"), s(c, "hpzl"));
            t.addProperty("hphm", s(c, "hphm"));
            t.addProperty("hpzl", s(c, "hpzl"));
            JsonObject r = obj("id", s(c, "id"), "licensePlate", s(c, "hphm"), "licensePlateTypeCode", s(c, "hpzl"),
                    "licensePlateType", srv.typeName("4", s(c, "hpzl")), "engineNum", s(c, "fdjh"), "effectiveTime", s(v, "effectiveTime"),
                    "brandModel", s(v, "brandModel"), "vehicleType", s(v, "vehicleType"), "fileCode", s(v, "fileCode"),
                    "planName", srv.typeName("7", s(c, "plan")));
            r.add("carInfoResultList", t);
            out.add(r);
        }
        return out;
    }

    private JsonElement bindLicence(Params p, String jszh) throws Fail {
        JsonObject m = member(p.get("memberId"));
        JsonObject l = srv.licence(jszh);
        if (l == null)
            throw new Fail("未查询到该驾驶证");
        if (!s(l, "firstTime").equals(p.get("firstTime")))
            throw new Fail("初次领证日期不正确");
        m.addProperty("jszh", s(l, "jszh"));
        return new JsonObject();
    }

    private JsonElement licence(Params p) throws Fail {
        JsonObject m = findMember(p);
        JsonObject l = srv.licence(s(m, "jszh"));
        if (l == null)
            throw new Fail("您还未绑定驾驶证");
        int count = srv.traffic.open(x -> s(x, "jszh").equalsIgnoreCase(s(l, "jszh"))).size();
        return one(obj("number", s(l, "jszh"), "status", s(l, "status"), "driveType", s(l, "driveType"), "score", s(l, "score"),
                "censorTime", s(l, "censorTime"), "effectiveTime", s(l, "effectiveTime"), "clearTime", s(l, "clearTime"),
                "illeagel_num", String.valueOf(count)));
    }

    /** isDefault "0" is the default address; setting one makes the member's others "1". */
    private JsonElement saveAddress(Params p, String id) throws Fail {
        if (p.get("memberId").isEmpty())
            throw new Fail("请先登录");
        JsonArray list = member(p.get("memberId")).getAsJsonArray("addresses");
        JsonObject a = id == null ? obj("id", srv.nextId(), "memberId", p.get("memberId")) : find(list, "id", id, "地址不存在");
        if (p.get("consignee").isEmpty() || p.get("phone").isEmpty() || p.get("address").isEmpty())
            throw new Fail("请填写完整的收件信息");
        for (String k : new String[]{"consignee", "phone", "zipCode", "address", "province", "city"})
            a.addProperty(k, p.get(k));
        if (p.get("isDefault").equals("0"))
            for (JsonElement e : list)
                e.getAsJsonObject().addProperty("isDefault", "1");
        a.addProperty("isDefault", p.get("isDefault").equals("0") ? "0" : "1");
        if (id == null)
            list.add(a);
        return obj("id", s(a, "id"));
    }

    private JsonElement forgetPassword(Params p) throws Fail {
        String code = srv.phoneCodes.get(p.get("phone"));
        if (code == null || !code.equals(p.get("code")))
            throw new Fail("验证码错误");
        if (p.get("password").isEmpty())
            throw new Fail("请输入新密码");
        JsonObject m;
        if (p.get("type").equals("1")) {
            m = byField("idCard", p.get("idCard"));
            if (m == null || !s(m, "phone").equals(p.get("oldPhone")))
                throw new Fail("旧手机号或证件号码有误");
            JsonObject other = byField("phone", p.get("phone"));
            if (other != null && other != m)
                throw new Fail("该手机号已被使用");
            m.addProperty("phone", p.get("phone"));
        } else {
            m = byField("phone", p.get("phone"));
            if (m == null)
                throw new Fail("该手机号未注册");
        }
        m.addProperty("password", p.get("password"));
        srv.phoneCodes.remove(p.get("phone"));
        return new JsonObject();
    }

    private JsonElement sendCode(Params p) throws Fail {
        String phone = p.get("phone");
        if (!phone.matches("1\\d{10}"))
            throw new Fail("手机号格式不正确");
        int code = 100000 + random.nextInt(900000);
        srv.phoneCodes.put(phone, String.valueOf(code));
        srv.sendSms(phone, "【内蒙古交警】您的验证码是" + code + "，请勿告诉他人。");
        return new JsonObject();
    }

    // ---- police ----

    /** A registered (bound) officer. */
    private JsonObject officer(String sfzmhm) throws Fail {
        JsonObject o = srv.first("police", x -> s(x, "sfzmhm").equalsIgnoreCase(sfzmhm) && !s(x, "password").isEmpty());
        if (sfzmhm.isEmpty() || o == null)
            throw new Fail("您还不是注册警员");
        return o;
    }

    /** An officer on the roster with this name and id number who has not registered yet. */
    private JsonObject unboundOfficer(Params p) throws Fail {
        JsonObject o = srv.first("police", x -> s(x, "sfzmhm").equalsIgnoreCase(p.get("sfzmhm")) && s(x, "name").equals(p.get("name")));
        if (o == null)
            throw new Fail("未查询到该警员信息");
        if (!s(o, "password").isEmpty())
            throw new Fail("该警员已注册");
        if (!p.get("phone").matches("1\\d{10}"))
            throw new Fail("手机号格式不正确");
        return o;
    }

    private JsonElement policeLogin(Params p) throws Fail {
        JsonObject o = srv.first("police", x -> s(x, "sfzmhm").equalsIgnoreCase(p.get("sfzmhm")));
        if (o == null || s(o, "password").isEmpty() || !s(o, "password").equalsIgnoreCase(p.get("password")))
            throw new Fail("证件号码或密码错误");
        JsonObject m = byField("idCard", s(o, "sfzmhm"));
        JsonObject u = userInfo(m != null ? m : obj("id", s(o, "id"), "name", s(o, "name"), "phone", s(o, "phone"),
                "idCard", s(o, "sfzmhm"), "idCardType", "42"), true);
        return one(u);
    }

    private JsonElement policeForgetPassword(Params p) throws Fail {
        String code = srv.phoneCodes.get(p.get("phone"));
        if (code == null || !code.equals(p.get("code")))
            throw new Fail("验证码错误");
        if (p.get("password").isEmpty())
            throw new Fail("请输入新密码");
        boolean byId = p.get("type").equals("1");
        JsonObject o = srv.first("police", x -> !s(x, "password").isEmpty() && (byId
                ? s(x, "sfzmhm").equalsIgnoreCase(p.get("sfzmhm")) && s(x, "phone").equals(p.get("oldPhone"))
                : s(x, "phone").equals(p.get("phone"))));
        if (o == null)
            throw new Fail(byId ? "旧手机号或证件号码有误" : "该手机号未注册警员");
        o.addProperty("phone", p.get("phone"));
        o.addProperty("password", p.get("password"));
        srv.phoneCodes.remove(p.get("phone"));
        return new JsonObject();
    }

    private JsonObject material(String mid) throws Fail {
        JsonObject x = srv.first("materials", o -> s(o, "mid").equals(mid));
        if (x == null)
            throw new Fail("素材不存在");
        return x;
    }

    /** One page of materials (newest first), in MaterialListMDL's shape. */
    private JsonElement materials(Params p, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> rows = srv.all("materials", x -> test.test(x) && (p.get("type").isEmpty() || s(x, "typeId").equals(p.get("type")))
                && (p.get("format").isEmpty() || s(x, "format").equals(p.get("format"))));
        rows.sort((a, b) -> s(b, "createTime").compareTo(s(a, "createTime")));
        for (int i = 0; i < rows.size(); i++) {
            JsonObject x = rows.get(i);
            rows.set(i, obj("mid", s(x, "mid"), "title", s(x, "title"), "description", s(x, "description"), "type", typeName(s(x, "typeId")),
                    "typeId", s(x, "typeId"), "typeName", typeName(s(x, "typeId")), "createTime", s(x, "createTime"),
                    "status", s(x, "status"), "size", s(x, "size")));
        }
        JsonArray list = new JsonArray();
        JsonObject page = page(rows, p.get("pageNo"), p.get("pageSize"), list);
        page.add("resultList", list);
        return one(page);
    }

    private String typeName(String id) {
        String n = srv.typeName("10", id);
        return n.isEmpty() ? srv.typeName("11", id) : n;
    }

    private JsonObject materialDetail(JsonObject x) {
        JsonObject officer = srv.first("police", o -> s(o, "sfzmhm").equalsIgnoreCase(s(x, "sfzmhm")));
        JsonObject d = obj("mid", s(x, "mid"), "title", s(x, "title"), "typeId", s(x, "typeId"), "typeName", typeName(s(x, "typeId")),
                "policemenName", s(officer, "name"), "createTime", s(x, "createTime"), "description", s(x, "description"),
                "status", s(x, "status"), "reviewTime", s(x, "reviewTime"));
        d.add("photos", x.getAsJsonArray("photos").deepCopy());
        d.add("reviewMsg", x.getAsJsonArray("reviewMsg").deepCopy());
        return d;
    }

    /** uploadMaterial (mid null) and updateMaterial; photos_url may come as the app cut it from data.url ("a","b" with quotes). */
    private JsonElement saveMaterial(Params p, String mid) throws Fail {
        JsonObject o = officer(p.get("sfzmhm"));
        JsonObject x = mid == null ? null : material(mid);
        if (x != null && !s(x, "sfzmhm").equalsIgnoreCase(s(o, "sfzmhm")))
            throw new Fail("只能修改自己上传的素材");
        if (x != null && s(x, "status").equals("3"))
            throw new Fail("已通过审核的素材不能修改");
        if (p.get("title").isEmpty())
            throw new Fail("请填写素材标题");
        if (typeName(p.get("type")).isEmpty())
            throw new Fail("请选择素材类型");
        if (x == null) {
            x = obj("mid", srv.nextId(), "sfzmhm", s(o, "sfzmhm"), "createTime", now(), "reviewTime", "");
            x.add("reviewMsg", new JsonArray());
            srv.list("materials").add(x);
        }
        String[] urls = p.get("photos_url").split(","), sizes = p.get("photos_size").split(",");
        JsonArray photos = new JsonArray();
        for (int i = 0; i < urls.length; i++) {
            String url = clean(urls[i]);
            String size = i < sizes.length ? sizes[i].trim() : "";
            if (!size.matches("\\d+")) {
                byte[] b = srv.files.get(url.substring(url.lastIndexOf('/') + 1));
                size = String.valueOf(b == null ? 0 : b.length);
            }
            if (!url.isEmpty())
                photos.add(obj("url", url, "size", size));
        }
        x.add("photos", photos);
        x.addProperty("title", p.get("title"));
        x.addProperty("typeId", p.get("type"));
        x.addProperty("status", p.get("status").equals("1") ? "1" : "0");
        x.addProperty("size", p.get("size").matches("\\d+") ? p.get("size") : "0");
        x.addProperty("format", p.get("format"));
        x.addProperty("description", p.get("description"));
        return obj("mid", s(x, "mid"));
    }

    private JsonElement review(Params p) throws Fail {
        JsonObject o = officer(p.get("sfzmhm"));
        if (!o.get("approval").getAsBoolean())
            throw new Fail("您没有审核权限");
        JsonObject x = material(p.get("materialId"));
        if (!s(x, "status").equals("1"))
            throw new Fail("该素材不在待审状态");
        if (p.get("context").isEmpty())
            throw new Fail("请填写审核意见");
        boolean pass = p.get("status").equals("1");
        String time = now();
        x.addProperty("status", pass ? "3" : "2");
        x.addProperty("reviewTime", time);
        x.getAsJsonArray("reviewMsg").add(obj("name", s(o, "name"), "context", p.get("context"), "status", pass ? "1" : "0", "reviewTime", time));
        return new JsonObject();
    }
}
