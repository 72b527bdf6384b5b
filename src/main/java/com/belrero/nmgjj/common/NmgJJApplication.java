/*
 * On start, points Constants.DB_PATH at this app's database directory and sets up the image loader
 * with default settings. It keeps the logged-in user in a static field, and isLogin only tests
 * that field for null.
 */
package com.belrero.nmgjj.common;

import android.app.Application;

import com.belrero.nmgjj.model.UserInfoMDL;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NmgJJApplication extends Application {

    private static UserInfoMDL userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // The parent of the city.db path plus a slash gives a directory that DB_PATH +
        // DB_CITY_NAME turns back into the file path.
        Constants.DB_PATH = getDatabasePath(Constants.DB_CITY_NAME).getParent() + "/";
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static UserInfoMDL getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfoMDL userInfo) {
        NmgJJApplication.userInfo = userInfo;
    }

    public static boolean isLogin() {
        return userInfo != null;
    }
}
