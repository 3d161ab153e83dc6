/*
 * Shows a list of DeviceVo entries in a RecyclerView, one row each with the device name and a
 * selection mark that is visible only when the entry's isSelect() is true. The adapter keeps the
 * list reference it was given, so the caller's later changes appear only after RecyclerView
 * rebinds the rows. A tap on a row's container goes to the AdapterView.OnItemClickListener set
 * through setOnItemClickListener.
 */
package com.bradalin.iot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.iot.model.DeviceVo;

import java.util.List;

public class RlSearchDeviceAdapter extends RecyclerView.Adapter<RlSearchDeviceAdapter.MyViewHolder> {
	private List<DeviceVo> deviceInfos;
	private Context mContext;
	/**
	 * Stays null until setOnItemClickListener is called, and row taps are ignored while it is
	 * null.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;//点击的事件监听

	public RlSearchDeviceAdapter(Context context, List<DeviceVo> mlists) {
		this.mContext = context;
		this.deviceInfos = mlists;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	//创建数据
	@Override
	public RlSearchDeviceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device_select,
				parent, false);

		return new MyViewHolder(view);
	}

	//绑定数据
	@SuppressLint("CheckResult")
	@Override
	public void onBindViewHolder(@NonNull RlSearchDeviceAdapter.MyViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

		// Both visibility branches are needed because a recycled holder keeps the visibility from
		// the row it showed before.
		if(deviceInfos.get(position).isSelect()){
			viewHolder.wIvSelect.setVisibility(View.VISIBLE);
		}else{
			viewHolder.wIvSelect.setVisibility(View.GONE);
		}

		viewHolder.wDeviceName.setText(deviceInfos.get(position).getDeviceName());

		// A new listener is attached on every bind. The listener gets a null AdapterView, the
		// tapped view, the position captured at bind time and the container's view id as the id
		// argument.
		viewHolder.wLyItemDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(null, v, position, viewHolder.wLyItemDevice.getId());// 接口实例化，调用接口中的方法
				}
			}
		});

	}

	//获取数据的数量
	@Override
	public int getItemCount() {
		// The list passed to the constructor must not be null.
		return deviceInfos.size();
	}

	/**
	 * Looks up the three child views once per inflated row so that binding does no lookups.
	 */
	static class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView wDeviceName;

		private ImageView wIvSelect;

		private RelativeLayout wLyItemDevice;

		public MyViewHolder(View view) {
			super(view);

			wDeviceName=(TextView)view.findViewById(R.id.device_name);
			wIvSelect=(ImageView) view.findViewById(R.id.iv_select);
			wLyItemDevice=(RelativeLayout) view.findViewById(R.id.ly_item_device);

		}
	}

}
