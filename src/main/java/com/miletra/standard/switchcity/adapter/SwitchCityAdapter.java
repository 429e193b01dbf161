/*
 * RecyclerView adapter over a list of city names. The list is replaced through setCityDate, which
 * redraws all items, and taps are reported by position to a single listener.
 */
package com.miletra.standard.switchcity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarix.zaozhuang.R;

import java.util.ArrayList;

/**
 * 城市列表：每格一个城市名。点击回调的 position 是城市在 setCityDate 所给列表中的下标。
 */
public class SwitchCityAdapter extends RecyclerView.Adapter<SwitchCityAdapter.CityViewHolder> {

    /**
     * 城市点击回调
     */
    public interface myItemClickListener {
        void onItemClickListener(View view, int position);
    }

    private LayoutInflater mInflater;
    private ArrayList<String> cities = new ArrayList<>();
    private myItemClickListener mListener;

    public SwitchCityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(myItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置城市名列表并刷新
     */
    public void setCityDate(ArrayList<String> list) {
        // The caller's list is kept by reference, so changing it later without calling this again
        // puts the adapter and its data out of step; null is treated as empty.
        cities = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(mInflater.inflate(R.layout.switch_city_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, final int position) {
        holder.cityName.setText(cities.get(position));
        // The listener captures the position at bind time; that stays correct while every change
        // to the names goes through setCityDate, which rebinds all items.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onItemClickListener(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;

        CityViewHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.switch_city_name);
        }
    }
}
