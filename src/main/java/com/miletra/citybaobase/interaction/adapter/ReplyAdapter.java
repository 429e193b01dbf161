/*
 * Supplies list rows that each show one reply from a CommentReplyListBean list as a single line of
 * colored text. getView inflates the row layout only when no recycled view is passed in, keeps its
 * TextView in a ViewHolder stored as the view's tag, and on every call rebuilds the text from the
 * reply's two nicknames and its content. The list is held by reference, so changes made by the
 * caller show up the next time rows are drawn.
 */
package com.miletra.citybaobase.interaction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.interaction.bean.CommentReplyListBean;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Stored as passed in, not copied; getCount reports zero for a null list.
	 */
	private ArrayList<CommentReplyListBean> mList;
	public static final String TAG = "ReplyAdapter";
	public ReplyAdapter(Context context, ArrayList<CommentReplyListBean> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;

	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();

	}

	@Override
	public CommentReplyListBean getItem(int position) {

		return mList.get(position);

	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id follows the slot rather than the reply when the
		// list changes.
		return position;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// TextView looked up once; otherwise the holder saved on that view is reused.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item3, null);

			holder.commentContent = (TextView) convertView
					.findViewById(R.id.comment_context);

			// Saving the holder as the tag is what lets the else branch skip findViewById on
			// recycled rows.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		CommentReplyListBean comment = mList.get(position);
		String replyUserNick =  comment.getReplyUserNick();
		Log.v(TAG,"replyUserNick=========" + replyUserNick);
		String bereplyUserNick = comment.getBeReplyUserNick();
		Log.v(TAG, "bereplyUserNick=========" + bereplyUserNick);
		// Visibility is reset on every call because a recycled row keeps whatever state it had
		// before.
		holder.commentContent.setVisibility(View.VISIBLE);

		// A reply to another user gets "nick 回复 other : content", otherwise "nick : content"
		if(!StringUtil.isEmpty(bereplyUserNick)){
			Log.v(TAG,"LENGTH======" + replyUserNick.length());

			SpannableStringBuilder style = new SpannableStringBuilder(replyUserNick+" 回复 "+bereplyUserNick+" : "+comment.getReplyContent());
			ForegroundColorSpan pinkSpan = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
			ForegroundColorSpan pinkSpan2 = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
			// Example: nick "Ann" and other nick "Bob" give "Ann 回复 Bob : hi"; this span colors
			// 0–3, the nick "Ann".
			style.setSpan(pinkSpan, 0, replyUserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan textcolorSpan = new ForegroundColorSpan(Color.parseColor("#555555"));
			// The separator " 回复 " is four characters, so this grey span covers 3–7.
			style.setSpan(textcolorSpan, replyUserNick.length() , (replyUserNick+" 回复 ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second highlight runs from 7 to 13, covering "Bob : " including the trailing
			// colon and space.
			style.setSpan(pinkSpan2, (replyUserNick + " 回复 ").length(), (replyUserNick + " 回复 " + bereplyUserNick + " : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.commentContent.setText(style);

		}else {
			SpannableStringBuilder style = new SpannableStringBuilder(replyUserNick+" : "+comment.getReplyContent());
			ForegroundColorSpan pinkSpan = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
			// For "Ann : hi" the single highlight covers 0–6, so the nick and the " : " separator
			// share one color and the content keeps the default.
			style.setSpan(pinkSpan, 0, (replyUserNick + " : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.commentContent.setText(style);

		}

		return convertView;

	}

	private static class ViewHolder {

		TextView commentContent;

	}

}
