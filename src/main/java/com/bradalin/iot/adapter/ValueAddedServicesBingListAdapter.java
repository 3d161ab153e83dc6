/*
 * Lists the value-added service packages bound to a device, one DeviceDetectionStatusBean per row.
 * Each row shows a package description, a validity period computed from the end and creation
 * timestamps, the remaining days as supplied, a selector that reflects isChecked(), and a header
 * image chosen by jumpType. The description text depends on serviceType, recordType, recordTime
 * and the package type code. Selector taps are forwarded to the optional
 * AdapterView.OnItemClickListener with the row position.
 */
package com.bradalin.iot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.iot.bean.DeviceDetectionStatusBean;

import java.util.List;

public class ValueAddedServicesBingListAdapter extends RecyclerView.Adapter<ValueAddedServicesBingListAdapter.MyViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;//点击的事件监听
    private List<DeviceDetectionStatusBean> mServiceList;
    private Context mContext;
    /**
     * Compared with "0" on every bind, so it must not be null. "0" selects im_packge_2 and any
     * other value selects im_packge_1.
     */
    private String jumpType;
    public ValueAddedServicesBingListAdapter(Context context,List<DeviceDetectionStatusBean> mServiceList,String jumpType) {
            this.mContext = context;
            this.mServiceList = mServiceList;
            this.jumpType=jumpType;
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

    //创建数据
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.bing_services_item,
                parent, false);

        return new MyViewHolder(view);
    }

    //绑定数据
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {

        // 根据 item 的类型来绑定数据



        String mStrPopularPromotion="";
        // A recordType of "0" gets the all-time video prefix, and any other value, including null,
        // gets the alarm video prefix. For example, recordType "0" with recordTime 7 produces
        // all_time_video + "7" + day_cycle.
        if(mServiceList!=null){
            if(mServiceList.get(position).getRecordType()!=null&&mServiceList.get(position).getRecordType().equals("0")){
                mStrPopularPromotion=mContext.getString(R.string.all_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);

            }else{
                mStrPopularPromotion=mContext.getString(R.string.alarm_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);

            }
        }


        // Type codes 1 to 4 append the monthly, quarterly, half-year or annual label inside 【】. A
        // non-zero serviceType replaces the recording description with the fixed detection text.
        // Any other type code leaves the package text as the holder last showed it.
        switch (mServiceList.get(position).getType()){
            case 1:
                if(mServiceList.get(position).getServiceType()!=0){
                    viewHolder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.monthly_package)+"】");
                }else{
                    viewHolder.wTvPackage.setText(mStrPopularPromotion+"【"+mContext.getString(R.string.monthly_package)+"】");
                }

                break;
            case 2:
                if(mServiceList.get(position).getServiceType()!=0){
                    viewHolder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.quarterly_package)+"】");
                }else{
                    viewHolder.wTvPackage.setText(mStrPopularPromotion+"【"+mContext.getString(R.string.quarterly_package)+"】");
                }
                break;
            case 3:
                if(mServiceList.get(position).getServiceType()!=0){
                    viewHolder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.half_year_package)+"】");
                }else{
                    viewHolder.wTvPackage.setText(mStrPopularPromotion+"【"+mContext.getString(R.string.half_year_package)+"】");
                }
                break;
            case 4:
                if(mServiceList.get(position).getServiceType()!=0){
                    viewHolder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【"+mContext.getString(R.string.annual_package)+"】");
                }else{
                    viewHolder.wTvPackage.setText(mStrPopularPromotion+"【"+mContext.getString(R.string.annual_package)+"】");
                }
                break;
        }
        // The timestamps are in milliseconds, and 86400000 is one day. Integer division truncates,
        // so 2678400000 ms gives 31, and a span of 1.5 days gives 1.
        long mLongTime=(mServiceList.get(position).getEndTime()-mServiceList.get(position).getCreateDate())/86400000;
        viewHolder.wTvLongTime.setText(mContext.getString(R.string.str_package_validity_period)+mLongTime+"天");
        // The remaining days come straight from getResidueTime() and are not computed here.
        viewHolder.wTvRemainingTime.setText(mContext.getString(R.string.str_remaining)+mServiceList.get(position).getResidueTime()+mContext.getString(R.string.day));
        // The selected state is set both ways because recycled holders keep the state from their
        // previous row.
        if(mServiceList.get(position).isChecked()){
            viewHolder.wImSelector.setSelected(true);
        }else {
            viewHolder.wImSelector.setSelected(false);
        }
        // The listener receives the position captured at this bind and the selector's view id as
        // the id argument.
        viewHolder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(null, v, position, viewHolder.wImSelector.getId());// 接口实例化，调用接口中的方法
                }
            }
        });
        if(jumpType.equals("0")){
            viewHolder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_2));
        }else{
            viewHolder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_1));
        }

    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        // The list must be non-null here, even though the bind method checks it for null.
        return mServiceList.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the adapter. It caches the
     * five row views looked up once at inflation.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView wImSelector;
        private TextView wTvPackage;
        private TextView wTvLongTime;
        private TextView wTvRemainingTime;

        private ImageView wImStart;



        MyViewHolder(View view) {
            super(view);

            wImSelector=(ImageView) view.findViewById(R.id.im_selector);
            wTvPackage=(TextView) view.findViewById(R.id.tv_package);
            wTvLongTime=(TextView) view.findViewById(R.id.tv_long_time);
            wTvRemainingTime=(TextView) view.findViewById(R.id.tv_remaining_time);
            wImStart=(ImageView) view.findViewById(R.id.im_start);

        }
    }
}
