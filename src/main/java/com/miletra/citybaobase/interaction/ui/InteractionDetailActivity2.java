/*
 * Shows one interaction-circle post and its comments, first from greenDAO caches keyed by the post
 * id and then from the server. findView looks up the widgets and setDate reads the "pkid" extra,
 * binds mList to the adapter, requests the post detail and fills the screen from any cached JSON;
 * setDate needs the views findView found. onResume resets paging and requests the comment count
 * and page one. Every request goes through HttpProxy.makePost with an action number, and the reply
 * comes back to success or failed, which branch on that number to update views, caches and paging.
 * Comments and replies are typed in the chat keyboard, and mCommentType picks which endpoint send
 * posts to.
 */
package com.miletra.citybaobase.interaction.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import com.miletra.greendao.InteractDetailBean;
import com.miletra.greendao.InteractDetailBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动圈详情
 */
public class InteractionDetailActivity2 extends BaseFragmentActivity implements NetWorkInterface {

    /**
     * Tag used by most of the Log.v calls in this class.
     */
    public static final String TAG = "InteractionDetail";

    private TextView mName;
    private TextView mContent;
    private ImageView mAvator;
    private NoScrollGridView mGridView;
    private NoScrollListView listView;
    private TextView mSuportNum;
    private TextView mCommentNum;


    private TextView ComNums;
    public Button mSend;
    public EditText mEditComment;
    private TextView mCreate_real_time;
    private TextView mLocation;


    private ComentAdapter mAdapter;
    /**
     * Backing list handed to ComentAdapter as is, so adding to or clearing it and then calling
     * notifyDataSetChanged is how the comment list changes; rows come from the cache in setDate
     * and from action 0 replies.
     */
    private ArrayList<CommentBean> mList = new ArrayList<CommentBean>();
    /**
     * Page index the next getDate call sends. onResume, the retry button and a successful post all
     * reset it to 1. A page reply raises it only when it holds at least one comment, so an empty
     * page leaves it as it is.
     */
    private int mPage = 1;  //下一页

    /**
     * Whether the current user has liked the post. It is set from support_flag, flipped after each
     * successful like toggle, and tells action 3 whether to lower or raise the count.
     */
    boolean isSupport = false;
    private ImageView mLikes;
    private ImageView uLikes;

    public int mCommentType = 0;  // 0表示直接評論，1表示評論的評論

    /**
     * Raw list of picture URL strings taken from picList; it is copied into strings before the
     * grid gets it.
     */
    ArrayList mPictureList = new ArrayList<>();

    /**
     * Set to PULL_FROM_END in findView, so only a pull at the bottom fires onRefresh, which loads
     * the next page.
     */
    PullToRefreshScrollView sv;     //自定义刷新控件

    private KJChatKeyboard mChatBox;    //底部评论bar

    private String interact_location;           //地址
    private String content;                     //评论内容
    private String comment_num;                 //评论数
    private String support_num;                 //点赞数
    private String createname;                  //评论人
    private String create_real_time;            //评论时间
    private String head_pic;                    //头像url
    private String pkid;                        //评论的pkid
    private String levelname;                   //评论的等级
    private String pic_path;                    //图片url
    private String support_flag;                //点赞的标记

    private TextView mTitleTV;                  //标题
    RelativeLayout mErrorRL;                    //出错的页面
    private Button mTryAgainB;                  //再次尝试加载
    private ImageView mHot_image1;              //热门
    private ImageView mSettop_image;            //置顶
    private ImageView mImage_location;          //地址图标

    RelativeLayout mLoadRL;

    private ImageView mCircle1IV;
    private ImageView mCircle2IV;

    Animation animation1;
    Animation animation2;

    /**
     * Picture URL array shared by the grid adapter and the item click listener; the listener reads
     * the field when tapped, so it always sees the latest array.
     */
    String[] strings;

    /**
     * Keeps the first failed page load after onResume silent; a pull to refresh or any page
     * failure sets it to false so later failures show a toast.
     */
    boolean isFistTime = true;

    /**
     * The default logo shows while loading, for an empty URI and on failure; images are cached in
     * memory and on disk and decoded with power-of-two subsampling.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog)
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            .showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    //互动圈的pkid
    public String mPkid;


    //上级ID
    public String pId;

    /**
     * 被回复评论的id
     */
    public String commId;

    /**
     * 被回复人id
     */
    public String beReplyUserId;
    //数据库高级功能
    DaoSession daoSession;
    /**
     * Database, session and DAO for the comment cache; commentJsonStringBean holds this post's
     * cached row so later saves overwrite it in place.
     */
    SQLiteDatabase db;
    DaoMaster.OpenHelper helper;
    CommentJsonStringBeanDao commentJsonStringBeanDao;
    CommentJsonStringBean commentJsonStringBean;

    /**
     * A second database, used the same way for the cached post detail JSON.
     */
    DaoSession daoSession2;
    SQLiteDatabase db2;
    DaoMaster.OpenHelper helper2;
    InteractDetailBeanDao interactDetailBeanDao;
    InteractDetailBean interactDetailBean;

    DaoMaster daoMaster;
    DaoMaster daoMaster2;

    /**
     * Latest count from an action 4 reply. When the code is not 1 it keeps its old value, and
     * ComNums is set to it anyway.
     */
    private String All_num;

    @Override
    protected void findView() {
        // The count is requested here and again in onResume, before the rest of the views are
        // looked up.
        setContentView(R.layout.list_item1);

        getCommentNum();

        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        //发布人名称
        mName = (TextView) findViewById(R.id.name);
        mContent = (TextView) findViewById(R.id.content);
        //小头像
        mAvator = (ImageView) findViewById(R.id.avator);

        //图片九宫格view
        mGridView = (NoScrollGridView) findViewById(R.id.gridView);
        //评论的listView
        listView = (NoScrollListView) findViewById(R.id.CommentList);

        mCreate_real_time = (TextView) findViewById(R.id.timer_tv);
        mSuportNum = (TextView) findViewById(R.id.suportNum);
        mCommentNum = (TextView) findViewById(R.id.mCommentNum);
        ComNums = (TextView) findViewById(R.id.ComNums);                // 评论数量

        mLocation = (TextView) findViewById(R.id.location_tx);


        mLikes = (ImageView) findViewById(R.id.mLikes);                 //红色心
        uLikes = (ImageView) findViewById(R.id.uLikes);                 //白色心
        sv = (PullToRefreshScrollView) findViewById(R.id.sv);           //全局可以上拉刷新的View
        // The refresh asks for mPage, which is past 1 only after a non-empty page has loaded.
        sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // From now on a failed page load shows the network toast.
                isFistTime = false;
                getDate(mPage);
                Log.v("aa", "上拉加载");
            }
        });

        //点赞按钮
        mClick_Like = (RelativeLayout) findViewById(R.id.mClick_Like);

        mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);
        mTryAgainB = (Button) findViewById(R.id.mTryAgainB);
        mHot_image1 = (ImageView) findViewById(R.id.hot_image1);
        mSettop_image = (ImageView) findViewById(R.id.settop_image);
        mImage_location = (ImageView) findViewById(R.id.image_location);

        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
        // The two rotate animations spin the circle images while a page request runs. success
        // always clears them, and failed clears them only when no comments are shown.
        animation1 = AnimationUtils.loadAnimation(InteractionDetailActivity2.this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(InteractionDetailActivity2.this, R.anim.html_load_rotate2);

        mChatBox = (KJChatKeyboard) findViewById(R.id.mChatBox);
        // Both fields are the chat box's own views, so text set through mEditComment or the box is
        // the same text.
        mEditComment = mChatBox.getEditTextBox();
        mSend = mChatBox.getSendButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here makes each return to the screen reload page one. Because mPage is still 1
        // when the reply arrives, success clears mList and the server rows replace any cached
        // ones.
        mPage = 1;
        isFistTime = true;
        // 加载评论数量
        getCommentNum();

        // 加载评论列表
        getDate(mPage);
    }

    @Override
    protected void setDate() {

        // The cache keys, the detail request and replies use mPkid, while getDate, getCommentNum,
        // the like request and addComment read the "pkid" extra again themselves.
        mPkid = getIntent().getStringExtra("pkid");
        Log.v("mPkid======", "!=>" + getIntent().getStringExtra("pkid"));

        // The adapter also gets the post id along with the shared list.
        mAdapter = new ComentAdapter(this, mList, mPkid);//评论的适配器

        Log.v(TAG, "======評論列表=====" + mList);
        listView.setAdapter(mAdapter);

        mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);

        // The detail request goes out now; the cached detail read below fills the header while it
        // is in flight.
        getInteractDetail();

        mTitleTV.setText("圈子详情");
        mErrorRL.setVisibility(View.GONE);

        //请求我的互动圈详情时候，采用数据库高级功能GREEN_DAO创建表；
        // 创建表获取数据库

        helper = new DaoMaster.DevOpenHelper(this, "CommentJsonStringBean", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        commentJsonStringBeanDao = daoSession.getCommentJsonStringBeanDao();
        List<CommentJsonStringBean> list = commentJsonStringBeanDao.queryBuilder().
                where(CommentJsonStringBeanDao.Properties.SubjectId.eq(mPkid)).build().list();

        // On a cache hit the cached comments show right away and the loading overlay stays hidden;
        // on a miss the overlay shows until the first reply, which hides it.
        if (list.size() > 0) {
            commentJsonStringBean = list.get(0);
            String str = commentJsonStringBean.getJsonString();
            try {
                // The stored string is the "data" array of an earlier page-one reply, and Gson
                // turns each element into a CommentBean.
                JSONArray al = new JSONArray(str);
                Gson g = new Gson();
                for (int i = 0; i < al.length(); i++) {
                    CommentBean bean = g.fromJson(al.get(i).toString(), CommentBean.class);
                    mList.add(bean);
                }
                mAdapter.notifyDataSetChanged();
                if (list.size() > 100) {
                    commentJsonStringBeanDao.deleteAll();
                }
                // Kept at 1 so the first page from the network replaces these cached rows rather
                // than being appended after them.
                mPage = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mLoadRL.setVisibility(View.VISIBLE);
        }

        // The detail cache lives in its own database file, also one row per post matched by
        // SubjectId.
        helper2 = new DaoMaster.DevOpenHelper(this, "InteractDetailBean", null);
        db2 = helper2.getWritableDatabase();
        daoMaster2 = new DaoMaster(db2);
        daoSession2 = daoMaster2.newSession();
        interactDetailBeanDao = daoSession2.getInteractDetailBeanDao();
        List<InteractDetailBean> list2 = interactDetailBeanDao.queryBuilder().
                where(InteractDetailBeanDao.Properties.SubjectId.eq(mPkid)).build().list();

        if (list2.size() > 0) {
            interactDetailBean = list2.get(0);
            String str = interactDetailBean.getJsonString();
            // Uses the same keys as the action 6 branch. A missing key throws JSONException, which
            // skips everything after it, so the header can be left partly filled.
            try {
                Log.v(TAG, "解密后=====" + str);
                JSONObject aa = new JSONObject(str);
                interact_location = aa.getString("interact_location");
                content = aa.getString("content");
                Log.v(TAG, "interact_location===" + interact_location);
                createname = aa.getString("create_name");
                Log.v(TAG, "createname===" + createname);
                support_num = aa.getString("support_num");
                Log.v(TAG, "support_num===" + support_num);
                create_real_time = aa.getString("create_time");
                Log.v(TAG, "create_real_time===" + create_real_time);
                comment_num = aa.getString("comment_num");
                Log.v(TAG, "comment_num===" + comment_num);
                head_pic = aa.getString("create_head_pic");
                Log.v(TAG, "head_pic===" + head_pic);
                levelname = aa.getString("interact_level");
                Log.v(TAG, "levelname===" + levelname);
                pkid = aa.getString("pkid");
                support_flag = aa.getString("support_flag");
                // Each picList element is an object holding pic_path, and the paths are appended
                // to mPictureList in order.
                JSONArray cc = aa.getJSONArray("picList");
                for (int i = 0; i < cc.length(); i++) {
                    JSONObject bb = cc.getJSONObject(i);
                    pic_path = bb.getString("pic_path");
                    mPictureList.add(pic_path);
                    Log.v(TAG, "pic_path===" + pic_path);
                }

                ImageLoader.getInstance().displayImage(head_pic, mAvator, newsImageOptions);
                mContent.setText(content);
                mName.setText(createname);
                mCommentNum.setText(comment_num);
                mSuportNum.setText(support_num);
                mCreate_real_time.setText(create_real_time);
                ComNums.setText(comment_num);
                mLocation.setText(interact_location);
                // An empty location hides the pin icon with INVISIBLE, which keeps its space in
                // the layout.
                if (interact_location.equals("")) {
                    mImage_location.setVisibility(View.INVISIBLE);
                } else {
                    mImage_location.setVisibility(View.VISIBLE);
                }
                // The level string picks the badge: "热门" shows the hot icon, "置顶" shows the top
                // icon, and "普通" or any other value shows neither.
                if (levelname.equals("普通")) {
                    mSettop_image.setVisibility(View.INVISIBLE);
                    mHot_image1.setVisibility(View.INVISIBLE);
                } else if (levelname.equals("热门")) {
                    mSettop_image.setVisibility(View.INVISIBLE);
                    mHot_image1.setVisibility(View.VISIBLE);
                } else if (levelname.equals("置顶")) {
                    mSettop_image.setVisibility(View.VISIBLE);
                    mHot_image1.setVisibility(View.INVISIBLE);
                } else {
                    mSettop_image.setVisibility(View.INVISIBLE);
                    mHot_image1.setVisibility(View.INVISIBLE);
                }
                // A support_flag of "0" means not liked, so the white heart shows; any other value
                // counts as liked and shows the red heart.
                if (support_flag.equals("0")) {
                    isSupport = false;
                    mLikes.setVisibility(View.INVISIBLE);
                    uLikes.setVisibility(View.VISIBLE);
                } else {
                    isSupport = true;
                    mLikes.setVisibility(View.VISIBLE);
                    uLikes.setVisibility(View.INVISIBLE);
                }

                // The grid is shown only when there are pictures; with none, its visibility is
                // left as the layout sets it.
                if (mPictureList != null && mPictureList.size() > 0) {
                    mGridView.setVisibility(View.VISIBLE);
                    // toArray fills the sized array and returns it; the cast is needed because
                    // mPictureList is a raw ArrayList.
                    strings = new String[mPictureList.size()];
                    strings = (String[]) mPictureList.toArray(strings);
                    //设置适配器
                    mGridView.setAdapter(new MyGridAdapter(strings, InteractionDetailActivity2.this, getScreenWidth(), dp2px(80)));
                    //网络图片浏览
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            imageBrower(position, strings);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a grid column width, not the screen width: a third of the screen width minus 60 px.
     * For example a 1080 px wide screen gives (1080 - 60) / 3 = 340.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int w = (int) ((screenWidth - 60) * 1.0f / 3);
        return w;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel; for example 80 dp
     * at density 3 gives 240.5, which becomes 240.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding; for example 240 px at density 3 gives 80.5, which
     * becomes 80.
     */
    public int px2dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 打开图片查看
     */
    private void imageBrower(int position, String[] urls2) {
        // The pager gets the whole URL array and the tapped index, so it opens on the tapped
        // picture and can page through the rest.
        Intent intent = new Intent(InteractionDetailActivity2.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        intent.putExtra("from", "OSS");
        startActivity(intent);
    }

    /**
     * 加载我的互动圈详情
     */
    private void getInteractDetail() {
        // userToken is sent even when no user is logged in, so the detail still loads.
        JSONObject json = new JSONObject();
        try {
            json.put("interactId", mPkid);
            json.put("userToken", UserInfoManager.getUser(this) == null ? "" : UserInfoManager.getUser(this).getUserToken());
            String s = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            // The reply comes back as action 6.
            mHttpProxy.makePost(this, s, Config.LOGIN_URL + "/appinter/getInteractDetail", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //请求评论的网络连接
    private void getDate(int mPage) {
        // The spinner starts before the request; how it stops depends on success or failed.
        mCircle1IV.startAnimation(animation1);
        mCircle2IV.startAnimation(animation2);

        JSONObject json = new JSONObject();
        try {
            // The parameter hides the mPage field, so the page sent is the one passed in.
            // subjectType 2 is used by every comment request on this screen.
            json.put("subjectId", getIntent().getStringExtra("pkid"));
            json.put("subjectType", 2);
            json.put("pageIndex", mPage);
            String str = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            // The reply comes back as action 0.
            mHttpProxy.makePost(this, str, Config.LOGIN_URL + "/comment/getCommentListWithReply", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新的评论数量
     */
    private void getCommentNum() {
        JSONObject json = new JSONObject();
        try {
            json.put("subjectId", getIntent().getStringExtra("pkid"));
            json.put("subjectType", 2);
            String str = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            // The reply comes back as action 4 and its commNum goes into ComNums.
            mHttpProxy.makePost(this, str, Config.LOGIN_URL + "/comment/getCommentNum", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The limit is in calculateLength units, so it allows 1000 ASCII characters or 500 other
     * characters. send compares the raw character count with the same number.
     */
    private static final int MAX_COUNT = 500;

    /**
     * KjchatBox输入盒子，限制文字个数
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is saved before trimming so characters are removed just before the
            // cursor, where the new text went.
            editStart = mChatBox.getEditTextBox().getSelectionStart();
            editEnd = mChatBox.getEditTextBox().getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            mChatBox.getEditTextBox().removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                if (editStart <= 0) {
                    // 光标在最前面时（如表情追加在末尾），从末尾截断
                    editStart = editEnd = s.length();
                }
                // Deletes from one before the cursor to the selection end, then moves both back by
                // one, so each pass removes the next character to the left. For example 1001 ASCII
                // characters measure 500.5, which rounds to 501; one character is removed, leaving
                // 500, and the loop stops.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Putting the watcher back lets it limit later edits.
            mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);

        }
    };
    //当前输入内容的长度
    private long getInputCount() {
        return calculateLength(mChatBox.getEditTextBox().getText().toString());
    }
    //点赞按钮
    private RelativeLayout mClick_Like;

    /**
     * 控制点击事件
     */
    @Override
    protected void control() {
        // Retry drops the shown rows and reloads page one; success then hides the error page, and
        // failed shows it again if the list stays empty.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.clear();
                mPage = 1;
                getDate(mPage);
            }
        });

        mChatBox.setClickable(true);
        //点赞
        mClick_Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to log in and no request is made.
                if (UserInfoManager.getUser(InteractionDetailActivity2.this) == null) {
                    UserInfoManager.logainAgain(InteractionDetailActivity2.this, false);
                    return;
                }
                JSONObject json = new JSONObject();
                Log.v("aaaa", "aaaaaaaaaaa");
                try {
                    json.put("userToken", UserInfoManager.getUser(InteractionDetailActivity2.this).getUserToken());
                    json.put("interactId", getIntent().getStringExtra("pkid"));
                    String s = json.toString();
                    HttpProxy mHttpProxy = new HttpProxy();
                    // The reply comes back as action 3. The heart and count change only when that
                    // reply succeeds, not when tapped.
                    mHttpProxy.makePost(InteractionDetailActivity2.this, s, Config.LOGIN_URL + "/appinter/interactSupport", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mChatBox.setOnOperationListener(new OnOperationListener() {
            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                // The emoji is appended at the end of the text, not at the cursor; the watcher
                // then trims from the end if the limit is passed, since the cursor is at the front
                // in that case.
                mChatBox.getEditTextBox().append(emoji.getValue());

            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                DisplayRules.backspace(mChatBox.getEditTextBox());

            }

            @Override
            public void send(String content) {//发送内容
                // Same login check as the like button.
                if (UserInfoManager.getUser(InteractionDetailActivity2.this) == null) {
                    UserInfoManager.logainAgain(InteractionDetailActivity2.this, false);
                    return;
                }
                // Both branches validate the same way: text that is blank after trimming, or
                // longer than MAX_COUNT characters, gives a toast instead of a request.
                if (mCommentType == 0) {
                    mChatBox.getFaceRL().setVisibility(View.GONE);
                    if (mChatBox.getEditTextBox().getText().toString().trim().isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(InteractionDetailActivity2.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    } else if (mChatBox.getEditTextBox().getText().toString().length() > MAX_COUNT) {
                        hideProgressDialog();
                        Toast.makeText(InteractionDetailActivity2.this, "字数超过限制", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("subjectType", 2);
                            json.put("userToken", UserInfoManager.getUser(InteractionDetailActivity2.this).getUserToken());
                            json.put("subjectId", getIntent().getStringExtra("pkid"));
                            // The posted text is read from the edit box, not from the content
                            // parameter.
                            json.put("commContent", mChatBox.getEditTextBox().getText().toString());
                            json.put("resUrlAndType","");//传空
                            json.put("appName", getResources().getString(com.yongchun.library.R.string.app_name));
                            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
                            json.put("appId", Config.PKID);
                            String s = json.toString();
                            HttpProxy mHttpProxy = new HttpProxy();
                            // The reply comes back as action 1.
                            mHttpProxy.makePost(InteractionDetailActivity2.this, s, Config.LOGIN_URL + "/comment/addComment", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mChatBox.getFaceRL().setVisibility(View.GONE);
                    if (mChatBox.getEditTextBox().getText().toString().trim().isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(InteractionDetailActivity2.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    } else if (mChatBox.getEditTextBox().getText().toString().length() > MAX_COUNT) {
                        hideProgressDialog();
                        Toast.makeText(InteractionDetailActivity2.this, "字数超过限制", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply goes to commId; a null beReplyUserId or pId is sent as "0".
                        JSONObject json = new JSONObject();
                        try {
                            json.put("subjectType", 2);
                            json.put("subjectId", mPkid);
                            json.put("commId", commId);   // 评论的PkId 必穿
                            json.put("userToken", UserInfoManager.getUser(InteractionDetailActivity2.this).getUserToken());
                            //被回复人的ID
                            if (beReplyUserId == null) {
                                json.put("beReplyUserId", "0");
                            } else {
                                json.put("beReplyUserId", beReplyUserId);

                            }
                            if (pId == null) {
                                json.put("pId", "0");
                            } else {
                                json.put("pId", pId);  // 回复的replyId  非必穿
                            }
                            json.put("appName", getResources().getString(com.yongchun.library.R.string.app_name));
                            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
                            json.put("appId", Config.PKID);
                            json.put("replyContent", mChatBox.getEditTextBox().getText().toString());
                            String s = json.toString();
                            HttpProxy mHttpProxy = new HttpProxy();
                            // The reply comes back as action 5.
                            mHttpProxy.makePost(InteractionDetailActivity2.this, s, Config.LOGIN_URL + "/comment/addReply", 5);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求成功
     *
     * @param s      返回字符串
     * @param action 对应action
     */
    @Override
    public void success(String s, int action) {
        // Actions: 0 comment page, 1 new comment, 3 like toggle, 4 comment count, 5 reply, 6 post
        // detail. Every reply, whatever its action, ends the pull, hides the error page and the
        // loading overlay and stops the spinner.
        mErrorRL.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        sv.onRefreshComplete();
        mLoadRL.setVisibility(View.INVISIBLE);
        mCircle1IV.clearAnimation();
        mCircle2IV.clearAnimation();

        // Prints the raw reply as formatted JSON to the log.
        Logger.json(s);
        if (action == 0) {
            try {
                JSONObject j = new JSONObject(s);
                // In every branch, a code of 1 in the reply means the request succeeded.
                if (j.getInt("code") == 1) {
                    if (mPage == 1) {
                        // Page one is cached as the raw "data" array. The whole table is wiped
                        // once it holds more than 100 rows, and then this post's row is inserted
                        // or replaced, reusing the cached entity when there is one.
                        List<CommentJsonStringBean> temp = commentJsonStringBeanDao.queryBuilder().build().list();
                        if (temp.size() > 100) {
                            commentJsonStringBeanDao.deleteAll();
                        }
                        if (commentJsonStringBean == null) {
                            commentJsonStringBean = new CommentJsonStringBean();
                            commentJsonStringBean.setJsonString(j.getString("data"));
                            commentJsonStringBean.setSubjectId(mPkid);
                            commentJsonStringBeanDao.insertOrReplace(commentJsonStringBean);
                        } else {
                            commentJsonStringBean.setJsonString(j.getString("data"));
                            commentJsonStringBeanDao.insertOrReplace(commentJsonStringBean);
                        }
                        // A good page 1 reply drops everything shown, including rows loaded from
                        // the cache.
                        mList.clear();
                    }
                    // The same "data" array is parsed again and its rows are appended, so later
                    // pages go after the rows already shown.
                    String str = j.getString("data");
                    //数据放入集合中
                    JSONArray al = new JSONArray(str);
                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        CommentBean bean = g.fromJson(al.get(i).toString(), CommentBean.class);
                        mList.add(bean);
                    }
                    mAdapter.notifyDataSetChanged(); //刷新集合
                    // For example a page 2 reply with 20 rows moves mPage to 3, while an empty
                    // page 2 leaves it at 2, so the next pull asks for page 2 again.
                    if (al.length() > 0) {
                        mPage++;
                    }
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 1) {
            //评论
            if (mPage == 1) {
                mList.clear();
            }
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {
                    Toast.makeText(InteractionDetailActivity2.this, "评论成功", Toast.LENGTH_SHORT).show();
                    mChatBox.getEditTextBox().setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(), 0);
                    mPage = 1;
                    getDate(mPage);
                    // The header count goes up by one at once, for example "12" becomes "13".
                    // Integer.valueOf needs the label to hold an integer. ComNums is refreshed
                    // separately from the server by getCommentNum.
                    mCommentNum.setText((Integer.valueOf(mCommentNum.getText().toString())) + 1 + "");
                    getCommentNum();
                } else {
                    Toast.makeText(InteractionDetailActivity2.this, "评论失败", Toast.LENGTH_SHORT).show();
                    mSend.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mSend.setClickable(true);
            }
        } else if (action == 3) {
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {
                    // The new state is the opposite of isSupport before the toggle: a liked post
                    // becomes unliked and its count drops by one, for example "8" becomes "7", and
                    // the reverse raises it.
                    if (isSupport) {
                        mLikes.setVisibility(View.INVISIBLE);
                        uLikes.setVisibility(View.VISIBLE);
                        mSuportNum.setText((Integer.valueOf(mSuportNum.getText().toString())) - 1 + "");
                    } else {
                        mLikes.setVisibility(View.VISIBLE);
                        uLikes.setVisibility(View.INVISIBLE);
                        mSuportNum.setText((Integer.valueOf(mSuportNum.getText().toString())) + 1 + "");
                    }
                    isSupport = !isSupport;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == 4) {       //评论数
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {
                    String str = j.getString("data");
                    // "data" is itself a JSON object string that holds commNum.
                    JSONObject jj = new JSONObject(str);
                    All_num = jj.getString("commNum");
                }
                ComNums.setText(All_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 5) {
            // Works like action 1 and also clears the reply target, so the next send is a plain
            // comment again.
            if (mPage == 1) {
                mList.clear();
            }
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {

                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                    mEditComment.setText("");
                    mEditComment.setHint("写评论");
                    mCommentType = 0;
                    commId = null;
                    beReplyUserId = null;
                    pId = null;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(), 0);
                    mPage = 1;
                    getDate(mPage);
                    mCommentNum.setText((Integer.valueOf(mCommentNum.getText().toString())) + 1 + "");
                    getCommentNum();

                } else {
                    Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
                    mSend.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mSend.setClickable(true);
            }
        } else if (action == 6) {
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));

                    // The detail cache follows the same rule as the page cache: wipe the table
                    // past 100 rows, then insert or replace this post's row.
                    List<InteractDetailBean> temp = interactDetailBeanDao.queryBuilder().build().list();
                    if (temp.size() > 100) {
                        interactDetailBeanDao.deleteAll();
                    }
                    if (interactDetailBean == null) {
                        interactDetailBean = new InteractDetailBean();
                        interactDetailBean.setJsonString(j.getString("data"));
                        interactDetailBean.setSubjectId(mPkid);
                        interactDetailBeanDao.insertOrReplace(interactDetailBean);
                    } else {
                        interactDetailBean.setJsonString(j.getString("data"));
                        interactDetailBeanDao.insertOrReplace(interactDetailBean);
                    }
                    // Only rows from the cache are dropped: once a comment page has come in
                    // (mPage past 1), its rows stay on screen.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mAdapter.notifyDataSetChanged();

                    String str = j.getString("data");

                    JSONObject aa = new JSONObject(str);
                    interact_location = aa.getString("interact_location");
                    content = aa.getString("content");
                    Log.v(TAG, "interact_location===" + interact_location);
                    createname = aa.getString("create_name");
                    Log.v(TAG, "createname===" + createname);
                    support_num = aa.getString("support_num");
                    Log.v(TAG, "support_num===" + support_num);
                    create_real_time = aa.getString("create_time");
                    Log.v(TAG, "create_real_time===" + create_real_time);
                    comment_num = aa.getString("comment_num");
                    Log.v(TAG, "comment_num===" + comment_num);
                    head_pic = aa.getString("create_head_pic");
                    Log.v(TAG, "head_pic===" + head_pic);
                    levelname = aa.getString("interact_level");
                    Log.v(TAG, "levelname===" + levelname);
                    pkid = aa.getString("pkid");
                    support_flag = aa.getString("support_flag");
                    JSONArray cc = aa.getJSONArray("picList");
                    // Cleared first so a repeated detail reply does not duplicate the pictures.
                    mPictureList.clear();
                    for (int i = 0; i < cc.length(); i++) {
                        // Each picList entry is an object holding pic_path, as in the cache.
                        pic_path = cc.getJSONObject(i).getString("pic_path");
                        mPictureList.add(pic_path);
                        Log.v(TAG, "pic_path===" + pic_path);
                    }


                    ImageLoader.getInstance().displayImage(head_pic, mAvator, newsImageOptions);
                    mContent.setText(content);
                    mName.setText(createname);
                    mCommentNum.setText(comment_num);
                    mSuportNum.setText(support_num);
                    mCreate_real_time.setText(create_real_time);
                    ComNums.setText(comment_num);
                    mLocation.setText(interact_location);
                    if (interact_location.equals("")) {
                        mImage_location.setVisibility(View.INVISIBLE);
                    } else {
                        mImage_location.setVisibility(View.VISIBLE);
                    }
                    if (levelname.equals("普通")) {
                        mSettop_image.setVisibility(View.INVISIBLE);
                        mHot_image1.setVisibility(View.INVISIBLE);
                    } else if (levelname.equals("热门")) {
                        mSettop_image.setVisibility(View.INVISIBLE);
                        mHot_image1.setVisibility(View.VISIBLE);
                    } else if (levelname.equals("置顶")) {
                        mSettop_image.setVisibility(View.VISIBLE);
                        mHot_image1.setVisibility(View.INVISIBLE);
                    } else {
                        mSettop_image.setVisibility(View.INVISIBLE);
                        mHot_image1.setVisibility(View.INVISIBLE);
                    }
                    if (support_flag.equals("0")) {
                        isSupport = false;
                        mLikes.setVisibility(View.INVISIBLE);
                        uLikes.setVisibility(View.VISIBLE);
                    } else {
                        isSupport = true;
                        mLikes.setVisibility(View.VISIBLE);
                        uLikes.setVisibility(View.INVISIBLE);
                    }

                    // Builds the picture grid the same way as the cached-detail path in setDate.
                    if (mPictureList != null && mPictureList.size() > 0) {
                        mGridView.setVisibility(View.VISIBLE);
                        strings = new String[mPictureList.size()];
                        strings = (String[]) mPictureList.toArray(strings);
                        //设置适配器
                        mGridView.setAdapter(new MyGridAdapter(strings, InteractionDetailActivity2.this, getScreenWidth(), dp2px(80)));
                        //网络图片浏览
                        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                imageBrower(position, strings);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求失败
     * action所对应的数据值
     */
    @Override
    public void failed(String s, int action) {
        // Only a page failure can show the error page, and only when no rows are shown; if cached
        // rows are on screen they stay and the spinner keeps its state.
        if (action == 0) {
            sv.onRefreshComplete();
            if (mList.size() == 0) {
                mErrorRL.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mLoadRL.setVisibility(View.GONE);
                mCircle1IV.clearAnimation();
                mCircle2IV.clearAnimation();
            }
            // The first failure after onResume is silent, and every later one shows the toast.
            if (!isFistTime) {
                Toast.makeText(this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            isFistTime = false;
        } else if (action == 1) {
            // A failed comment or reply makes the chat box clickable again.
            hideProgressDialog();
            Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
            mChatBox.setClickable(true);
        } else if (action == 5) {
            hideProgressDialog();
            Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
            mChatBox.setClickable(true);
        } else if (action == 3) {
            // A failed like shows only a toast; the heart and count stay as they were.
            Toast.makeText(this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    public void back(View view) {
        // The exit transition is set after finish so the push_left animations play as the screen
        // closes.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 计算长度：ASCII字符计半个长度，其他字符计一个长度，结果四舍五入
     */
    private long calculateLength(CharSequence c) {
        // Each UTF-16 unit from 1 to 126 counts 0.5 and every other unit counts 1, so an emoji
        // made of two units counts 2. Math.round rounds halves up: "ab中" gives 2.0, which is 2,
        // and "a中" gives 1.5, which is also 2.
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
}
