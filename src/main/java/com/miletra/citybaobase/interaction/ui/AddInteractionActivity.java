/*
 * Collects text and up to nine pictures, then posts them in a single JSON request. Each pick is
 * copied into the app cache and its path is appended to al; showPictures rebuilds the thumbnail
 * row from al, and a ScanActivity result can replace al entirely. send walks al again, decodes
 * each file at reduced size, re-encodes it as JPEG and embeds it as Base64 text. isSending blocks
 * a second post until success or failed runs, and both of those hide the progress dialog.
 */
package com.miletra.citybaobase.interaction.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布圈子：文字加可选图片（最多9张）。
 * A picture is picked from the gallery (ACTION_GET_CONTENT) and copied into the cache; tapping a
 * thumbnail opens ScanActivity ("image" = the paths, "putPosition"), whose "select_result" list
 * replaces ours. Send posts plain JSON {userToken, content, regionId, appId, picList: [base64 JPEG]}
 * to LOGIN_URL + "appinter/addInteract"; code 1 finishes with RESULT_OK.
 */
public class AddInteractionActivity extends BaseActivity implements NetWorkInterface {

    /**
     * The two request codes keep the gallery result and the ScanActivity result apart in
     * onActivityResult.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_SCAN = 2;
    /**
     * Enforced twice: the add button refuses at this count, and showPictures hides the button once
     * the count is reached.
     */
    private static final int MAX_PICTURES = 9;
    //上传图片的最长边
    private static final int MAX_SIDE = 1280;

    private TextView mBackTV;
    private TextView mSendTV;
    private EditText mContentET;
    private LinearLayout mPicsLL;
    private Button mAddPicB;
    /**
     * Holds the paths of cache copies in display order; a thumbnail's index in this list is the
     * position sent to ScanActivity.
     */
    private ArrayList<String> al = new ArrayList<>();
    /**
     * Set only once the request is issued and cleared in both callbacks, so repeated taps during
     * an upload send only once.
     */
    private boolean isSending = false;

    @Override
    protected void findView() {
        setContentView(R.layout.add_interaction_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mSendTV = (TextView) findViewById(R.id.add_interaction_send);
        mContentET = (EditText) findViewById(R.id.add_interaction_content);
        mPicsLL = (LinearLayout) findViewById(R.id.add_interaction_pics);
        mAddPicB = (Button) findViewById(R.id.add_interaction_add_pic);
    }

    @Override
    protected void setDate() {
        // At start al is empty, so this clears the row and shows the add button.
        showPictures();
    }

    @Override
    protected void control() {
        mBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAddPicB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the picker launches, because each pick adds one path.
                if (al.size() >= MAX_PICTURES) {
                    Toast.makeText(AddInteractionActivity.this, "最多选择" + MAX_PICTURES + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, REQUEST_PICK);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AddInteractionActivity.this, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data leave the list as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                al.add(path);
            } else {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
            showPictures();
        } else if (requestCode == REQUEST_SCAN) {
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            if (result != null) {
                // The returned list replaces ours wholesale, which is how deletions made in
                // ScanActivity take effect; a null result keeps the old list.
                al = result;
            }
            showPictures();
        }
    }

    /**
     * 把选中的图片复制到缓存目录，返回文件路径。
     */
    private String copyToCache(Uri uri) {
        try {
            File dir = new File(getCacheDir(), "interaction");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Milliseconds plus the current count keep names apart; for example, the fourth pick
            // gets "<millis>_3.jpg", and the .jpg suffix is fixed whatever the source format.
            File file = new File(dir, System.currentTimeMillis() + "_" + al.size() + ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            // openInputStream can return null, and that counts as a failed read.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //缩略图，点击进入 ScanActivity 查看或删除
    private void showPictures() {
        // Rebuilds from scratch on each call, so the row matches al after both picks and
        // ScanActivity results.
        mPicsLL.removeAllViews();
        // 80dp in pixels; at density 3.0 this is 240px with a 24px right margin.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < al.size(); i++) {
            // Copied into a final local so each thumbnail's listener opens ScanActivity at its own
            // index.
            final int position = i;
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Decoding at thumbnail size keeps each bitmap small; with size 240 a 4000px-wide
            // photo is sampled by 16, down to 250px.
            imageView.setImageBitmap(decode(al.get(i), size));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddInteractionActivity.this, ScanActivity.class);
                    intent.putStringArrayListExtra("image", al);
                    intent.putExtra("putPosition", position);
                    startActivityForResult(intent, REQUEST_SCAN);
                }
            });
            mPicsLL.addView(imageView);
        }
        mAddPicB.setVisibility(al.size() < MAX_PICTURES ? View.VISIBLE : View.GONE);
    }

    //按最长边缩小读取图片
    private Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample while halving once more would still leave the longest
        // side at least maxSide; for example, 4000×3000 with 1280 stops at 2, giving 2000×1500.
        // For an unreadable file outWidth is -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file cannot be decoded, and send skips such entries.
        return BitmapFactory.decodeFile(path, options);
    }

    private void send() {
        if (isSending) {
            return;
        }
        // Login is checked before the text, so a logged-out user gets the login toast even when
        // the input is empty.
        if (UserInfoManager.getUser(this) == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = mContentET.getText().toString().trim();
        // Either text or at least one picture is enough to send; text of only whitespace counts as
        // empty.
        if (content.isEmpty() && al.size() == 0) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            json.put("content", content);
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            json.put("appId", Config.APPID);
            JSONArray picList = new JSONArray();
            for (String path : al) {
                Bitmap bm = decode(path, MAX_SIDE);
                // Unreadable files are dropped without notice, so picList can be shorter than al.
                if (bm == null) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality is 80, and NO_WRAP keeps each Base64 string free of newlines inside the
                // JSON value.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                picList.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            }
            json.put("picList", picList);
            // Set only after the JSON is complete, so a JSONException leaves the guard clear and
            // no dialog showing.
            isSending = true;
            showProgressDialog();
            // Action 0 is the only action this screen issues, so the callbacks ignore the action
            // argument.
            new HttpProxy().makePost(this, json.toString(), Config.LOGIN_URL + "appinter/addInteract", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        isSending = false;
        hideProgressDialog();
        try {
            JSONObject j = new JSONObject(s);
            // A missing or non-integer code throws JSONException, which falls through to the
            // generic failure toast.
            if (j.getInt("code") == 1) {
                Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                // Shows the server's message when present and the default text otherwise.
                Toast.makeText(this, j.optString("message", "发布失败"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failed(String s, int action) {
        isSending = false;
        hideProgressDialog();
        // Shows the failure text passed to this callback unchanged.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
