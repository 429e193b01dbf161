/*
 * Binds a list of comments with their nested replies and turns taps into a reply target for the
 * hosting detail screen. getView fills a possibly recycled row through ViewHolder, nests a
 * ReplyAdapter in a non-scrolling list when replies exist, and attaches click handlers to the row
 * and to each reply. Both handlers funnel into setReplyTarget, which writes the target into the
 * host activity's public fields and then focuses its chat keyboard's text box. The adapter keeps
 * the caller's list reference, so later changes to that list show once the adapter redraws.
 */
package com.miletra.citybaobase.interaction.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miletra.citybaobase.base.view.NoScrollListView;
import com.miletra.citybaobase.base.view.chatbox.KJChatKeyboard;
import com.miletra.citybaobase.interaction.bean.CommentBean;
import com.miletra.citybaobase.interaction.bean.CommentReplyListBean;
import com.miletra.citybaobase.interaction.ui.InteractionDetailActivity;
import com.miletra.citybaobase.interaction.ui.InteractionDetailActivity2;

import java.util.ArrayList;

/**
 * 互动详情的评论列表：每行一条评论(头像、昵称、时间、内容)和它下面的回复(ReplyAdapter)。
 * 点评论 = 回复这条评论，点一条回复 = 回复这条回复的作者：把回复目标写进详情页的公开字段
 * commId / beReplyUserId / pId / mCommentType，再让底部输入框获得焦点。
 */
public class ComentAdapter extends BaseAdapter {
    /**
     * Used both as the context for inflating rows and as the host whose fields setReplyTarget
     * writes.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Stored as given, not copied; it may be null, which getCount reports as zero rows.
     */
    private ArrayList<CommentBean> mList;

    DisplayImageOptions newsImageOptions = ImageLoaderOptions.defaultImageOptions();

    /**
     * @param pkid 互动帖的 pkid；回复时详情页自己带上它(subjectId)，这里不用保存
     */
    public ComentAdapter(Activity activity, ArrayList<CommentBean> list, String pkid) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view instead of a NullPointerException.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        // Has no bounds or null check, so it is valid only for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView name, time, content;
        NoScrollListView replyList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows look up their children; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.coment_adapter_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.coment_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.coment_name);
            holder.time = (TextView) convertView.findViewById(R.id.coment_time);
            holder.content = (TextView) convertView.findViewById(R.id.coment_content);
            holder.replyList = (NoScrollListView) convertView.findViewById(R.id.coment_reply_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentBean bean = mList.get(position);
        ImageLoader.getInstance().displayImage(bean.getCommUserHeadPic(), holder.avatar, newsImageOptions);
        holder.name.setText(bean.getCommUserNick());
        holder.time.setText(bean.getCommTime());
        holder.content.setText(bean.getCommContent());

        // A missing reply array is treated as empty, and the variable is final so the click
        // listener below can read it.
        final ArrayList<CommentReplyListBean> replies = bean.getReplyData() == null
                ? new ArrayList<CommentReplyListBean>() : bean.getReplyData();
        if (replies.size() > 0) {
            holder.replyList.setVisibility(View.VISIBLE);
            // A fresh ReplyAdapter is set on every bind because the row may have been recycled
            // from another comment.
            holder.replyList.setAdapter(new ReplyAdapter(mActivity, replies));
            holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 回复某条回复：被回复人是这条回复的作者，pId 是这条回复的 id
                    CommentReplyListBean reply = replies.get(position);
                    setReplyTarget(bean.getCommId(), reply.getReplyUserId(), reply.getReplyId(), reply.getReplyUserNick());
                }
            });
        } else {
            // Clearing the adapter as well as hiding the list keeps a recycled row from holding
            // the previous comment's replies.
            holder.replyList.setVisibility(View.GONE);
            holder.replyList.setAdapter(null);
        }

        // The listener is reset on every bind so it captures this position's bean and not the one
        // the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接回复评论：没有被回复人和上级回复，发送时两者都按 "0" 传
                setReplyTarget(bean.getCommId(), null, null, bean.getCommUserNick());
            }
        });
        return convertView;
    }

    /**
     * 把回复目标交给详情页，并让输入框获得焦点、提示"回复 昵称"。
     */
    private void setReplyTarget(String commId, String beReplyUserId, String pId, String nick) {
        // Both detail activities have the same four public fields and receive the same values; any
        // other host gets none of them, only the focus handling below.
        if (mActivity instanceof InteractionDetailActivity) {
            InteractionDetailActivity a = (InteractionDetailActivity) mActivity;
            a.commId = commId;
            a.beReplyUserId = beReplyUserId;
            a.pId = pId;
            a.mCommentType = 1;
        } else if (mActivity instanceof InteractionDetailActivity2) {
            InteractionDetailActivity2 a = (InteractionDetailActivity2) mActivity;
            a.commId = commId;
            a.beReplyUserId = beReplyUserId;
            a.pId = pId;
            a.mCommentType = 1;
        }
        // instanceof also rules out null, so a host without a KJChatKeyboard under this id is left
        // untouched.
        View box = mActivity.findViewById(R.id.mChatBox);
        if (box instanceof KJChatKeyboard) {
            EditText edit = ((KJChatKeyboard) box).getEditTextBox();
            // A null nickname gives the hint "回复 " with nothing after the space.
            edit.setHint("回复 " + (nick == null ? "" : nick));
            edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, in which case the keyboard is not shown but the
            // box still keeps focus.
            if (imm != null) {
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
