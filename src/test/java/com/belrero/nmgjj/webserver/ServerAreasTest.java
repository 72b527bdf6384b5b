package com.belrero.nmgjj.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrero.nmgjj.AppTestBase;
import com.belrero.nmgjj.model.AddressMDL;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.model.CaptchaMDL;
import com.belrero.nmgjj.model.CarIlleaglMDL;
import com.belrero.nmgjj.model.CarMDL;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.DocDetailMDL;
import com.belrero.nmgjj.model.DriverIlleaglMDL;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.model.MapByTypePointMDL;
import com.belrero.nmgjj.model.MaterialDetailMDL;
import com.belrero.nmgjj.model.MaterialListMDL;
import com.belrero.nmgjj.model.MoveCarDetailMDL;
import com.belrero.nmgjj.model.MoveCarListMDL;
import com.belrero.nmgjj.model.PayListMDL;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.model.WeatherMDL;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.List;

/**
 * One test per area of the server: the app's own *WS calls against the stand-in, the replies read as the
 * app's callers read them (canDispose, then fromJson into the models or data.getString).
 */
public class ServerAreasTest extends AppTestBase {

    /** A 1x1 PNG, as the screens send pictures: base64. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private final Context app = RuntimeEnvironment.getApplication();

    private boolean ok(JSONObject reply) {
        return JsonUtil.canDispose(reply, app);
    }

    /** A refused reply: the message the caller toasts. */
    private String refused(JSONObject reply) {
        assertFalse(JsonUtil.canDispose(reply, app));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String md5(String s) {
        return StringUtils.md5(s);
    }

    /** UserLoginFragment's login. */
    private UserInfoMDL login(String phone, String password) {
        return JsonUtil.fromJson(new ManagementBusinessWS(app).memberLogin(phone, null, md5(password)),
                new TypeToken<UserInfoMDL>() {}.getType());
    }

    @Test
    public void membersRegisterLogInAndChangeTheirDetails() throws Exception {
        ManagementBusinessWS ws = new ManagementBusinessWS(app);
        String phone = "13900000007", idCard = "150102199001011234", pw = md5("123456");
        // UserRegisterStep1Activity: phone and id card not yet taken
        assertEquals("该手机号已注册", refused(ws.memberRegisterCheck(MEMBER_PHONE, idCard, "", "", "")));
        assertTrue(ok(ws.memberRegisterCheck(phone, idCard, "", "", "")));
        // PhoneCodeUtil reads data.code; UserRegisterStep4Activity binds with the code the SMS carried
        String code = ws.sendPhoneCode(phone).getJSONObject("data").getInt("code") + "";
        assertTrue(server.smsTo(phone).get(0).contains(code));
        assertEquals("验证码错误", refused(ws.memberBind(idCard, "42", "李四", phone, "内蒙古", "呼和浩特", pw, "1", "", "", "", "000000")));
        assertTrue(ok(ws.memberBind(idCard, "42", "李四", phone, "内蒙古", "呼和浩特", pw, "1", "", "", "", code)));
        UserInfoMDL u = login(phone, "123456");
        assertEquals("李四", u.getName());
        assertEquals(idCard, u.getIdCard());
        assertTrue(u.getCarInfoResultList().isEmpty());
        assertEquals("该手机号已注册", refused(ws.memberRegisterCheck(phone, idCard, "", "", "")));
        // UserinfoUpdataUtil (one field), UserChangePasswordActivity (new and old password)
        assertTrue(ok(ws.updateMemberInfo(u.getId(), "", "", "小李", "", "", "", "", "", "", "", "", "", "", "", "", "")));
        assertEquals("原密码错误", refused(ws.updateMemberInfo(u.getId(), "", md5("654321"), "", "", "", "", "", "", "", "", "", "", "", "", "", md5("000000"))));
        assertTrue(ok(ws.updateMemberInfo(u.getId(), "", md5("654321"), "", "", "", "", "", "", "", "", "", "", "", "", "", pw)));
        assertEquals("账号或密码错误", refused(ws.memberLogin(phone, null, pw)));
        assertEquals("小李", login(phone, "654321").getNickname());
        // UserForgetPasswordActivity: a new password by phone
        assertTrue(ok(ws.forgetPassword("", phone, "0", "", md5("888888"))));
        assertEquals(u.getId(), login(phone, "888888").getId());
    }

    private List<CarMDL> cars(ManagementBusinessWS ws, UserInfoMDL u) {
        JSONObject reply = ws.fetchCarInfo(u.getId(), null, u.getPhone(), null, null, null, null);
        assertTrue(ok(reply));
        return JsonUtil.fromJson(reply, new TypeToken<List<CarMDL>>() {}.getType());
    }

    private DrivingLicenceMDL licence(UserInfoMDL u) {
        return JsonUtil.fromJson(new ManagementBusinessWS(app).fetchDrivingLicenceInfo(u.getId(), u.getPhone(), u.getIdCard()),
                DrivingLicenceMDL.class);
    }

    @Test
    public void carsAndLicencesBindFetchAndUnbind() {
        UserInfoMDL u = loginMember();
        ManagementBusinessWS ws = new ManagementBusinessWS(app);
        // AddCarActivity, then MyCarActivity's list
        assertEquals("发动机号后四位不正确", refused(ws.bindCarInfo(u.getId(), "02", "蒙B67890", "0000")));
        assertTrue(ok(ws.bindCarInfo(u.getId(), "02", "蒙B67890", "3456")));
        List<CarMDL> cars = cars(ws, u);
        assertEquals(2, cars.size());
        CarMDL car = cars.get(1);
        assertEquals("蒙B67890", car.getLicensePlate());
        assertEquals("丰田牌TV7160", car.getBrandModel());
        assertEquals("3", car.getCarInfoResultList().getTotal_num());
        assertEquals("400", car.getCarInfoResultList().getTotal_fkje());
        assertTrue(ok(ws.cancelBindCarInfo(u.getId(), car.getId())));
        cars = cars(ws, u);
        assertEquals(1, cars.size());
        assertEquals("蒙A12345", cars.get(0).getLicensePlate());
        // MyLicenceActivity, AddDrivingLicenceActivity
        DrivingLicenceMDL l = licence(u);
        assertEquals(MEMBER_IDCARD, l.getNumber());
        assertEquals("3", l.getScore());
        assertEquals("1", l.getIlleagel_num());
        assertEquals("初次领证日期不正确", refused(ws.bindDrivingLicence(u.getId(), "150104198811110037", "2010-03-21", null)));
        assertTrue(ok(ws.bindDrivingLicence(u.getId(), "150104198811110037", "2010-03-20", null)));
        l = licence(u);
        assertEquals("150104198811110037", l.getNumber());
        assertEquals("0", l.getScore());
        assertEquals("2", l.getIlleagel_num());
    }

    private List<AddressMDL> addresses(ManagementBusinessWS ws, UserInfoMDL u) {
        return JsonUtil.fromJson(ws.fetchMailPostAddress(u.getId(), u.getPhone(), u.getIdCard()),
                new TypeToken<List<AddressMDL>>() {}.getType());
    }

    @Test
    public void addressesKeepOneDefault() {
        UserInfoMDL u = loginMember();
        ManagementBusinessWS ws = new ManagementBusinessWS(app);
        // AddAddressActivity: "0" is the default switch on
        assertEquals("请填写完整的收件信息", refused(ws.addMailPostAddress(u.getId(), "0", "张伟", MEMBER_PHONE, "010010", "", "内蒙古", "呼和浩特")));
        assertTrue(ok(ws.addMailPostAddress(u.getId(), "0", "张伟", MEMBER_PHONE, "010010", "新华大街1号", "内蒙古", "呼和浩特")));
        assertTrue(ok(ws.addMailPostAddress(u.getId(), "0", "张伟", MEMBER_PHONE, "014010", "钢铁大街2号", "内蒙古", "包头")));
        List<AddressMDL> list = addresses(ws, u);
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).getIsDefault());
        assertEquals("0", list.get(1).getIsDefault());
        // UserChangeAddressActivity / SetDefaultAddress: the first, edited, is the default again
        AddressMDL a = list.get(0);
        assertTrue(ok(ws.updateMailPostAddress(a.getId(), u.getId(), "0", a.getConsignee(), a.getPhone(), a.getZipCode(), "新华大街9号",
                a.getProvince(), a.getCity())));
        list = addresses(ws, u);
        assertEquals("新华大街9号", list.get(0).getAddress());
        assertEquals("0", list.get(0).getIsDefault());
        assertEquals("1", list.get(1).getIsDefault());
        // UserAddressActivity's delete, then its reload
        assertTrue(ok(ws.deleteMailPostAddress(list.get(1).getId(), u.getId())));
        list = addresses(ws, u);
        assertEquals(1, list.size());
        assertEquals("新华大街9号", list.get(0).getAddress());
    }

    private CaptchaMDL captcha() {
        return JsonUtil.fromJson(new ShareCommonWS(app).getImageCaptcha(), new TypeToken<CaptchaMDL>() {}.getType());
    }

    @Test
    public void violationQueriesFindTheRecordsOfTheCarLicenceOrDecision() {
        UserInfoMDL u = loginMember();
        IlleaglBusinessWS ws = new IlleaglBusinessWS(app);
        // WeifaQueryForCarInfoFragment: with the captcha the user reads off the image
        CaptchaMDL c = captcha();
        assertEquals("验证码错误", refused(ws.fetchCarIlleagelInfo(u.getId(), "蒙A12345", "02", "6789", "", "", "0000", c.getUuid())));
        c = captcha();
        CarIlleaglMDL car = JsonUtil.fromJson(ws.fetchCarIlleagelInfo(u.getId(), "蒙A12345", "02", "6789", "", "",
                server.captchaAnswer(c.getUuid()), c.getUuid()), CarIlleaglMDL.class);
        assertEquals("3", car.getTotal().getTotal_num());
        assertEquals(3, car.getResult().size());
        // MainFragment: a car without records, no captcha
        car = JsonUtil.fromJson(ws.fetchCarIlleagelInfo(u.getId(), "蒙C33221", "52", "2468", "", "", "", ""), CarIlleaglMDL.class);
        assertEquals("0", car.getTotal().getTotal_num());
        assertTrue(car.getResult().isEmpty());
        // WeifajiaofaQueryFragment (decision number), WeifaQueryForCardInfoFragment (licence and file number)
        c = captcha();
        List<DriverIlleaglMDL> d = JsonUtil.fromJson(ws.fetchAllIlleagelInfo("150104100011111", "", "", "", "",
                server.captchaAnswer(c.getUuid()), c.getUuid()), new TypeToken<List<DriverIlleaglMDL>>() {}.getType());
        assertEquals(1, d.size());
        assertEquals("蒙A8K666", d.get(0).getHphm());
        c = captcha();
        d = JsonUtil.fromJson(ws.fetchAllIlleagelInfo("", "", MEMBER_IDCARD, "150100123456", "", server.captchaAnswer(c.getUuid()),
                c.getUuid()), new TypeToken<List<DriverIlleaglMDL>>() {}.getType());
        assertEquals(1, d.size());
        assertEquals("2025-04-02 17:40:00", d.get(0).getWfsj());
        // CarListActivity (by car), DecisionPayActivity (decision number and licence's last six)
        IllegalQueryWS q = new IllegalQueryWS(app);
        CarResultFromQueryClassMDL r = JsonUtil.fromJson(q.illegalInfoQueryByCar(u.getId(), "02", "蒙A12345", "6789"),
                CarResultFromQueryClassMDL.class);
        assertEquals(3, r.getRecordsNum());
        assertEquals("6", r.getRecordsWFJFTotal());
        assertEquals("1", r.getRecords().get(0).getWflx());
        assertEquals("驾驶证号后六位不正确", refused(q.illegalInfoQueryByjsdsbh(u.getId(), "150102100012345", "999999")));
        r = JsonUtil.fromJson(q.illegalInfoQueryByjsdsbh(u.getId(), "150102100012345", "150012"), CarResultFromQueryClassMDL.class);
        assertEquals("1501001000000002", r.getRecords().get(0).getXh());
        assertEquals("蒙A12345", r.getHphm());
    }

    private List<PayListMDL.ResultList> deals(IllegalPaymentWS pay, String memberId, String orderId, String tab) {
        return JsonUtil.fromJson(pay.fetchPaymentReusltList(memberId, orderId, tab, ""), PayListMDL.class).getResultList();
    }

    @Test
    public void paymentsStayUnpaidUntilTheBankSaysPaid() throws Exception {
        UserInfoMDL u = loginMember();
        IllegalPaymentWS pay = new IllegalPaymentWS(app);
        IllegalQueryWS q = new IllegalQueryWS(app);
        CarResultFromQueryClassMDL.Record rec = JsonUtil.fromJson(q.illegalInfoQueryByCar(u.getId(), "02", "蒙A12345", "6789"),
                CarResultFromQueryClassMDL.class).getRecords().get(0);
        // WeifaPayActivity: the record has no licence number, so the user's goes; 3 + 3 points pass
        assertTrue(ok(pay.illegalPaymentCheck(u.getId(), rec.getXh(), rec.getJdsbh(), rec.getHphm(), rec.getHpzl(),
                u.getDrivingLicenceInfoResult().getJszh(), rec.getWfsj(), rec.getWfjfs())));
        // a licence with 10 points may not take 3 more
        CarResultFromQueryClassMDL.Record other = JsonUtil.fromJson(q.illegalInfoQueryByjsdsbh(u.getId(), "150203100054321", "070025"),
                CarResultFromQueryClassMDL.class).getRecords().get(0);
        assertTrue(refused(pay.illegalPaymentCheck(u.getId(), other.getXh(), other.getJdsbh(), other.getHphm(), other.getHpzl(),
                other.getJszh(), other.getWfsj(), other.getWfjfs())).contains("12分"));
        // IllegalBillApply (clbj 0 sends xh), GetCCBPaymentURLTask
        String orderId = pay.illegalBillApply(u.getId(), rec.getXh(), "").getJSONObject("data").getString("orderId");
        JSONObject page = pay.getCCBPaymentURL(u.getId(), orderId, rec.getJdsbh()).getJSONObject("data");
        assertEquals("200", page.getString("amount"));
        assertTrue(page.getString("html").contains(orderId));
        // PayWebViewActivity (by order), AllDealFragment (tabs)
        assertEquals("9", deals(pay, u.getId(), orderId, "").get(0).getStatus());
        assertFalse(orderId.equals(deals(pay, u.getId(), "", "complete").get(0).getOrderId()));
        assertEquals(orderId, deals(pay, u.getId(), "", "processing").get(0).getOrderId());
        assertTrue(server.markPaid(orderId));
        assertEquals("0", deals(pay, u.getId(), orderId, "").get(0).getStatus());
        assertEquals(orderId, deals(pay, u.getId(), "", "complete").get(0).getOrderId());
        assertEquals("该订单不是待支付状态", refused(pay.getCCBPaymentURL(u.getId(), orderId, "")));
        // the violation is dealt with and its points are on the licence
        assertEquals(2, JsonUtil.fromJson(q.illegalInfoQueryByCar(u.getId(), "02", "蒙A12345", "6789"),
                CarResultFromQueryClassMDL.class).getRecordsNum());
        assertEquals("6", licence(u).getScore());
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadedPhotosAreServedAtTheReturnedAddresses() throws Exception {
        UserInfoMDL u = loginMember();
        FileBusinessWS ws = new FileBusinessWS(app);
        byte[] png = Base64.getDecoder().decode(PNG);
        // UserInfoActivity: the first of data.url
        JSONObject reply = ws.uploadPhotos(u.getId(), u.getPhone(), "53", PNG);
        assertTrue(ok(reply));
        assertArrayEquals(png, get(reply.getJSONObject("data").getJSONArray("url").get(0).toString()));
        // OneKeyMoveCarActivity: two joined by "#", data.url cut as a string
        reply = ws.uploadPhotos(u.getId(), u.getPhone(), "53#53", PNG + "#" + PNG);
        String url = reply.getJSONObject("data").getString("url");
        url = url.substring(2, url.length() - 2).replaceAll("\\\\", "");
        String[] urls = url.split("\",\"");
        assertEquals(2, urls.length);
        assertFalse(urls[0].equals(urls[1]));
        assertArrayEquals(png, get(urls[1]));
        assertEquals("图片格式不正确", refused(ws.uploadPhotos(u.getId(), u.getPhone(), "53", "bm90IGEgcGljdHVyZQ==")));
    }

    private MoveCarDetailMDL moveCar(VehicleBusinessWS ws, String memberId, String id) {
        return JsonUtil.fromJson(ws.fetchMoveCarDetail(memberId, id), MoveCarDetailMDL.class);
    }

    @Test
    public void moveCarRequestsTextTheOwner() throws Exception {
        UserInfoMDL u = loginMember();
        VehicleBusinessWS ws = new VehicleBusinessWS(app);
        String owner = "13904720002";
        // OneKeyMoveCarActivity's FetchCarIll, then MoveCarDetailActivity
        String id = JsonUtil.GetJsonObject(ws.applyMoveCar(u.getId(), "蒙B67890", "02", "呼和浩特市中山西路", ""), "data").getString("moveCarId");
        assertEquals(1, server.smsTo(owner).size());
        assertTrue(server.smsTo(owner).get(0).contains("蒙B67890"));
        MoveCarDetailMDL d = moveCar(ws, u.getId(), id);
        assertEquals("0", d.getStatus());
        assertEquals("蒙B67890", d.getLicensePlate());
        assertEquals("1", d.getMoveCarDetails().get(0).getSendStatus());
        assertTrue(Integer.parseInt(d.getCountDown()) > 0);
        assertEquals("该车辆已有进行中的挪车申请", refused(ws.applyMoveCar(u.getId(), "蒙B67890", "02", "呼和浩特市中山西路", "")));
        // MainFragment's list of my requests
        assertEquals(id, JsonUtil.fromJson(ws.fetchMoveCarDetailList(u.getPhone()), MoveCarListMDL.class).getResultList().get(0).getMoveCarId());
        // urge (status 1), resend, moved (status 3)
        assertTrue(ok(ws.fetchMoveCarUpdateDetail(u.getId(), id, "1")));
        assertEquals("1", moveCar(ws, u.getId(), id).getStatus());
        assertTrue(server.smsTo(owner).get(1).contains("再次提醒"));
        assertEquals("已经催促过车主了", refused(ws.fetchMoveCarUpdateDetail(u.getId(), id, "1")));
        assertTrue(ok(ws.resendMoveCarMess(u.getId(), id, "1")));
        assertEquals(3, server.smsTo(owner).size());
        assertTrue(ok(ws.fetchMoveCarUpdateDetail(u.getId(), id, "3")));
        assertEquals("3", moveCar(ws, u.getId(), id).getStatus());
        assertEquals("该挪车申请已结束", refused(ws.resendMoveCarMess(u.getId(), id, "1")));
    }

    private String approval(PoliceBusinessWS ws, String sfzmhm) throws Exception {
        return ws.fetchPolicemenAuth(sfzmhm).getJSONObject("data").getString("approval");
    }

    @Test
    public void policeRegisterLogInAndReviewMaterials() throws Exception {
        PoliceBusinessWS ws = new PoliceBusinessWS(app);
        String sfz = "150105199203030033", phone = "13947100030";
        // PoliceRegistPage1Activity, PoliceLoginActivity, PoliceForgetPasswordActivity
        assertTrue(ok(ws.policemenCheck("赵磊", sfz, phone)));
        assertTrue(ok(ws.policemenBind("赵磊", sfz, phone, md5("123456"))));
        assertEquals("该警员已注册", refused(ws.policemenCheck("赵磊", sfz, phone)));
        UserInfoMDL officer = JsonUtil.fromJson(ws.policemenLogin(sfz, md5("123456")), UserInfoMDL.class);
        assertEquals("赵磊", officer.getName());
        assertEquals("1", officer.getIsPolicemen());
        assertTrue(ok(ws.policemenForgetPassWord(phone, "", "0", "", md5("654321"))));
        assertEquals("证件号码或密码错误", refused(ws.policemenLogin(sfz, md5("123456"))));
        assertTrue(ok(ws.policemenLogin(sfz, md5("654321"))));
        // UserCenterFragment picks the approver's or the uploader's screen
        String uploader = "150104199002020022", approver = "150102198001010011";
        assertEquals("false", approval(ws, uploader));
        assertEquals("true", approval(ws, approver));
        // MaterialEditActivity sends a material for review (status 1); UploadMatterFragment lists it, newest first
        assertTrue(ok(ws.uploadMaterial(uploader, "锡林南路积水", "3", "1", "0", "0", "路面积水，通行缓慢。", "", "", "", "", "", "")));
        MaterialListMDL.ResultList m = JsonUtil.fromJson(ws.getMaterialList(uploader, "1", "", "", "1", "10"), MaterialListMDL.class)
                .getResultList().get(0);
        assertEquals("锡林南路积水", m.getTitle());
        assertEquals("道路拥堵", m.getTypeName());
        assertEquals(m.getMid(), JsonUtil.fromJson(ws.getMaterialListForOther("", "", "", "1", "10"), MaterialListMDL.class)
                .getResultList().get(0).getMid());
        // MaterialReviewActivity, then MaterialDetailActivity and the uploader's passed list
        assertEquals("您没有审核权限", refused(ws.reviewMaterialDetail(m.getMid(), uploader, "1", "同意")));
        assertTrue(ok(ws.reviewMaterialDetail(m.getMid(), approver, "1", "情况属实，同意。")));
        MaterialDetailMDL detail = JsonUtil.fromJson(ws.getMaterialDetail(m.getMid(), approver), MaterialDetailMDL.class);
        assertEquals("李明", detail.getPolicemenName());
        assertEquals("王建国", detail.getReviewMsg().get(0).getName());
        assertEquals("情况属实，同意。", detail.getReviewMsg().get(0).getContext());
        assertEquals(m.getMid(), JsonUtil.fromJson(ws.getMaterialList(uploader, "3", "", "", "1", "10"), MaterialListMDL.class)
                .getResultList().get(0).getMid());
    }

    private List<ArticleListMDL> articles(NewsMessageWS ws, String cid, String page) {
        return JsonUtil.fromJson(ws.getArticleList(cid, "1", page), new TypeToken<List<ArticleListMDL>>() {}.getType());
    }

    @Test
    public void newsPagesByColumnCountsReadsAndLikes() {
        UserInfoMDL u = loginMember();
        NewsMessageWS ws = new NewsMessageWS(app);
        // DocListActivity's paging (one a page here), newest first
        List<ArticleListMDL> page = articles(ws, "441", "1");
        assertEquals("120", page.get(0).getTid());
        assertEquals("精品文章", page.get(0).getCattitle());
        assertEquals("119", articles(ws, "441", "2").get(0).getTid());
        assertTrue(articles(ws, "441", "3").isEmpty());
        // DocDetailActivity: each read counts; Dianzan
        DocDetailMDL d = JsonUtil.fromJson(ws.getArticleDetailById("120", u.getId()), DocDetailMDL.class);
        assertEquals("345", d.getHits());
        assertEquals("0", d.getValidity());
        assertTrue(ok(ws.thumbsUpById("120", u.getId())));
        d = JsonUtil.fromJson(ws.getArticleDetailById("120", u.getId()), DocDetailMDL.class);
        assertEquals("346", d.getHits());
        assertEquals("15", d.getLikenum());
        assertEquals("1", d.getValidity());
        assertEquals("请先登录", refused(ws.thumbsUpById("120", null)));
    }

    private MapByTypePointMDL outlets(String type, String city) {
        return JsonUtil.fromJson(new MapPlaceWS(app).fetchOutletsList(type, city, "1"), MapByTypePointMDL.class);
    }

    @Test
    public void outletsByTypeAndCity() {
        // BswdListActivity: type 0 = violation centres, 1 = vehicle offices; city "" = all
        MapByTypePointMDL m = outlets("0", "呼和浩特");
        assertEquals(2, m.getResultList().size());
        assertEquals("呼和浩特市交管支队违法处理中心", m.getResultList().get(0).getName());
        assertEquals("1", m.getPageCount());
        assertEquals(3, outlets("0", "").getResultList().size());
        assertEquals("赤峰市车辆管理所", outlets("1", "赤峰").getResultList().get(0).getName());
        assertTrue(outlets("5", "包头").getResultList().isEmpty());
    }

    private WeatherMDL weather(String area) {
        return JsonUtil.fromJson(new WeatherBaiduWS(app).fetchCityWeatherDetail(area), new TypeToken<WeatherMDL>() {}.getType());
    }

    @Test
    public void weatherOfTheCityOrItsDistrict() {
        // WeatherActivity: the area WeatherAreaUtil holds ("呼和浩特" at first)
        WeatherMDL w = weather("呼和浩特");
        assertEquals("6℃", w.getFirstDay().getNowtem());
        assertEquals("晴", w.getFirstDay().getWeather());
        assertEquals(3, w.getWeather().size());
        assertEquals("空气质量：优", w.getPmstatus().getMsg());
        assertFalse(w.getIndex().isEmpty());
        // a district gets its city's weather
        w = weather("昆都仑区");
        assertEquals("7℃", w.getFirstDay().getNowtem());
        assertEquals("空气质量：良", w.getPmstatus().getMsg());
        assertEquals("暂无该地区的天气信息", refused(new WeatherBaiduWS(app).fetchCityWeatherDetail("北京")));
    }

    private List<TypeMDL> types(String type) {
        return JsonUtil.fromJson(new ManagementBusinessWS(app).fetchTypeDetail(type), new TypeToken<List<TypeMDL>>() {}.getType());
    }

    @Test
    public void dictionariesByType() {
        // FetchTypeUtil: 4 = plate types, 7 = violation reminders
        List<TypeMDL> plates = types("4");
        assertEquals(10, plates.size());
        assertEquals("02", plates.get(1).getCode());
        assertEquals("小型汽车", plates.get(1).getName());
        assertEquals("不提醒", types("7").get(0).getName());
        assertTrue(types("99").isEmpty());
    }
}
