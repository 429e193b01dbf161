/*
 * Runs the first registration step: it validates a phone number, then chains encrypted POST
 * requests whose replies all arrive in success, routed by the action code given to makePost.
 * Action 3 looks the number up and, through mHandler, either reports it as registered or sends
 * action 0. Action 0 checks the number for this app and another app, then shows a toast, offers a
 * shared-login dialog or sends action 1. A successful action 1 opens RegisterTwoActivity with the
 * number. Each request body is a JSON object encoded with AES.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.utils.ProgressBarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneActivity extends BaseActivity implements
		NetWorkInterface {
	private static final String TAG = "RegisterOneActivity";
	private TextView mXieyi;
	private EditText mPhoneNumberET;
	private String mPhoneS;
	/**
	 * The entered number with spaces removed; set on each tap of the code button, used by every
	 * request and passed to the next screens.
	 */
	private String mNuLLPhoneS;
	private ImageView mClearB;
	private Button mGetCodeB;
	private ProgressBarUtils utils;
	private String curAppExist;
	private String otherAppExist;
	private String appName;
	private JSONObject lastUseApp;
	private String appId;

	/**
	 * Handles only what == 1, posted by the action 3 reply with a Boolean: true means the number
	 * exists, false continues with sendRegisterPhone.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				boolean isRegister=(boolean) msg.obj;
				if(isRegister){
					Toast.makeText(RegisterOneActivity.this, "手机号已被注册",
							Toast.LENGTH_SHORT).show();
				}else{
					sendRegisterPhone();
				}
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	public void success(String success, int action) {
		// Hidden on every reply, whatever the action or errCode; an action 3 reply with a non-zero
		// errCode does nothing else.
		utils.hide();
		if (action == 3) {
			JSONObject j;
			try {
				j = new JSONObject(success);
				if (j.getInt("errCode") == 0) {
					Log.v(TAG, "解密前==》" + j.getString("data"));
					String success2 = AES.decode(j.getString("data"));
					Log.v(TAG, "yjq解密后==》" + AES.decode(j.getString("data")));
					JSONObject cc = new JSONObject(success2);
					boolean isRegister=false;
					// isRegister becomes true if the decoded data has either key, and each value
					// found is stored in Config; with neither key, Config.APPID keeps its earlier
					// value.
					if (cc.has("appId")) {
						isRegister=true;
						Config.APPID = cc.getString("appId");
					}
					if (cc.has("regionCode")) {
						isRegister=true;
						Config.REGION_CODE = cc.getString("regionCode");
					}
					Message message=Message.obtain();
					message.obj=isRegister;
					message.what=1;
					mHandler.sendMessage(message);
					
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action == 0) {
			JSONObject j;
			try {
				j = new JSONObject(success);
				// A non-zero errCode shows a failure toast; a missing curAppExist, otherAppExist
				// or lastUseApp key throws JSONException, which is only logged, so nothing is
				// shown.
				if (j.getInt("errCode") == 0) {
					Log.v(TAG, "解密前==》" + j.getString("data"));
					String success2 = AES.decode(j.getString("data"));
					Log.v(TAG, "解密后==》" + AES.decode(j.getString("data")));
					JSONObject cc = new JSONObject(success2);
					curAppExist = cc.getString("curAppExist");
					Log.v(TAG, curAppExist);
					otherAppExist = cc.getString("otherAppExist");
					Log.v(TAG, otherAppExist);
					lastUseApp = cc.getJSONObject("lastUseApp");
					appName = lastUseApp.getString("appName");
					Log.v(TAG, "appName===" + appName);
					appId = lastUseApp.getString("appId");
					// Flags are compared as strings: "1" here means already registered, "0" here
					// with "1" elsewhere opens the shared-login dialog, and "0" for both sends
					// action 1. Any other combination does nothing.
					if (curAppExist.equals("1")) {
						Toast.makeText(this, "手机号已被注册",
								Toast.LENGTH_SHORT).show();
					} else if (curAppExist.equals("0")
							&& otherAppExist.equals("1")) {
						View lonV = View.inflate(this,
								R.layout.notes_shared_login, null);
						TextView login_txV = (TextView) lonV
								.findViewById(R.id.login_txV);
						SpannableStringBuilder builder = new SpannableStringBuilder(
								"检测到您已经注册过城市宝旗下的其他APP:【"
										+ appName + "】,是否用该账户直接登录");
						ForegroundColorSpan blueSpan = new ForegroundColorSpan(
								Color.parseColor("#0bb9ff"));
						// Colours the fixed range 21 to 26, end exclusive, regardless of how long
						// appName is.
						builder.setSpan(blueSpan, 21, 26,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						login_txV.setText(builder);

						// Not cancelable, so it closes only through one of its two buttons, and
						// each of them also finishes this activity.
						final AlertDialog ad = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK)
								.setCancelable(false).setView(lonV).create();
						ad.show();
						TextView mLogB = (TextView) lonV
								.findViewById(R.id.mLogB);
						mLogB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The action 1 request is sent before the dialog is dismissed and
								// the activity is finished.
								sendMessage();
								ad.dismiss();
								finish();
							}
						});
						TextView mCanleB = (TextView) lonV
								.findViewById(R.id.mCanleB);
						mCanleB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(RegisterOneActivity.this,
										NotesSharedLoginActivity.class);
								i.putExtra("appName", appName);
								i.putExtra("otherAppId", appId);
								i.putExtra("phoneNumber", mNuLLPhoneS);
								i.putExtra("tittle", "登录");
								startActivity(i);
								ad.dismiss();
								finish();
							}
						});

					} else if (curAppExist.equals("0") && otherAppExist.equals("0")) {
						sendMessage();
					}

				} else {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action == 1) {
			JSONObject j;
			try {
				j = new JSONObject(success);
				// Only errCode 0 moves on, and the data field is not decoded; any other code is
				// shown as an already registered number.
				if (j.getInt("errCode") == 0) {
					Intent intent = new Intent(RegisterOneActivity.this,
							RegisterTwoActivity.class);
					intent.putExtra("IPhoneNum", mNuLLPhoneS);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(this, "手机号已被注册",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void failed(String failed, int Action) {
		Toast.makeText(RegisterOneActivity.this, failed, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void findView() {
		setContentView(R.layout.login_registerone);
		mPhoneNumberET = (EditText) findViewById(R.id.iphone);
		mClearB = (ImageView) findViewById(R.id.clear_but);
		mGetCodeB = (Button) findViewById(R.id.get_vercode);
		mXieyi = (TextView) findViewById(R.id.tv_xieyi);
		utils = new ProgressBarUtils(this);
	}

	@Override
	protected void setDate() {
	}

	@Override
	protected void control() {
		mClearB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneNumberET.setText("");
			}
		});

		mXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(RegisterOneActivity.this, MyBaseHtmlActivity.class);
				i.putExtra("mTitle", "用户服务协议");
				i.putExtra("mURL", CommonConstant.URL.URL_PROTOCOL);
				RegisterOneActivity.this.startActivity(i);
			}
		});
		mGetCodeB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped before matching, so "123 4567 8901" becomes 12345678901 and
				// fits the eleven-digit branch, and "+" followed by three or more digits fits the
				// other; matches() requires the whole string to fit.
				mPhoneS = mPhoneNumberET.getText().toString();
				mNuLLPhoneS = mPhoneS.replaceAll(" ", "");
				Pattern mCompile = Pattern
						.compile("(\\d{11})|(\\+\\d{3,})");
				Matcher mC = mCompile.matcher(mNuLLPhoneS);
				if (!mC.matches() || StringUtil.isEmptyAfterTrim(mNuLLPhoneS)) {
					Toast.makeText(RegisterOneActivity.this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					getUserFromSwitchCity();
				}
			}
		});
	}

	public void getUserFromSwitchCity(){
		// Shows the progress dialog that success later hides; the body holds only the cleaned
		// number, and action 3 routes the reply to the lookup branch.
		utils.initProgress().show();
		JSONObject json = new JSONObject();
		try {
			json.put("userPhone", mNuLLPhoneS);
			Log.v(TAG, "加密前==>" + json.toString());
			String s = AES.encode(json.toString());
			Log.v(TAG, "加密后==>" + s);
			HttpProxy mHttpProxy = new HttpProxy();
			mHttpProxy.makePost(this, s,
					"http://api.portal.example:8060/core"
							+ CommonConstant.URL.URL_SWITCH_CITY_GET_USER, 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendRegisterPhone() {
		utils.initProgress().show();
		JSONObject json = new JSONObject();
		try {
			json.put("userPhone", mNuLLPhoneS);
			// This runs only when the action 3 reply had neither appId nor regionCode, so
			// Config.APPID is whatever value it held before.
			json.put("appId", Config.APPID);
			Log.v(TAG, "加密前==>" + json.toString());
			String s = AES.encode(json.toString());
			Log.v(TAG, "加密后==>" + s);
			HttpProxy mHttpProxy = new HttpProxy();
			mHttpProxy.makePost(this, s,
					"http://api.portal.example:8060/core/user/checkUserPhoneExist", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Asks for the verification SMS with fixed type, sign name and template values plus the number
	 * and app id; the reply arrives as action 1, and no progress dialog is shown.
	 */
	private void sendMessage() {
			JSONObject json = new JSONObject();
			try {
				json.put("smsType", "1");
				json.put("signName", "在大理");
				json.put("templateCode", "SMS_8265825");
				json.put("userPhone", mNuLLPhoneS);
				json.put("appId", Config.APPID);
				Log.v(TAG, "加密前==>" + json.toString());
				String s = AES.encode(json.toString());
				Log.v(TAG, "加密后==>" + s);
				HttpProxy mHttpProxy = new HttpProxy();
				mHttpProxy.makePost(this, s,
						"http://api.portal.example:8060/core/user/checkPhoneExist", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

}
