/*
 * Displays one news article in a cached web view, with a paged comment list, a comment input box
 * and a share dialog below it. findView looks up the views that setDate later uses, so it has to
 * run first. setDate reads the intent extras, builds the web view and listeners, and fills the
 * list from a local comment cache keyed by news id. onResume then requests page 1. HttpProxy
 * reports back through success or failed with an action code: 0 for the comment list and 1 for
 * posting a comment. A page-1 list response also rewrites the cache row.
 */
package com.miletra.citybaobase.news.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.orhanobut.logger.Logger;
import com.sharesdk.demo.ShareDialog;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseFragmentActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.MyCacheWebView;
import com.miletra.citybaobase.base.view.MyCacheWebView.HtmlLoadListner;
import com.miletra.citybaobase.base.view.NoScrollListView;
import com.miletra.citybaobase.base.view.chatbox.DisplayRules;
import com.miletra.citybaobase.base.view.chatbox.Emojicon;
import com.miletra.citybaobase.base.view.chatbox.Faceicon;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.base.view.chatbox.OnOperationListener;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager.ShareContentWebpage;
import com.miletra.citybaobase.interaction.ui.ImagePagerActivity;
import com.miletra.citybaobase.news.adapter.NewsCommentAdapter;
import com.miletra.citybaobase.news.bean.NewsCommentBean;
import com.miletra.greendao.CommentJsonStringBean;
import com.miletra.greendao.CommentJsonStringBeanDao;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetWorkInterface so each HttpProxy request made here calls back into success or
 * failed with the action number given to makePost.
 */
public class NewsDetailsActivity extends BaseFragmentActivity implements
		NetWorkInterface {
	private NewsCommentAdapter mAdapter;
	private MyCacheWebView cacheWebView;
	/**
	 * Upper bound on the weighted length from calculateLength; mTextWatcher enforces it while the
	 * user types.
	 */
	private static final long MAX_COUNT = 500;
	String mURL, mTitle, mTitle2, imgurl;
	/**
	 * greenDAO objects for the comment cache; commentJsonStringBean is the cached row for this
	 * news id, and stays null until one is found in setDate or created by the first page-1
	 * response.
	 */
	DaoMaster.OpenHelper helper;
	SQLiteDatabase db;
	DaoMaster daoMaster;
	DaoSession daoSession;
	CommentJsonStringBean commentJsonStringBean;
	CommentJsonStringBeanDao commentJsonStringBeanDao;
	private Animation animation1;
	private Animation animation2;
	private ImageView mCircle1IV, mCircle2IV;
	String TAG = "NewsDetailsActivity";
	private View parentView;
	private PopupWindow Sharepop = null;
	private LinearLayout share_popup;
	private RelativeLayout show_container,common_title_include;
	private PullToRefreshScrollView sv;
	private ImageButton mBackIB;
	private TextView mTitleTV, rightTV;
	private String mNewsId;
	private String mNewsText;
	private String mLogoImage;
	private String mMainTitle;
	private Button mTryAgainB;
	private RelativeLayout mLoadRL, mErrorRL;
	private NoScrollListView listView;
	private KJChatKeyboard mChatBox;
	RelativeLayout mNoCommentData;
	/**
	 * Next page index to request; reset to 1 on resume and after a post, and increased only when a
	 * page returns at least one comment.
	 */
	private int mPage = 1;
	private ArrayList<NewsCommentBean> mList = new ArrayList<NewsCommentBean>();
	/**
	 * Suppresses the network-failure toast for the automatic load started in onResume; a
	 * pull-to-refresh or a first failure sets it to false.
	 */
	boolean isFistTime = true;
	ShareDialog shareDialog;
	String rightText;
	ImageView share3;
	/**
	 * Message codes 1, 2 and 3 each show a share-result toast: success, cancelled, or app not
	 * installed.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "你还没有安装呢！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	protected void findView() {
		parentView = getLayoutInflater().inflate(R.layout.news_details, null);
		setContentView(parentView);
		show_container = (RelativeLayout) findViewById(R.id.show_containerRL);
		mChatBox = (KJChatKeyboard) findViewById(R.id.mChatBox);

		listView = (NoScrollListView) findViewById(R.id.CommentReplyLV);
		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		// Pulling from the bottom of the scroll view triggers the listener below, which loads the
		// next comment page.
		sv.setMode(Mode.PULL_FROM_END);
		
		sv.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Marking this as user-initiated lets failed show its toast; mPage already holds
				// the next page to fetch.
				isFistTime = false;
				getNewsCommentData(mPage);
			}
		});

		mBackIB = (ImageButton) findViewById(R.id.back_btn);
		common_title_include = (RelativeLayout) findViewById(R.id.show_containerRL);
		mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
		share3 = (ImageView) findViewById(R.id.share3);

		mNoCommentData = (RelativeLayout) findViewById(R.id.mNoData);

		mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
		mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);

	}

	@Override
	public void setDate() {
		mURL = getIntent().getStringExtra("mURL");
		mTitle = getIntent().getStringExtra("mTitle");
		mNewsId = getIntent().getStringExtra("newsId");
		mNewsText = getIntent().getStringExtra("newsText");
		mLogoImage = getIntent().getStringExtra("logoImage");
		mMainTitle = getIntent().getStringExtra("MainTitle");
		
		mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
		
		// Two rotating circles make up the loading indicator shown while the article loads.
		animation1 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate2);
		mCircle1IV.startAnimation(animation1);
		mCircle2IV.startAnimation(animation2);
		// The article, share button, chat box and error panel stay hidden until the web view
		// reports a finished load.
		sv.setVisibility(View.INVISIBLE);
		share3.setVisibility(View.INVISIBLE);
		mLoadRL.setVisibility(View.INVISIBLE);
		mChatBox.setVisibility(View.INVISIBLE);
		mErrorRL.setVisibility(View.INVISIBLE);
		mTryAgainB = (Button) findViewById(R.id.mTryAgainB);
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying reloads the same URL in the existing web view, which fires the load
				// listener again.
				cacheWebView.loadUrl(mURL);
			}
		});
		cacheWebView = new MyCacheWebView(this, mURL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Padding is set twice; the later call leaves a 5 px bottom padding.
		cacheWebView.setPadding(0, 0, 0, 10);
		cacheWebView.setLayoutParams(params);
		cacheWebView.setPadding(0, 0, 0, 5);
		cacheWebView.getSettings().setDisplayZoomControls(false);
		JSObject jsobject = new JSObject(this);
		// Exposes JSObject to page scripts under the name CityBao, so the article page can call
		// toShowAndLoadImages.
		cacheWebView.addJavascriptInterface(jsobject, "CityBao");
		cacheWebView.setHtmlLoadListner(new HtmlLoadListner() {
			// Cleared by a failed load so a later finish callback for the same load does not
			// reveal the content; each new start resets it to true.
			boolean mIsOk;

			@Override
			public void htmlLoadStart() {
				mIsOk = true;
				Log.v("html", "htmlLoadStart");
				showProgressDialog();
			}

			@Override
			public void htmlLoadFinish() {
				if (mIsOk) {
					Log.v("html", "htmlLoadFinish");
					sv.setVisibility(View.VISIBLE);
					mChatBox.setVisibility(View.VISIBLE);

					 hideProgressDialog();
					
					mErrorRL.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void htmlLoadFaild() {
				 Log.v("html", "aaaaaa");
				sv.setVisibility(View.INVISIBLE);
				share3.setVisibility(View.INVISIBLE);
				mChatBox.setVisibility(View.INVISIBLE);
				mLoadRL.setVisibility(View.INVISIBLE);
				mChatBox.setVisibility(View.INVISIBLE);
				mErrorRL.setVisibility(View.VISIBLE);
				hideProgressDialog();
				mIsOk = false;
			}
		});
		show_container.addView(cacheWebView);

		share3.setVisibility(View.VISIBLE);
		
			share3.setVisibility(View.GONE);

		// The adapter is built over mList, which the code later clears or appends to before
		// calling notifyDataSetChanged.
		mAdapter = new NewsCommentAdapter(this, mList);
		listView.setAdapter(mAdapter);
		
		// Attached here so typing is trimmed to MAX_COUNT as it happens.
		mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
		mTitleTV.setText(mTitle);
		Log.v(TAG, mURL);
		Log.v(TAG, mTitle);
		Log.v(TAG, String.valueOf(mNewsId));
		Sharepop = new PopupWindow(this);
		View view = this.getLayoutInflater()
				.inflate(R.layout.share_layout, null);
		share_popup = (LinearLayout) view.findViewById(R.id.share_popup);
		Sharepop.setWidth(LayoutParams.MATCH_PARENT);
		Sharepop.setHeight(LayoutParams.WRAP_CONTENT);
		// A 1x1 bitmap is used as the popup background; PopupWindow needs a background for outside
		// touches to dismiss it on older platform versions.
		Sharepop.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1,  Bitmap.Config.ARGB_8888)));
		Sharepop.setFocusable(true);
		Sharepop.setOutsideTouchable(true);
		Sharepop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.share_parent);
		parent.setOnClickListener(new View.OnClickListener() {// 点击分享布局后关闭弹窗
			@Override
			public void onClick(View v) {
				Sharepop.dismiss();
				share_popup.clearAnimation();
			}
		});
	
		mChatBox.setOnOperationListener(new OnOperationListener() {

			@Override
			public void send(String content) {
				mChatBox.getFaceRL().setVisibility(View.GONE);
				
				if (UserInfoManager.getUser(NewsDetailsActivity.this) == null) {//判断用户有没有登入 再提交评论
					View lonV = View.inflate(NewsDetailsActivity.this,
							R.layout.vote_login, null);
					final AlertDialog ad = new AlertDialog.Builder(
							NewsDetailsActivity.this,
							AlertDialog.THEME_HOLO_DARK)
							.setCancelable(false).setView(lonV).create();
					ad.show();
					TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
					mLogB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						// Below five recorded clicks the code-login screen opens; otherwise the
						// password login screen opens.
						if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount()<5) {
							startActivity(new Intent(NewsDetailsActivity.this, CodeLoginActivity.class));
						}else{
							startActivity(new Intent(NewsDetailsActivity.this, LoginActivity.class));
						}
							
							ad.dismiss();
						}
					});
					TextView mCanleB = (TextView) lonV
							.findViewById(R.id.mCanleB);
					mCanleB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
				}else{
				if (mChatBox.getEditTextBox().getText().toString().trim()
						.isEmpty()) {
					Toast.makeText(NewsDetailsActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
				}else{
					if(mChatBox.getEditTextBox().getText().toString().length() > 500){
						Toast.makeText(NewsDetailsActivity.this, "字数超过限制",
								Toast.LENGTH_SHORT).show();
						
					}else{
					JSONObject json = new JSONObject();
					try {
						// Subject type 1 matches the type used when fetching the list, so the new
						// comment appears under this article.
						json.put("subjectType", 1);
						json.put("userToken", UserInfoManager.getUser(
								NewsDetailsActivity.this).getUserToken());
						json.put(
								"subjectId",
								NewsDetailsActivity.this.getIntent()
										.getStringExtra("newsId"));
						json.put("commContent", mChatBox.getEditTextBox()
								.getText().toString());
						json.put("resUrlAndType", "");
						json.put("appName", getResources().getString(com.yongchun.library.R.string.app_name));
						json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
						json.put("appId", Config.PKID);
						String s = json.toString();
						HttpProxy mHttpProxy = new HttpProxy();
						// Action 1 routes the reply to the posting branch of success or failed.
						mHttpProxy.makePost(NewsDetailsActivity.this, s,
								Config.LOGIN_URL + "/comment/addComment", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					
				}}
			}

			@Override
			public void selectedFace(Faceicon content) {
			}

			@Override
			public void selectedEmoji(Emojicon emoji) {// 把选中的表情追加到输入框
				// Appends the emoji's text value at the end of the input, not at the cursor.
				mChatBox.getEditTextBox().append(emoji.getValue());
			}

			@Override
			public void selectedBackSpace(Emojicon back) {// 表情面板的回退按钮
				DisplayRules.backspace(mChatBox.getEditTextBox());
			}
		});
		share3.setOnClickListener(new View.OnClickListener() {//分享的按钮
			@Override
			public void onClick(View v) {
				 // A new dialog is built on every tap; the item listener closes over this latest
				 // instance.
				 shareDialog= new ShareDialog(NewsDetailsActivity.this);
				 shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
						
					}
				});
				 shareDialog.setOnItemClickListener(new OnItemClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							HashMap<String, Object> item = (HashMap<String, Object>) arg0
									.getItemAtPosition(arg2);
							// The single-argument URLEncoder.encode uses the platform default
							// charset.
							String encodeUrl = URLEncoder.encode(mURL);
							// The share link wraps the encoded article URL together with the app
							// id, so every target shares the same landing page.
							String shareUrl = "http://www.newsportal.example:3000/web/common/shareModule.html?url="+encodeUrl+"&city=zaozhuang&appId="+Config.APPID+"&moduleId=YOUR_MODULE_ID";
							
							// Branches on the label text of the tapped grid item; an unmatched
							// label only closes the dialog.
							if ((item.get("ItemText")).equals("微信好友")) {
								if (!isWebchatAvaliable()) {
									Toast.makeText(NewsDetailsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
									return;
								}
								WeChatManager manager = new WeChatManager(NewsDetailsActivity.this);
								// With a logo image, the image is downloaded first and then shared
								// with type 1 (friend) or 2 (timeline). Without one, a plain web
								// page is shared with scene 0 or 1.
								if (mLogoImage!= null && !mLogoImage.isEmpty())  {
									// 先下载图片再分享给好友
									manager.downloadWithOKHttp(NewsDetailsActivity.this, 1, mLogoImage,mMainTitle,shareUrl);
								} else {
									// 无图片时直接分享网页
									WeChatManager.ShareContentWebpage webpag = (ShareContentWebpage) manager.getShareContentWebpag(mMainTitle, "",shareUrl , null);
									manager.shareByWebchat(webpag, 0);// 0 为好友
								}
							}
							else if(item.get("ItemText").equals("微信朋友圈")){
								if (!isWebchatAvaliable()) {
									Toast.makeText(NewsDetailsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
									return;
								}
								WeChatManager manager = new WeChatManager(NewsDetailsActivity.this);
								if (mLogoImage!= null && !mLogoImage.isEmpty())  {
									// 先下载图片再分享到朋友圈
									manager.downloadWithOKHttp(NewsDetailsActivity.this, 2,mLogoImage,mMainTitle,shareUrl);
								} else {
									// 无图片时直接分享网页到朋友圈
									WeChatManager.ShareContentWebpage webpag = (ShareContentWebpage) manager.getShareContentWebpag(mMainTitle, "",shareUrl , null);
									manager.shareByWebchat(webpag, 1);// 1 为朋友圈
								}
								
							}
							else if (item.get("ItemText").equals("新浪微博")) {
								
								 // The third target gets the news text with the share link
								 // appended, plus the logo URL, in a separate activity.
								 Intent intent = new Intent(NewsDetailsActivity.this, SinaShareActivity.class);
								 intent.putExtra("sina_type", 1);
								 intent.putExtra("content", mNewsText + shareUrl);
								 intent.putExtra("url", mLogoImage);
								 startActivity(intent);
							}
							// Runs after any item, so the dialog closes even when nothing was
							// shared.
							shareDialog.dismiss();
						}
					});
			}
		});

		// 评论缓存 数据库
		helper = new DaoMaster.DevOpenHelper(this, "CommentJsonStringBean",
				null);
		db = helper.getWritableDatabase();
		// 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		commentJsonStringBeanDao = daoSession.getCommentJsonStringBeanDao();
		// 如果有缓存
		List<CommentJsonStringBean> list = commentJsonStringBeanDao
				.queryBuilder()
				.where(com.miletra.greendao.CommentJsonStringBeanDao.Properties.SubjectId
						.eq(String.valueOf(mNewsId))).build().list();

		// On a cache hit the stored comments show at once and no progress dialog is shown; the
		// onResume request refreshes them afterwards.
		if (list.size() > 0) {

			commentJsonStringBean = list.get(0);
			String str = commentJsonStringBean.getJsonString();
			try {
				JSONArray al = new JSONArray(str);
				Gson g = new Gson();
				for (int i = 0; i < al.length(); i++) {
					NewsCommentBean bean = g.fromJson(al.get(i).toString(),
							NewsCommentBean.class);
					mList.add(bean);
				}
				mAdapter.notifyDataSetChanged();
				mPage = 1;
				listView.setVisibility(View.VISIBLE);
				mNoCommentData.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showProgressDialog();
		}
		Log.v("mPkid======", "!=>" + getIntent().getStringExtra("pkid"));
	}

	/**
	 * The parameter hides the field of the same name, so the page sent is whatever the caller
	 * passes.
	 */
	void getNewsCommentData(int mPage) {
		JSONObject json = new JSONObject();
		try {
			json.put("subjectId", getIntent().getStringExtra("newsId"));
			json.put("subjectType", 1);
			json.put("pageIndex", mPage);
			String str = json.toString();
			Logger.v(str);
			HttpProxy mHttpProxy = new HttpProxy();
			// Action 0 routes the reply to the comment-list branch of success or failed.
			mHttpProxy.makePost(NewsDetailsActivity.this, str, Config.LOGIN_URL
					+ "comment/getCommentListWithReply", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void control() {
		mBackIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
	}

	@Override
	public void success(String s, int action) {
		Logger.json(s);
		// Ends the pull indicator first, whichever action the reply belongs to.
		sv.onRefreshComplete();

		if (action == 0) {
			try {
				JSONObject j = new JSONObject(s);
				int i = j.getInt("code");
				if (i == 1) {
					// Only page 1 rewrites the cache and clears the list; later pages are appended
					// to what is shown.
					if (mPage == 1) {
						// 如果数据库保存的多余的100条 那么全部删除
						List<CommentJsonStringBean> temp = commentJsonStringBeanDao
								.queryBuilder().build().list();
						// The cache is capped loosely: past 100 rows, every row is dropped, and
						// insertOrReplace below writes this article's row back.
						if(temp.size()>100){
							commentJsonStringBeanDao.deleteAll();
						}
						
						// 没有缓存 新建一条
						if (commentJsonStringBean == null) {
							commentJsonStringBean = new CommentJsonStringBean();
							commentJsonStringBean
									.setJsonString(j.getString("data"));
							commentJsonStringBean.setSubjectId(mNewsId);
							commentJsonStringBeanDao
									.insertOrReplace(commentJsonStringBean);

						} else {
							// 已有缓存 更新内容
							commentJsonStringBean
									.setJsonString(j.getString("data"));
							commentJsonStringBeanDao
									.insertOrReplace(commentJsonStringBean);
						}
						// Clearing here replaces the cached entries shown by setDate with the
						// fresh first page instead of duplicating them.
						mList.clear();
					}
					
					String str = j.getString("data");
					JSONArray al = new JSONArray(str);
					Gson g = new Gson();
					for (int u= 0; u < al.length(); u++) {
						NewsCommentBean bean = g.fromJson(al.get(u).toString(),
								NewsCommentBean.class);
						mList.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					// An empty page leaves mPage unchanged. For example, page 1 with 10 comments
					// moves mPage to 2; if page 2 then returns none, the next pull asks for page 2
					// again.
					if (al.length() > 0) {
						mPage++;
						mNoCommentData.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(NewsDetailsActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action == 1) {

			try {
				JSONObject json = new JSONObject(s);
				int i = json.getInt("code");
				// After a post, the input is cleared, the keyboard hidden and page 1 reloaded, so
				// the new comment shows through the page-1 path.
				if (i == 1) {
					Toast.makeText(NewsDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					mChatBox.getEditTextBox().setText("");
					Hidekeyboard();
					mPage = 1;
					getNewsCommentData(mPage);
				} else {
					Toast.makeText(NewsDetailsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					// Makes the chat box clickable again so the user can retry.
					mChatBox.setClickable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();

				mChatBox.setClickable(true);
			}
		}
	}

	/**
	 * Hides the soft keyboard using the input box's window token.
	 */
	private void Hidekeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(),
				0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads page 1 quietly; the isFistTime reset hides the
		// failure toast for this request.
		mPage = 1;
		isFistTime = true;
		getNewsCommentData(mPage);
	}

	@Override
	public void failed(String s, int action) {

		if (action == 0) {
			sv.onRefreshComplete();
			// With nothing loaded or cached, the empty-comments placeholder replaces the list.
			if (mList.size() == 0) {
				listView.setVisibility(View.GONE);
				sv.onRefreshComplete();
				mNoCommentData.setVisibility(View.VISIBLE);
			}
			// Only loads after the first one (pull-to-refresh, or retries after a first failure)
			// show the network toast.
			if (!isFistTime) {
				Toast.makeText(this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			isFistTime = false;
		} else if (action == 1) {

			// A failed post hides the progress dialog, reports the failure and re-enables the chat
			// box.
			hideProgressDialog();
			Toast.makeText(NewsDetailsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			mChatBox.setClickable(true);
		}

	}

	/**
	 * Characters with codes 1 to 126 count as half and all others as one, then the total is
	 * rounded half up. For example, "abc" is 1.5, which rounds to 2, and two CJK characters give
	 * 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * Weighted length of the current input, on the same scale as MAX_COUNT.
	 */
	private long getInputCount() {
		return calculateLength(mChatBox.getEditTextBox().getText().toString());
	}

	/**
	 * Keeps the weighted input length at or below MAX_COUNT by deleting text just before the
	 * cursor.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mChatBox.getEditTextBox().getSelectionStart();
			editEnd = mChatBox.getEditTextBox().getSelectionEnd();
			// The watcher detaches itself while it deletes, so its own edits do not re-enter
			// afterTextChanged, and it re-attaches afterwards.
			mChatBox.getEditTextBox().removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > MAX_COUNT) {
				// Each pass removes the character before the selection start plus any selected
				// range, then moves both ends one place left, until the length fits.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
		}
	};

	/**
	 * Cuts the query string from each URL. An entry without '?' is kept as it is.
	 */
	private String[] reverseStrs(String[] strs) {
		String[] revsStrs = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			String s = strs[i];
			// Only the first '?' matters: "a.jpg?w=100" becomes "a.jpg".
			int i1 = s.indexOf("?");
			if (i1 != -1) {
				String substring = s.substring(0, i1);
				revsStrs[i] = substring;
			} else {
				revsStrs[i] = s;
			}
		}
		return revsStrs;
	}
	/**
	 * Returns true when the messaging app's package is installed; any exception from the lookup,
	 * including package not found, counts as not installed.
	 */
	private boolean isWebchatAvaliable() {
		try {
			getPackageManager().getPackageInfo("com.tencent.mm",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Bridge object handed to the web view; its annotated methods are the only ones page scripts
	 * can call.
	 */
	class JSObject {

		private Context context;

		public JSObject(Context context) {
			this.context = context;
		}

		/**
		 * 查看大图
		 */
		@JavascriptInterface
		public void toShowAndLoadImages(String strs[], String number) {
			String[] strings = strs;
			// Non-empty URL arrays have their query strings stripped before being passed to the
			// image pager.
			if (strs.length > 0) {
				strings = reverseStrs(strs);
			}
			Intent i = new Intent();
			// number must be a decimal integer string; any other value makes Integer.valueOf throw
			// NumberFormatException.
			i.putExtra("image_index", Integer.valueOf(number));
			i.putExtra("image_urls", strings);
			i.putExtra("from", "notOSS");
			i.setClass(context, ImagePagerActivity.class);
			// Starts the pager from the outer activity; context is used only to resolve the target
			// class.
			startActivity(i);
		}
	}
}
