package com.belrero.nmgjj.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belrero.nmgjj.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The bottom panel to take a photo or pick one from the album, for an activity that handles the
 * results: camera result 6 (the photo is written to imageUri), album result 7 (the picked image's
 * Uri in the result data). Taking a photo first asks for the camera permission (request code 1,
 * the activity then calls isWriteStorage()) and then for storage (request code 2, the activity
 * then calls takePhoto()).
 */
public class GetPhotoDialog {
    /**
     * These codes must match what the activity checks in onActivityResult and
     * onRequestPermissionsResult.
     */
    private final static int TAKE_MY_PICTURE = 6;
    private final static int CHOOSE_PICTURE = 7;
    private final static int REQUEST_CAMERA_PERMISSION = 1;
    private final static int REQUEST_STORAGE_PERMISSION = 2;

    /** Where the camera writes the photo: a content Uri from Android 7 on, a file Uri before. */
    public Uri imageUri;
    private Activity activity;
    private Dialog dialog;

    public GetPhotoDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.widget_dialog);
        dialog.setContentView(R.layout.dialog_get_photo);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.widget_btn_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera permission is asked for first. When it is already granted, the
                // storage check follows at once.
                if (ContextCompat.checkSelfPermission(GetPhotoDialog.this.activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GetPhotoDialog.this.activity,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    isWriteStorage();
                }
            }
        });
        dialog.findViewById(R.id.widget_btn_photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picked image comes back as a Uri in the result data, not as a file.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                GetPhotoDialog.this.activity.startActivityForResult(intent, CHOOSE_PICTURE);
            }
        });
        dialog.findViewById(R.id.widget_btn_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void popWindowShow() {
        dialog.show();
    }

    /** Takes the photo when storage may be written, else asks for it (request code 2). */
    public void isWriteStorage() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            takePhoto();
        }
    }

    /** Starts the camera, which writes to a new file Pictures/picture/IMG_<time>.jpg. */
    public void takePhoto() {
        // The file goes under external storage's root, which is why WRITE_EXTERNAL_STORAGE is
        // asked for first.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/picture");
        // The return value is ignored: mkdirs also gives false when the folder already exists.
        dir.mkdirs();
        // The name has one-second resolution, so two photos taken in the same second get the same
        // file name.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo to this Uri; the activity reads
        // imageUri after the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, TAKE_MY_PICTURE);
    }
}
