/*
 * Shows the logged-in user's profile from NmgJJApplication and lets the user change the avatar,
 * open the screens for editing single fields, or log out. An avatar change goes through a
 * permission check and then a dialog that chooses camera or gallery. Each source is started with
 * startActivityForResult under its own request code. onActivityResult turns the result into a file
 * path, setImg re-encodes the picture as JPEG Base64, and UploadIcon uploads it and then saves the
 * returned URL into the profile. mCurrentPhotoFile links doTakePhoto to onActivityResult and
 * survives recreation through the instance state. setPage runs in each onResume, so edits made in
 * the child screens show on return.
 */
package com.belrero.nmgjj;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.util.ImageUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.util.UrlUtil;
import com.belrero.nmgjj.util.UserinfoUpdataUtil;
import com.belrero.nmgjj.util.UserloginUtil;
import com.belrero.nmgjj.util.app.ActivityCompat;
import com.belrero.nmgjj.util.app.ContextCompat;
import com.belrero.nmgjj.webserver.FileBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivUsericon;
    private TextView tvNickname;
    private TextView tvPhone;
    private TextView tvName, tvIdcard;
    private LinearLayout llUsericon;
    private LinearLayout llNickname;
    private LinearLayout llPhone;
    private LinearLayout llName;
    private LinearLayout llAddress;
    private LinearLayout llPassword;

    private Button btnLogout;

    private SpeechRecognizer mIat;
    private int imgindex;

    /**
     * Holds the most recent upload; upload() cancels it while it is still RUNNING before replacing
     * it with a new task.
     */
    private UploadIcon uploadTask;

    /**用来标识请求gallery的activity*/
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**用来标识请求照相功能的activity*/
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Shared camera folder on external storage, resolved once when the class loads; doTakePhoto
     * creates it on demand.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
    /**
     * Set just before the camera intent starts and read back in onActivityResult; it is kept in the
     * instance state, since the activity may be recreated while the camera app is in front.
     */
    private File mCurrentPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户信息");
        setBaseContentLayout(R.layout.activity_userinfo);
        loadFrame();
    }

    @Override
    public void init() {
        ivUsericon = (ImageView) findViewById(R.id.iv_usericon);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvIdcard = (TextView) findViewById(R.id.tv_idcard);
        llUsericon = (LinearLayout) findViewById(R.id.ll_change_usericon);
        llNickname = (LinearLayout) findViewById(R.id.ll_change_nickname);
        llPhone = (LinearLayout) findViewById(R.id.ll_change_phone);
        llName = (LinearLayout) findViewById(R.id.ll_change_name);
        llAddress = (LinearLayout) findViewById(R.id.ll_change_address);
        llPassword = (LinearLayout) findViewById(R.id.ll_change_password);
        btnLogout = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPage();
    }

    private void setPage() {
        // Returns before getUserInfo is read when nobody is logged in, leaving the views as they
        // were.
        if(!NmgJJApplication.isLogin())
            return;
        UserInfoMDL userinfo = NmgJJApplication.getUserInfo();
        tvNickname.setText(userinfo.getNickname()!=null?userinfo.getNickname():"");
        tvName.setText(userinfo.getName()!=null?userinfo.getName():"");
        tvPhone.setText(userinfo.getPhone()!=null?userinfo.getPhone():"");
        String idcard = userinfo.getIdCard()!=null?userinfo.getIdCard():"";
        // The ID number goes through StringUtils.getPrivateIdcard before display; a missing number
        // is passed in as an empty string.
        tvIdcard.setText(StringUtils.getPrivateIdcard(idcard));
        // Loads the avatar asynchronously through the Universal Image Loader singleton, using the
        // user-icon display options from ImageLoadHelper.
        ImageLoader.getInstance().displayImage(userinfo.getHeadImgUrl(), ivUsericon, ImageLoadHelper.getInstance().getUserIconOptions(this));
    }

    @Override
    public void setListener() {
        llUsericon.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Logout passes three empty strings to AuthLoginUtil.upDataUserinfo and clears the
        // in-memory profile before closing the screen.
        if(view.equals(btnLogout)){
            AuthLoginUtil.getInstance(this).upDataUserinfo("", "", "");
            NmgJJApplication.setUserInfo(null);
            finish();
        }else if(view.equals(llUsericon)){
            // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted, because the camera writes
            // its picture into the shared DCIM folder. If either is missing, both are requested
            // together, and the picker opens later from onRequestPermissionsResult instead of
            // here.
            if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 权限还没有授予，需要在这里写申请权限的代码
                ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                ActivityCompat.shouldShowRequestPermissionRationale(UserInfoActivity.this, Manifest.permission.READ_CONTACTS);
            }else{
                // 权限已经被授予，在这里直接写要执行的相应方法即可
                doPickPhotoAction();
            }
        }else if(view.equals(llNickname)){
            openActivity(UserChangeNicknameActivity.class);
        }else if(view.equals(llPhone)){
            openActivity(UserChangePhoneActivity.class);
        }else if(view.equals(llAddress)){
            // Unlike the other rows, the address screen is opened through UserloginUtil.ifLogin
            // with its target class rather than opened directly.
            UserloginUtil.ifLogin(this, UserAddressActivity.class);
        }else if(view.equals(llPassword)){
            openActivity(UserChangePasswordActivity.class);
        }
    }

    /**
     * 选择拍照或从相册获取图片
     */
    private void doPickPhotoAction() {
        // The dialog and its list adapter share one Theme_Light context, so the rows are styled to
        // match the dialog.
        final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choices = new String[]{"直接拍照", "从相册中选择"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("请选择");
        // A checked index of -1 means nothing is preselected. The tapped index picks the source: 0
        // is the camera, used only when external storage is mounted, and 1 is the gallery.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        if (isHasSdcard()) {
                            doTakePhoto();
                        } else {
                            showShortToast("没有SD卡");
                        }
                        break;
                    case 1:
                        doPickPhotoFromGallery();
                        break;
                }
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        try {
            // mkdirs does nothing when the folder already exists.
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            // The target file is created empty before the camera starts, so the Uri given to the
            // camera points at an existing file. An IOException here is only printed, and the
            // camera is launched anyway.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            if (!mCurrentPhotoFile.exists()) {
                try {
                    mCurrentPhotoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The result comes back to onActivityResult under CAMERA_WITH_DATA. Only a missing
            // camera app is caught, and it shows a toast instead.
            startActivityForResult(getTakePickIntent(mCurrentPhotoFile), CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法启用拍照功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 取得启动拍照功能的Intent
     */
    public  Intent getTakePickIntent(File f) {


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);

        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 核心部分，需要加入版本号的判断
            // 如果在Android7.0以上,使用FileProvider获取Uri
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.belrero.nmgjj.fileprovider", f);
            // 参数2填清单文件中authorities属性的值，参数3是共享的文件（即为哪个文件生成Uri）
        } else {
            // 否则使用Uri.fromFile(file)方法获取Uri
            imageUri = Uri.fromFile(f);
        }
        // EXTRA_OUTPUT makes the camera write the full picture into f instead of returning a
        // thumbnail. This is why onActivityResult reads mCurrentPhotoFile rather than the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);

        return intent;
    }

    /**
     * 通过当前时间给要上传照片命名
     */
    private String getPhotoFileName() {
        // The quoted IMG is literal text, and the rest is local time to the second, which gives
        // IMG_ plus 14 digits plus .png. Two shots in the same second get the same name;
        // doTakePhoto then reuses the existing file, since it creates one only when absent.
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMddHHmmss");

        return dateFormat.format(date) + ".png";
    }

    /**
     * 从相册中获取图片
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "找不到相册", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取打开图片的Intent
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * Decodes the file with ImageUtil.decodeFile and re-encodes it in memory as JPEG at quality
     * 100. Whatever the source format was, the server receives JPEG bytes as Base64 text.
     */
    private void setImg(String path) {
        File file = new File(path);
        Bitmap bitmap = ImageUtil.decodeFile(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        String imageBase64 = Base64.encodeBytes(bytes);
        upload(imageBase64);
    }
    private void upload(String image){
        if (uploadTask != null
                && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            uploadTask.cancel(true);
        }
        uploadTask = new UploadIcon();
        uploadTask.execute(image);
    }

    /**
     * 上传照片
     */
    class UploadIcon extends AsyncTask<String, String, JSONObject> {
        /**
         * These fields are filled in doInBackground from the current profile and the task's single
         * argument; the image type sent with each avatar upload is the fixed "53".
         */
        private String userid;
        private String phone;
        private String imageType;
        private String imagebase64;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DialogHelper.showIOSProgressDialog("头像上传中...", UserInfoActivity.this);
        }
        @Override
        protected JSONObject doInBackground(String... params) {

            // The profile is read on the worker thread when the task runs, not when it was
            // created.
            userid = NmgJJApplication.getUserInfo().getId();
            phone = NmgJJApplication.getUserInfo().getPhone();
            imageType = "53";
            imagebase64 = params[0];
            FileBusinessWS ws = new FileBusinessWS(UserInfoActivity.this);
            // Runs off the main thread. The returned JSON, possibly null, goes to onPostExecute on
            // the main thread, which also closes the dialog opened in onPreExecute.
            return ws.uploadPhotos(userid, phone, imageType, imagebase64);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            DialogHelper.closeIOSProgressDialog();
            // JsonUtil.canDispose decides whether the reply is handled at all; when it returns
            // false, only the dialog closes.
            if(JsonUtil.canDispose(result, UserInfoActivity.this)){
                try {
                    // The server returns the stored image address as the first entry of data.url;
                    // a missing key or empty array ends in the catch, which reports the failure.
                    final String url = result.getJSONObject("data").getJSONArray("url").get(0).toString();
                    // An empty URL ends here without showing either message.
                    if(url.length()>0){
                        DialogHelper.showTost(UserInfoActivity.this,"头像上传成功！");
                        // A second request writes the new address into the KEY_HEADIMGURL profile
                        // field. The local profile and the avatar view change only in
                        // onUpdataSuccess, so if this update fails the old picture stays.
                        UserinfoUpdataUtil updataUtil = new UserinfoUpdataUtil(UserInfoActivity.this);
                        updataUtil.setOnUpdataCallback(new UserinfoUpdataUtil.UpdataCallback() {
                            @Override
                            public void onUpdataSuccess() {
                                NmgJJApplication.getUserInfo().setHeadImgUrl(url);
                                ImageLoader.getInstance().displayImage(url, ivUsericon, ImageLoadHelper.getInstance().getUserIconOptions(UserInfoActivity.this));
                            }

                            @Override
                            public void onUpdataFail() {

                            }
                        });
                        updataUtil.updata(NmgJJApplication.getUserInfo().getId(), UserinfoUpdataUtil.KEY_HEADIMGURL, url);
                    }
                } catch (JSONException e) {
                    DialogHelper.showTost(UserInfoActivity.this,"头像上传失败！");
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:// 调用相册功能
                // A null intent means the picker was left without a choice. UrlUtil.getPath turns
                // the content Uri into a file path for setImg.
                if (intent == null) {
                    return;
                }
                setImg(UrlUtil.getPath(UserInfoActivity.this, intent.getData()));
                break;
            case CAMERA_WITH_DATA:// 调用相机拍照
                // On RESULT_CANCELED the empty file made before the shot stays on disk.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                // The result intent is not read here, because EXTRA_OUTPUT sent the picture into
                // mCurrentPhotoFile; onRestoreInstanceState puts that field back if the activity
                // was recreated while the camera was open.
                setImg(mCurrentPhotoFile.getPath());
                break;
        }
    }
    /**
     * Request code used by the permission request in onClick; the literal case 10011 below must
     * keep the same value.
     */
    int MY_PERMISSIONS_REQUEST_CAMERA = 10011;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 10011: {
                // count tallies the granted entries, and the picker opens only when it equals the
                // number returned. For example, CAMERA granted and storage denied gives a count of
                // 1 out of 2, so one toast shows and nothing opens. Each denied entry shows its
                // own toast, so two denials show the message twice.
                int count = 0;
                for(int i=0;i<permissions.length;i++) {
                    String permission = permissions[i];

                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                count++;
                            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                showShortToast("应用没有拍照权限，请授权！");
                            } else {
                                showShortToast("应用没有拍照权限，请授权！");
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                count++;
                            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                showShortToast("应用没有拍照权限，请授权！");
                            } else {
                                showShortToast("应用没有拍照权限，请授权！");
                            }
                            break;
                    }
                }
                if(count==permissions.length){
                    // 所有权限均已授予
                    doPickPhotoAction();
                }
                return;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentPhotoFile != null) {
            // Only the path string is stored; the "photoFile" key must match the one read in
            // onRestoreInstanceState.
            outState.putString("photoFile", mCurrentPhotoFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("photoFile") != null) {
            mCurrentPhotoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }
    /**
     * Called only for configuration changes the manifest declares as handled by the activity; the
     * activity is then not recreated, and nothing extra happens here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
