/*
 * Binds the interaction feed: each row shows author, avatar, level badge, location, date, like and
 * comment counts, text and a picture grid. Tapping the like area posts the interaction id with the
 * user's token through HttpProxy, with this adapter as the NetWorkInterface callback. It then
 * flips the row's like state and count locally on the bean. Tapping a grid picture opens
 * ImagePagerActivity on the whole picture list at that index. The beans are the objects in the
 * caller's list, so local like changes survive recycling and rebinding.
 */
package com.miletra.citybaobase.interaction.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.interaction.bean.InteractionBean;
import com.miletra.citybaobase.interaction.ui.ImagePagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListAdapter extends BaseAdapter implements NetWorkInterface {
    public static final String TAG = "MyListAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private int mPage = 1;
    private ArrayList<InteractionBean> mList;
    /**
     * Passed unchanged to each MyGridAdapter. The two-argument constructor leaves both at 0.
     */
    int w, d;

    /**
     * Holds the row's views in the convertView tag, so a recycled row is rebound without
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView avator;
        public TextView name;
        NoScrollGridView gridView;
        TextView content, mTypeTV, mLocationTV, mSupportNumTV, mCommentNumTV, create_time;
        RelativeLayout mClick_Like;
        ImageView mLikes, uLikes, image_location;
        LinearLayout mDelData;
    }

    /**
     * Shared by all avatars: one placeholder for loading, an empty URI and failure, with memory
     * and disk caching.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            // 设置图片在加载前显示的图片
            .showImageOnLoading(R.mipmap.news_defaultlog)
            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            // 设置图片加载或解码过程中发生错误显示的图片
            .showImageOnFail(R.mipmap.news_defaultlog)
            // 设置图片在下载前是否重置，复位
            .resetViewBeforeLoading(false)
            // 设置下载的图片是否缓存在内存中
            .cacheInMemory(true)
            // 设置下载的图片是否缓存到SD卡
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            // 设置图片的decoder类型
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public MyListAdapter(Context context, ArrayList<InteractionBean> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    public MyListAdapter(Context context, ArrayList<InteractionBean> list, int w, int d) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.w = w;
        this.d = d;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public InteractionBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below can use the holder of this binding.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder.avator = (ImageView) convertView.findViewById(R.id.avator);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);

            holder.mClick_Like = (RelativeLayout) convertView.findViewById(R.id.mClick_Like);

            holder.mTypeTV = (TextView) convertView.findViewById(R.id.mTypeTV);
            holder.mSupportNumTV = (TextView) convertView.findViewById(R.id.mSupportNumTV);
            holder.mCommentNumTV = (TextView) convertView.findViewById(R.id.mCommentNumTV);
            holder.mLocationTV = (TextView) convertView.findViewById(R.id.mLocationTV);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);

            holder.mLikes = (ImageView) convertView.findViewById(R.id.mLikes);
            holder.uLikes = (ImageView) convertView.findViewById(R.id.uLikes);

            holder.mDelData = (LinearLayout) convertView.findViewById(R.id.selection_layout);
            holder.image_location = (ImageView) convertView.findViewById(R.id.image_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InteractionBean bean = getItem(position);

        /*  选中时显示删除区域  */
        if (bean.isChoosed()) {
            holder.mDelData.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE, so the row's height does not change when an item's
            // selection toggles.
            holder.mDelData.setVisibility(View.INVISIBLE);

        }

        // The tag equals the URL just set, so a load is skipped only when head_pic is null.
        holder.avator.setTag(bean.getHead_pic());
        if (holder.avator.getTag() != null && holder.avator.getTag().equals(bean.getHead_pic())) {
            ImageLoader.getInstance()
                    .displayImage(bean.getHead_pic(), holder.avator, newsImageOptions);
        }
        // Only the levels 置顶 and 热门 show a badge with the level name. 普通 and any other value hide
        // it, and INVISIBLE keeps its space.
        if (bean.getLevelname().equals("普通")) {
            holder.mTypeTV.setVisibility(View.INVISIBLE);
        } else if (bean.getLevelname().equals("置顶")) {
            holder.mTypeTV.setVisibility(View.VISIBLE);
            holder.mTypeTV.setText(bean.getLevelname());
        } else if (bean.getLevelname().equals("热门")) {
            holder.mTypeTV.setVisibility(View.VISIBLE);
            holder.mTypeTV.setText(bean.getLevelname());
        } else {
            holder.mTypeTV.setVisibility(View.INVISIBLE);
        }
        // The location icon appears only for a non-null, non-empty location.
        if (bean.getInteract_location() == null || bean.getInteract_location().equals("")) {
            holder.image_location.setVisibility(View.INVISIBLE);
        } else {
            holder.image_location.setVisibility(View.VISIBLE);
        }

        holder.mLocationTV.setText(bean.getInteract_location());
        holder.mSupportNumTV.setText(bean.getSupport_num());
        holder.mCommentNumTV.setText(bean.getComment_num());
        holder.mLocationTV.setText(bean.getInteract_location());
        // create_time is read as epoch milliseconds and shown as a date only.
        holder.create_time.setText(timestamp2dateFormat(bean.getCreate_time()));

        // Support flag "0" means not yet liked: outline icon and grey count. Any other value is
        // shown as liked, with a red count.
        if (bean.getSupport_flag().equals("0")) {
            holder.mLikes.setVisibility(View.INVISIBLE);
            holder.uLikes.setVisibility(View.VISIBLE);
            holder.mSupportNumTV.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mLikes.setVisibility(View.VISIBLE);
            holder.uLikes.setVisibility(View.INVISIBLE);
            holder.mSupportNumTV.setTextColor(Color.parseColor("#DE4A5D"));
        }

        // Set on every bind, replacing the previous listener, so a recycled row's click acts on
        // the bean and holder bound last.
        holder.mClick_Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same post of token and interact id goes out on every click, for like and
                // unlike alike. The row then toggles at once without waiting for the reply. It
                // still toggles if building the JSON fails. A logged-out user is sent to login.
                if (UserInfoManager.getUser(mContext) == null) {
                    UserInfoManager.logainAgain(mContext, false);
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
                    json.put("interactId", bean.getPkid());
                    String slist = json.toString();
                    Logger.v("点赞： " + slist);
                    HttpProxy mHttpProxy = new HttpProxy();
                    // Request number 0 tags this call so that success can tell its reply apart.
                    mHttpProxy.makePost(MyListAdapter.this, slist, Config.LOGIN_URL + "/appinter/interactSupport", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Worked example: flag "0" and count "12" become flag "1" and count "13", shown in
                // red. A second tap returns them to "0" and "12". The count must hold a decimal
                // integer for Integer.valueOf.
                if (bean.getSupport_flag().equals("0")) {
                    bean.setSupport_flag("1");
                    int i = Integer.valueOf(bean.getSupport_num());
                    i++;
                    bean.setSupport_num("" + i);
                    holder.mLikes.setVisibility(View.VISIBLE);
                    holder.uLikes.setVisibility(View.INVISIBLE);
                    holder.mSupportNumTV.setText("" + i);
                    holder.mSupportNumTV.setTextColor(Color.parseColor("#DE4A5D"));

                } else {
                    bean.setSupport_flag("0");
                    int i = Integer.valueOf(bean.getSupport_num());
                    i--;
                    bean.setSupport_num("" + i);
                    holder.mLikes.setVisibility(View.INVISIBLE);
                    holder.uLikes.setVisibility(View.VISIBLE);
                    holder.mSupportNumTV.setText("" + i);
                    holder.mSupportNumTV.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        holder.name.setText(bean.getCreatename());
        // Null or empty text collapses the content view with GONE.
        if (bean.getContent() != null && bean.getContent().length() > 0) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        holder.content.setText(bean.getContent());

        if (bean.getPic_path() != null && bean.getPic_path().size() > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            // The list is copied into an array because MyGridAdapter and the pager both take
            // String[]. The array is final so the item click listener can hand it on.
            final String[] path = new String[bean.getPic_path().size()];
            for (int i = 0; i < bean.getPic_path().size(); i++) {
                path[i] = bean.getPic_path().get(i);
            }
            // A new grid adapter is built on each bind, so a recycled row never shows the previous
            // item's pictures.
            holder.gridView.setAdapter(new MyGridAdapter(path, mContext, w, d));
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the picture's index inside the grid; it shadows the row
                    // position.
                    imageBrower(position, path);
                }
            });
        } else {
            holder.gridView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Opens the pager with every URL of the post and the tapped index. The from extra is the fixed
     * string OSS.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("from", "OSS");
        mContext.startActivity(intent);
    }

    @Override
    public void success(String s, int requestNum) {
        Logger.v(s);
        if (requestNum == 0) {
            try {
                JSONObject json = new JSONObject(s);
                json.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String info, int requestNum) {

    }

    /**
     * Formats in the device's default time zone and locale. For example, 86400000 gives 1970-01-02
     * in UTC.
     */
    private String timestamp2dateFormat(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStamp = sdf.format(new Date(timestamp));
        return dateStamp;
    }
}
