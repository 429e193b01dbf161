/*
 * Feeds a list view with at most three replies to a comment, each drawn as one line of styled
 * text. The constructor trims the incoming list, and getView then builds a SpannableStringBuilder
 * for each row. Nicks are colored blue. When there is a be-replied nick, the linking word between
 * the two nicks is dark grey.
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

public class CommentReplyAdapter extends BaseAdapter {
	public static final String TAG = "ReplyAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<CommentReplyListBean> mList = new ArrayList<CommentReplyListBean>();
	private static class ViewHolder{
		TextView commentContent;
	}
	/**
	 * With more than three items, the first three are copied into the adapter's own list, so items
	 * the caller adds later are not seen. With three or fewer, the caller's list object itself is
	 * kept, so its later changes show after notifyDataSetChanged.
	 */
	public CommentReplyAdapter(Context context, ArrayList<CommentReplyListBean> mList) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;

		if(mList.size()>3){
			for(int i=0;i<3;i++)
			this.mList.add(mList.get(i));
		}else{
			this.mList = mList;
		}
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
		return position;
	}
	/**列表容器
	 * 显示回复者、回复被回复者昵称+评论内容
	 * 
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item3, null);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentReplyListBean commentBaen = mList.get(position);
		String replyUserNick=commentBaen.getReplyUserNick();
		Log.v(TAG, "replyUserNick========="+replyUserNick);
		String bereplyUserNick=commentBaen.getBeReplyUserNick();
		Log.v(TAG, "bereplyUserNick========="+bereplyUserNick);
		holder.commentContent.setVisibility(View.VISIBLE);
		// Example without a be-replied nick: nick "A" and content "hi" give "A : hi". The blue
		// span covers 0 to 4, the nick plus " : ".
		if(StringUtil.isEmpty(bereplyUserNick)){
		SpannableStringBuilder ssb = new SpannableStringBuilder(replyUserNick + " : "+commentBaen.getReplyContent());
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
		ssb.setSpan(fcs, 0,(replyUserNick + " : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.commentContent.setText(ssb);
		}else{
			SpannableStringBuilder ssb = new SpannableStringBuilder(replyUserNick + " 回复 "+bereplyUserNick + " : "+commentBaen.getReplyContent());
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
			ForegroundColorSpan starBlue = new ForegroundColorSpan(Color.parseColor("#0bb9ff"));
			// Example with nick "A" and be-replied "B": the text is "A 回复 B : hi". Blue covers 0
			// to 1, grey #333333 covers 1 to 5 (" 回复 " is four chars), and blue again covers 5 to
			// 9 ("B : "). Setting one span object twice would only move it, so each range needs
			// its own object.
			ssb.setSpan(starBlue, 0, replyUserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan starBlue3 = new ForegroundColorSpan(Color.parseColor("#333333"));
			ssb.setSpan(starBlue3, replyUserNick.length(),(replyUserNick + " 回复 ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(fcs, (replyUserNick + " 回复 ").length(),(replyUserNick + " 回复 "+bereplyUserNick + " : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.commentContent.setText(ssb);
		}
		return convertView;
	}

}
