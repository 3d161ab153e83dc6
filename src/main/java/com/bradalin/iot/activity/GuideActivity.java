/*
 * Shows a three-page swipeable guide of animated images, with a sliding highlight dot, per-page
 * caption text and a button on the last page that opens the main screen if logged in, or else the
 * login screen. onCreate calls initView, which finds the views and calls initData to inflate the
 * pages and wire the button; it then sets the adapter, adds the dots and calls moveDots, which
 * measures the dot spacing after layout and moves the highlight as pages scroll. When the default
 * time zone is Asia/Shanghai, the user language is "zh" and no consent is recorded, a
 * non-cancelable dialog asks for privacy agreement before the guide is used.
 */
package com.bradalin.iot.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.activity.login.UserAgreementActivity;
import com.bradalin.iot.util.DataUtil;
import com.bradalin.iot.view.viewpager.DepthPageTransformer;
import com.bradalin.iot.view.viewpager.ViewPagerAdatper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 引导页
 *
 * */
public class GuideActivity extends BaseActivity {

    private ViewPager mIn_vp;
    private LinearLayout mIn_ll;
    private ImageView mLight_dots;
    private ImageView mOne_dot, mTwo_dot, mThree_dot;
    /**
     * Pixel distance between the left edges of the first two dots, set once after the first
     * layout; it stays 0 until then, so the highlight is not moved before layout.
     */
    private int mDistance;
    /**
     * Page views in display order; a page's index here is the position that onPageScrolled and
     * onPageSelected receive.
     */
    private List<View> mViewList;
    private ImageView wImGuideOne;
    private ImageView wImGuideTwo;
    private ImageView wImGuideThree;
    private Button wBtnNext;
    private RelativeLayout wRlNext;
    private TextView wGuideContext;
    private TextView wGuideContext1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        // Must follow initView, because mViewList is only built in initData.
        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));
        // addDots must run before the layout listener fires, since that listener reads children 0
        // and 1 of mIn_ll.
        addDots();
        moveDots();
        mIn_vp.setPageTransformer(true, new DepthPageTransformer());
    }

    @Override
    public void initView() {
        mIn_vp = findViewById(R.id.in_viewpager);
        mIn_ll = findViewById(R.id.in_ll);
        mLight_dots = findViewById(R.id.iv_light_dots);
        wBtnNext = findViewById(R.id.bt_next);
        wRlNext = findViewById(R.id.rl_next);
        wGuideContext = findViewById(R.id.guide_context);
        wGuideContext1 = findViewById(R.id.guide_context1);
        // Runs after wBtnNext is found, because initData attaches the click listener to it.
        initData();

        // 查看隐私协议弹框
        Locale locale = LocaleUtils.getUserLocale(GuideActivity.this);
        TimeZone tz = TimeZone.getDefault();
        // All three checks must hold for the dialog: an exact time zone ID match, no stored
        // consent, and language "zh".
        if (tz.getID().equals("Asia/Shanghai")) {
            if (!DataUtil.isAgreePrivacyAgreement(GuideActivity.this)
                    && locale.getLanguage().equals("zh")) {
                privacyAgreementDialog();
            }
        }
    }

    @Override
    public void initData() {
        mViewList = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        View guideView1 = inflater.inflate(R.layout.we_indicator1, null);
        View guideView2 = inflater.inflate(R.layout.we_indicator2, null);
        View guideView3 = inflater.inflate(R.layout.we_indicator3, null);
        mViewList.add(guideView1);
        mViewList.add(guideView2);
        mViewList.add(guideView3);
        // Each page layout holds its own image view, so each lookup uses the matching inflated
        // page.
        wImGuideOne = guideView1.findViewById(R.id.im_guide_one);
        wImGuideTwo = guideView2.findViewById(R.id.im_guide_two);
        wImGuideThree = guideView3.findViewById(R.id.im_guide_three);
        // 显示GIF
        lodGif(wImGuideOne, R.drawable.im_guide_1);
        lodGif(wImGuideTwo, R.drawable.im_guide_2);
        lodGif(wImGuideThree, R.drawable.im_guide_3);

        wBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountUtil.getInstance().isLogin(GuideActivity.this)) {// 如果登录了，进入首页
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                } else {// 没登陆进入登录页面
                    startActivity(new Intent(GuideActivity.this, LoginActivityFirst.class));
                }
                DataUtil.saveOnceGudie(GuideActivity.this, false); // 保存不是第一次使用，显示过引导页
                // Finishing removes the guide from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });
    }

    /**
     * 小圆点移动
     */
    private void moveDots() {
        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: if dot 0 starts at 0px and dot 1 at 55px (a 30px image plus the 25px
                // margin), mDistance is 55.
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                // Removed after the first call, so the spacing is measured once and not on every
                // later layout pass.
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当滚动时调用
             * @param i 当前页面的位置
             * @param v 从 0~1 当前页面表示的百分比
             * @param i2 当前页面偏移的像素
             */
            @Override
            public void onPageScrolled(int i, float v, int i2) {

                // i plus the fraction v gives a continuous page position; e.g. i=1, v=0.5,
                // mDistance=55 gives 82.5, cast to 82px, halfway between dots two and three.
                float leftMargin = (i + v) * mDistance;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLight_dots.getLayoutParams();
                params.leftMargin = (int) leftMargin;
                mLight_dots.setLayoutParams(params);
                // i is the leftmost visible page, so while dragging from page 1 toward 2 the text
                // stays on page 1 until page 2 settles; dragging back from 2 switches to page 1 at
                // once.
                switch (i) {
                    case 0:
                        wGuideContext.setText(getString(R.string.guide_context_one));
                        wGuideContext1.setText(getString(R.string.guide_context1_one));
                        break;
                    case 1:
                        wGuideContext.setText(getString(R.string.guide_context_two));
                        wGuideContext1.setText(getString(R.string.guide_context1_two));
                        break;
                    case 2:
                        wGuideContext.setText(getString(R.string.guide_context_three));
                        wGuideContext1.setText(getString(R.string.guide_context1_three));
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // The button and its container are shown only on the last page, index 2.
                if (i == 2) {
                    wBtnNext.setVisibility(View.VISIBLE);
                    wRlNext.setVisibility(View.VISIBLE);
                }
                // Hides them on any other page, but only if they are visible, so earlier pages
                // skip the redundant calls.
                if (i != 2 && wBtnNext.getVisibility() == View.VISIBLE) {
                    wBtnNext.setVisibility(View.GONE);
                    wRlNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * 新增小圆点
     */
    private void addDots() {
        mOne_dot = new ImageView(this);
        mOne_dot.setImageResource(R.drawable.gray_dot);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 25px right margin; the same params object is reused for all three dots, which keeps
        // the spacing equal, as mDistance assumes.
        params.setMargins(0, 0, 25, 0);
        mIn_ll.addView(mOne_dot, params);

        mTwo_dot = new ImageView(this);
        mTwo_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mTwo_dot, params);

        mThree_dot = new ImageView(this);
        mThree_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mThree_dot, params);

    }

    /**
     * 显示动态图
     *
     * @param ivView 显示图片的控件
     * @param path   图片资源id
     */
    private void lodGif(ImageView ivView, int path) {
        // With both memory and disk caching off, each call decodes the resource again; the avatar
        // image is shown while loading and if loading fails.
        Glide.with(this)
                .setDefaultRequestOptions(
                // 不做内存缓存
                new RequestOptions()
                        .skipMemoryCache(true)
                        // 不做磁盘缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.im_defult_avatar)
                        .placeholder(R.mipmap.im_defult_avatar))
                // 显示GIF
                .load(path)
                .into(ivView);
    }

    /**
     * 欢迎您使用我们软件弹框，以及用户隐私协议
     */
    public void privacyAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_style1_layout, null);
        TextView title = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView content_tv = (TextView) view.findViewById(R.id.tv_context);
        TextView cancel_tv = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView config_tv = (TextView) view.findViewById(R.id.tv_right_btn);
        title.setTextColor(getResources().getColor(R.color.color_373737));
        title.setTextSize(16);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.str_welcome_dialog);
        content_tv.setTextSize(14);
        cancel_tv.setText(getString(R.string.privacy_agreement_not_agreent));
        config_tv.setText(getString(R.string.privacy_agreement_agreent));
        config_tv.setTextColor(getResources().getColor(R.color.color_373737));
        final AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(d);
        // Width is 75% of the screen width and height is 80% of that width; e.g. a 1080px-wide
        // screen gives 810 by 648px.
        params.width = (int) (d.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);
        dialogWindow.setAttributes(params);
        dialog.show();
        // The custom view is set after show(), so it replaces the layout the AlertDialog installs
        // when it is first shown.
        dialogWindow.setContentView(view);
        // A transparent window background lets the custom layout's own background show through.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Back and outside taps cannot close it, so the user must press one of the two buttons.
        dialog.setCancelable(false);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(getString(R.string.privacy_agreement_dialog_context));
        ClickableSpan firstClickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Each span opens UserAgreementActivity with its own index, so the two spans lead
                // to different documents.
                UserAgreementActivity.start(GuideActivity.this, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colors the link text with the theme color and drops the default underline.
                ds.setColor(getResources().getColor(R.color.color_theme));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secondClickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserAgreementActivity.start(GuideActivity.this, 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));
                ds.setUnderlineText(false);

            }
        };
        // Fixed character offsets with an exclusive end, so each span covers six characters; they
        // must match where the agreement names sit in the localized string, and changing that text
        // means updating these numbers.
        spannableString.setSpan(firstClickable, 31, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(secondClickable, 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps; the transparent
        // highlight hides the tap highlight on the span.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        content_tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        content_tv.setText(spannableString);
        //取消，退出应用
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining stores false and closes the guide, so the dialog is checked again on
                // the next launch.
                DataUtil.agreePrivacyAgreement(GuideActivity.this, false);
                finish();
            }
        });
        //确定
        config_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Agreeing stores true and leaves the guide open, so later runs skip the dialog.
                DataUtil.agreePrivacyAgreement(GuideActivity.this, true);
            }
        });
    }

}
