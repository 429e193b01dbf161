/*
 * Shows one interaction post and its paged comment list, and lets the user support the post,
 * comment on it or reply to a comment. The post itself (text, author, avatar, pictures, level,
 * support state) comes from Intent extras, while comments and their total come from the server.
 * Each request goes through HttpProxy with an action code (0 comment page, 1 new comment, 3
 * support toggle, 4 comment total, 5 reply), and success and failed branch on that code. mPage is
 * shared by all of them: it is reset to 1 on resume and after a successful send, and advanced
 * after each non-empty page. Page 1 is also cached as raw JSON in a greenDAO table keyed by
 * subject id, so setDate can show comments before the network answers.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseFragmentActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.NoScrollListView;
import com.miletra.citybaobase.base.view.chatbox.DisplayRules;
import com.miletra.citybaobase.base.view.chatbox.Emojicon;
import com.miletra.citybaobase.base.view.chatbox.Faceicon;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.base.view.chatbox.OnOperationListener;
import com.miletra.citybaobase.interaction.adapter.ComentAdapter;
import com.miletra.citybaobase.interaction.adapter.MyGridAdapter;
import com.miletra.citybaobase.interaction.adapter.NoScrollGridView;
import com.miletra.citybaobase.interaction.bean.CommentBean;
import com.miletra.greendao.CommentJsonStringBean;
import com.miletra.greendao.CommentJsonStringBeanDao;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionDetailActivity extends BaseFragmentActivity implements NetWorkInterface{

     public static final String TAG = "InteractionDetail";
	private TextView mTitleTV,mLocation;//标题栏
	private ImageView mImage_location,mCircle1IV,mCircle2IV;
	private TextView mName;
	private TextView ComNums;
	private TextView mContent;
	private TextView mCommentNum, mSuportNum;
	private TextView mCreate_real_time;
	private ImageView mAvator,mHot_image1,mSettop_image;
	private ImageView mLikes,uLikes;
	private ArrayList<CommentBean> mList = new ArrayList<CommentBean>();
	private ComentAdapter mAdapter;
	private NoScrollListView listView;
	private NoScrollGridView mGridView;
	public Button mSend;
	private RelativeLayout mClick_Like;
	RelativeLayout mErrorRL,mLoadRL;
	private  Button mTryAgainB;
	/**
	 * Next comment page to request. It starts at 1 and is advanced in success only when a page
	 * returns at least one item, so a later pull asks for the following page.
	 */
	private int mPage = 1;
	/**
	 * Whether the current user has supported the post. It is seeded from the support_flag extra
	 * and flipped only after the server confirms a toggle.
	 */
	boolean isSupport = false;
	/**
	 * Last comment total returned by the server. It stays null until a count request answers with
	 * code 1.
	 */
	private String All_num;

    /**
     * Reply target fields, set from outside this class. A non-zero mCommentType makes send post a
     * reply with commId, beReplyUserId and pId instead of a plain comment.
     */
    public String commId;
    public String beReplyUserId;
    public int mCommentType = 0;
	private int comment_num;
	public KJChatKeyboard mChatBox;
	public EditText mEditComment;
	PullToRefreshScrollView sv;
	public String pId;
	/**
	 * True for a load that the user did not trigger, so failed skips the network toast for it.
	 * onResume sets it to true, while a pull or any failure sets it to false.
	 */
	boolean isFistTime = true;

	/**
	 * Upper limit for the weighted length counted by calculateLength, enforced while typing.
	 */
	private static final int MAX_COUNT = 500;
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			// The cursor is saved before any edit, because deletions below happen around it.
			editStart = mChatBox.getEditTextBox().getSelectionStart();
			editEnd = mChatBox.getEditTextBox().getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			mChatBox.getEditTextBox().removeTextChangedListener(mTextWatcher);
			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度 // 因为是中英混合，单个字符而言，calculateLength
			// 函数都会返回1
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				// Each pass removes the character just before the cursor and moves the cursor back
				// one place. For example, with 501 Chinese characters and the cursor at the end,
				// delete(500, 501) runs once and the weighted length drops to 500.
				if (editStart <= 0) {
					// 光标在最前面时（如表情追加在末尾），从末尾截断
					editStart = editEnd = s.length();
				}
				// When a selection exists, editEnd is greater than editStart, so the first delete
				// removes the selection plus one more character.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// 恢复监听器
			mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	Animation animation1;
	Animation animation2;

	@Override
	protected void findView() {
		// Starts a comment-count request (action 4) as soon as the layout is set. onResume starts
		// another one.
		setContentView(R.layout.list_item1);
		getCommentNum();
		mTitleTV = (TextView) findViewById(R.id.mTitleTV);
		mName = (TextView) findViewById(R.id.name);
		mContent = (TextView) findViewById(R.id.content);
		mAvator = (ImageView) findViewById(R.id.avator);
		mGridView = (NoScrollGridView) findViewById(R.id.gridView);
		listView = (NoScrollListView) findViewById(R.id.CommentList);
		mCreate_real_time = (TextView) findViewById(R.id.timer_tv);
		mSuportNum = (TextView) findViewById(R.id.suportNum);
		mCommentNum = (TextView) findViewById(R.id.mCommentNum);
		ComNums = (TextView) findViewById(R.id.ComNums);
		mLocation = (TextView)findViewById(R.id.location_tx);
		mLikes = (ImageView) findViewById(R.id.mLikes);
		uLikes = (ImageView) findViewById(R.id.uLikes);
		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		// Only pulling from the bottom is enabled, so the gesture loads more pages and never
		// refreshes the top.
		sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isFistTime = false;
					// Requests mPage, which already points past the last non-empty page received.
					getDate(mPage);
				Log.v("aa", "上拉加载");
			}
		});
		mClick_Like = (RelativeLayout) findViewById(R.id.mClick_Like);
		mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);
		mTryAgainB = (Button) findViewById(R.id.mTryAgainB);
		mHot_image1 = (ImageView) findViewById(R.id.hot_image1);
		mSettop_image = (ImageView) findViewById(R.id.settop_image);
		mImage_location = (ImageView) findViewById(R.id.image_location);
		mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
		mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
		// These two rotations belong to the loading circles. success and failed clear them from
		// mCircle1IV and mCircle2IV.
		animation1 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate2);
		mChatBox = (KJChatKeyboard) findViewById(R.id.mChatBox);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen restarts from page 1. The action-0 page-1 response then
		// clears mList and rebuilds it.
		mPage=1;
		isFistTime = true;
		getCommentNum();
		getDate(mPage);
	}

	/**
	 * greenDAO objects for the comment cache. They are opened in setDate, and success needs them
	 * when it stores page 1.
	 */
	DaoMaster daoMaster;
	DaoSession daoSession;
	CommentJsonStringBeanDao commentJsonStringBeanDao;
	CommentJsonStringBean commentJsonStringBean;
	SQLiteDatabase db;
	DaoMaster.OpenHelper helper;
	/**用于标识详情*/
	public String mPkid;
	@Override
	protected void setDate() {
		mPkid = getIntent().getStringExtra("pkid");
		// The adapter gets the same list instance, so every later change to mList shows up after
		// notifyDataSetChanged.
		mAdapter = new ComentAdapter(InteractionDetailActivity.this, mList,mPkid);
		Log.v(TAG, "======評論列表=====" + mList);
		listView.setAdapter(mAdapter);

		// The length limiter is attached here, after the views exist. setDate therefore depends on
		// the views found in findView.
		mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
		mTitleTV.setText(getIntent().getStringExtra("mTitle"));
		findViewById(R.id.mErrorRL).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("head_pic"), mAvator,newsImageOptions);
		mContent.setText(getIntent().getStringExtra("content"));//内容
		mName.setText(getIntent().getStringExtra("createname"));//用户名
		mCommentNum.setText(getIntent().getStringExtra("comment_num"));//评论数
		mSuportNum.setText(getIntent().getStringExtra("support_num"));//赞的人数
		mCreate_real_time.setText(getIntent().getStringExtra("create_real_time"));//时间
		ComNums.setText(getIntent().getStringExtra("comment_num"));//评论人数

		mLocation.setText(getIntent().getStringExtra("interact_location"));

		// The location marker is shown only when the location extra is neither null nor empty.
		if (getIntent().getStringExtra("interact_location")!=null&&!getIntent().getStringExtra("interact_location").equals("")){
			mImage_location.setVisibility(View.VISIBLE);
		}else{
			mImage_location.setVisibility(View.INVISIBLE);

		}

		// The levelname and support_flag extras are dereferenced directly, so the caller must
		// supply them. At most one badge is shown: hot or pinned.
		if (getIntent().getStringExtra("levelname").equals("普通")) {
			//普通
			mSettop_image.setVisibility(View.INVISIBLE);
			mHot_image1.setVisibility(View.INVISIBLE);
		} else if (getIntent().getStringExtra("levelname").equals("热门")) {
			//热门
			mSettop_image.setVisibility(View.INVISIBLE);
			mHot_image1.setVisibility(View.VISIBLE);
		} else if (getIntent().getStringExtra("levelname").equals("置顶")) {
			//置顶
			mSettop_image.setVisibility(View.VISIBLE);
			mHot_image1.setVisibility(View.INVISIBLE);
		} else {
			//其他
			mSettop_image.setVisibility(View.INVISIBLE);
			mHot_image1.setVisibility(View.INVISIBLE);
		}

		if (getIntent().getStringExtra("support_flag").equals("0")) {
			isSupport = false;
			mLikes.setVisibility(View.INVISIBLE);
			uLikes.setVisibility(View.VISIBLE);
			mSuportNum.setTextColor(Color.parseColor("#999999"));
		} else {
			isSupport = true;
			mLikes.setVisibility(View.VISIBLE);
			uLikes.setVisibility(View.INVISIBLE);
			mSuportNum.setTextColor(Color.parseColor("#DE4A5D"));
		}

		// The picture grid is shown only when at least one path is given. Each cell is sized by
		// getScreenWidth, with a 110 dp height.
		if (getIntent().getStringArrayExtra("pic_path") != null
				&& getIntent().getStringArrayExtra("pic_path").length > 0) {
			mGridView.setVisibility(View.VISIBLE);
			mGridView
					.setAdapter(new MyGridAdapter(
							getIntent().getStringArrayExtra("pic_path"),
							this, getScreenWidth(), dp2px(110)));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					/**大图展示*/
					imageBrower(position, getIntent().getStringArrayExtra("pic_path"));
				}
			});
		}
		// Opens or creates the database named CommentJsonStringBean and looks up the cached row
		// for this subject id.
		helper = new DaoMaster.DevOpenHelper(this,"CommentJsonStringBean",null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		commentJsonStringBeanDao = daoSession.getCommentJsonStringBeanDao();
		List<CommentJsonStringBean> list = commentJsonStringBeanDao.queryBuilder().where(CommentJsonStringBeanDao.Properties.SubjectId.eq(mPkid)).build().list();
		// When a cached page exists, its JSON array is turned into CommentBean items and shown at
		// once. If none exists, a progress dialog covers the wait instead.
		if(list.size()>0){
			commentJsonStringBean = list.get(0);
			String str = commentJsonStringBean.getJsonString();
			try {
				JSONArray al = new JSONArray(str);
				Gson g = new Gson();
				for (int i = 0; i < al.length(); i++) {
					CommentBean bean = g.fromJson((al.get(i).toString()), CommentBean.class);// 转化成对象
					mList.add(bean);
				}// 放到集合
				mAdapter.notifyDataSetChanged();
				// If more than 100 rows match this subject, the whole table is emptied. The row
				// already read stays in memory and is written back on the next page-1 success.
				if(list.size()>100){
					commentJsonStringBeanDao.deleteAll();
				}
				mPage = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			showProgressDialog();
		}
		Log.v("mPkid======","!=>"+getIntent().getStringExtra("pkid"));
	}

	/**计算九宫格中单张图片的宽度*/
	public int getScreenWidth() {
		// The cell width is one third of the screen width after 60 px of spacing. For example,
		// 1080 px gives (1080 - 60) / 3 = 340.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int w = (int) ((screenWidth - 60) * 1.0f / 3);
		return w;
	}

	public int dp2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 110 dp at density
		// 3 gives 330.5, which becomes 330.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dp(float pxValue) {
		float scale = getResources().getDisplayMetrics().density;
		// This is the inverse of dp2px, with the same rounding. For example, 330 px at density 3
		// gives 110.5, which becomes 110.
		return (int) (pxValue / scale + 0.5f);
	}


	/**
	 * 打开图片查看器
	 *
	 * @param position
	 * @param urls2
	 */
	private void imageBrower(int position, String[] urls2) {
		// Passes all picture URLs and the tapped index, so the pager opens at the picture that was
		// tapped.
		Intent intent = new Intent(InteractionDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("from", "OSS");
		startActivity(intent);
	}

	private void getDate(int mPage) {

		// The body holds the post id, subject type 2 and the page number. The 0 passed to makePost
		// is the action that success and failed branch on.
		JSONObject json = new JSONObject();
		try {
			json.put("subjectId", getIntent().getStringExtra("pkid"));
			json.put("subjectType", 2);
			json.put("pageIndex", mPage);
			String str = json.toString();
			Logger.v(str);
			HttpProxy mHttpProxy = new HttpProxy();
			mHttpProxy.makePost(this, str, Config.LOGIN_URL
					+ "/comment/getCommentListWithReply", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getCommentNum() {
		// This request has the same subject fields but no page. Action 4 writes the server total
		// into ComNums.
		JSONObject json = new JSONObject();
		try {
			json.put("subjectId", getIntent().getStringExtra("pkid"));
			json.put("subjectType", 2);
			String str = json.toString();
			Logger.v(str);
			HttpProxy mHttpProxy = new HttpProxy();
			mHttpProxy.makePost(this, str, Config.LOGIN_URL
					+ "/comment/getCommentNum", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void control() {

		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying empties the list first, so the reload starts from page 1 with nothing
				// stale left.
				mList.clear();
				mPage=1;
				getDate(mPage);

			}
		});

		mClick_Like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a logged-in user, the login flow starts and no request is sent.
				if (UserInfoManager.getUser(InteractionDetailActivity.this) == null) {
					UserInfoManager.logainAgain(InteractionDetailActivity.this, false);
					return;
				}
				JSONObject json = new JSONObject();
				Log.v("aaaa", "aaaaaaaaaaa");
				try {
					json.put("userToken", UserInfoManager.getUser(InteractionDetailActivity.this).getUserToken());
					json.put("interactId",getIntent().getStringExtra("pkid"));
					String s = json.toString();
					Logger.v(s);
					HttpProxy mHttpProxy = new HttpProxy();
					// The same endpoint toggles support in both directions. The result is applied
					// in the action-3 branch using isSupport.
					mHttpProxy.makePost(InteractionDetailActivity.this, s, Config.LOGIN_URL + "/appinter/interactSupport", 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		mChatBox.setOnOperationListener(new OnOperationListener() {
			@Override
			public void send(String content) {
				// Shown before the checks. The logged-out, empty and too-long paths hide it again.
				showProgressDialog();
				// The emoji panel is hidden before any check, so it closes even when sending is
				// refused.
				mChatBox.getFaceRL().setVisibility(View.GONE);

				if (UserInfoManager.getUser(InteractionDetailActivity.this) == null) {
					hideProgressDialog();
					View lonV = View.inflate(InteractionDetailActivity.this, R.layout.vote_login, null);
					final AlertDialog ad = new AlertDialog.Builder(InteractionDetailActivity.this, AlertDialog.THEME_HOLO_DARK)
							.setCancelable(false).setView(lonV).create();
					ad.show();

					TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
					mLogB.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int clickCount = CityBaoApplication.getApplication().getSharedPreferencesUserClickCount();
							Intent intent = new Intent();
							// Fewer than 5 stored clicks opens code login; otherwise the password
							// login screen opens.
							if (clickCount < 5) {
								intent.setClass(InteractionDetailActivity.this,CodeLoginActivity.class);
							} else {
								intent.setClass(InteractionDetailActivity.this, LoginActivity.class);
							}
							intent.putExtra("ISGOMAIN", false);
							startActivity(intent);
							ad.dismiss();
						}
					});

					TextView mCanleB = (TextView) lonV.findViewById(R.id.mCanleB);
					mCanleB.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
					return;

				}
				if (mChatBox.getEditTextBox().getText().toString().trim()
						.isEmpty()) {
					hideProgressDialog();
					Toast.makeText(InteractionDetailActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// This check uses the raw character count. The watcher limits the weighted count,
				// so text can pass the watcher and still be refused here.
				if (mChatBox.getEditTextBox().getText().toString().length()>MAX_COUNT){
					hideProgressDialog();
					Toast.makeText(InteractionDetailActivity.this, "字数超过限制",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The box is made unclickable while a send is in flight. It is made clickable
				// again on failure, on a parse error, and after a successful plain comment.
				mChatBox.setClickable(false);
				JSONObject json = new JSONObject();
				try {
					json.put("subjectType", 2);
					json.put("userToken", UserInfoManager.getUser(InteractionDetailActivity.this).getUserToken());
					json.put("subjectId",getIntent().getStringExtra("pkid"));
					json.put("commContent", mChatBox.getEditTextBox().getText().toString());
					json.put("resUrlAndType", "");
					json.put("appName",getResources().getString(com.yongchun.library.R.string.app_name));
					json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
					json.put("appId", Config.PKID);
					if (mCommentType != 0) {
						// 回复：ComentAdapter 点中的评论（或回复）
						json.put("commId", commId);
						json.put("beReplyUserId", beReplyUserId == null ? "0" : beReplyUserId);
						json.put("pId", pId == null ? "0" : pId);
						// remove returns the removed text, so the same content moves from
						// commContent to replyContent in the reply body.
						json.put("replyContent", json.remove("commContent"));
					}

					String s = json.toString();
					Logger.v(s);
					HttpProxy mHttpProxy = new HttpProxy();
					// Replies and comments use different endpoints and action codes, and success
					// handles 5 and 1 separately.
					if (mCommentType != 0) {
						mHttpProxy.makePost(InteractionDetailActivity.this, s, Config.LOGIN_URL + "/comment/addReply", 5);
					} else {
						mHttpProxy.makePost(InteractionDetailActivity.this, s,Config.LOGIN_URL + "/comment/addComment", 1);
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			@Override
			public void selectedFace(Faceicon content) {
			}

			@Override
			public void selectedEmoji(Emojicon emoji) {
				mChatBox.getEditTextBox().append(emoji.getValue());
			}

			@Override
			public void selectedBackSpace(Emojicon back) {
				DisplayRules.backspace(mChatBox.getEditTextBox());
			}
		});
	}

	@Override
	public void success(String s, int action) {
		// Every response first dismisses the dialog, hides the error and loading panels, and ends
		// the pull, whatever its action.
		hideProgressDialog();
		mErrorRL.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		sv.onRefreshComplete();
		mLoadRL.setVisibility(View.INVISIBLE);
		mCircle1IV.clearAnimation();
		mCircle2IV.clearAnimation();

		Logger.json(s);
		if (action==0){
			try {
				JSONObject j = new JSONObject(s);
				if(j.getInt("code")==1){
					// A page-1 answer replaces both the cache and the list. If more than 100
					// cached rows exist across all subjects, the table is emptied before this
					// subject's row is written again.
					if (mPage==1){
						List<CommentJsonStringBean> temp = commentJsonStringBeanDao.queryBuilder().build().list();
						if(temp.size()>100){
							commentJsonStringBeanDao.deleteAll();
						}
						if(commentJsonStringBean==null){
							commentJsonStringBean = new CommentJsonStringBean();
							commentJsonStringBean.setJsonString(j.getString("data"));
							commentJsonStringBean.setSubjectId(mPkid);
							commentJsonStringBeanDao.insertOrReplace(commentJsonStringBean);
						}else{
							commentJsonStringBean.setJsonString(j.getString("data"));
							commentJsonStringBeanDao.insertOrReplace(commentJsonStringBean);
						}
						mList.clear();
					}

					String str = j.getString("data");
					JSONArray al = new JSONArray(str);
					Gson g = new Gson();
					for (int i = 0; i < al.length(); i++) {
						CommentBean bean = g.fromJson((al.get(i).toString()), CommentBean.class);// 转化成对象
						mList.add(bean);
					}// 放到集合
					mAdapter.notifyDataSetChanged();
					// An empty page leaves mPage unchanged, so the next pull asks for the same
					// page again.
					if (al.length()>0){
						mPage++;
					}

				}else{
					Toast.makeText(InteractionDetailActivity.this, "评论列表获取失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if (action==1){
			// mList is emptied here, and getDate(1) below fills it again with the fresh first
			// page.
			if (mPage==1){
				mList.clear();
			}
			try {
				JSONObject j = new JSONObject(s);
				if (j.getInt("code")==1){
					Toast.makeText(InteractionDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					mChatBox.getEditTextBox().setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(),0);
					mPage=1;
					getDate(mPage);
					// The shown comment count is parsed and raised by one right away, for example
					// "12" becomes "13". getCommentNum then refreshes the separate server total.
					mCommentNum.setText((Integer.valueOf(mCommentNum.getText().toString()) + 1) + "");
					getCommentNum();
					mChatBox.setClickable(true);
				}else {
					Toast.makeText(InteractionDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					mChatBox.setClickable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mChatBox.setClickable(true);
			}

		}else if (action==3){
			try {
				JSONObject j = new JSONObject(s);
				if (j.getInt("code") == 1) {
					// isSupport still holds the state from before the toggle. For example, when
					// supported with "7", the count becomes "6", the grey colour returns, and then
					// the flag flips.
					if (isSupport) {
						mLikes.setVisibility(View.INVISIBLE);
						uLikes.setVisibility(View.VISIBLE);
						mSuportNum.setText((Integer.valueOf(mSuportNum.getText()
								.toString()) - 1)
								+ "");
						mSuportNum.setTextColor(Color.parseColor("#999999"));
					} else {
						mLikes.setVisibility(View.VISIBLE);
						uLikes.setVisibility(View.INVISIBLE);
						mSuportNum.setText((Integer.valueOf(mSuportNum.getText()
								.toString()) + 1)
								+ "");
						mSuportNum.setTextColor(Color.parseColor("#DE4A5D"));
					}

					isSupport = !isSupport;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (action == 4) {
			try {
				JSONObject j = new JSONObject(s);
				if (j.getInt("code") == 1) {
					String str = j.getString("data");
					JSONObject jsonObject = new JSONObject(str);
					All_num = jsonObject.getString("commNum");

				}
				// This is set even when the code is not 1, so ComNums then shows the previous
				// total.
				ComNums.setText(All_num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action==5){
			if (mPage==1){
				mList.clear();
			}
			try {
				JSONObject j = new JSONObject(s);
				if (j.getInt("code")==1){
					String str = j.getString("data");
					JSONObject jsonObject = new JSONObject(str);
					// The reply id is read but not stored. Reading it makes a response without
					// replyId take the JSONException path.
					jsonObject.getString("replyId");
					Toast.makeText(InteractionDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					mChatBox.getEditTextBox().setText("");
					mChatBox.getEditTextBox().setHint("写评论");
					// Going back to type 0 and the default hint makes the next send a plain
					// comment again.
					mCommentType = 0;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(),0);
					mPage=1;
					getDate(mPage);
					mCommentNum.setText((Integer.valueOf(mCommentNum.getText().toString()) + 1) + "");
					getCommentNum();
				}else {
					Toast.makeText(InteractionDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					mChatBox.setClickable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mChatBox.setClickable(true);
			}

		}
	}

	@Override
	public void failed(String s, int action) {
		if (action==0){
			hideProgressDialog();
			sv.onRefreshComplete();
			// The error panel with its retry button appears only when nothing is shown. If a list
			// is already visible, it stays.
			if (mList.size() == 0) {
				mErrorRL.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				mLoadRL.setVisibility(View.GONE);
				mCircle1IV.clearAnimation();
				mCircle2IV.clearAnimation();
			}
			// The toast appears only for loads that were not the first one after resume.
			if (!isFistTime){
				Toast.makeText(InteractionDetailActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			isFistTime=false;

		}else if (action==1||action==5){
			hideProgressDialog();
			Toast.makeText(InteractionDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			mChatBox.setClickable(true);
		}else if (action ==3){
			Toast.makeText(InteractionDetailActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View view) {
		finish();
		// The left-push transition is applied right after finish, so the closing screen slides
		// out.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Characters with codes 1 to 126 count as half, and all others count as one, with the
			// total rounded. For example, "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5,
			// which rounds to 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 当前输入的字数
	 */
	private long getInputCount() {
		// Measures the whole box with the same weighting used by the length watcher.
		return calculateLength(mChatBox.getEditTextBox().getText().toString());
	}
	/**
	 * imageload 设置
	 */
	DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.news_defaultlog)
			.showImageForEmptyUri(R.mipmap.news_defaultlog)
			.showImageOnFail(R.mipmap.news_defaultlog)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
}
