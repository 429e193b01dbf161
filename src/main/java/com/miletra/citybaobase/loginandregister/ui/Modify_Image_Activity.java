/*
 * Lets the user replace their avatar. A dialog offers the camera or a content picker, and the
 * returned image is written to a new file under the app's private files. onActivityResult then
 * stores that file's address on the cached user, saves the user and finishes with RESULT_OK. If
 * the image cannot be obtained or written, or there is no user, the user is left unchanged and a
 * toast is shown.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.utils.ImageLoaderOptions;
import com.miletra.greendao.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 修改头像: the picture is taken (camera thumbnail) or picked (ACTION_GET_CONTENT), copied into
 * the app's files, and its file:// address is stored as the user's headImg (greenDAO). The caller
 * (IndividualCenterActivity, request code 2) rereads the avatar from the user on RESULT_OK.
 */
public class Modify_Image_Activity extends BaseActivity {
    private static final String TAG = "Modify_Image_Activity";
    /**
     * The request codes tell onActivityResult which way the image arrived and how to read it.
     */
    private static final int ACTIVITY_IMAGE_CAPTURE = 0;
    private static final int ACTIVITY_GET_IMAGE = 1;
    private TextView mTitleTV;
    private ImageView mHeadIV;
    private Button mModifyB;

    @Override
    protected void findView() {
        setContentView(R.layout.modify_image_layout);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mHeadIV = (ImageView) findViewById(R.id.modify_image_head);
        mModifyB = (Button) findViewById(R.id.modify_image_btn);
    }

    @Override
    protected void setDate() {
        // Optional title and button extras let the caller relabel the screen.
        if (getIntent().getStringExtra("title") != null) {
            mTitleTV.setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().getStringExtra("button") != null) {
            mModifyB.setText(getIntent().getStringExtra("button"));
        }
        User user = UserInfoManager.getUser(this);
        // The current avatar is shown only when a user with a headImg exists; otherwise the
        // ImageView keeps its layout default.
        if (user != null && user.getHeadImg() != null) {
            ImageLoader.getInstance().displayImage(user.getHeadImg(), mHeadIV,
                    ImageLoaderOptions.initiateDisplayImageOptions());
        }
    }

    @Override
    protected void control() {
        mModifyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Modify_Image_Activity.this)
                        .setItems(new String[] { "拍照", "从相册选择" },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is 0 for the first item, the camera, and 1 for the
                                        // album.
                                        dialog.dismiss();
                                        if (which == 0) {
                                            // With no output extra, the camera app returns only a
                                            // small thumbnail Bitmap under the result's data
                                            // extra, and that is what the capture branch reads.
                                            startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                                    ACTIVITY_IMAGE_CAPTURE);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.setType("image/*");
                                            startPicker(intent, ACTIVITY_GET_IMAGE);
                                        }
                                    }
                                }).show();
            }
        });
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            // Catches the case where no installed app handles the intent, which would otherwise
            // throw out of the click handler.
            startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the user untouched and the screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // 头像存到 files/head/ 下，每次一个新文件名（图片缓存按地址区分）
        File dir = new File(getFilesDir(), "head");
        // If the folder cannot be created, opening the file below throws IOException, which ends
        // in the failure toast.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        try {
            if (requestCode == ACTIVITY_IMAGE_CAPTURE) {
                Bitmap bitmap = data.getExtras() == null ? null
                        : (Bitmap) data.getExtras().get("data");
                if (bitmap != null) {
                    OutputStream out = new FileOutputStream(file);
                    // Encodes the thumbnail as JPEG at quality 90 out of 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    saved = true;
                }
            } else if (requestCode == ACTIVITY_GET_IMAGE) {
                Uri uri = data.getData();
                if (uri != null) {
                    InputStream in = getContentResolver().openInputStream(uri);
                    if (in != null) {
                        OutputStream out = new FileOutputStream(file);
                        // Copies the picked content byte for byte in 8 KB chunks without
                        // re-encoding it, so the file keeps whatever format the source had.
                        byte[] buf = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream, and only n bytes from each
                        // read are written; a final short read of 1000 bytes writes just those
                        // 1000.
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                        saved = true;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException leaves saved false, which leads to the failure toast below.
            e.printStackTrace();
        }
        User user = UserInfoManager.getUser(this);
        // Either no image was written, or there is no cached user to attach it to.
        if (!saved || user == null) {
            Toast.makeText(this, "头像修改失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String headImg = Uri.fromFile(file).toString();
        Log.v(TAG, "新头像==>" + headImg);
        user.setHeadImg(headImg);
        // The user is persisted before RESULT_OK is set, so the caller can reread the new address
        // from the user.
        UserInfoManager.saveDate();
        setResult(RESULT_OK);
        finish();
    }

    // 返回键
    public void back(View view) {
        finish();
    }
}
