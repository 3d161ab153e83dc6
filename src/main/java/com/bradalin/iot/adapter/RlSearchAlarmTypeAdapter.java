/*
 * Lists alarm-type filter choices in RecyclerView rows, each with a label and a check mark. The
 * label comes from the entry's type code, a string from "0" to "3", where "0" gives the all-alarms
 * text and "3" the motion-detection text. The check mark is visible only where the entry's select
 * flag is set. A row tap reports its position to the optional listener, and the adapter changes no
 * flag itself.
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
import com.bradalin.iot.model.AlarmType;

import java.util.List;

public class RlSearchAlarmTypeAdapter extends RecyclerView.Adapter<RlSearchAlarmTypeAdapter.MyViewHolder> {

    private Context mContext;
    private List<AlarmType> deviceInfos;
    private AdapterView.OnItemClickListener onItemClickListener;

    public RlSearchAlarmTypeAdapter(Context context, List<AlarmType> list) {
        this.mContext = context;
        this.deviceInfos = list;

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RlSearchAlarmTypeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RlSearchAlarmTypeAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device_select, parent, false));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RlSearchAlarmTypeAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Both branches set the visibility, so a recycled holder never keeps the previous row's
        // check mark.
        if (deviceInfos.get(position).isSelect()) {
            holder.wIvSelect.setVisibility(View.VISIBLE);
        } else {
            holder.wIvSelect.setVisibility(View.GONE);
        }

        // A null code, or one outside "0" to "3", leaves the label unchanged, which on a recycled
        // holder means the previous row's text.
        if (deviceInfos.get(position).getmType()!=null) {
            switch (deviceInfos.get(position).getmType()) {
                case "0":
                    //所有报警
                    holder.wDeviceName.setText(mContext.getString(R.string.str_alarm_type_all));
                    break;
                case "1":
                    //经过
                    holder.wDeviceName.setText(mContext.getString(R.string.str_alarm_type_jingguo));
                    break;
                case "2":
                    //安门铃
                    holder.wDeviceName.setText(mContext.getString(R.string.str_alarm_type_anmenlig));
                    break;
                case "3":
                    //移动侦测
                    holder.wDeviceName.setText(mContext.getString(R.string.str_motion_detection));
                    break;
                default:
                    break;
            }
        }
        // The id argument is the row layout's view id. When no listener is set, the tap does
        // nothing.
        holder.wLyItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wLyItemDevice.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceInfos.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Its private fields are still
     * reachable from onBindViewHolder because it is nested in the same class.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView wDeviceName;
        private ImageView wIvSelect;
        private RelativeLayout wLyItemDevice;


        public MyViewHolder(View itemView) {
            super(itemView);
            wDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            wIvSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            wLyItemDevice = (RelativeLayout) itemView.findViewById(R.id.ly_item_device);
        }
    }
}
