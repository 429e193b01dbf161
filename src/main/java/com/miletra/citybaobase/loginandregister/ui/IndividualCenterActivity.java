/*
 * Shows and edits the signed-in user's profile. It fills the views from the user record returned
 * by UserInfoManager.getUser, then opens an editor screen or a choice dialog when a row is tapped
 * and sends the edited values to the server. Editor results arrive in onActivityResult, which
 * stores the new nickname or signature in a field and calls updataUser; the sex dialog sets
 * mNewSexS and calls updataUser directly. updataUser posts a JSON body with request id 0, and
 * success writes the server's copy back into UserInfoManager, saves it and refreshes the text
 * views.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.codedecode.ObjectAESCodeWrapper;
import com.miletra.citybaobase.base.codedecode.ObjectCodeWrapperInterface;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.ImageLoaderOptions;
import com.miletra.citybaobase.base.view.RoundImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualCenterActivity extends BaseActivity implements
		NetWorkInterface {
	private static final String TAG = "RegisterThreeActivity";
	private RelativeLayout mHeadLayout;
	private RoundImageView mHeadView;
	private TextView mNickNameTV;
	private TextView mSignatureTV;
	private TextView mLevelTV;
	private TextView mUserCodeTV;
	private TextView mSexTV;
	private ImageButton mBackBtn;
	private TextView mTitleTV;
	private RelativeLayout mNickLayout;
	private RelativeLayout mSexLayout;
	private RelativeLayout mSignLayout;
	private String mNewNickNameS = null;
	private String mNewSignatureS = null;
	/**
	 * Starts at -1, but setDate sets it to 0 or 1 from the stored sex. After that, every update
	 * resends the current sex even when only the nickname or signature changed.
	 */
	private int mNewSexS = -1;
	private LinearLayout ll_popup;
	private View parentView;
	private PopupWindow pop;
	private String imagePath = null;
	/**
	 * Built when the activity object is created, so the millisecond timestamp fixes this directory
	 * name for the whole instance.
	 */
	private File FILE_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/csb/" + System.currentTimeMillis());
	private int ACTIVITY_IMAGE_CAPTURE = 0;
	private int ACTIVITY_GET_IMAGE = 1;
	private RelativeLayout phone_number_layout;
	private TextView user_phone_number;
	/**
	 * Shared by both head-image loads, the one in setDate and the one after the head image editor
	 * returns.
	 */
	DisplayImageOptions options = ImageLoaderOptions
			.initiateDisplayImageOptions();

	@Override
	public void success(String response, int action) {
		hideProgressDialog();
		// action is the request id passed as the last argument of makePost: 0 is the user update
		// sent by updataUser, 1 is the level query. The two replies use different success fields,
		// "code" == 1 and "errCode" == 0.
		if (action == 0) {
			// 修改用户
			try {
				JSONObject j = new JSONObject(response);
				// Any code other than 1 shows the server's errMsg and leaves the stored user and
				// the views unchanged.
				if (j.getInt("code") == 1) {
					// 等于1的话
					Log.v(TAG, "解密前==》" + j.getString("data"));
					Gson gson = new Gson();
					// Here the data field is parsed as plain JSON, unlike the level reply below,
					// which goes through the AES wrapper.
					Individual mIndividual = gson.fromJson(j.getString("data"),
							Individual.class);
					// 修改成功后，需要重新setdata
					UserInfoManager.getUser(this).setUserSex(
							mIndividual.userSex);
					UserInfoManager.getUser(this).setNickName(
							mIndividual.nickName);
					UserInfoManager.getUser(this).setUserSign(
							mIndividual.userSign);
					// The user is saved before the views are refreshed, and the views below read
					// back the values just stored.
					UserInfoManager.saveDate();
					// Only "1" shows 男; any other value, such as "0", shows 女.
					if (UserInfoManager.getUser(this).getUserSex().equals("1")) {
						mSexTV.setText("男");
					} else {
						mSexTV.setText("女");
					}
					mNickNameTV.setText(UserInfoManager.getUser(this)
							.getNickName());
					mSignatureTV.setText(UserInfoManager.getUser(this)
							.getUserSign());
				} else {
					Toast.makeText(this, j.getString("errMsg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A malformed reply or a missing key ends here: the progress dialog is already
				// hidden and nothing else changes.
				e.printStackTrace();
			}
		} else if (action == 1) {
			// 获取等级
			try {
				JSONObject j = new JSONObject(response);
				if (j.getInt("errCode") == 0) {
					Log.v(TAG, "解密前==》" + j.getString("data"));
					// The decoded text is only logged; the wrapper below decodes the same data
					// again to build the object.
					Log.v(TAG, "解密后==》" + AES.decode(j.getString("data")));
					ObjectCodeWrapperInterface mocwi = new ObjectAESCodeWrapper();
					// The wrapper decodes the AES data and maps it to LV, and only levelName is
					// shown.
					LV mLV = (LV) mocwi.DecodJsonStringToObject(
							j.getString("data"), LV.class);
					mLevelTV.setText(mLV.levelName);
				} else {
					Toast.makeText(this, j.getString("errMsg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void failed(String response, int action) {
		// Every failure, whatever its action id, hides the dialog and shows the response text as
		// given.
		hideProgressDialog();
		Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void findView() {
		parentView = getLayoutInflater().inflate(R.layout.individual_center, null);
		setContentView(parentView);
		mNickNameTV = (TextView) this.findViewById(R.id.user_nickname);
		mSignatureTV = (TextView) this.findViewById(R.id.user_signature);
		mLevelTV = (TextView) this.findViewById(R.id.user_level);
		mUserCodeTV = (TextView) this.findViewById(R.id.user_vcode);
		mSexTV = (TextView) this.findViewById(R.id.user_sex);
		// This title id comes from the com.yongchun.library resource class, not from the app's own
		// R.
		mTitleTV = (TextView) this.findViewById(com.yongchun.library.R.id.title);
		mHeadLayout = (RelativeLayout) this.findViewById(R.id.my_head);
		mNickLayout = (RelativeLayout) this.findViewById(R.id.nick_layout);
		mHeadView = (RoundImageView) this.findViewById(R.id.user_head);
		mSexLayout = (RelativeLayout) this.findViewById(R.id.sex_layout);
		mSignLayout = (RelativeLayout) this.findViewById(R.id.signature_layout);
		mBackBtn = (ImageButton) this.findViewById(R.id.back_btn);
		phone_number_layout = (RelativeLayout) this
				.findViewById(R.id.phone_number_layout);
		user_phone_number = (TextView) this
				.findViewById(R.id.user_phone_number);
	}

	/**
	 * findView must have run first, because this method writes into the views found there.
	 */
	@Override
	protected void setDate() {
		String title = getIntent().getStringExtra("title");
		mTitleTV.setText(title);

		// A phone string of 11 or more characters counts as bound, while null or a shorter string
		// shows 未绑定. The phone row's click handler in control uses the same test.
		if (UserInfoManager.getUser(this).getUserPhone() != null
				&& UserInfoManager.getUser(this).getUserPhone().length() >= 11) {
			user_phone_number.setText(UserInfoManager.getUser(this)
					.getUserPhone());
		} else {
			user_phone_number.setText("未绑定");
		}

		if (UserInfoManager.getUser(this).getUserSex().equals("1")) {
			mSexTV.setText("男");
			mNewSexS = 1;
		} else {
			mSexTV.setText("女");
			mNewSexS = 0;
		}

		mNickNameTV.setText(UserInfoManager.getUser(this).getNickName());
		mSignatureTV.setText(UserInfoManager.getUser(this).getUserSign());
		mUserCodeTV.setText(UserInfoManager.getUser(this).getUserAccount());
		ImageLoader.getInstance().displayImage(
				UserInfoManager.getUser(this).getHeadImg(), mHeadView, options);
	}

	@Override
	protected void control() {
		// A bound phone opens ChangePhoneNumberActivity, with type 0 when a password is stored and
		// type 1 when it is null or empty. An unbound phone opens BindPhoneActivity.
		phone_number_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserInfoManager.getUser(IndividualCenterActivity.this)
						.getUserPhone() != null
						&& UserInfoManager
								.getUser(IndividualCenterActivity.this)
								.getUserPhone().length() >= 11) {
					Intent intent = new Intent(IndividualCenterActivity.this,
							ChangePhoneNumberActivity.class);
					if (UserInfoManager.getUser(IndividualCenterActivity.this)
							.getUserPwd() != null
							&& !UserInfoManager
									.getUser(IndividualCenterActivity.this)
									.getUserPwd().isEmpty()) {
						intent.putExtra("type", 0);
					} else {
						intent.putExtra("type", 1);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(IndividualCenterActivity.this,
							BindPhoneActivity.class);
					startActivity(intent);
				}

			}
		});
		mNickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IndividualCenterActivity.this,
						EditInformtionActivity.class);
				intent.putExtra("title", "修改昵称");
				intent.putExtra("sign", mNickNameTV.getText().toString());
				// Request code 3 sends the result to the nickname case of onActivityResult, which
				// reads the new text from the mydata extra. The current nickname travels under the
				// key sign, the same key the signature editor uses.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		mSexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Item indexes match the sex codes: 0 is 女 and 1 is 男. The shown text picks the
				// preselected item, and the tapped index goes straight into mNewSexS. For example,
				// tapping 男 sets mNewSexS to 1 and sends userSex 1.
				int select = 0;
				if (mSexTV.getText().toString().equals("男")) {
					select = 1;
				}
				new AlertDialog.Builder(IndividualCenterActivity.this)
						.setTitle("性别")
						.setSingleChoiceItems(
								new String[] { "女", "男" },
								select,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
											mNewSexS = which;
											// The update is sent on every tap, including a tap on
											// the item that was already selected.
											updataUser();
											dialog.dismiss();
										}
								}).show();
			}
		});
		mSignLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IndividualCenterActivity.this,
						Edit_Sign_InformtionActivity.class);
				intent.putExtra("title", "修改个性签名");
				intent.putExtra("sign", mSignatureTV.getText().toString());
				// Request code 4 sends the result to the signature case of onActivityResult.
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		mHeadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IndividualCenterActivity.this,
						Modify_Image_Activity.class);
				intent.putExtra("title", "头像");
				intent.putExtra("button", "修改");
				// Request code 2 reloads the head image on return. Both the row and the image view
				// itself open this same screen.
				startActivityForResult(intent, 2);
			}
		});
		mHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IndividualCenterActivity.this,
						Modify_Image_Activity.class);
				intent.putExtra("title", "头像");
				intent.putExtra("button", "修改");
				startActivityForResult(intent, 2);
			}
		});
	}

	/** 修改用户信息 */
	private void updataUser() {
		// The progress dialog shown here is hidden again in success or in failed.
		showProgressDialog();
		JSONObject json = new JSONObject();
		try {
			json.put("userToken", UserInfoManager.getUser(this).getUserToken());
			if (mNewNickNameS != null) {
				json.put("nickName", mNewNickNameS);
			} else {
				json.put("nickName",
						UserInfoManager.getUser(this).getNickName());
			}
			// The value 1 is sent only if setDate has not yet set mNewSexS.
			if (mNewSexS != -1) {
				json.put("userSex", mNewSexS);
			} else {
				json.put("userSex", 1);
			}
			if (mNewSignatureS != null) {
				json.put("userSign", mNewSignatureS);
			} else {
				json.put("userSign",
						UserInfoManager.getUser(this).getUserSign());
			}
			// 邮箱无
			json.put("userMail", "");
			// 头像无
			json.put("userImg", "");
			// 日志中不输出用户令牌
			JSONObject logJson = new JSONObject(json.toString());
			logJson.remove("userToken");
			Log.v(TAG, "请求加密前==>" + logJson.toString());
			// The posted body keeps userToken; only the logged copy above lacks it.
			String s = json.toString();
			HttpProxy mHttpProxy = new HttpProxy();
			// Request id 0 makes success treat the reply as a user update.
			mHttpProxy.makePost(IndividualCenterActivity.this, s, Config.LOGIN_URL
					+ CommonConstant.URL.SETTING_MODIFY_USER, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled editor, change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/** 头像修改 */
			case 2:
				// The head image URL is read again from the stored user and reloaded; the returned
				// intent is not read.
				Log.v(TAG,
						"设置头像的图片"
								+ UserInfoManager.getUser(this).getHeadImg());
				ImageLoader.getInstance().displayImage(
						UserInfoManager.getUser(this).getHeadImg(), mHeadView,
						options);
				break;
			/** 昵称修改 */
			case 3:
				if (data != null) {
					String name = data.getStringExtra("mydata");
					// A null or empty nickname is ignored. No request is sent and mNewNickNameS
					// keeps its earlier value, which later updates still resend.
					if (name != null && !name.isEmpty()) {
						mNewNickNameS = name;
						updataUser();
					}
				}
				break;
			/** 签名修改 */
			case 4:
				if (data != null) {
					String signture = data.getStringExtra("mydata");
					// A null or empty signature is ignored in the same way. A stored signature
					// edit is resent by every later update.
					if (signture != null && !signture.isEmpty()) {
						mNewSignatureS = signture;
						updataUser();
					}
				}
				break;
			}
		}
	}

	// 返回键
	public void back(View view) {
		// The View parameter matches the click-handler signature. The screen closes with the
		// slide-right transition, the reverse of the slide-left used when opening the editors.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
