/*
 * Shows one comment with its paged replies and lets the user post a reply to the comment or to one
 * of its replies. findView wires the views and pull-up paging, and setDate fills the header from
 * intent extras. setDate then opens the greenDAO store and shows any cached first page for this
 * commId before the network answers. onResume requests page 1, and success and failed split on the
 * request code: 0 for loading replies, 1 for posting one. mList backs the adapter, mPage is the
 * next page to ask for, and beReplyUserId and pId name the reply target. A successful post clears
 * the target and reloads page 1.
 */
package com.miletra.citybaobase.interaction.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.rockerhieu.emojicon.EmojiconEditText;
import com.miletra.citybaobase.base.BaseActivity.BaseFragmentActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.NoScrollListView;
import com.miletra.citybaobase.base.view.RoundImageView;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.base.view.chatbox.DisplayRules;
import com.miletra.citybaobase.base.view.chatbox.Emojicon;
import com.miletra.citybaobase.base.view.chatbox.Faceicon;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.base.view.chatbox.OnOperationListener;
import com.miletra.citybaobase.interaction.adapter.ReplyAdapter;
import com.miletra.citybaobase.interaction.bean.CommentReplyListBean;
import com.miletra.greendao.CommentJsonStringBean2;
import com.miletra.greendao.CommentJsonStringBean2Dao;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentDetailActivity extends BaseFragmentActivity implements NetWorkInterface {
    public static final String TAG = "CommentDetailActivity";

    /**
     * Database objects are created in setDate, so a success callback for action 0 relies on
     * setDate having already run.
     */
    DaoMaster.OpenHelper helper;
    SQLiteDatabase db;
    DaoMaster daoMaster;
    DaoSession daoSession;
    CommentJsonStringBean2Dao commentJsonStringBean2Dao;
    List<CommentJsonStringBean2> mCommentJsonStringBean2list;
    /**
     * Cache row for this commId, or null when none was found at open and no page 1 has been stored
     * since; failed() reads this to decide whether to show the error layout.
     */
    CommentJsonStringBean2 commentJsonStringBean2;
    private TextView mTitleTV;
    private TextView mRightTV;
    private Button mSend;
    private RoundImageView mAvator;
    private TextView mName;
    private TextView mContent;
    private TextView mCreate_real_time;
    private NoScrollListView listView;
    private ReplyAdapter mAdapter;
    private SuperListViewContainer mContainerSLVC;
    private KJChatKeyboard mChatBox;
    private EmojiconEditText mEditComment;
    private Context mContext;
    /**
     * Same placeholder for loading, empty URI and failure, with memory and disk caching, used for
     * the commenter's avatar.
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
    /**
     * Backing list shared with ReplyAdapter; every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<CommentReplyListBean> mList = new ArrayList<CommentReplyListBean>();
    /**
     * Next page index to request; starts at 1 and only advances when a page comes back with at
     * least one reply.
     */
    private int mPage = 1;
    /**
     * Used two ways: send compares the raw character count, while the TextWatcher compares the
     * weighted length from calculateLength.
     */
    private static final int MAX_COUNT = 500;
    RelativeLayout mLoadRL;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    Animation animation1, animation2;
    RelativeLayout mErrorRL;
    private Button mTryAgainB;
    PullToRefreshScrollView sv;
    /**
     * Reply target; null for both means the reply goes to the comment itself, and addReplyData
     * then sends zero for each.
     */
    private String beReplyUserId, pId;
    String commId;

    @Override
    protected void findView() {
        setContentView(R.layout.comment_detail_layout);
        mContext = this;
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mTitleTV.setText(getIntent().getStringExtra("mTitle"));
        mRightTV = (TextView) findViewById(R.id.mRightTV);
        // The right-hand link is shown only when the extra equals exactly this title.
        if (getIntent().getStringExtra("mRightTitle").equals("查看原文")) {
            mRightTV.setText(getIntent().getStringExtra("mRightTitle"));
            mRightTV.setVisibility(View.VISIBLE);
        } else {
            mRightTV.setVisibility(View.GONE);
        }


        Log.v(TAG, "mRightTitle=====" + getIntent().getStringExtra("mRightTitle"));

        mAvator = (RoundImageView) findViewById(R.id.imageView1);
        mName = (TextView) findViewById(R.id.textView1);
        mContent = (TextView) findViewById(R.id.textView3);
        mCreate_real_time = (TextView) findViewById(R.id.textView2);

        listView = (NoScrollListView) findViewById(R.id.CommentList);
        mLoadRL = (RelativeLayout) this.findViewById(R.id.mLoadRL);
        mCircle1IV = (ImageView) this.findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) this.findViewById(R.id.mCircle2IV);

        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);

        mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);
        mTryAgainB = (Button) findViewById(R.id.mTryAgainB);
        mChatBox = (KJChatKeyboard) findViewById(R.id.mChatBox);
        sv = (PullToRefreshScrollView) findViewById(R.id.sv);
        // Only pulling up from the bottom is enabled, so the gesture loads the next page rather
        // than refreshing.
        sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing the flag makes a failure of this pull show the network toast.
                isFistTime = false;
                // mPage already points past the last non-empty page, so this appends the following
                // page.
                getCommentDetailData(mPage);
                Log.v("aa", "上拉加载");
            }
        });

    }


    @Override
    protected void setDate() {
        // Must be read before the cache query below, which filters on it.
        commId = getIntent().getStringExtra("commId");
        mAdapter = new ReplyAdapter(this, mList);
        listView.setAdapter(mAdapter);
        mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
        RelativeLayout mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);
        mErrorRL.setVisibility(View.GONE);
        Log.v(TAG, "srcContent=========" + getIntent().getStringExtra("commContent"));
        mContent.setText(getIntent().getStringExtra("commContent"));
        mName.setText(getIntent().getStringExtra("commUserNick"));
        mCreate_real_time.setText(getIntent().getStringExtra("commTime"));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("commUserHeadPic"), mAvator, newsImageOptions);


        helper = new DaoMaster.DevOpenHelper(this, "CommentJsonStringBean2", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        commentJsonStringBean2Dao = daoSession.getCommentJsonStringBean2Dao();
        // Only the first matching row is used.
        mCommentJsonStringBean2list = commentJsonStringBean2Dao.queryBuilder().where(CommentJsonStringBean2Dao.Properties.CommId.eq(commId)).build().list();
        if (mCommentJsonStringBean2list.size() > 0) {
            commentJsonStringBean2 = mCommentJsonStringBean2list.get(0);
            String str = commentJsonStringBean2.getJsonString();
            try {
                Logger.v(str);
                // The cache holds the server's "data" object, so it is parsed the same way as a
                // live response.
                JSONArray aa = new JSONObject(str).getJSONArray("replyData");
                Gson g = new Gson();
                for (int i = 0; i < aa.length(); i++) {
                    CommentReplyListBean bean = g.fromJson(aa.get(i).toString(), CommentReplyListBean.class);
                    mList.add(bean);
                }
                mAdapter.notifyDataSetChanged();
                // Page stays at 1 so the onResume request fetches page 1 again and replaces these
                // cached replies.
                mPage = 1;
                mErrorRL.setVisibility(View.GONE);
                sv.setVisibility(View.VISIBLE);
                mChatBox.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                mLoadRL.setVisibility(View.INVISIBLE);
                mCircle1IV.clearAnimation();
                mCircle2IV.clearAnimation();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The loading layout is shown only when nothing was cached; otherwise cached replies
            // stay visible while the request runs.
            mLoadRL.setVisibility(View.VISIBLE);
        }
        //没有被回复人或是自己的评论，不显示键盘
        if (getIntent().getStringExtra("beReplyUserId") == null || getIntent().getStringExtra("beReplyUserId").equals(UserInfoManager.getUser(mContext).getPkid())) {
            HideSoftInput();
        }
        //回复别人的评论，显示键盘
        if (getIntent().getStringExtra("beReplyUserId") != null && !getIntent().getStringExtra("beReplyUserId").equals("0") && !getIntent().getStringExtra("ReplyUserNick").equals("0")) {
            ShowSoftInput();
            mChatBox.getEditTextBox().setHint("回复 " + getIntent().getStringExtra("ReplyUserNick"));
            beReplyUserId = getIntent().getStringExtra("beReplyUserId");
            Log.v(TAG, "传过来的beReplyUserId===" + beReplyUserId);

        } else {
            HideSoftInput();
        }

    }

    /**
     * 控制
     */
    @Override
    protected void control() {
        // Retry starts over from page 1 with an empty list.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mList.clear();
                mPage = 1;
                getCommentDetailData(mPage);
            }
        });
        //查看原文
        mRightTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(CommentDetailActivity.this, InteractionDetailActivity2.class);
                mIntent.putExtra("pkid", getIntent().getStringExtra("pkid"));
                startActivity(mIntent);
            }
        });

        //评论列表点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a reply makes its author and id the target of the next post.
                beReplyUserId = mList.get(position).getReplyUserId();
                beReplyUserId = mList.get(position).getReplyUserId();
                Log.v(TAG, "beReplyUserId=========" + beReplyUserId);
                pId = mList.get(position).getReplyId();
                pId = mList.get(position).getReplyId();
                Log.v(TAG, "pId=========" + pId);
                Log.v(TAG, "ReplyUserId+++++++++" + UserInfoManager.getUser(CommentDetailActivity.this).getPkid());
                //自己对自己
                if (beReplyUserId.equals(UserInfoManager.getUser(CommentDetailActivity.this).getPkid())) {
                    beReplyUserId = null;
                    pId = null;
                    HideSoftInput();
                } else {
                    ShowSoftInput();
                    mChatBox.getEditTextBox().setHint("回复 " + mList.get(position).getReplyUserNick());
                }
            }

        });


        //点击事件
        mChatBox.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                // The dialog is shown first, so each rejection branch below must hide it again.
                showProgressDialog();
                mChatBox.getFaceRL().setVisibility(View.GONE);
                // The text is read from the edit box rather than from the content argument.
                if (mChatBox.getEditTextBox().getText().toString().trim().isEmpty()) {
                    hideProgressDialog();
                    Toast.makeText(CommentDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: 300 Chinese characters weigh 300 and pass here, but 501 ASCII
                    // letters fail even though they weigh only 251.
                    if (mChatBox.getEditTextBox().getText().toString().length() > MAX_COUNT) {
                        hideProgressDialog();
                        Toast.makeText(CommentDetailActivity.this, "字数超过限制", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stays unclickable until the action 1 branch of success or failed
                        // restores it.
                        mChatBox.setClickable(false);
                        addReplyData();
                    }
                }
            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                // Emoji are appended at the end regardless of the cursor, a case the TextWatcher's
                // truncation handles.
                mChatBox.getEditTextBox().append(emoji.getValue());
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                DisplayRules.backspace(mChatBox.getEditTextBox());

            }
        });

    }

    /**
     * 显示键盘
     */
    private void ShowSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(mChatBox.getEditTextBox(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    private void HideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so it hides the keyboard for this activity's window.
        imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(), 0);
    }

    //添加回复
    private void addReplyData() {
        // Builds the reply body; subjectId and commId come from the intent extras.
        JSONObject json = new JSONObject();
        try {
            json.put("subjectType", 2);
            json.put("subjectId", getIntent().getStringExtra("pkid"));
            json.put("commId", getIntent().getStringExtra("commId"));
            json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            // A null target is sent as the string "0", while a null pId below is sent as the
            // number 0.
            if (beReplyUserId == null) {
                json.put("beReplyUserId", "0");
            } else {
                json.put("beReplyUserId", beReplyUserId);
            }
            if (pId == null) {
                json.put("pId", 0);
            } else {
                json.put("pId", pId);
            }
            json.put("appName", getResources().getString(com.yongchun.library.R.string.app_name));
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            json.put("appId", Config.PKID);
            json.put("replyContent", mChatBox.getEditTextBox().getText().toString());
            String s = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            // Request code 1 routes the result to the post branch of success and failed.
            mHttpProxy.makePost(this, s, Config.LOGIN_URL
                    + "/comment/addReply", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取评论详情
     */
    private void getCommentDetailData(int mPage) {
        // Both spinner animations run until success or failed clears them.
        mCircle1IV.startAnimation(animation1);
        mCircle2IV.startAnimation(animation2);
        JSONObject json = new JSONObject();
        try {
            json.put("commId", getIntent().getStringExtra("commId"));
            json.put("pageIndex", mPage);
            String s = json.toString();
            Logger.v(s);
            HttpProxy mHttpProxy = new HttpProxy();
            // Request code 0 routes the result to the load branch of success and failed.
            mHttpProxy.makePost(this, s, Config.LOGIN_URL
                    + "/comment/getCommentDetailWithReply", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        // This reset runs for both request codes before the result is examined.
        hideProgressDialog();
        mErrorRL.setVisibility(View.GONE);
        sv.onRefreshComplete();
        sv.setVisibility(View.VISIBLE);
        mChatBox.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        mLoadRL.setVisibility(View.INVISIBLE);
        mCircle1IV.clearAnimation();
        mCircle2IV.clearAnimation();
        Logger.json(s);

        if (action == 0) {
            try {
                JSONObject j = new JSONObject(s);
                // Only code 1 counts as success; any other code leaves the list unchanged.
                if (j.getInt("code") == 1) {
                    if (mPage == 1) {
                        //存数据库
                        List<CommentJsonStringBean2> temp = commentJsonStringBean2Dao.queryBuilder().build().list();
                        if (temp.size() > 100) {
                            commentJsonStringBean2Dao.deleteAll();
                        }
                        // With no row loaded in setDate, a new row keyed by commId is created;
                        // otherwise the loaded row is updated in place.
                        if (commentJsonStringBean2 == null) {
                            commentJsonStringBean2 = new CommentJsonStringBean2();
                            commentJsonStringBean2.setJsonString(j.getString("data"));
                            commentJsonStringBean2.setCommId(commId);
                            commentJsonStringBean2Dao.insertOrReplace(commentJsonStringBean2);
                        } else {
                            commentJsonStringBean2.setJsonString(j.getString("data"));
                            commentJsonStringBean2Dao.insertOrReplace(commentJsonStringBean2);
                        }
                        // A good page 1 response replaces the list and later pages append to it.
                        mList.clear();
                    }
                    //存数据库结束


                    String str = j.getString("data");
                    JSONArray aa = new JSONObject(str).getJSONArray("replyData");
                    Gson g = new Gson();
                    for (int i = 0; i < aa.length(); i++) {
                        CommentReplyListBean bean = g.fromJson(aa.get(i).toString(), CommentReplyListBean.class);
                        mList.add(bean);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Example: page 1 returns 10 replies, so mPage becomes 2 and the next pull
                    // asks for page 2; if page 2 is empty, mPage stays 2 and the pull after that
                    // asks for it again.
                    if (aa.length() > 0) {
                        mPage++;
                    }
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == 1) {
            // The send button is re-enabled whatever the post's outcome.
            mChatBox.setClickable(true);
            if (mPage == 1) {
                mList.clear();
            }
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("code") == 1) {
                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                    // The text is cleared and the hint reset, so a later post without tapping a
                    // reply targets the comment itself.
                    mChatBox.getEditTextBox().setText("");
                    mChatBox.getEditTextBox().setHint("写评论");
                    HideSoftInput();
                    mChatBox.getEditTextBox().setText("");

                    //如果成功
                    beReplyUserId = null;
                    // Target cleared to match the reset hint above.
                    pId = null;
                    //重新获取评论列表
                    mPage = 1;
                    // Reloading page 1 replaces the list with the server's copy, which includes
                    // the new reply.
                    getCommentDetailData(mPage);
                } else {
                    Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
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
        // Load failure: stop the pull indicator first, whether or not the error layout is shown.
        if (action == 0) {
            sv.onRefreshComplete();
            // The error layout replaces the content only when nothing was cached for this comment,
            // neither at open nor by a load since. Otherwise the replies stay on screen.
            if (commentJsonStringBean2 == null) {
                listView.setVisibility(View.GONE);
                sv.onRefreshComplete();
                sv.setVisibility(View.GONE);
                mChatBox.setVisibility(View.GONE);
                mErrorRL.setVisibility(View.VISIBLE);
                mLoadRL.setVisibility(View.GONE);
                mCircle1IV.clearAnimation();
                mCircle2IV.clearAnimation();
            }
            // A failure of the first load after a resume is silent; later pulls show the toast.
            if (!isFistTime) {
                Toast.makeText(this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            isFistTime = false;
        } else if (action == 1) {
            hideProgressDialog();
            Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
            mChatBox.setClickable(true);
        }
    }

    /**
     * True right after onResume and set false by a pull or by the first failure, so only the first
     * automatic load fails quietly.
     */
    boolean isFistTime = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads page 1, for example after viewing the original
        // article.
        isFistTime = true;
        mPage = 1;
        getCommentDetailData(mPage);
    }

    //EditText的监听器
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Selection bounds captured at each change; the loop below moves them left as it deletes.
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mChatBox.getEditTextBox().getSelectionStart();
            editEnd = mChatBox.getEditTextBox().getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            mChatBox.getEditTextBox().removeTextChangedListener(mTextWatcher);
            // With a collapsed cursor, each pass deletes the one character before it. Example:
            // 1001 ASCII letters weigh 500.5, which rounds to 501; one deletion leaves exactly 500
            // and the loop stops.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                if (editStart <= 0) {
                    // 光标在最前面时（如表情追加在末尾），从末尾截断
                    editStart = editEnd = s.length();
                }
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Re-added only after trimming, so the deletions above do not trigger this watcher
            // again.
            mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
        }
    };

    /**
     * Weighs characters for the input limit: codes 1 to 126 count one half, every other UTF-16
     * unit counts one, and the total is rounded. Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and an
     * emoji stored as two surrogate units counts 2.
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
     * Weighted length of the current input, using the same measure as the TextWatcher.
     */
    private long getInputCount() {
        return calculateLength(mChatBox.getEditTextBox().getText().toString());
    }

    /**
     * Closes the screen and plays the push-left transition.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }
}
