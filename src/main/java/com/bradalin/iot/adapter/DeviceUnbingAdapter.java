/*
 * Lists devices in RecyclerView rows with a name, a number, an icon chosen by device type and a
 * selection toggle. The toggle's selected state mirrors each bean's selector flag. A tap does not
 * change that flag. It only reports the position to the optional listener, so the visible state
 * changes once the list is updated and the row is bound again.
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
import com.bradalin.iot.bean.UserUnbingDeviceBean;

import java.util.List;

public class DeviceUnbingAdapter extends RecyclerView.Adapter<DeviceUnbingAdapter.MyViewHolder>{
    private Context mContext;   //用来装载List中的所有对象的上下文
    private List<UserUnbingDeviceBean> mDeviceList;   //定义一个存储UserUnbingDeviceBean类的List,创建DeviceUnbingAdapter类对象时，将存有数据的List直接通过构造函数传递过来。
    private AdapterView.OnItemClickListener onItemSelectorClickListener;

    /**
     * 创建一个构造方法
     * @param context
     * @param devicesLists
     */
    public DeviceUnbingAdapter(Context context, List<UserUnbingDeviceBean> devicesLists)
    {
        this.mContext = context;
        this.mDeviceList = devicesLists;
    }
    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener){
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    //创建内部类
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvDeviceName;
        private TextView wTvDeviceno;
        private ImageView wImDevice;
        private ImageView wImSelector;


        MyViewHolder(@NonNull View view) {
            super(view);

            wTvDeviceName = view.findViewById(R.id.tv_device_name);
            wTvDeviceno = view.findViewById(R.id.tv_deviceno);
            wImDevice = view.findViewById(R.id.im_device);
            wImSelector = view.findViewById(R.id.im_selector);
        }
    }
    //依据布局文件，获取每一条item的视图，再创建一个viewHolder对象
    @NonNull
    @Override
    public DeviceUnbingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new DeviceUnbingAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unbing_devices_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceUnbingAdapter.MyViewHolder holder, final int position) {

        holder.wTvDeviceName.setText(mDeviceList.get(position).getDeviceName());
        holder.wTvDeviceno.setText(mDeviceList.get(position).getDeviceNo());
        // Type 2 gets one icon, and every other value, including 0 and unknown types, gets the
        // other one.
        if (mDeviceList.get(position).getType() == 2){
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_kapianji));
        }else {
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_yaotouji));
        }

        holder.wImSelector.setSelected(mDeviceList.get(position).isSelector());
        // The id passed on is the toggle's view id. When no listener is set, the tap does nothing.
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null){
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so its current size is read on every call and it must not
        // be null.
        return mDeviceList.size();
    }
}
