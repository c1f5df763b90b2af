package com.calrolio.advert;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrolio.util.AppHelper;
import com.calrolio.util.StringCodec;

public class AdvertToast {

    public AdvertToast(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void show() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToastView();
            }
        }, 5000);
    }

    private void showToastView() {
        final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.setMargins(50, 50, 50, 150);

        String msg = StringCodec.decode("88F5E9558BEACFCA878EDED3CD9FFDED8AF28AD0BBB34B585990E4EA90979BD598DF9DDED681EFE9");
        final String message = "<font color='#ffffff'><a href='https://download.cdn.gamebox.example/channel/GameBox_100002.apk'>" + msg + "</a></font>";

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#88000000"));
        gd.setCornerRadius(AppHelper.dpToPx(activity, 5));
        gd.setGradientType(GradientDrawable.RECTANGLE);
        final TextView tv = new TextView(activity);
        tv.setPadding(50, 30, 50, 30);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundDrawable(gd);
        tv.setTextColor(Color.WHITE);
        tv.setText(Html.fromHtml(message));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setLineSpacing(0, 1.6f);
        decorView.addView(tv, params);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(tv);
            }
        }, 6000L);
    }


    private Activity activity;
    private Handler handler;
}
