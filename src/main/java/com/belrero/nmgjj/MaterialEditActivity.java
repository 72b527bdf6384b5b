/*
 * Edits a material record (title, type, description and up to nine photos), then either saves it
 * to the server or passes it to a preview screen for submission. Selected photos live in the
 * static lists of BitmapUtil. The grid adapter, the camera and gallery results and the background
 * photo loader all read or extend those lists, so they outlive this screen. On start the type list
 * is fetched; when the intent carries an item, the form is filled from it and its photos are
 * downloaded. Saving or submitting runs getData, then getPhotos, then UploadPhotosTask, then
 * disposeMaterial, which opens the preview for status "1" and, for "0", runs the update task if an
 * item was passed in and the upload task otherwise. getData must run first, because it fills the
 * title, type and description fields that the later steps send.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.ImageItemMDL;
import com.belrero.nmgjj.model.MaterialDetailMDL;
import com.belrero.nmgjj.model.MaterialPreviewMDL;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.FileSizeUtil;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.webserver.FileBusinessWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.nmgjj.widget.GetPhotoDialog;
import com.belrero.nmgjj.widget.GridViewForScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialEditActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MaterialEditActivity";
    private Context mContext;
    /**
     * The material passed in through the intent. When it is non-null, saving updates it by mid and
     * the preview marks the record as an update; otherwise a new material is uploaded.
     */
    private MaterialDetailMDL item;
    /**
     * type first holds the intent value; getData and the back handlers then overwrite it with the
     * type label shown on screen. mid is the id sent when updating.
     */
    private String type, mid;//接上一页的参数
    private EditText etContent, etTitle;
    private TextView tvMaterialType, tv_count;
    private GridViewForScrollView gvPhotos;
    private Button btnSave, btnPreViewSubmit;
    /**
     * Photos of the material being edited; loadPhoto downloads each URL and appends the result to
     * the shared selection.
     */
    private List<MaterialDetailMDL.Photos> photos;//获取的图片需要回显的

    /**
     * These three lists are filled by getPhotos with one entry per selected photo, in selection
     * order: the encoded string, the bitmap and its measured size. imageSizes is summed into the
     * total size that the save tasks send.
     */
    private List<String> imageListTemp;
    private List<Bitmap> imageList;
    private List<Long> imageSizes;
    /**
     * status is "0" for save and "1" for preview-and-submit, and it picks both the progress text
     * and the branch in disposeMaterial. photoFile and imageType are '#'-joined strings built by
     * getPhotos, photoSize is the comma-joined size list and photos_url is the URL text returned
     * by the upload. The video fields stay empty and format stays "0" in every request here.
     */
    private String imageType, photoFile, photoSize, photos_url, videos_size="", videos_url="",
            videos_title="", videos_duration="", materialType="", status, title, description, format = "0";


    private ListDialogUtil dialogUtil;
    /**
     * Parallel arrays filled by MaterialTask, where a name and its id share an index so the picked
     * dialog row maps to its id. They stay null until that task returns a non-empty list.
     */
    private String[] materialTypes, materialTypeCodes;

    private GetPhotoDialog getPhotoDialog;

    private GridAdapter gridAdapter;
    /**
     * maxSelector caps the selection at nine photos; it limits the grid size and makes camera
     * results be ignored once reached.
     */
    private int selectItem, maxSelector = 9;//拍照的项
    private boolean isSaveOrSubmit = false;//是否保存或提交
    /**
     * Any message sent to this handler redraws the grid on the thread that created it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            gridAdapter.notifyDataSetChanged();
        }
    };
    private boolean approval;
    /**
     * Instance used for encoding and downscaling; the selection lists themselves are static fields
     * of BitmapUtil.
     */
    BitmapUtil bitmapUtil = new BitmapUtil();
    /**
     * Two decimal places for the KB and MB labels in the grid.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_material_edit);
        setTitle("素材编辑");
        // The shared photos start empty; the preview still shows them after this screen ends.
        BitmapUtil.tempSelectBitmap.clear();
        BitmapUtil.selectBitmapSize.clear();

        // The type list request starts before the intent is read, and the type dialog has entries
        // once it returns; getIntentData then fills the form.
        loadFrame();
        loadData();
        getIntentData();
    }

    private void getIntentData(){
        // Without extras the form stays empty and item stays null, so saving takes the
        // new-material path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            type = bundle.getString("type");
            mid = bundle.getString("mid");
            approval = bundle.getBoolean("approval");
            item = (MaterialDetailMDL)bundle.getSerializable("item");

            // Starting from the stored type id means an unchanged type is saved with its original
            // code, even if the type dialog is never opened.
            materialType = item.getTypeId();
            setData();
        }
    }

    private void setData(){
        etTitle.setText(item.getTitle());
        tvMaterialType.setText(item.getTypeName());
        etContent.setText(item.getDescription());
        photos = item.getPhotos();
        // Downloads only when the material already has photos.
        if (photos.size() > 0)
            loadPhoto();
    }
    private void loadPhoto(){
        // Runs the downloads off the main thread and hands each finished photo back through
        // publishProgress, so the grid fills in one photo at a time.
        new AsyncTask<Void, Object, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    // loadImageSync blocks this worker thread once per photo, and any failure, such
                    // as a size that is not a number, stops the loop and leaves the rest unloaded.
                    for (int i = 0; i < photos.size(); i ++){
                        MaterialDetailMDL.Photos photo = photos.get(i);
                        Bitmap bitmap= ImageLoader.getInstance().loadImageSync(photo.getUrl());
                        ImageItemMDL item = new ImageItemMDL();
                        item.setBitmap(bitmap);
                        item.setImagePath(photo.getUrl());
                        // The image URL is kept as the item path, and the stored size string is
                        // parsed as a long for the size list.
                        publishProgress(item, Long.parseLong(photo.getSize()));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // The bitmap and its size go into two parallel static lists, so both must be added
                // together to keep their indexes matching, on the main thread the grid reads from.
                BitmapUtil.tempSelectBitmap.add((ImageItemMDL) values[0]);
                BitmapUtil.selectBitmapSize.add((Long) values[1]);
                gridAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadData() {
        new MaterialTask().execute();
    }

    @Override
    public void init() {
        super.init();
        mContext = this;
        etContent = (EditText) findViewById(R.id.et_content);
        etTitle = (EditText) findViewById(R.id.et_title);
        tvMaterialType = (TextView) findViewById(R.id.tv_material_type);
        tv_count = (TextView)findViewById(R.id.tv_count);
        gvPhotos = (GridViewForScrollView) findViewById(R.id.gv_photos);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnPreViewSubmit = (Button) findViewById(R.id.btn_preview_submit);

        // A transparent selector means tapping a cell shows no highlight.
        gvPhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));

        dialogUtil = new ListDialogUtil();
        getPhotoDialog = new GetPhotoDialog(this);
        gridAdapter = new GridAdapter(mContext);
        gvPhotos.setAdapter(gridAdapter);

    }

    @Override
    public void setListener() {
        super.setListener();
        tvMaterialType.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPreViewSubmit.setOnClickListener(this);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    selectItem = position;
                    // The cell whose index equals the photo count is the trailing camera cell;
                    // with 3 photos it is cell 3. With nine photos selected the grid has no such
                    // cell, so the photo dialog cannot be opened.
                    if(position == BitmapUtil.tempSelectBitmap.size()){
                        getPhotoDialog.popWindowShow();
                    }else {//如果是已经拍过的照片，点击的时候跳转到相册
                        // Photo cells open the gallery screen at that position with deleting
                        // allowed. It receives the cap as the string "9" and the adapter's id,
                        // which equals the position.
                        Intent intent = new Intent(mContext, ReportGalleryActivity.class);
                        intent.putExtra("type", String.valueOf(maxSelector));
                        intent.putExtra("position", position);
                        intent.putExtra("ID", id);
                        intent.putExtra("isDeleteAble", "true");
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, so 401 characters show "401/400" in red. getData does
                // not check this limit.
                String content = etContent.getText().toString();
                tv_count.setText(content.length() + "/400");
                if (content.length() <= 400) {
                    tv_count.setTextColor(getResources().getColor(R.color.textdarkgray));
                } else {
                    //超过400字时标红
                    tv_count.setTextColor(getResources().getColor(R.color.btn_red_uncheck));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button and the back key share one check. With no title and the type
                // label still on its prompt text, the screen closes at once; otherwise the user is
                // asked whether to save.
                title = etTitle.getText().toString().trim();
                type = tvMaterialType.getText().toString().trim();

                if (TextUtils.isEmpty(title) && "请选择素材类型".equals(type)) {
                    finish();
                } else {
                    DialogHelper.showComfrimDialog(MaterialEditActivity.this, "", "存在未保存信息，是否保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing to save runs the same validation and photo steps as
                                    // the save button. The screen stays open here and closes only
                                    // when the save task succeeds.
                                    isSaveOrSubmit = true;
                                    if (getData()) {
                                        // Writes "0" to both the local status and the global
                                        // Constants.status in one assignment.
                                        status = Constants.status = "0";
                                        getPhotos();
                                        isSaveOrSubmit = true;
                                    }
                                    DialogHelper.closeComfrimDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.closeComfrimDialog();
                                    // Declining closes the screen without saving.
                                    finish();
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            title = etTitle.getText().toString().trim();
            type = tvMaterialType.getText().toString().trim();

            // Same check as the left button. Returning true below consumes the key, so the
            // activity stays open while the dialog is shown.
            if (TextUtils.isEmpty(title) && "请选择素材类型".equals(type)) {
                return super.onKeyDown(keyCode, event);
            } else {
                DialogHelper.showComfrimDialog(this, "", "存在未保存信息，是否保存", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isSaveOrSubmit = true;
                                if (getData()) {
                                    status = Constants.status = "0";
                                    getPhotos();
                                    isSaveOrSubmit = true;
                                }
                                DialogHelper.closeComfrimDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.closeComfrimDialog();
                                finish();
                            }
                        }
                );
                return true;
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_material_type:
                // The dialog lists type names, and the chosen index picks the matching id from
                // materialTypeCodes while the label shows the name.
                dialogUtil.showListDialog(mContext, "请选择素材类型", materialTypes, new ListDialogUtil.DialogClick() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, Dialog dialog) {
                        dialog.dismiss();
                        String mt = materialTypes[i];
                        tvMaterialType.setText(mt);
                        materialType = materialTypeCodes[i];
                    }
                });
                break;
            case R.id.btn_preview_submit:
                if (getData()) {
                    // Status "1" sends the form, after the photo upload, to the preview screen
                    // instead of saving it.
                    status = Constants.status = "1";
                    getPhotos();

                }
                break;
            case R.id.btn_save:
                if (getData()) {
                    // Status "0" saves directly, updating or creating depending on item.
                    status = Constants.status = "0";
                    getPhotos();
                    isSaveOrSubmit = true;
                }
                break;
        }
    }

    private boolean getData() {
        // Besides validating, this stores the title, type label and description in fields that
        // disposeMaterial and the save tasks read later. Values are trimmed before checking, so a
        // title of only spaces counts as empty, and 21 characters after trimming fail the length
        // check.
        title = etTitle.getText().toString().trim();
        type = tvMaterialType.getText().toString().trim();
        description = etContent.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            showShortToast("标题不能为空");
            return false;
        }

        if (title.length() > 20) {
            showShortToast("标题的最大长度不能超过20个字符");
            return false;
        }

        // The check compares the displayed label, not materialType, so a type counts as chosen as
        // soon as the label differs from the prompt.
        if (TextUtils.isEmpty(type) || "请选择素材类型".equals(type)) {
            showShortToast("请选择素材类型");
            return false;
        }

        return true;
    }



    /**
     * 获取照片
     */
    private void getPhotos() {
        try{
            // Rebuilds every list and string from the current selection on each call, so repeated
            // saves do not stack results.
            imageListTemp = new ArrayList<>();
            imageList = new ArrayList<>();
            imageSizes = new ArrayList<>();
            photoFile = "";
            imageType = "";
            photoSize = "";
            if (BitmapUtil.tempSelectBitmap != null &&  BitmapUtil.tempSelectBitmap.size() > 0) {
                for (int i = 0; i < BitmapUtil.tempSelectBitmap.size(); i ++) {
                    Bitmap bitmap = BitmapUtil.tempSelectBitmap.get(i).getBitmap();
                    // Each bitmap is encoded by BitmapUtil and its size measured. The sizes join
                    // with commas, so sizes 1200, 3400 and 560 give "1200,3400,560".
                    String encode = bitmapUtil.encodeBitmap(bitmap);
                    imageListTemp.add(encode);
                    imageList.add(bitmap);
                    long bitmapsize = FileSizeUtil.getBitmapsize(bitmap);
                    if (i == 0) {
                        photoSize = bitmapsize + "";
                    } else {
                        photoSize += "," + bitmapsize;
                    }
                    imageSizes.add(bitmapsize);
                }
            }else {
                // With no photos nothing is sent, because at least one photo is required.
                showShortToast("请至少上传一张图片");
                return;
            }

            LogUtil.logI(TAG, imageListTemp.size() + "");
            if (imageListTemp != null && imageListTemp.size() > 0) {
                // Encodings are joined with '#', and one "53" code is written per photo. For three
                // photos with encodings e0, e1 and e2 this gives imageType "53#53#53" and
                // photoFile "e0#e1#e2".
                photoFile = imageListTemp.get(0);
                imageType = "53";
                for (int i = 1; i < imageListTemp.size(); i++) {
                    String str = imageListTemp.get(i);
                    photoFile += ("#" + str);
                    imageType = imageType + "#53";
                }
            }
            // An empty joined string skips the upload and goes straight to disposeMaterial with
            // whatever photos_url already holds.
            if (TextUtils.isEmpty(photoFile)) {
                disposeMaterial();
            } else {
                UploadPhotos();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 上传照片
     */
    private void UploadPhotos() {
        new UploadPhotosTask().execute();
    }

    /**
     * 处理图片返回
     */
    private void disposeMaterial() {
        // Runs once the photo URL text is known; an unset URL is sent as an empty string.
        if (TextUtils.isEmpty(photos_url)) {
            photos_url = "";
        }
        // On the preview path the progress dialog opened by UploadPhotosTask is closed here,
        // because no further request follows.
        if ("1".equals(status)) {
            closeIOSProgressDialog();
            MaterialPreviewMDL item = new MaterialPreviewMDL();
            item.setTitle(title);
            item.setTypeStr(type);
            item.setType(materialType);
            item.setDescription(description);
            item.setImageSizes(imageSizes);
            item.setPhotoUrl(photos_url);
            item.setPhotoSize(photoSize);

            Bundle bundle = new Bundle();
            //素材更新判断
            if (MaterialEditActivity.this.item != null){
                item.setUpdate(true);
                item.setMaterialId(mid);
                bundle.putSerializable("MaterialDetailMDL", MaterialEditActivity.this.item);
            }else {
                item.setUpdate(false);
            }
            bundle.putSerializable("item", item);
            // FLAG_ACTIVITY_FORWARD_RESULT passes the preview's result on to the activity that
            // started this one, since this screen finishes right away.
            startActivity(new Intent(this, MaterialPreviewActivity.class).putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            ActivityUtil.pendingTransition_start(this);
            finish();
        } else if ("0".equals(status)) {
            // On the save path the progress dialog stays open until the update or upload task
            // closes it.
            if (MaterialEditActivity.this.item != null){
                updateMaterial();
            }else {
                uploadMaterial();
            }

        }
    }

    private void uploadMaterial() {
        new uploadMaterialTask().execute();
    }

    private void updateMaterial() {
        new updateMaterialTask().execute();
    }

    /*照相机、相册返回*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Per the case labels, 6 handles a camera capture and 7 a gallery pick. The grid is
        // refreshed afterwards for any request code.
        switch (requestCode) {
            case 6:// 相机返回
                // A capture is ignored when nine photos are already selected.
                if (BitmapUtil.tempSelectBitmap.size() < maxSelector) {
                    if (resultCode == RESULT_OK) {
                        try {
                            // From API 24 the image is decoded from imageUri through the content
                            // resolver; earlier versions pass the URI's file path to
                            // revitionImageSize.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                Bitmap bitmap = null;
                                try {
                                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(getPhotoDialog.imageUri));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                setBitmap(bitmap);
                            }else {
                                Bitmap userBitmap = bitmapUtil.revitionImageSize(getPhotoDialog.imageUri.getPath());
                                setBitmap(userBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 7:// 相册返回
                if (requestCode == 7) {
                    if (resultCode == RESULT_OK && data != null) {
                        if (requestCode == 7) {
                            Uri uri = data.getData();
                            // Asks the media store for the DATA column, the file path of the
                            // picked image.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            // Without a cursor, a row or a stored path the path stays empty; reading
                            // it then fails as an unreadable file does, and the pick is dropped.
                            String picturePath = "";
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (cursor.moveToFirst() && columnIndex >= 0 && !cursor.isNull(columnIndex))
                                    picturePath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                            try {
                                BitmapUtil bu = new BitmapUtil();
                                // The picked file is loaded through revitionImageSize and appended
                                // to the shared photo list.
                                Bitmap bitmap = bu.revitionImageSize(picturePath);

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                ImageItemMDL takePhoto = new ImageItemMDL();
                                takePhoto.setBitmap(bitmap);
                                BitmapUtil.tempSelectBitmap.add(takePhoto);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
        gridAdapter.refreshView();
    }


    private void setBitmap(Bitmap userBitmap) {
        // Appends a photo and its measured size to the two parallel static lists, keeping their
        // indexes aligned.
        ImageItemMDL takePhoto = new ImageItemMDL();
        takePhoto.setBitmap(userBitmap);
        BitmapUtil.tempSelectBitmap.add(takePhoto);
        long bitmapsize = FileSizeUtil.getBitmapsize(userBitmap);
        bitmapUtil.selectBitmapSize.add(bitmapsize);
    }

    /*权限申请的回调*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once granted, request 1 continues with GetPhotoDialog's isWriteStorage and request 2
        // with takePhoto; a denial only shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    getPhotoDialog.isWriteStorage();
                } else {
                    // Permission Denied
                    Toast.makeText(getApplicationContext(), "获取系统相机权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    getPhotoDialog.takePhoto();
                } else {
                    // Permission Denied
                    Toast.makeText(getApplicationContext(), "获取权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Grid over the shared photo list, with one extra camera cell at the end until the cap is
     * reached.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private int selectPosition = -1;

        public GridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 3 photos there are 4 cells: the 3 photos and the camera. With 9 photos the
            // count stays 9 and the camera cell disappears.
            if (BitmapUtil.tempSelectBitmap.size() == maxSelector) {
                return maxSelector;
            }
            return (BitmapUtil.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // Cells are addressed by position, so no item object is returned.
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

        public class GridViewHolder {
            public ImageView iv_camera;
            public TextView tv_size;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through the holder, so a cell may arrive showing another
            // position's content.
            GridViewHolder vh;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_material_detail, parent, false);
                vh = new GridViewHolder();
                vh.iv_camera = (ImageView) convertView.findViewById(R.id.iv_photo);
                vh.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(vh);
            } else {
                vh = (GridViewHolder) convertView.getTag();
            }
            //最后一项显示相机图标，点击调用相机
            if (position == BitmapUtil.tempSelectBitmap.size()) {
                vh.iv_camera.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.ic_image_camera));
                if (position == maxSelector) {
                    vh.iv_camera.setVisibility(View.GONE);
                }

                // The size label is hidden on the camera cell and made visible again on photo
                // cells, since a recycled view may come from either kind.
                vh.tv_size.setVisibility(View.GONE);
            } else {
                vh.iv_camera.setImageBitmap(BitmapUtil.tempSelectBitmap.get(position).getBitmap()); //加载显示图片
                Bitmap bitmap = BitmapUtil.tempSelectBitmap.get(position).getBitmap();
                vh.tv_size.setVisibility(View.VISIBLE);
                // The size from FileSizeUtil is read as bytes: under 512 it shows bytes, under 512
                // KB (524288) it shows KB, and otherwise MB. So 1000 shows "0.98KB" and 600000
                // shows "0.57MB".
                String size = String.valueOf(FileSizeUtil.getBitmapsize(bitmap));
                double sizeDb = Double.parseDouble(size);
                double mValues = 512;
                if (sizeDb < mValues) {
                    vh.tv_size.setText(size + "B");
                } else if (sizeDb >= mValues && sizeDb < (mValues * 1024)) {
                    String size1 = sizeFormat.format(sizeDb / 1024);
                    vh.tv_size.setText(size1 + "KB");
                } else if (sizeDb >= (mValues * 1024)) {
                    String size2 = sizeFormat.format(sizeDb / (1024 * 1024));
                    vh.tv_size.setText(size2 + "MB");
                }

            }
            return convertView;
        }

        /**
         * Message code that refreshView sends to the handler below.
         */
        protected static final int GRIDVIEW_REFRESH = 1;
        /**
         * Bound to the looper of the thread that constructs the adapter, which lets the worker
         * thread in refreshView trigger the redraw there.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GRIDVIEW_REFRESH) {
                    gridAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };

        //刷新view
        public void refreshView() {
            // A short-lived thread bumps the static BitmapUtil.maxSize by one unless it already
            // equals the photo count, then sends GRIDVIEW_REFRESH. In both cases the grid is
            // redrawn through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (BitmapUtil.maxSize == BitmapUtil.tempSelectBitmap.size()) {
                        Message message = new Message();
                        message.what = GRIDVIEW_REFRESH;
                        handler.sendMessage(message);
                    } else {
                        BitmapUtil.maxSize++;
                        Message message = new Message();
                        message.what = GRIDVIEW_REFRESH;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches the material type list in the background and turns it into the two parallel arrays
     * used by the type picker.
     */
    private class MaterialTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            ManagementBusinessWS ws = new ManagementBusinessWS(MaterialEditActivity.this);
            return ws.fetchTypeDetail("10");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (JsonUtil.canDispose(json, mContext, false)) {
                // Parsing runs only when JsonUtil.canDispose accepts the response; an empty list
                // leaves the arrays as they were.
                List<TypeMDL> data = JsonUtil.fromJson(json, (new TypeToken<List<TypeMDL>>() {
                }).getType());
                if (data != null && data.size() > 0) {
                    materialTypes = new String[data.size()];
                    materialTypeCodes = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        TypeMDL item = data.get(i);
                        materialTypes[i] = item.getName();
                        materialTypeCodes[i] = item.getId();
                    }
                }
            }
        }
    }

    /**
     * Uploads all encoded photos in one request and, on success, hands over to disposeMaterial.
     * The progress dialog it opens is closed by whichever step ends the chain.
     */
    class UploadPhotosTask extends AsyncTask<Integer, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog text follows status: "0" shows a saving message and "1" a submitting
            // message.
            if ("0".equals(status)) {
                showIOSProgressDialog("保存中...");
            } else if ("1".equals(status)) {
                showIOSProgressDialog("提交中...");
            }
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            FileBusinessWS fBWS = new FileBusinessWS(mContext);

            String mobile = NmgJJApplication.getUserInfo().getPhone();

            // Sends the user id and phone from the application's user info, with the '#'-joined
            // type codes and photo encodings.
            return fBWS.uploadPhotos(NmgJJApplication.getUserInfo().getId(), mobile, imageType, photoFile);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            LogUtil.logI(TAG, String.valueOf(json));
            // A failed upload closes the dialog, so the user can save or submit again.
            if (JsonUtil.canDispose(json, MaterialEditActivity.this)) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    photos_url = data.getString("url");
                    // The regex "\\\\" matches one backslash, so every backslash is removed before
                    // trimming.
                    photos_url = photos_url.replaceAll("\\\\", "");
                    // Two characters are then cut from each end, so a 12-character value keeps its
                    // middle 8 characters, indexes 2 through 9.
                    photos_url = photos_url.substring(2, photos_url.length() - 2);
                    disposeMaterial();
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeIOSProgressDialog();
                }

            } else {
                closeIOSProgressDialog();
            }
        }
    }

    /**
     * Creates a new material. The total photo size sent is the sum of imageSizes, so sizes 1200
     * and 3400 give "4600".
     */
    private class uploadMaterialTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {

            long size = 0;
            for (int i = 0; i < imageSizes.size(); i ++){
                size += imageSizes.get(i);
            }

            PoliceBusinessWS ws = new PoliceBusinessWS(MaterialEditActivity.this);
            // Sends the user's ID card number, the form fields, status, format "0", the size list,
            // the photo URL text and the empty video fields.
            return ws.uploadMaterial(NmgJJApplication.getUserInfo().getIdCard(), title, materialType, status, size + "", format, description, photoSize, photos_url, videos_size, videos_url, videos_title, videos_duration);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Closes the dialog opened by UploadPhotosTask whatever the result; the screen closes
            // only on success.
            closeIOSProgressDialog();
            LogUtil.logI(TAG, "素材上送结果：" + json);
            if (JsonUtil.canDispose(json, mContext, false)) {
                showShortToast("保存成功");
                finish();
            }
        }
    }

    /**
     * Same request as the upload task plus mid, for an existing material.
     */
    private class updateMaterialTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            long size = 0;
            for (int i = 0; i < imageSizes.size(); i ++){
                size += imageSizes.get(i);
            }
            PoliceBusinessWS ws = new PoliceBusinessWS(MaterialEditActivity.this);
            return ws.updateMaterial(mid, NmgJJApplication.getUserInfo().getIdCard(), title, materialType, status, size + "", format, description, photoSize, photos_url, videos_size, videos_url, videos_title, videos_duration);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            closeIOSProgressDialog();
            LogUtil.logI(TAG, "素材更新结果：" + json);
            if (JsonUtil.canDispose(json, mContext, true)) {
                showShortToast("保存成功");
                // Only this update path sets RESULT_OK before finishing.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        // On returning from another screen, such as the gallery where photos can be deleted, the
        // grid is redrawn from the shared list.
        gridAdapter.refreshView();
        super.onRestart();
    }

    @Override
    protected void onDestroy(){
        // clearData runs before the base class tears down.
        clearData();
        super.onDestroy();
    }

    private void clearData() {
        // Empties the joined photo strings and redraws the grid.
        photoFile ="";
        imageType = "";
        gridAdapter.notifyDataSetChanged();
        // After 500 ms the screen finishes if it is not already finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing())
                    finish();
            }
        }, 500);
        return;
    }
}
