/*
 * Lays out a purchase screen from one CloudListDataBean list that mixes title rows and package
 * rows. getItemViewType maps isTitle() to view type 1, which uses the title layout, and everything
 * else to type 2, which uses the item layout. onAttachedToRecyclerView then gives title rows two
 * grid spans against one for packages. Package rows show the type label, the selling price and the
 * original price struck through. When a package row is selected it also shows a discount badge
 * formatted by arithmeticalDiscount according to the device language. Taps on a package row's
 * container go to the optional AdapterView.OnItemClickListener.
 */
package com.bradalin.iot.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.iot.bean.CloudListDataBean;

import java.util.List;
import java.util.Locale;

public class ValueServicerBuyAdapter extends RecyclerView.Adapter<ValueServicerBuyAdapter.MyViewHolder> {

    private AdapterView.OnItemClickListener onItemClickListener;//点击的事件监听
    /**
     * Package-private and read both by binding and by the span lookup installed in
     * onAttachedToRecyclerView.
     */
    List<CloudListDataBean> mCloudBuyListData;
    private Context mContext;


    public ValueServicerBuyAdapter(Context context,List<CloudListDataBean> mCloudBuyListData) {
        this.mContext = context;
        this.mCloudBuyListData=mCloudBuyListData;
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //创建数据
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The viewType comes from getItemViewType: 1 means a title row and anything else a package
        // row. One holder class looks up the ids of both layouts, and ids missing from the
        // inflated layout come back null from findViewById. For that reason binding touches only
        // the views of the row kind it checks.
        if(viewType == 1){
           view=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_service_buy_title_item,
                    parent, false);
        }else{
            view=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_service_buy_item,
                    parent, false);
        }

        return new MyViewHolder(view);
    }

    //绑定数据
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int position) {



            // A title row with isDown() false shows the background block with its title and hides
            // both divider views. With isDown() true it hides the block and shows only the
            // dividers.
            if(mCloudBuyListData.get(position).isTitle()){
                if(!mCloudBuyListData.get(position).isDown()) {
                    viewHolder.wLyBc.setVisibility(View.VISIBLE);
                    viewHolder.wViewDown.setVisibility(View.GONE);
                    viewHolder.wViewLine.setVisibility(View.GONE);
                    // A null recordType gives the detection-service title, and "0" gives
                    // all_time_video【time day_cycle】. Any other value gives the alarm video form
                    // of the same text.
                    if(mCloudBuyListData.get(position).getRecordType()==null){
                        viewHolder.wTvServiceBuyTitle.setText(mContext.getString(R.string.Intelligent_detection_service));
                    }else if(mCloudBuyListData.get(position).getRecordType().equals("0")) {
                        viewHolder.wTvServiceBuyTitle.setText(mContext.getString(R.string.all_time_video) + "【" + mCloudBuyListData.get(position).getTime() + mContext.getString(R.string.day_cycle) + "】");
                    }else{
                        viewHolder.wTvServiceBuyTitle.setText(mContext.getString(R.string.alarm_time_video)+ "【" + mCloudBuyListData.get(position).getTime() + mContext.getString(R.string.day_cycle)+ "】");
                    }
                    // titlePosition 0, 1 or 2 picks one of three backgrounds. Other values keep
                    // whatever background the recycled holder had.
                    switch (mCloudBuyListData.get(position).getTitlePosition()) {
                        case 0:
                            viewHolder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc));
                            break;
                        case 1:
                            viewHolder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc1));
                            break;
                        case 2:
                            viewHolder.wLyBc.setBackground(mContext.getResources().getDrawable(R.drawable.title_up_bc2));
                            break;
                    }
                } else {
                    viewHolder.wLyBc.setVisibility(View.GONE);
                    viewHolder.wViewLine.setVisibility(View.VISIBLE);
                    viewHolder.wViewDown.setVisibility(View.VISIBLE);
                }
            }else {
                // Type codes 1 to 4 map to the monthly, quarterly, half-year and annual labels.
                // Other codes leave the previous text.
                switch (mCloudBuyListData.get(position).getType()) {
                    case 1:
                        viewHolder.wTvPackage.setText(mContext.getString(R.string.monthly_package));
                        break;
                    case 2:
                        viewHolder.wTvPackage.setText(mContext.getString(R.string.str_quarterly_package));
                        break;
                    case 3:
                        viewHolder.wTvPackage.setText(mContext.getString(R.string.half_year_package));
                        break;
                    case 4:
                        viewHolder.wTvPackage.setText(mContext.getString(R.string.annual_package));
                        break;
                }
                // String.valueOf prints the Double as is, so 9.9 shows "9.9" and 10.0 shows
                // "10.0". The original price gets the coin_unit prefix and is struck through
                // below.
                viewHolder.wTvSellingPrice.setText(String.valueOf(mCloudBuyListData.get(position).getSellingPrice()));
                viewHolder.wTvPreferentialPrice.setText(mContext.getString(R.string.coin_unit) + mCloudBuyListData.get(position).getOriginalPrice());
                // The listener gets the final position captured at this bind and the container's
                // view id.
                viewHolder.wLySetMeal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(null, v, position, viewHolder.wLySetMeal.getId());// 接口实例化，调用接口中的方法
                        }
                    }
                });

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.btn_cloud_camera_price_check_bg);
                Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.btn_cloud_camera_price_normal_bg);
                // The strike-through flag is added to the paint's existing flags.
                viewHolder.wTvPreferentialPrice.getPaint().setFlags(viewHolder.wTvPreferentialPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Selected rows use the check background, and their badge is hidden when the two
                // prices are equal as Double values, for example 10.0 and 10.0. Unselected rows
                // always use the normal background and hide the badge.
                if (mCloudBuyListData.get(position).isSelector()) {
                    viewHolder.wLySetMeal.setBackground(drawable);
                    if (mCloudBuyListData.get(position).getSellingPrice().equals(mCloudBuyListData.get(position).getOriginalPrice())) {
                        viewHolder.wTvDiscount.setVisibility(View.GONE);
                    } else {
                        viewHolder.wTvDiscount.setVisibility(View.VISIBLE);
                        viewHolder.wTvDiscount.setText(arithmeticalDiscount(mCloudBuyListData.get(position).getSellingPrice(), mCloudBuyListData.get(position).getOriginalPrice()));

                    }

                } else {
                    viewHolder.wLySetMeal.setBackground(drawable1);
                    viewHolder.wTvDiscount.setVisibility(View.GONE);

                }

            }





    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return mCloudBuyListData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This split must match the isTitle() test in onBindViewHolder and in the span lookup, or
        // a row would be bound against the wrong layout's views.
        if (mCloudBuyListData.get(position).isTitle()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only a GridLayoutManager gets the span lookup. Other layout managers show every row with
        // their default sizing.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override

                public int getSpanSize(int position) {

                    // In a grid with span count 2, a title fills a whole line and package rows
                    // pair up two per line beneath it.
                    return mCloudBuyListData.get(position).isTitle() ? 2 : 1;

                }

            });

        }

    }



    /**
     * An inner class holding the views of both layouts. For any given row, the fields that belong
     * to the other layout are null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvPackage;
        private TextView wTvSellingPrice;
        private TextView wTvPreferentialPrice;
        private TextView wTvDiscount;
        private RelativeLayout wLySetMeal;
        private TextView wTvServiceBuyTitle;
        private LinearLayout wLyBc;
        private View wViewDown;
        private View wViewLine;
        private LinearLayout wLyServiceBuyItem;




        MyViewHolder(View view) {
            super(view);

            wTvPackage=(TextView) view.findViewById(R.id.tv_package);
            wTvSellingPrice=(TextView) view.findViewById(R.id.tv_selling_price);
            wTvPreferentialPrice=(TextView) view.findViewById(R.id.tv_preferential_price);
            wTvDiscount=(TextView) view.findViewById(R.id.tv_discount);
            wLySetMeal=(RelativeLayout) view.findViewById(R.id.ly_set_meal);
            wTvServiceBuyTitle=(TextView) view.findViewById(R.id.tv_service_buy_title);
            wLyBc=(LinearLayout) view.findViewById(R.id.ly_bc);
            wViewDown=view.findViewById(R.id.view_down);
            wViewLine=view.findViewById(R.id.view_line);
            wLyServiceBuyItem=(LinearLayout) view.findViewById(R.id.ly_service_buy_item);

        }
    }
    /**
     * Reads the first configured locale, using getLocales() on API 24 and later and the older
     * locale field before that. For "zh" it returns the price ratio times ten plus the discount
     * string, so 8.0 over 10.0 gives "8.0" followed by that string. Otherwise it returns the
     * percentage off, so the same prices give "-20.0%". String.format uses the default locale for
     * the decimal separator. An original price of 0 makes the division produce Infinity or NaN.
     */
    private String arithmeticalDiscount(Double sellignPrice, Double orginalPrice) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale =  mContext.getResources().getConfiguration().locale;
        }
        String lang = locale.getLanguage();

        if ("zh".equals(lang)) {
            String discount = String.format("%.1f", ((sellignPrice / orginalPrice) * 10));

            return discount+mContext.getString(R.string.discount);
        } else {
            String discount = String.format("%.1f", (1 - (sellignPrice / orginalPrice)) * 100);

            return "-"+discount + "%";
        }


    }
}
