package com.belrero.nmgjj.common;

import com.belrero.nmgjj.model.UserRegisterSubmitMDL;

/**
 * 常量
 */
public class Constants {

    /** 测试环境(true) / 正式环境(false)，在"我的"页切换 */
    public static boolean isDebug = false;
    /** 测试环境服务器地址 */
    public static String SERVER_URL_TEST = "http://127.0.0.1:8765/";
    /** 正式环境服务器地址 */
    public static String SERVER_URL_RELEASE = "http://127.0.0.1:8765/";

    /** 客户端来源 */
    public static final String SOURCE_TYPE = "2";

    /** 城市数据库所在目录，应用启动时设为应用的数据库目录 */
    public static String DB_PATH = "/data/data/com.belrero.nmgjj/databases/";
    /** 城市数据库文件名(assets 中同名) */
    public static final String DB_CITY_NAME = "city.db";

    /** 公共配置文件名 */
    public static final String File_Common_Name = "app_common_info";
    /** 推送是否开启 */
    public static final String Is_Tuisong_Open = "is_tuisong_open";

    /** 图片最大选择数 */
    public static final int ALBUM_MAX_SELECTED = 9;

    /** 登录后是否加入测试车辆 */
    public static final boolean needCarTestData = false;
    /** 登录后是否使用测试驾驶证 */
    public static final boolean needDrivingLicenceData = false;

    /** 违法缴款前的驾驶证检查，每次运行只做一次 */
    public static boolean isFirstWarning = true;

    /** 注册向导填写的信息 */
    public static UserRegisterSubmitMDL registerSubmitMDL;

    /** 素材状态(0 保存, 1 提交)，素材上送页据此切换页签 */
    public static String status = "";
}
