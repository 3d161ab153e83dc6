/*
 * Backs a carousel that appears endless: getCount reports Integer.MAX_VALUE whenever images exist,
 * and each pager position is wrapped with modulo onto three parallel arrays of resource ids.
 * instantiateItem inflates a page, fills it, adds it to the container and returns the page view
 * itself as the key, and destroyItem removes that same view. Taps on a page's image are forwarded
 * to the optional item-click listener.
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
import androidx.viewpager.widget.PagerAdapter;

import com.soldavex.iotc.R;

public class ServicesViewPagerAdapter extends PagerAdapter {

    private AdapterView.OnItemClickListener onItemClickListener;//点击的事件监听
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    private int[] imagesResource;

    /**
     * context1 and context2 hold string resource ids, which setText(int) resolves to text.
     */
    private int[] context1;

    private int[] context2;

    private Context context;

    public ServicesViewPagerAdapter(int[] imagesResource,int[] context1,int[] context2,Context context) {
        this.imagesResource = imagesResource;
        this.context1 = context1;
        this.context2 = context2;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With 3 images the pager gets Integer.MAX_VALUE positions to scroll through. With a null
        // or empty image array it gets 0, so instantiateItem never runs and never takes a modulo
        // by zero length.
        if (imagesResource != null && imagesResource.length > 0) {
            return Integer.MAX_VALUE;
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view is also the key object returned by instantiateItem, so identity comparison
        // is enough.
        return view == object;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The page is inflated with no parent, and the next lines add it to the container by hand.
        View view= LayoutInflater.from(context).inflate(R.layout.services_page_layout,null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView tv_context1 = view.findViewById(R.id.tv_context1);
        TextView tv_context2 = view.findViewById(R.id.tv_context2);
        // Position 7 with 3 images gives index 1. Each text array wraps on its own length, so the
        // lengths may differ, but each must be non-empty or the modulo throws.
        imageView.setImageResource(imagesResource[position % imagesResource.length]);
        tv_context1.setText(context1[position % context1.length]);
        tv_context2.setText(context2[position % context2.length]);
        container.addView(view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // The listener receives the raw pager position, for example 7 and not 1, so it
                    // must apply the modulo itself.
                    onItemClickListener.onItemClick(null, v, position, imageView.getId());// 接口实例化，调用接口中的方法
                }
            }
        });

        return view;
    }
}
