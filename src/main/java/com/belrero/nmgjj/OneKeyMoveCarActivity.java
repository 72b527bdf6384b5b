/*
 * Lets the user ask for a car to be moved. The user picks a plate province and a car type, types
 * the rest of the plate, attaches photos from the camera or gallery, and submits them with the
 * current location address. Photos live in the static BitmapUtil.tempSelectBitmap list, which
 * BitmapUtil.maxSize tracks and GridAdapter displays as one thumbnail per entry plus an add tile.
 * Submitting checks the plate, encodes the photos and uploads them through FileBusinessWS. The
 * upload's onPostExecute then starts VehicleBusinessWS.applyMoveCar with the returned url, so the
 * two tasks always run in that order. On success the detail screen opens with the returned
 * moveCarId, the shared list is cleared and this activity finishes.
 */
package com.belrero.nmgjj;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.ImageItemMDL;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.LocationUtil;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.util.app.ActivityCompat;
import com.belrero.nmgjj.util.app.ContextCompat;
import com.belrero.nmgjj.webserver.FileBusinessWS;
import com.belrero.nmgjj.webserver.VehicleBusinessWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键挪车
 *
 */
@SuppressLint("InflateParams")
public class OneKeyMoveCarActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "OneKeyMoveCarActivity";
    private GridView gvOpinionPic;
    /**
     * Request codes for startActivityForResult: onActivityResult uses them to tell camera shots
     * (TAKE_MY_PICTURE) from gallery picks (CHOOSE_PICTURE). TYPE_TAKE_PHOTO is only the type
     * argument that the media-URI builders accept.
     */
    private final static int TAKE_MY_PICTURE = 6;
    private final static int TYPE_TAKE_PHOTO = 5;
    private final static int CHOOSE_PICTURE = 7;
    /**
     * Request code for the joint location and phone-state permission request made in setListener;
     * a grant leads to startLocation.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private TextView tvLocation;
    private Button btnSubmit;
    private TextView tvProvince;
    private EditText etLicense;
    /**
     * Plate prefix placed before the typed text on submit; only the province picker changes it.
     */
    private String province = "蒙";
    /**
     * Full plate (province plus typed text), set on submit and read later by FetchCarIll on its
     * worker thread.
     */
    private String hphm;
    /**
     * Photo limit. Once the shared list reaches it, GridAdapter stops showing the add tile and
     * onActivityResult stops adding camera shots.
     */
    private int maxSelector = Constants.ALBUM_MAX_SELECTED;
    private LinearLayout ll_popup, ll_delete_popup;
    private PopupWindow actionPopupWindow, deletePopupWindow;
    private RelativeLayout rl_pop_parent, rl_delete_parent;
    /**
     * Grid position last tapped; the delete popup's button removes the list entry at this index.
     */
    private int selectItem;
    /**
     * Encoded strings of the selected photos in list order, rebuilt on every submit.
     */
    private List<String> imageListTemp;
    /**
     * Car type code sent with the request; it keeps this value unless the user picks a type, which
     * replaces it with the matching entry of carTypeCodes.
     */
    private String carType = "02";
    private GridAdapter gridAdapter;
    BitmapUtil bitmapUtil = new BitmapUtil();
    private Context context;
    private ListDialogUtil dialogUtil;
    /**
     * Address from the latest successful location fix; it stays empty until one arrives and is
     * sent as it is if the user submits first.
     */
    private String address = "";
    private TextView tvCarType;
    /**
     * photoFile and imageType form the joined upload payload; getPhotos builds them and
     * UploadPhotosTask reads them on its worker thread.
     */
    private String photoFile;
    private String imageType;
    private ProgressBar pbLocation;
    private LocationUtil locationUtil;
    /**
     * carTypes and carTypeCodes are parallel arrays filled together in loadData, so one picker
     * index selects both a name and its code. Both stay null until a fetch succeeds.
     */
    private String[] carTypes;
    private String[] provinces;
    private String[] carTypeCodes;

    /**
     * Sets the layout and title, calls loadFrame, then loadData to start the car-type fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_onekey_move_car);
        setTitle("一键挪车");
        loadFrame();
        loadData();
    }


    /**
     * Asks FetchTypeUtil for the car-type list. Only the success callback does anything, so after
     * a failure the arrays stay null and the car-type picker ignores taps.
     */
    private void loadData(){
        FetchTypeUtil util = FetchTypeUtil.getInstance(context);
        util.fetchcarnumType(new FetchTypeUtil.onFetchTypeCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoadFail() {

            }

            @Override
            public void onFetchComplate() {

            }

            @Override
            public void onFetchTypeSuccess(List<TypeMDL> list, String errorMsg) {
                // A null list keeps whatever arrays were there before, which is null on first
                // load.
                if (list!=null) {
                    carTypes = new String[list.size()];
                    carTypeCodes = new String[list.size()];
                    // Copies each entry's name and code to the same index, so entry 2 fills
                    // carTypes[2] and carTypeCodes[2] and the arrays stay aligned for the picker.
                    for (int i = 0, len = list.size(); i < len; i++) {
                        TypeMDL mdl = list.get(i);
                        carTypes[i] = mdl.getName();
                        carTypeCodes[i] = mdl.getCode();
                    }
                }
            }
        });
    }

    /**
     * Binds views, builds the photo grid over the shared list and prepares both popups; context is
     * assigned first because the helpers and popups below are created with it.
     */
    @Override
    public void init() {
        super.init();
        context = this;
        dialogUtil = new ListDialogUtil();
        Resources res = getResources();
        locationUtil = LocationUtil.getInstance(context);
        provinces = res.getStringArray(R.array.array_province);

        tvCarType =(TextView) findViewById(R.id.tv_car_type);
        tvProvince = (TextView) findViewById(R.id.tv_province);
        etLicense = (EditText) findViewById(R.id.et_license);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        pbLocation = (ProgressBar) findViewById(R.id.pb_location);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        gvOpinionPic = (GridView) findViewById(R.id.gv_opinion_pic);
        gvOpinionPic.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置选中为透明色
        gridAdapter = new GridAdapter(context);
        gvOpinionPic.setAdapter(gridAdapter);
        // Both popups must exist before any grid tap, since the item listener shows one of them.
        initActionPopWindow();
        initPhotoPopWindow();
    }

    @Override
    public void setListener() {
        super.setListener();
        tvCarType.setOnClickListener(this);
        tvProvince.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        gvOpinionPic.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    selectItem = position;
                    // The add tile sits at index size of the shared list, one past the last photo.
                    // Tapping it starts the chain of camera permission, then storage permission,
                    // then the source popup. Any lower index is a photo, and the tap opens the
                    // delete popup for selectItem.
                    if (position == BitmapUtil.tempSelectBitmap.size()) {
                        // Without camera permission a request goes out, and on a grant
                        // onRequestPermissionsResult continues at isWriteStorage.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.CAMERA},
                                    TAKE_PHOTO_REQUEST_CODE);
                        } else {
                            isWriteStorage();

                        }
                    } else {
                        // 菜单出现的效果动画
                        ll_delete_popup.startAnimation(AnimationUtils.loadAnimation(OneKeyMoveCarActivity.this,
                                R.anim.pop_push_bottom_in));
                        deletePopupWindow.showAtLocation(rl_pop_parent, Gravity.BOTTOM, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        DataTransferUtil.edittextUpperCase(etLicense);

        // Location starts at once only when all three permissions are held; otherwise one request
        // asks for all three, and the result handler starts location on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            //未有权限提示申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        }
    }

    /**
     * Resumes whichever flow asked for permission: location, camera then storage, or storage then
     * camera. Only grantResults[0] is read, so for the three-permission location request the first
     * permission alone decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                //如果请求被取消，那么result数组就是空的
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case TAKE_PHOTO_REQUEST_CODE:
                //如果请求被取消，那么result数组就是空的
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera granted; the storage check comes next and shows the source popup if
                    // storage is already allowed.
                    isWriteStorage();
                } else {
                    Toast.makeText(getApplicationContext(), "获取系统相机权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_TAKE_PHOTO_PERMISSION:
                //如果请求被取消，那么result数组就是空的
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage granted after an add-tile tap; this opens the camera straight away
                    // instead of the source popup.
                    takePhoto();
                } else {
                    Toast.makeText(getApplicationContext(), "获取权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks LocationUtil for fixes with this listener. A fix with error code 0 fills address, hides
     * the spinner, shows the address and calls stopLocation. On an error code the fix is only
     * logged, the spinner stays visible and stopLocation is not called.
     */
    private void startLocation() {
        locationUtil.startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        LogUtil.logI(TAG, "定位成功==>amapLocation:" + amapLocation.toString());
                        address = amapLocation.getAddress();
                        pbLocation.setVisibility(View.GONE);
                        tvLocation.setText(address);

                        locationUtil.stopLocation();
                    } else {
                        //定位失败
                        LogUtil.logE(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        }, false, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_type:
                // Until loadData succeeds there are no names to list, so the tap does nothing.
                if (carTypes == null)
                    return;
                dialogUtil.showListDialog(context, "请选择车辆类型", carTypes, new ListDialogUtil.DialogClick() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l, Dialog dialog) {
                        dialog.dismiss();
                        String content = carTypes[position];
                        tvCarType.setText(content);
                        // The code at the same index as the chosen name becomes the value sent in
                        // the request.
                        carType = carTypeCodes[position];
                    }
                });
                break;
            case R.id.tv_province:
                dialogUtil.showListDialog(context, "请选择车辆省份", provinces, new ListDialogUtil.DialogClick() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l, Dialog dialog) {
                        dialog.dismiss();
                        province = provinces[position];
                        tvProvince.setText(province);
                    }
                });
                break;
            case R.id.btn_submit:
                // Checks run in order: empty input, then plate format with the province prefixed,
                // then at least one photo. Each failure shows a toast and returns before any
                // network work.
                hphm = etLicense.getText().toString().trim();
                if (TextUtils.isEmpty(hphm)) {
                    showShortToast("请输入车牌号牌");
                    return;
                }
                // Typed text A12345 with the current province P gives PA12345, and isCarNo checks
                // the combined string.
                hphm = province + hphm;
                if (!StringUtils.isCarNo(hphm)) {
                    showShortToast("车牌号码输入有误，请重新输入正确的号牌号码");
                    return;
                }
                if (BitmapUtil.tempSelectBitmap.size() == 0) {
                    showShortToast("请至少上传一张现场照片");
                    return;
                }
                getPhotos();
                break;

        }

    }

    /**
     * 将所选图片编码后以#拼接，再上传
     */
    private void getPhotos() {
        // Builds the payload in two passes: bitmapUtil encodes each bitmap in the shared list in
        // order, then the strings are joined. Any exception is printed and no upload starts.
        try {
            imageListTemp = new ArrayList<>();
            photoFile = "";
            // These defaults hold only for an empty list. The submit checks guarantee at least one
            // photo, so the join below sets both fields.
            imageType = "53";
            for (int i = 0; i < BitmapUtil.tempSelectBitmap.size(); i++) {
                Bitmap bitmap = BitmapUtil.tempSelectBitmap.get(i)
                        .getBitmap();
                String data = bitmapUtil.encodeBitmap(bitmap);
                imageListTemp.add(data);
            }
            LogUtil.logI(TAG, "" + imageListTemp.size());
            if (imageListTemp != null && imageListTemp.size() > 0) {
                // The first image starts the string with no separator; each later one adds "#"
                // before it. Three images A, B, C give "A#B#C", and imageType "53#53#53".
                photoFile = imageListTemp.get(0);
                imageType = "53";
                for (int i = 1; i < imageListTemp.size(); i++) {
                    photoFile += "#" + imageListTemp.get(i);
                    imageType += "#53";
                }
            }
            UploadPhotos();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Photo reference returned by the upload and sent with the move-car request;
     * UploadPhotosTask.onPostExecute sets it before FetchCarIll starts.
     */
    private String url;

    /**
     * Runs the upload off the main thread. The progress dialog it opens is closed in
     * FetchCarIll.onPostExecute, or here when the upload fails.
     */
    private void UploadPhotos() {
        UploadPhotosTask uploadTask = new UploadPhotosTask();
        uploadTask.execute();
    }

    /**
     * Uploads the joined photos for the current user. On a usable response it extracts url and
     * chains to submitToMoveCar, keeping the progress dialog open across both requests.
     */
    class UploadPhotosTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("正在提交...");
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // User id and phone come from NmgJJApplication's user info; imageType carries one type
            // code per image to match the entries in photoFile.
            String phone = NmgJJApplication.getUserInfo().getPhone();
            return new FileBusinessWS(context).uploadPhotos(NmgJJApplication.getUserInfo().getId(),
                    phone, imageType, photoFile);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A failed upload closes the dialog and sends no move-car request, so the user can
            // submit again.
            if (!JsonUtil.canDispose(result, context)) {
                closeIOSProgressDialog();
                return;
            }
            LogUtil.logI(TAG, result.toString());
            try {
                JSONObject data=result.getJSONObject("data");
                url = data.getString("url");
                // Drops the first two and last two characters, then removes every backslash, so
                // the value needs at least four characters. A ten-character value keeps characters
                // 2 to 7, then loses any backslashes among them.
                url = url.substring(2, url.length() - 2);
                url = url.replaceAll("\\\\", "");
                if(TextUtils.isEmpty(url))
                    url="";
                // Reached only after url is parsed, so the move-car request never goes out without
                // the upload's reference.
                submitToMoveCar();
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed data object closes the dialog here, because FetchCarIll will not run
                // to close it.
                closeIOSProgressDialog();
            }
        }
    }

    private void submitToMoveCar(){
        FetchCarIll applyTask = new FetchCarIll();
        applyTask.execute();
    }

    /**
     * Sends plate, car type code, address and the uploaded photo url as the move-car request; it
     * is started only from a usable upload response.
     */
    class FetchCarIll extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            LogUtil.logI(TAG, "一键挪车参数==>id：" + NmgJJApplication.getUserInfo().getId()+" hphm:"+hphm+" carType:"+carType+
                    " address:"+address+" photoFile:"+url);
            return new VehicleBusinessWS(context).applyMoveCar(NmgJJApplication.getUserInfo().getId(),
                    hphm,carType,address,url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Closed before any check, so the dialog goes away on failure as well as on success.
            closeIOSProgressDialog();
            if (!JsonUtil.canDispose(result, context)) {
                return;
            }
            LogUtil.logI(TAG, result.toString());
            // 判断是否能够请求成功
            if (!JsonUtil.canDispose(result, context)) {
                return;
            }
            try {
                showShortToast("提交成功");
                // The new record's id is passed to MoveCarDetailActivity. A missing moveCarId
                // makes getString throw JSONException after the success toast, which skips opening
                // the detail screen and clearing the form.
                String moveCarId = JsonUtil.GetJsonObject(result,"data").getString("moveCarId");
                Bundle b = new Bundle();
                b.putString("moveCarId", moveCarId);
                openActivity(MoveCarDetailActivity.class,b);
                // Clears the shared photo list and schedules this activity to finish, leaving the
                // detail screen on top.
                clearData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the source popup with camera, gallery and cancel buttons. It is full width and wraps
     * its height, and being focusable and outside-touchable with a background it closes on outside
     * taps, on taps on its parent area, and on cancel.
     */
    private void initActionPopWindow() {
        actionPopupWindow = new PopupWindow(context);
        View view = this.getLayoutInflater().inflate(R.layout.pop_item, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        actionPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        actionPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        actionPopupWindow.setFocusable(true);
        actionPopupWindow.setOutsideTouchable(true);
        actionPopupWindow.setContentView(view);
        rl_pop_parent = (RelativeLayout) view.findViewById(R.id.rl_pop_parent);
        Button btn_popupwindows_camera = (Button) view
                .findViewById(R.id.btn_popupwindows_camera);
        Button btn_popupwindows_Photo = (Button) view
                .findViewById(R.id.btn_popupwindows_Photo);
        Button btn_popupwindows_cancel = (Button) view
                .findViewById(R.id.btn_popupwindows_cancel);

        rl_pop_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowClose();
            }
        });
        btn_popupwindows_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls takePhoto directly, because this popup opens only after the camera and
                // storage permission checks have passed.
                takePhoto();
                popWindowClose();
            }
        });

        btn_popupwindows_Photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery pick; the result arrives in onActivityResult under CHOOSE_PICTURE, with
                // the chosen image's content URI in data.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_PICTURE);
                actionPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });

        btn_popupwindows_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowClose();
            }
        });
    }

    /**
     * Builds the delete popup the same way; its delete button acts on selectItem, which the grid
     * tap that opened it set.
     */
    private void initPhotoPopWindow() {
        deletePopupWindow = new PopupWindow(context);
        View view = this.getLayoutInflater()
                .inflate(R.layout.pop_delete_item, null);
        ll_delete_popup = (LinearLayout) view
                .findViewById(R.id.ll_delete_popup);
        deletePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        deletePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        deletePopupWindow.setFocusable(true);
        deletePopupWindow.setOutsideTouchable(true);
        deletePopupWindow.setContentView(view);
        rl_delete_parent = (RelativeLayout) view
                .findViewById(R.id.rl_pop_parent);
        Button btn_delete_Photo = (Button) view
                .findViewById(R.id.btn_delete_Photo);
        Button btn_popupwindows_cancel = (Button) view
                .findViewById(R.id.btn_popupwindows_cancel);

        rl_delete_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowClose();
            }
        });
        btn_delete_Photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing an entry shifts later thumbnails down one index. maxSize drops with it
                // so refreshView finds the counts equal and only redraws: 3 photos with maxSize 3
                // become 2 and 2.
                BitmapUtil.tempSelectBitmap.remove(selectItem);
                BitmapUtil.maxSize --;
                deletePopupWindow.dismiss();
                ll_delete_popup.clearAnimation();
                gridAdapter.refreshView();
            }
        });

        btn_popupwindows_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopupWindow.dismiss();
                ll_delete_popup.clearAnimation();
            }
        });
    }

    /**
     * Last step of the permission chain. Without storage permission it requests it under
     * REQUEST_TAKE_PHOTO_PERMISSION. Otherwise it hides the soft keyboard and slides the source
     * popup up from the bottom.
     */
    private void isWriteStorage() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //未有权限提示申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_TAKE_PHOTO_PERMISSION);
        } else {
            SystemUtil.closeSoftKeyboard(context, etLicense);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.pop_push_bottom_in));
            actionPopupWindow.showAtLocation(rl_pop_parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Creates a target URI for the shot, keeps it in imageUri for onActivityResult to read back,
     * and starts the camera with it as EXTRA_OUTPUT. On Android 7.0 and later a FileProvider
     * content URI is used, because a plain file URI handed to another app is refused there.
     */
    private void takePhoto() {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = get24MediaFileUri(TYPE_TAKE_PHOTO);
            } else {
                imageUri = getMediaFileUri(TYPE_TAKE_PHOTO);
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_MY_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Uri imageUri;
    /**
     * Request codes for the camera and storage permission requests; onRequestPermissionsResult
     * branches on them.
     */
    private final static int TAKE_PHOTO_REQUEST_CODE = 101;
    private final static int REQUEST_TAKE_PHOTO_PERMISSION = 102;

    /**
     * Returns a file URI for a new JPEG in a picture folder under the public Pictures directory,
     * creating the folder if needed. It returns null if the folder cannot be made or type is not
     * TYPE_TAKE_PHOTO. Names have second precision (IMG_, date, underscore, time, .jpg), so two
     * shots within one second map to the same file name.
     */
    public Uri getMediaFileUri(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "picture");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        //SimpleDateFormat  ：用来对date进行格式化，解析的
        //Date则用于保存 日期 时间到毫秒 ，
        //下面这条语句是格式化了一个当前的日期，写id，便于photo的保存（防止重复）
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        if (type == TYPE_TAKE_PHOTO)
            return Uri.fromFile(new File(mediaStorageDir.getPath()
                    + File.separator + "IMG_" + timeStamp + ".jpg"));
        else
            return null;
    }

    /**
     * Same folder and naming scheme as getMediaFileUri, but wrapped as a content URI through
     * FileProvider with the package name plus .fileprovider as authority, which must match a
     * provider declared for the app.
     */
    public Uri get24MediaFileUri(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "picture");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        //SimpleDateFormat  ：用来对date进行格式化，解析的
        //Date则用于保存 日期 时间到毫秒 ，
        //下面这条语句是格式化了一个当前的日期，写id，便于photo的保存（防止重复）
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        if (type == TYPE_TAKE_PHOTO) {
            File devicePhotoFile = new File(mediaStorageDir.getPath()
                    + File.separator + "IMG_" + timeStamp + ".jpg");
            return FileProvider.getUriForFile(OneKeyMoveCarActivity.this,
                    getPackageName() + ".fileprovider", devicePhotoFile);
        } else
            return null;
    }

    /**
     * Adds the returned image to the shared list and refreshes the grid. The refresh runs for
     * every result, including cancelled ones and unrelated request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==TAKE_MY_PICTURE){
            // A camera shot is kept only when the user confirmed it and the list is still below
            // maxSelector.
            if (BitmapUtil.tempSelectBitmap.size() < maxSelector
                    && resultCode == RESULT_OK) {
                try {

                    //Android 7.0以上，Uri需要FileProvider特殊处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Bitmap bm = null;
                        try {
                            // The content URI has no usable file path, so the image is decoded
                            // from a stream at full size; older versions read the file path
                            // through revitionImageSize instead.
                            bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        setBitmap(bm);
                    } else {
                        Bitmap bm = bitmapUtil.revitionImageSize(imageUri.getPath());
                        setBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == CHOOSE_PICTURE) {
            if (requestCode == CHOOSE_PICTURE) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // Resolves the picked content URI to a file path through the DATA column,
                        // because revitionImageSize takes a path.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null,
                                null);
                        // Without a cursor, a row or a stored path the path stays empty; reading it
                        // then fails as an unreadable file does, and the pick is dropped.
                        String path = "";
                        if (cursor != null) {
                            int column_index = cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst() && column_index >= 0 && !cursor.isNull(column_index))
                                path = cursor.getString(column_index);
                            cursor.close();
                        }
                        try {

                            // Reads the picked image through revitionImageSize and appends it to
                            // the shared list; an IOException drops the pick.
                            Bitmap bm = new BitmapUtil().revitionImageSize(path);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            ImageItemMDL takePhoto = new ImageItemMDL();
                            takePhoto.setBitmap(bm);
                            BitmapUtil.tempSelectBitmap.add(takePhoto);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        gridAdapter.refreshView();
    }

    /**
     * Wraps a bitmap in an ImageItemMDL and appends it to the shared list; the grid shows it after
     * the next refreshView.
     */
    private void setBitmap(Bitmap bm) {
        ImageItemMDL takePhoto = new ImageItemMDL();
        takePhoto.setBitmap(bm);
        BitmapUtil.tempSelectBitmap.add(takePhoto);
    }

    /**
     * 关闭popwindow
     */
    private void popWindowClose() {
        actionPopupWindow.dismiss();
        ll_popup.clearAnimation();
    }

    /**
     * Presents the shared photo list plus an add tile. getItem returns null and item ids equal
     * positions, so callers work by index against BitmapUtil.tempSelectBitmap.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private int selectPosition = -1;

        public GridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count is the photos plus one add tile, capped at maxSelector. With a limit of 3, 0
            // photos give 1 cell, 2 give 3 cells, and 3 give 3 cells with no add tile.
            if (BitmapUtil.tempSelectBitmap.size() == maxSelector) {
                return maxSelector;
            }
            return (BitmapUtil.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectPosition(int position) {
            selectPosition = position;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        protected static final int GRIDVIEW_REFRESH = 1;
        /**
         * Bound to the looper of the thread that creates the adapter. refreshView's worker thread
         * posts here, so notifyDataSetChanged runs on that thread and not on the worker.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GRIDVIEW_REFRESH:
                        gridAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.gridview_item_camera,
                        parent, false);
                holder = new GridViewHolder();
                holder.iv_camera = (ImageView) convertView
                        .findViewById(R.id.iv_camera);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The cell at index size is the add tile showing the camera icon; lower indexes show
            // their photo. Views are reused through GridViewHolder, so each call sets the image
            // again.
            if (position == BitmapUtil.tempSelectBitmap.size()) {
                holder.iv_camera.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.ic_image_camera));
                if (position == maxSelector) {
                    holder.iv_camera.setVisibility(View.GONE);
                }
            } else {
                holder.iv_camera.setImageBitmap(BitmapUtil.tempSelectBitmap.get(
                        position).getBitmap());
            }
            return convertView;
        }

        /**
         * On a worker thread, raises BitmapUtil.maxSize by one if it differs from the list size,
         * then posts GRIDVIEW_REFRESH either way. After a camera shot the list holds 3 and maxSize
         * 2, so maxSize becomes 3 and the grid redraws.
         */
        public void refreshView() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (BitmapUtil.maxSize == BitmapUtil.tempSelectBitmap
                            .size()) {
                        Message message = new Message();
                        message.what = GRIDVIEW_REFRESH;
                        handler.sendMessage(message);
                    } else {
                        BitmapUtil.maxSize = (BitmapUtil.maxSize + 1);
                        Message message = new Message();
                        message.what = GRIDVIEW_REFRESH;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }

        public class GridViewHolder {
            public ImageView iv_camera;
        }
    }

    /**
     * Redraws when the user returns from the camera, the gallery or another screen, picking up any
     * change to the shared list.
     */
    @Override
    protected void onRestart() {
        gridAdapter.refreshView();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static list so that photos do not carry over into the next visit to this
        // screen.
        clearData();
        super.onDestroy();
    }

    /**
     * Resets the payload, empties the shared list and redraws. One second later it finishes this
     * activity unless it is already finishing. It is called both after a successful submit and
     * from onDestroy.
     */
    private void clearData() {
        photoFile = "";
        imageType = "";
        BitmapUtil.tempSelectBitmap.clear();
        gridAdapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 1000);
    }
}
