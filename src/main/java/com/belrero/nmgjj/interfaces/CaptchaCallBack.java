/*
 * Listener for loading a captcha, with success and failure results plus start and finish hooks.
 */
package com.belrero.nmgjj.interfaces;

import com.belrero.nmgjj.model.CaptchaMDL;

public interface CaptchaCallBack {
    public void onFail(String message);
    public void onSuccess(CaptchaMDL captchaMDL);
    public void onLoadding();
    public void onLoadComplate();
}
