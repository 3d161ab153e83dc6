/*
 * Shows purchased service packages in RecyclerView rows. Each row has a package label, an end
 * date, the remaining days, and a bind or unbind button with the bound device number. Each bind
 * builds the label from the package's period type, service type and recording settings. It then
 * formats the end time and sets the button from the bind flag. Button taps go to the optional
 * listener along with the bound position. The adapter never changes the bind state itself, so the
 * caller has to update the bean and rebind the row.
 */
package com.bradalin.iot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.iot.bean.DeviceDetectionStatusBean;
import com.bradalin.common.util.DateUtil;

import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesAdapter.MyViewHolder>{
    private Context mContext;   //用来装载List中的所有对象的上下文
    private List<DeviceDetectionStatusBean> mServiceList;   //定义一个存储DeviceDetectionStatusBean类的List,创建MyServicesAdapter类对象时，将存有数据的List直接通过构造函数传递过来。
    private AdapterView.OnItemClickListener onItemBindClickListener;

    /**
     * 创建一个构造方法
     * @param context
     * @param mServiceList
     */
    public MyServicesAdapter(Context context, List<DeviceDetectionStatusBean> mServiceList)
    {
        this.mContext = context;
        this.mServiceList = mServiceList;

    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemBindClickListener = onItemClickListener;
    }

    //创建内部类
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvLongTime;
        private TextView wTvRemainingTime;
        private TextView wTvDeviceNo;
        private TextView wTvPackage;
        private TextView wTvBind;

        MyViewHolder(@NonNull View view) {
            super(view);

            wTvLongTime = view.findViewById(R.id.tv_long_time);
            wTvRemainingTime = view.findViewById(R.id.tv_remaining_time);
            wTvDeviceNo = view.findViewById(R.id.tv_devicen_no);
            wTvPackage = view.findViewById(R.id.tv_package);
            wTvBind = view.findViewById(R.id.tv_bind);
        }
    }
    //依据布局文件，获取每一条item的视图，再创建一个viewHolder对象
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyServicesAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_services_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyServicesAdapter.MyViewHolder holder, final int position) {

        // The listener field is read when the tap happens, and the tap is dropped when none is
        // set. The id argument is the button's view id, which is the same for both bind states.
        holder.wTvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBindClickListener != null){
                    onItemBindClickListener.onItemClick(null, v, position, holder.wTvBind.getId());
                }
            }
        });


        //拼接套餐时间
        String time ="";
        if (mServiceList != null){
            // A detection service has no record type. "0" selects the all-time recording text and
            // any other value the alarm recording text. For example, recordTime 7 gives
            // all_time_video + "7" + day_cycle.
            if ("0".equals(mServiceList.get(position).getRecordType())){
                time =mContext.getString(R.string.all_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }else {
                time =mContext.getString(R.string.alarm_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }
        }

        // Types 1 to 4 choose the monthly, quarterly, half-year or annual label, and in each case
        // a nonzero serviceType shows the human-detection text in place of the recording time. For
        // example, type 2 with serviceType 0, recordType "0" and recordTime 7 gives all_time_video
        // + "7" + day_cycle + "【" + quarterly_package + "】". Any other type leaves wTvPackage as a
        // recycled holder last showed it.
        int packageType = mServiceList.get(position).getType();
        switch (packageType) {
            case 1:
                if (mServiceList.get(position).getServiceType()!=0){
                    String detection = mContext.getString(R.string.hunman_detection_contetext1);
                    String info = mContext.getString(R.string.monthly_package);
                    holder.wTvPackage.setText(detection+"【"+info+"】");
                }else {
                    String info = mContext.getString(R.string.monthly_package);
                    holder.wTvPackage.setText(time+"【"+info+"】");//月套餐
                }
                break;
            case 2:
                if (mServiceList.get(position).getServiceType()!=0){
                    String detection = mContext.getString(R.string.hunman_detection_contetext1);
                    String info = mContext.getString(R.string.quarterly_package);
                    holder.wTvPackage.setText(detection+"【"+info+"】");
                }else {
                    String info = mContext.getString(R.string.quarterly_package);
                    holder.wTvPackage.setText(time+"【"+info+"】");//季套餐
                }
                break;
            case 3:
                if (mServiceList.get(position).getServiceType()!=0){
                    String detection = mContext.getString(R.string.hunman_detection_contetext1);
                    String info = mContext.getString(R.string.half_year_package);
                    holder.wTvPackage.setText(detection+"【"+info+"】");
                }else {
                    String info = mContext.getString(R.string.half_year_package);
                    holder.wTvPackage.setText(time+"【"+info+"】");//半年套餐
                }
                break;
            case 4:
                if (mServiceList.get(position).getServiceType()!=0){
                    String detection = mContext.getString(R.string.hunman_detection_contetext1);
                    String info = mContext.getString(R.string.annual_package);
                    holder.wTvPackage.setText(detection+"【"+info+"】");
                }else {
                    String info = mContext.getString(R.string.annual_package);
                    holder.wTvPackage.setText(time+"【"+info+"】");//年套餐
                }
                break;
            default:
                break;
        }


        String deadline = mContext.getString(R.string.deadline);

        // endTime is a millisecond timestamp and is shown as year-month-day after the deadline
        // label.
        String data = DateUtil.millisecondStampDate(String.valueOf(mServiceList.get(position).getEndTime()),"yyyy-MM-dd");

        holder.wTvLongTime.setText(deadline+data);//截止日期

        int days = mServiceList.get(position).getResidueTime();
        // Appending an empty string turns the int into text. setText with a bare int would be
        // treated as a string resource id.
        holder.wTvRemainingTime.setText(days+"");//剩余天数

        // For 0 the button reads bind, and for 1 it reads unbind and the device number is shown.
        // An unbound row clears wTvDeviceNo, so a recycled holder does not keep an earlier "ID:"
        // text. Any other value leaves the button as the previous row had it.
        int bind = mServiceList.get(position).getBind();//是否绑定0 未绑定 1绑定
        switch (bind){
            case 0:
                // The state is shown through both the background drawable and the text, so each
                // case sets both.
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal9));
                holder.wTvBind.setText(mContext.getString(R.string.str_bind));
                holder.wTvDeviceNo.setText("");
                break;
            case 1:
                holder.wTvBind.setText(mContext.getString(R.string.str_unBind));
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal8));
                String deviceNo = mServiceList.get(position).getDeviceNo();
                holder.wTvDeviceNo.setText("ID:"+deviceNo);
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mServiceList.size();
    }



}
