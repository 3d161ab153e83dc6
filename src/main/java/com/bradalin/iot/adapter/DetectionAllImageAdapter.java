/*
 * Binds a list of detection records into RecyclerView rows, each showing a snapshot loaded with
 * Glide, an HH:mm time, a title and an icon chosen by alarm type. The constructor keeps the
 * caller's list by reference, and getItemCount reads its size on each call, so the caller edits
 * that list and then notifies the adapter. In edit mode each row shows a selector whose state
 * comes from the record's checked flag, and the row itself is disabled. Taps on the selector, taps
 * on the row and long presses on the row go to three optional listeners, along with the bound
 * position and the id of the view that was touched.
 */
package com.bradalin.iot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soldavex.iotc.R;
import com.bradalin.common.util.DateUtil;
import com.bradalin.iot.bean.MotionDetectionVideoBean;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DetectionAllImageAdapter extends RecyclerView.Adapter<DetectionAllImageAdapter.MyViewHolder>{
    private Context mContext;   //用来装载List中的所有对象的上下文
    private AdapterView.OnItemClickListener onItemSelectorClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    /**
     * Read on every bind and by getItemCount, so it has to be non-null before the RecyclerView
     * asks for items.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists;

    /**
     * 创建一个构造方法
     * @param context
     * @param list
     */
    public DetectionAllImageAdapter(Context context, List<MotionDetectionVideoBean> list)
    {
        this.mContext = context;
        this.motionDetectionVideolists = list;

    }
    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener){
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    //创建内部类
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvTitle;
        private TextView wTvTime;
        private ImageView wImDetection;
        private ImageView wImSelector;
        private RelativeLayout wRlItemDevice;
        private RelativeLayout wRlLine;
        private ImageView wImTimeLine;


        MyViewHolder(@NonNull View view) {
            super(view);

            wTvTitle = view.findViewById(R.id.tv_title);
            wTvTime = view.findViewById(R.id.tv_time);
            wImDetection = view.findViewById(R.id.im_detection);
            wImSelector = view.findViewById(R.id.im_selector);
            wImTimeLine = view.findViewById(R.id.im_time_line);
            wRlItemDevice = view.findViewById(R.id.rl_item_device);
            wRlLine = view.findViewById(R.id.rl_line);

        }
    }
    //依据布局文件，获取每一条item的视图，再创建一个viewHolder对象
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detection_all_image_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        String url;
        // Records whose attachment type is "jpg" show the attachment itself, and every other type
        // shows the record's snapshot.
        if ("jpg".equals(motionDetectionVideolists.get(position).getAttachType())){
            url = motionDetectionVideolists.get(position).getAttach();
        }else {
            url = motionDetectionVideolists.get(position).getSnapshot();
        }
        // An empty or null url hides the image instead of showing the loading picture. Setting
        // VISIBLE again in the other branch undoes a GONE left on a recycled holder.
        if (StringUtils.isNotEmpty(url)) {
            // The same loading image serves as the placeholder while the image is fetched and as
            // the fallback when the load fails.
            Glide.with(mContext)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .error(R.mipmap.im_loading)
                                    .placeholder(R.mipmap.im_loading)
                    )
                    .load(url)
                    .into(holder.wImDetection);

            holder.wImDetection.setVisibility(View.VISIBLE);

        } else {
            holder.wImDetection.setVisibility(View.GONE);
        }


        // The listener field is read when the tap happens, so a listener set after binding still
        // takes effect. The id argument is the selector's view id, not a record id.
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null){
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });

        holder.wRlItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemDevice.getId());
                }
            }
        });

        holder.wRlItemDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null){
                    onItemLongClickListener.onItemLongClick(null, v, position, holder.wRlItemDevice.getId());
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the row's
                // click listener fires when the finger lifts.
                return false;
            }
        });

        // createDate is in milliseconds, and dividing by 1000 gives the seconds that
        // timeStamp2Date receives as a string. For example, 1700000000000 is passed as
        // "1700000000".
        Log.d("侦测时间------》",DateUtil.timeStamp2Date(String.valueOf(motionDetectionVideolists.get(position).getCreateDate()/1000L),"HH:mm"));

        holder.wTvTime.setText(DateUtil.timeStamp2Date(String.valueOf(motionDetectionVideolists.get(position).getCreateDate()/1000L),"HH:mm"));
        // A disabled row no longer performs its click or long-click listeners, so in edit mode
        // only the selector reacts. Both branches set all three properties, so a recycled holder
        // takes nothing over from its previous row.
        if (motionDetectionVideolists.get(position).isEdit()){
            holder.wImSelector.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(false);
            holder.wRlLine.setVisibility(View.GONE);
        }else {
            holder.wImSelector.setVisibility(View.GONE);
            holder.wRlLine.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(true);
        }
        // Set before the switch so that types 2 and 3 can overwrite the title.
        holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle());
        holder.wImSelector.setSelected(motionDetectionVideolists.get(position).isChecked());

        // Types 1 and 3 use the person icon, and 3 also replaces the title with the
        // motion-detection text. Type 2 appends an answered or not-answered label, and 4 uses its
        // own icon. Any other value clears the icon.
        int alarmType = motionDetectionVideolists.get(position).getAlarmType();
        switch (alarmType){
            case 1:
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_one_people));
                break;
            case 3:
                holder.wTvTitle.setText(mContext.getString(R.string.str_motion_detection));
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_one_people));
                break;
            case 2:
                holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle());
                // Any nonzero answer takes the answered branch. For example, a title "Door" with
                // answer 0 becomes "Door-" followed by the not-answered text.
                if (motionDetectionVideolists.get(position).getAnswer()==0){//0 拒接 1 接听
                    holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_menling_stop));
                    holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle()+"-"+mContext.getString(R.string.str_no_call));
                }else {
                    holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_menling_start));
                    holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle()+"-"+mContext.getString(R.string.str_any_call));
                }
                break;
            case 4:
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_any_bad));
                break;
            default:
                holder.wImTimeLine.setImageDrawable(null);
                break;

        }

    }

    @Override
    public int getItemCount() {
        return motionDetectionVideolists.size();
    }
}
