/*
 * Lists complaint and service hotlines in a grid and places a phone call after the user confirms
 * in a dialog. findView pairs each name in mNameList with the number at the same index in
 * mPhoneList as maps in listItems. It then posts an AES-encoded request carrying the region code.
 * setDate hands listItems to DepartmentPhoneAdapter, which binds each cell's title and click
 * handler. The network reply comes back through success with action 0, and an errCode of 0 leads
 * to decoding its "data" field. Each cell's click opens a dialog whose OK button starts a call to
 * that entry's number.
 */
package com.miletra.standard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约，投诉
 * 
 */
public class AppointmentActivity extends BaseActivity implements NetWorkInterface{
	private String TAG = "AppointmentActivity";
	/** 部门列表 */
	private GridView mDepartmentPhoneGV;
	/** 标题 */
	private TextView mTitleTV;

	private DepartmentPhoneAdapter mDepPhoneAdapter;

	/**
	 * Screen size in pixels, written in getView each time a cell is bound and read by the dialog
	 * code in the click handler.
	 */
	int width;
	int height;

	/**
	 * Parallel to mPhoneList: the entry at index i here is the name for the number at index i
	 * there.
	 */
	private String[] mNameList = { "市长服务热线", "消费者申诉举报", "文化市场综合执法",
			"城管服务热线", "价格监督举报", "质量监督","税务局监督","环保局监督","旅游投诉" };
	private String[] mPhoneList = { "12345", "12315", "12318", "12319","12358",
			"12365","12366","12369","12301" };

	/**
	 * Each map holds keys "tittle" (display name) and "phoneNo"; the adapter and dialog read both
	 * keys.
	 */
	List<Map<String, Object>> listItems=new ArrayList<Map<String,Object>>();

	@Override
	protected void findView() {
		setContentView(R.layout.appointment_layout);
		mDepartmentPhoneGV = (GridView) findViewById(R.id.mDepartmentPhoneGV);
		mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
		mTitleTV.setText("投诉维权");

		// The loop runs over mNameList's length and indexes mPhoneList too, so both arrays must
		// keep the same length; for example, i = 0 pairs "市长服务热线" with "12345".
		for (int i = 0; i < mNameList.length; i++) {
			Log.v(TAG, "i=>"+i);
			Map<String, Object> listItem=new HashMap<String, Object>();
			listItem.put("tittle", mNameList[i]);
			listItem.put("phoneNo", mPhoneList[i]);
			
			listItems.add(listItem);
		}
		
		// The request is sent during view setup; its reply arrives later through success or failed
		// with action 0.
		getYellowPageData();

	}

	@Override
	protected void setDate() {
		mDepartmentPhoneGV.setAdapter(new DepartmentPhoneAdapter(this, listItems));

	}

	@Override
	protected void control() {
	}
	
	/**
	 * 获取部门电话数据
	 */
	public void getYellowPageData(){
		// Builds the body {"regionCode": Config.REGION_CODE}, which is then AES-encoded as a
		// string before posting.
		JSONObject json=new JSONObject();
		try {
			json.put("regionCode", Config.REGION_CODE);
			
			Log.v(TAG, "加密前==>"+json.toString());
			String data=AES.encode(json.toString());
			Log.v(TAG, "加密后==>"+data);
			// Action 0 is passed back to success and failed so they can tell which request
			// answered.
			new HttpProxy().makePost(this, data,
					"http://api.yellowpage.example:8062/web/gov/getYellowPage", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void success(String response, int action) {
		if (action==0) {
			Log.v(TAG, "原始数据====="+response);
			try {
				JSONObject j=new JSONObject(response);
				// getInt throws JSONException if "errCode" is missing or not a number; the catch
				// below only prints it.
				int errcode=j.getInt("errCode");
				if (errcode==0) {
					Log.v(TAG, "解密前======"+j.getString("data"));
					String data=AES.decode(j.getString("data"));
					Log.v(TAG, "解密后====="+data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}

	@Override
	public void failed(String error, int action) {
	}

	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	/**
	 * 部门电话列表填充类
	 */
	class DepartmentPhoneAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, Object>> listItems;

		public DepartmentPhoneAdapter(Context context, List<Map<String, Object>> listItems) {
			this.listItems=listItems;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list yields zero cells instead of throwing.
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled cells reuse their ViewHolder from the tag, so the two findViewById lookups
			// run only when a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(mContext,
						R.layout.appointment_item_layout, null);

				holder.mDepPhoneTitleTV = (TextView) convertView
						.findViewById(R.id.mDepPhoneTitleTV);

				holder.mDepartmentPhoneRL = (RelativeLayout) convertView
						.findViewById(R.id.mDepartmentPhoneRL);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();

			// Declared final so the click and dialog listeners below capture this cell's entry.
			final Map<String, Object> listItem=listItems.get(position);
			holder.mDepPhoneTitleTV.setText((String) listItem.get("tittle"));

			// The background is reset on every bind because a recycled cell may have been styled
			// before.
			holder.mDepartmentPhoneRL.setBackgroundColor(AppointmentActivity.this.getResources().getColor(com.yongchun.library.R.color.white));
			// 点击弹出拨号确认对话框
			holder.mDepartmentPhoneRL
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							RelativeLayout layout = (RelativeLayout) LayoutInflater
									.from(mContext).inflate(
											R.layout.dilog_for_tel, null);

							TextView dilog_text = (TextView) layout
									.findViewById(R.id.dialog_text);
							TextView phone_text = (TextView) layout
									.findViewById(R.id.phone_text);

							dilog_text.setText("拨打" + listItem.get("tittle") + "电话");
							phone_text.setText(""+listItem.get("phoneNo"));

							// A new dialog is built on every click from a freshly inflated layout,
							// so its texts always match the clicked entry.
							final Dialog dialog = new Dialog(mContext);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(layout);
							Window dialogWindow = dialog.getWindow();
							WindowManager.LayoutParams lp = dialogWindow
									.getAttributes();
							lp.width = width - 240;

							lp.height = height / 4;
							lp.alpha = 1.0f;
							// The last assignments win: width and height end as WRAP_CONTENT, so
							// the dialog sizes to its layout and not to the screen-based values
							// above.
							lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							dialogWindow.setAttributes(lp);
							dialog.show();

							TextView btnCancel = (TextView) layout
									.findViewById(R.id.dialog_cancel);
							btnCancel.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							TextView btnOK = (TextView) layout
									.findViewById(R.id.dialog_ok);
							btnOK.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									Intent intent = new Intent();
									// ACTION_CALL starts the call without the dialer's
									// confirmation, so the app needs the CALL_PHONE permission;
									// for example, the first entry calls "tel:12345".
									intent.setAction(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:"
											+ listItem.get("phoneNo")));
									mContext.startActivity(intent);
									dialog.dismiss();
								}
							});

						}
					});

			return convertView;
		}

		/**
		 * Caches one cell's views in its tag so a recycled cell skips the lookups.
		 */
		private class ViewHolder {
			/** 部门电话层级 */
			RelativeLayout mDepartmentPhoneRL;
			/** 部门电话标题 */
			TextView mDepPhoneTitleTV;
		}
	}

}
