/*
 * Pairs a captcha image, encoded as text, with its uuid; both fields are read-only.
 */
package com.belrero.nmgjj.model;

/**
 * 图片验证码
 */
public class CaptchaMDL {
    private String uuid;
    private String image;//base64

    public String getUuid() {
        return uuid;
    }

    public String getImage() {
        return image;
    }
}
