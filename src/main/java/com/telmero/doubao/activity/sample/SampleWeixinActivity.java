package com.telmero.doubao.activity.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.widget.ShareArticlePopupWindow;

/**
 * Sample screen with two buttons: one shows a toast and calls sendToWx, the other opens a share
 * popup.
 */
public class SampleWeixinActivity extends AppCompatActivity {
    private Button mBtnSendF;
    private Button mBtnSendC;
    private ShareArticlePopupWindow mShareWindow;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_weixin);
        SysApplication.getInstance().addActivity(SampleWeixinActivity.this);
        regToWx();

        mBtnSendF = (Button) findViewById(R.id.send_friend);
        mBtnSendF.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "发送给朋友", Toast.LENGTH_SHORT).show();
                sendToWx();
            }
        });

        mBtnSendC = (Button) findViewById(R.id.send_circle);
        mBtnSendC.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap. itemsOnClick is a field initializer, so it is
                // already set here even though it is declared below.
                mShareWindow = new ShareArticlePopupWindow(SampleWeixinActivity.this, itemsOnClick);
                mShareWindow.showAtLocation(SampleWeixinActivity.this
                        .getLayoutInflater().inflate(R.layout.activity_sample_weixin, null),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    //为弹出窗口popupwindow实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        // mShareWindow is non-null here because the popup is shown only after it is assigned.
        @Override
        public void onClick(View v) {
            // The popup is always dismissed first. The switch has no item cases, so every item tap
            // only closes it.
            mShareWindow.dismiss();
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    private void regToWx() {
    }

    private void sendToWx() {
    }

    private void sendWeb() {
    }
}
