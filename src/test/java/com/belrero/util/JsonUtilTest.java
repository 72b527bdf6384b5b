package com.belrero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.model.CarIlleaglMDL;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

/**
 * The reply envelope {"status", "msg", "data"} as the app's callers read it.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void successParsesDataAsListObjectOrFirstElement() throws Exception {
        JSONObject list = new JSONObject("{\"status\":true,\"msg\":\"\",\"data\":[{\"code\":\"02\",\"name\":\"小型汽车\"}]}");
        assertTrue(JsonUtil.canDispose(list, context));
        assertNull(ShadowToast.getTextOfLatestToast());
        List<TypeMDL> types = JsonUtil.fromJson(list, new TypeToken<List<TypeMDL>>() {}.getType());
        assertEquals("小型汽车", types.get(0).getName());
        TypeMDL first = JsonUtil.fromJson(list, TypeMDL.class);
        assertEquals("02", first.getCode());

        JSONObject object = new JSONObject("{\"status\":true,\"msg\":\"\",\"data\":{\"code\":\"01\",\"name\":\"大型汽车\"}}");
        TypeMDL single = JsonUtil.fromJson(object, new TypeToken<TypeMDL>() {}.getType());
        assertEquals("大型汽车", single.getName());
    }

    @Test
    public void failureToastsMsgUnlessSilent() throws Exception {
        JSONObject failed = new JSONObject("{\"status\":false,\"msg\":\"该手机号已注册\",\"data\":null}");
        assertFalse(JsonUtil.canDispose(failed, context, false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(JsonUtil.canDispose(failed, context));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(JsonUtil.GetJsonStatu(failed));
        assertNull(JsonUtil.fromJson(failed, CarIlleaglMDL.class));
    }

    @Test
    public void unreachableServerGivesFailedReplyNotNull() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        String old = Constants.SERVER_URL_RELEASE;
        Constants.SERVER_URL_RELEASE = "http://127.0.0.1:" + port + "/";
        try {
            JSONObject result = new ManagementBusinessWS(context).fetchTypeDetail("1");
            assertFalse(JsonUtil.canDispose(result, context));
            assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(JsonUtil.canDispose(null, context));
        } finally {
            Constants.SERVER_URL_RELEASE = old;
        }
    }
}
