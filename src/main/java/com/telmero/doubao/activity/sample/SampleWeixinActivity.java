/*
 * Sample screen that sends messages through the WeChat Open SDK. onCreate calls regToWx before
 * wiring any button, so api is set by the time a click arrives. The friend button sends a plain
 * text message at once. The other button opens a ShareArticlePopupWindow, whose items go through
 * itemsOnClick to sendWeb with a chosen scene. Both paths end in send, which builds the request
 * and hands it to api.
 */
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SampleWeixinActivity extends AppCompatActivity {
    private Button mBtnSendF;
    private Button mBtnSendC;
    private ShareArticlePopupWindow mShareWindow;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEB_URL = "http://homepage.example";
    private static final String WEB_TITLE = "豆宝官网";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_weixin);
        SysApplication.getInstance().addActivity(SampleWeixinActivity.this);
        regToWx();

        mBtnSendF = findViewById(R.id.send_friend);
        mBtnSendF.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "发送给朋友", Toast.LENGTH_SHORT).show();
                sendToWx();
            }
        });

        mBtnSendC = findViewById(R.id.send_circle);
        mBtnSendC.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A new popup is built on each click and kept in mShareWindow. itemsOnClick
                // dismisses it through this field, so it relies on a click here having set it
                // first.
                mShareWindow = new ShareArticlePopupWindow(SampleWeixinActivity.this, itemsOnClick);
                mShareWindow.showAtLocation(SampleWeixinActivity.this
                        .getLayoutInflater().inflate(R.layout.activity_sample_weixin, null),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    //为弹出窗口popupwindow实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The popup is always dismissed first; each item then sends the web page to its own
            // scene.
            mShareWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_share_friend:
                    sendWeb(SendMessageToWX.Req.WXSceneSession);
                    break;
                case R.id.btn_share_timeline:
                    sendWeb(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                default:
                    break;
            }
        }
    };

    private void regToWx() {
        // Creates the API handle with signature checking off (the third argument) and registers
        // APP_ID, so each later sendReq goes out under this id.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
    }

    private void sendToWx() {
        String text = "发送给朋友";
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(msg, "text", SendMessageToWX.Req.WXSceneSession);
    }

    private void sendWeb(int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(WEB_URL));
        msg.title = WEB_TITLE;
        send(msg, "webpage", scene);
    }

    /**
     * Fills one SendMessageToWX.Req with the message and the target scene: WXSceneSession for a
     * chat, WXSceneTimeline for the timeline.
     */
    private void send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type prefix plus the current millis, for example "webpage"
        // followed by the clock value. Two sends of the same type get the same tag only if they
        // fall in the same millisecond.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
