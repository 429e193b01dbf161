/*
 * Shows one comment with its paged replies, and posts new replies to it. The comment JSON is
 * cached per commId in a greenDAO table. setDate draws the cached copy at once, and onResume
 * always fetches page 1 from the server. Both requests go through HttpProxy and come back to
 * success or failed, which tell them apart by action: 0 for loading the detail, 1 for posting a
 * reply. A page-1 load saves its raw data string back to the cache and replaces mList. Pulling up
 * asks for the next page, which is appended.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.AlertDialog;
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
import com.rockerhieu.emojicon.EmojiconEditText;
import com.miletra.citybaobase.CityBaoApplication;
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
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentDetailActivity2 extends BaseFragmentActivity implements
        NetWorkInterface {
    private RoundImageView mAvator;
    private TextView mName;
    private TextView mContent;
    private TextView mCreate_real_time;
    private TextView mTitleTV;
    private NoScrollListView listView;
    public static final String TAG = "CommentDetailActivity2";
    private KJChatKeyboard mChatBox;
    private ReplyAdapter mAdapter;
    private TextView mRightTV;
    private Context mContext;
    /**
     * Backs the reply list; ReplyAdapter is built on this same instance, so it is cleared and
     * filled in place and then notifyDataSetChanged is called, never reassigned.
     */
    private ArrayList<CommentReplyListBean> mList = new ArrayList<CommentReplyListBean>();
    /**
     * The user id and reply id of the reply being answered; both stay null when the reply goes to
     * the comment itself, and addReplyData then sends "0" and 0.
     */
    private String beReplyUserId;
    private String pId;
    String commId;

    private EmojiconEditText mEditComment;
    private Button mSend;
    /**
     * Used two ways: the TextWatcher limits the weighted length from calculateLength to it, while
     * send limits the raw char count to it.
     */
    private static final int MAX_COUNT = 500;
    private String commContent;
    private String commUserNick;
    private String commUserHeadPic;
    private String commTime;

    PullToRefreshScrollView sv;
    /**
     * Next page to request. It is reset to 1 on resume, on try-again and after a posted reply, and
     * raised by one only when a loaded page has at least one reply.
     */
    private int mPage = 1;

    RelativeLayout mLoadRL;

    private SuperListViewContainer mContainerSLVC;
    RelativeLayout mErrorRL;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    private Button mTryAgainB;

    Animation animation1;
    Animation animation2;

    /**
     * greenDAO objects for the local cache of comment JSON; they are opened in setDate and used
     * again in success.
     */
    DaoMaster.OpenHelper helper;
    SQLiteDatabase db;
    DaoMaster daoMaster;
    DaoSession daoSession;
    CommentJsonStringBean2Dao commentJsonStringBean2Dao;
    List<CommentJsonStringBean2> mCommentJsonStringBean2list;
    /**
     * The cache row for this commId. Null means no cached copy exists yet, which also decides in
     * failed whether the error screen replaces the content.
     */
    CommentJsonStringBean2 commentJsonStringBean2;


    @Override
    protected void findView() {
        // Runs before setDate and control, which use the views found here. The intent extras
        // mTitle and mRightTitle set the header.
        setContentView(R.layout.comment_detail_layout);
        mContext = this;
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mTitleTV.setText(getIntent().getStringExtra("mTitle"));
        mRightTV = (TextView) findViewById(R.id.mRightTV);
        // The right-hand header button is shown only when the caller passes exactly that label;
        // otherwise it is hidden and its click handler in control can't be reached.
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
        mChatBox = (KJChatKeyboard) findViewById(R.id.mChatBox);
        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        mErrorRL = (RelativeLayout) findViewById(R.id.mErrorRL);
        mTryAgainB = (Button) findViewById(R.id.mTryAgainB);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);
        sv = (PullToRefreshScrollView) findViewById(R.id.sv);
        // Only pulling up from the bottom is allowed, so the gesture is used only to load the next
        // page of replies.
        sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing isFistTime means a failed page load from this gesture shows the network
                // toast in failed.
                isFistTime = false;

                // Passes the field mPage. If the last page came back empty, mPage was not raised,
                // so a second pull asks for the same page again.
                getCommentData(mPage);
                Log.v("aa", "上拉加载");

            }
        });

    }

    @Override
    protected void setDate() {
        // Builds the adapter, attaches the length watcher and opens the cache. A cached copy of
        // this comment, if any, is drawn before the network answers.
        mAdapter = new ReplyAdapter(this, mList);
        listView.setAdapter(mAdapter);
        mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
        final RelativeLayout errorLy = (RelativeLayout) findViewById(R.id.mErrorRL);
        errorLy.setVisibility(View.GONE);
        // DevOpenHelper opens a database named after the bean; the DAO that comes from it is kept
        // for the writes in success.
        helper = new DaoMaster.DevOpenHelper(this, "CommentJsonStringBean2", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        commentJsonStringBean2Dao = daoSession.getCommentJsonStringBean2Dao();
        // Looks up cached rows whose CommId equals the commId extra; only the first match is used.
        mCommentJsonStringBean2list = commentJsonStringBean2Dao.queryBuilder().where(CommentJsonStringBean2Dao.Properties.CommId.eq(getIntent().getStringExtra("commId"))).build().list();


        if (mCommentJsonStringBean2list.size() > 0) {
            commentJsonStringBean2 = mCommentJsonStringBean2list.get(0);
            String str = commentJsonStringBean2.getJsonString();


            // The cached string is the server's data object as stored by success, so it is parsed
            // with the same keys as a live page-1 response.
            try {

                Log.v(TAG, "解密后=====" + str);
                JSONObject commJson = new JSONObject(str);
                commContent = commJson.getString("commContent");
                commUserNick = commJson.getString("commUserNick");
                commUserHeadPic = commJson.getString("commUserHeadPic");
                commTime = commJson.getString("commTime");

                // Each reply is turned into a CommentReplyListBean by Gson from its own JSON text
                // and added to mList.
                JSONArray replyArray = commJson.getJSONArray("replyData");
                Gson gson = new Gson();
                for (int i = 0; i < replyArray.length(); i++) {
                    CommentReplyListBean bean = gson.fromJson(replyArray.get(i).toString(), CommentReplyListBean.class);
                    mList.add(bean);

                }
                mContent.setText(commContent);
                mName.setText(commUserNick);
                mCreate_real_time.setText(commTime);
                ImageLoader.getInstance().displayImage(commUserHeadPic, mAvator, newsImageOptions);
                mAdapter.notifyDataSetChanged();


            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        } else {
            // With nothing cached, the loading layout stays up until success hides it.
            mLoadRL.setVisibility(View.VISIBLE);

        }


    }

    @Override
    protected void control() {
        // Try-again starts over from page 1; the list is emptied first, and a good page-1 answer
        // empties it again before filling it.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.clear();
                mPage = 1;
                getCommentData(mPage);
            }
        });
        // Opens the item that the comment belongs to, passing on the same pkid extra that
        // addReplyData sends as subjectId.
        mRightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CommentDetailActivity2.this,
                        InteractionDetailActivity2.class);
                intent.putExtra("pkid", getIntent().getStringExtra("pkid"));
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a reply needs a logged-in user; without one, a login prompt opens and no
                // reply target is set.
                if (UserInfoManager.getUser(CommentDetailActivity2.this) == null) {
                    final View lonV = View.inflate(CommentDetailActivity2.this, R.layout.vote_login, null);
                    final AlertDialog ad = new AlertDialog.Builder(CommentDetailActivity2.this, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setView(lonV).create();
                    ad.show();
                    TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
                    mLogB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The login screen depends on a click count kept by the application:
                            // below 5 it is CodeLoginActivity, from 5 on it is LoginActivity.
                            // ISGOMAIN is passed as false.
                            Intent intent = new Intent();
                            //登录的时候判断登录方式
                            if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
                                intent.setClass(CommentDetailActivity2.this, CodeLoginActivity.class);
                            } else {
                                intent.setClass(CommentDetailActivity2.this, LoginActivity.class);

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
                } else {

                    // The tapped reply becomes the target: its author and id are kept for
                    // addReplyData, and its author's nick is shown as the input hint.
                    beReplyUserId = mList.get(position).getReplyUserId();
                    Log.v(TAG, "beReplyUserId=========" + beReplyUserId);
                    pId = mList.get(position).getReplyId();
                    Log.v(TAG, "pId=========" + pId);
                    Log.v(TAG, "ReplyUserId+++++++++" + UserInfoManager.getUser(CommentDetailActivity2.this).getPkid());
                    // Tapping one of your own replies clears the target and hides the keyboard, so
                    // the next reply goes to the comment itself.
                    if (beReplyUserId.equals(UserInfoManager.getUser(CommentDetailActivity2.this).getPkid())) {
                        beReplyUserId = null;
                        pId = null;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(), 0);

                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the keyboard for the input box even though the tap
                        // landed on the list.
                        imm.showSoftInput(mChatBox.getEditTextBox(), InputMethodManager.SHOW_FORCED);
                        mChatBox.getEditTextBox().setHint("回复 " + mList.get(position).getReplyUserNick());
                    }


                }
            }
        });
        mChatBox.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                // The progress dialog is shown first and hidden on each early exit below. When the
                // request is actually posted, it stays up until success or failed hides it.
                showProgressDialog();
                mChatBox.getFaceRL().setVisibility(View.GONE);
                if (UserInfoManager.getUser(CommentDetailActivity2.this) == null) {
                    hideProgressDialog();
                    final View lonV = View.inflate(CommentDetailActivity2.this, R.layout.vote_login, null);
                    final AlertDialog ad = new AlertDialog.Builder(CommentDetailActivity2.this, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setView(lonV).create();
                    ad.show();
                    TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
                    mLogB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            //登录的时候判断登录方式
                            if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
                                intent.setClass(CommentDetailActivity2.this, CodeLoginActivity.class);
                            } else {
                                intent.setClass(CommentDetailActivity2.this, LoginActivity.class);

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
                } else {
                    // Whitespace-only text counts as empty. The length check counts raw chars, not
                    // calculateLength's weighted total: 600 ASCII letters weigh 300 and get past
                    // the watcher, but 600 > 500 stops them here.
                    if (mChatBox.getEditTextBox().getText().toString().trim().isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(CommentDetailActivity2.this, "评论内容不能为空", Toast.LENGTH_SHORT)
                                .show();
                    } else if (mChatBox.getEditTextBox().getText().toString().length() > MAX_COUNT) {
                        hideProgressDialog();
                        Toast.makeText(CommentDetailActivity2.this, "字数超过限制", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        addReplyData();
                    }
                }


            }

            @Override
            public void selectedFace(Faceicon content) {
            }


            @Override
            public void selectedEmoji(Emojicon emoji) {
                // The chosen emoji's text is appended at the end of the box; the TextWatcher then
                // trims it if the weighted limit is passed.
                mChatBox.getEditTextBox().append(emoji.getValue());
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                // Deletion goes through DisplayRules so the emoji text is handled by the chat
                // box's own rules.
                DisplayRules.backspace(mChatBox.getEditTextBox());
            }
        });
    }


    /**
     * Posts a reply as one JSON body to /comment/addReply with action 1. The answer comes back to
     * success or failed, and success then reloads page 1.
     */
    private void addReplyData() {
        JSONObject json = new JSONObject();
        try {
            json.put("subjectType", 2);
            json.put("subjectId", getIntent().getStringExtra("pkid"));
            json.put("commId", getIntent().getStringExtra("commId"));
            // The caller has checked that a user is logged in, so getUser is not null here.
            json.put("userToken", UserInfoManager.getUser(CommentDetailActivity2.this).getUserToken());
            // Without a tapped reply target, beReplyUserId goes as the string "0" and pId as the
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

            json.put("appName", CommentDetailActivity2.this.getResources()
                    .getString(com.yongchun.library.R.string.app_name));
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            json.put("appId", Config.PKID);
            // Sends the full text of the input box, which send has already checked for being empty
            // or too long.
            json.put("replyContent", mChatBox.getEditTextBox().getText().toString());
            String jsonString = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(CommentDetailActivity2.this, jsonString,
                    Config.LOGIN_URL + "/comment/addReply", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of the comment with its replies, using action 0. The parameter shadows the
     * field, so the page sent is whatever the caller passes.
     */
    void getCommentData(int mPage) {
        // The two loading circles spin until success or failed clears their animations.
        mCircle1IV.startAnimation(animation1);
        mCircle2IV.startAnimation(animation2);
        JSONObject json = new JSONObject();
        try {
            json.put("commId", getIntent().getStringExtra("commId"));
            json.put("pageIndex", mPage);
            String jsonString = json.toString();
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(CommentDetailActivity2.this, jsonString,
                    Config.LOGIN_URL + "/comment/getCommentDetailWithReply", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mPage = 1;
        isFistTime = true;
        getCommentData(mPage);
    }

    /**
     * Runs for both requests; the view reset and hideProgressDialog at the top run on every
     * answer, even when the body's code is not 1.
     */
    @Override
    public void success(String response, int action) {
        hideProgressDialog();
        sv.onRefreshComplete();
        mErrorRL.setVisibility(View.GONE);
        sv.setVisibility(View.VISIBLE);
        mChatBox.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        mLoadRL.setVisibility(View.INVISIBLE);
        mCircle1IV.clearAnimation();
        mCircle2IV.clearAnimation();
        // action 0 means a detail page. A code of 1 is required before the data string is used or
        // cached.
        if (action == 0) {
            Log.v(TAG, "原始数据=====" + response);
            try {
                JSONObject resultJson = new JSONObject(response);
                if (resultJson.getInt("code") == 1) {
                    Log.v(TAG, "解密前======" + resultJson.getString("data"));
                    // Only a page-1 answer touches the cache, so the stored copy always holds the
                    // first page of replies.
                    if (mPage == 1) {
                        List<CommentJsonStringBean2> temp = commentJsonStringBean2Dao.queryBuilder().build().list();
                        // The cache is capped by wiping it: if 101 rows are read, every row is
                        // deleted, and then only the current comment is written back.
                        if (temp.size() > 100) {
                            commentJsonStringBean2Dao.deleteAll();
                        }

                        // insertOrReplace is used in both branches, so the held row is written
                        // again even after deleteAll has just emptied the table.
                        if (commentJsonStringBean2 == null) {
                            commentJsonStringBean2 = new CommentJsonStringBean2();
                            commentJsonStringBean2.setJsonString(resultJson.getString("data"));
                            commentJsonStringBean2.setCommId(getIntent().getStringExtra("commId"));
                            commentJsonStringBean2Dao.insertOrReplace(commentJsonStringBean2);
                        } else {
                            commentJsonStringBean2.setJsonString(resultJson.getString("data"));
                            commentJsonStringBean2Dao.insertOrReplace(commentJsonStringBean2);
                        }
                        // A good page 1 replaces the list, and later pages append to it. This
                        // covers onResume, try-again and the reload after posting a reply.
                        mList.clear();
                    }
                    // The same data string is parsed whether or not it was just cached. On later
                    // pages the header fields are overwritten with the same comment's values.
                    String str = resultJson.getString("data");

                    JSONObject commJson = new JSONObject(str);
                    commContent = commJson.getString("commContent");
                    commUserNick = commJson.getString("commUserNick");
                    commUserHeadPic = commJson.getString("commUserHeadPic");
                    commTime = commJson.getString("commTime");


                    JSONArray replyArray = commJson.getJSONArray("replyData");
                    Gson gson = new Gson();
                    for (int i = 0; i < replyArray.length(); i++) {
                        CommentReplyListBean bean = gson.fromJson(replyArray.get(i).toString(), CommentReplyListBean.class);
                        mList.add(bean);

                    }
                    mAdapter.notifyDataSetChanged();
                    // Example: page 1 with 10 replies raises mPage to 2, so the next pull asks for
                    // page 2. An empty page leaves mPage unchanged.
                    if (replyArray.length() > 0) {
                        mPage++;
                    }
                    mContent.setText(commContent);
                    mName.setText(commUserNick);
                    mCreate_real_time.setText(commTime);
                    ImageLoader.getInstance().displayImage(commUserHeadPic, mAvator, newsImageOptions);


                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (action == 1) {
            // action 1 is the reply post. The list is cleared here only if mPage is still 1; the
            // page-1 reload that follows clears and refills it in any case.
            if (mPage == 1) {
                mList.clear();
            }
            Log.v(TAG, "原始数据=====" + response);
            try {
                JSONObject resultJson = new JSONObject(response);
                if (resultJson.getInt("code") == 1) {
                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                    // A good post resets the input box, its hint and the reply target, so the next
                    // message goes to the comment itself unless a reply is tapped again.
                    mChatBox.getEditTextBox().setText("");
                    mChatBox.getEditTextBox().setHint("写评论");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mChatBox.getEditTextBox().getWindowToken(), 0);
                    beReplyUserId = null;
                    pId = null;

                    // After posting, page 1 is reloaded, so the new reply shows up from the server
                    // rather than being added to the list locally.
                    mPage = 1;
                    getCommentData(mPage);
                } else {
                    Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
                    mChatBox.setClickable(true);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                mChatBox.setClickable(true);
            }
        }
    }

    @Override
    public void failed(String response, int action) {
        // A failed detail load ends the pull-to-refresh state either way.
        if (action == 0) {
            sv.onRefreshComplete();
            // The error screen replaces the content only when no copy is cached, neither found by
            // setDate nor stored by a load since. With a cache, the comment stays on screen.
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
            // The toast is skipped for the first failure after onResume and shown for later ones,
            // such as a pull-up or try-again. isFistTime is cleared below so the next failure
            // shows it.
            if (!isFistTime) {

                Toast.makeText(CommentDetailActivity2.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            isFistTime = false;
        } else if (action == 1) {
            // A failed post gives only a toast; the typed text and the reply target are kept, so
            // the user can send again.
            hideProgressDialog();
            Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
            mChatBox.setClickable(true);
        }
    }

    /**
     * The same default logo is used while the avatar loads, for an empty URI and on failure.
     * Images are cached in memory and on disk and scaled down by powers of two.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog)
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            .showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false).cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * True only from onResume until the first answer to its load comes back to failed, or until a
     * pull-up clears it.
     */
    boolean isFistTime = true;

    /**
     * Keeps the input within MAX_COUNT by the weighted length of calculateLength, deleting chars
     * before the cursor until the text fits.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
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
            // The cursor position is read before trimming; deletion goes backwards from it.
            editStart = mChatBox.getEditTextBox().getSelectionStart();
            editEnd = mChatBox.getEditTextBox().getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            mChatBox.getEditTextBox().removeTextChangedListener(mTextWatcher);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英混合，单个字符而言，calculateLength函数都会返回1
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                // If the cursor sits at the start, trimming moves to the end of the text instead.
                if (editStart <= 0) {
                    // 光标在最前面时（如表情追加在末尾），从末尾截断
                    editStart = editEnd = s.length();
                }
                // Removes the char just before the cursor, plus any selected range. Example: with
                // the cursor at 10, this deletes the char at index 9, then both marks move to 9
                // and the loop checks the length again.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            // The watcher is attached again only after the text fits, so the deletions above don't
            // fire it again.
            mChatBox.getEditTextBox().addTextChangedListener(mTextWatcher);
        }
    };

    /**
     * 计算分享内容的长度，容易混淆的是，这里是把一个中文、日文、韩文等字符的长度算为1，而英文字符的长度为0.5
     */
    private long calculateLength(CharSequence c) {
        // Chars 1 to 126 (ASCII) add 0.5 and every other char adds 1. Example: "ab中" gives 0.5 +
        // 0.5 + 1 = 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        // Math.round rounds halves up, so "abc" at 1.5 counts as 2. A text of up to 1000 ASCII
        // chars fits within MAX_COUNT of 500.
        return Math.round(len);
    }

    /**
     * 获取输入字符数量
     */
    private long getInputCount() {
        return calculateLength(mChatBox.getEditTextBox().getText().toString());
    }

    /**
     * 点击【返回】关闭界面
     *
     * @param v 点击对象
     */
    public void back(View v) {
        // Closes the screen with the slide-out animation pair.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


}
