/*
 * Base class for the service wrappers. It turns a function code into a full URL on the test or
 * release server, chosen by Constants.isDebug. It also hands out a fresh parameter set per call
 * and one HTTP client per instance, created lazily.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.AsyncHttpClient;
import com.belrero.net.RequestParams;
import com.belrero.nmgjj.common.Constants;

/**
 * 接口基类：功能码拼成地址，地址随测试/正式环境切换
 */
public class CXYBaseWS {

    protected Context context;
    private AsyncHttpClient client;

    public CXYBaseWS(Context context) {
        this.context = context;
    }

    public String GetMethodURLByFunCode(String funCode) {
        String base = Constants.isDebug ? Constants.SERVER_URL_TEST : Constants.SERVER_URL_RELEASE;
        // Leading slashes are dropped, and exactly one slash is placed between base and code. So
        // "/FileBusiness/x" and "FileBusiness/x" give the same URL, whether or not the base ends
        // in "/".
        while (funCode.startsWith("/")) {
            funCode = funCode.substring(1);
        }
        return base.endsWith("/") ? base + funCode : base + "/" + funCode;
    }

    public RequestParams getParams() {
        return new RequestParams();
    }

    public AsyncHttpClient getAsyncHttpClient() {
        // The client is created on the first request and then reused for every later call on this
        // instance.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }
}
