/*
 * Shows one article or wiki entry in a WebView and lets the user star it locally or share it to
 * WeChat. onCreate reads the article map from the intent, gets its URL from DataService and its
 * star flag from DBManager, then binds the views and loads the page, and finally registers with
 * the WeChat SDK. The star icon toggles the flag and writes it back at once. The share icon opens
 * a popup whose buttons choose a chat or timeline scene for sendToWx, which reuses the URL, title
 * and thumbnail path set in getIntentValue.
 */
package com.telmero.doubao.activity.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.constants.Constants;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.FileHelper;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.utils.SerializableMap;
import com.telmero.doubao.widget.ShareArticlePopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 本 Activity 用于显示文章、百科
 *
 *
 */
public class ArticleWikiWebViewActivity extends AppCompatActivity {

    private Context mContext;
    private String mTitle;
    private String mAid;
    private String mUrl;
    /**
     * The relative file name of the first image, set only for image-bearing show types; otherwise
     * it is empty and mImgIconExist is false.
     */
    private String mImgIconPath;
    private boolean mImgIconExist;

    /**
     * Mirrors the stored star flag; it is loaded in getIntentValue and flipped on each star tap.
     */
    private boolean mIsStared;

    private WebView mWebView;
    private TextView mTvTitle;
    private ImageView mImgBackArrow;

    private ImageView mImgStar;         // 收藏文章
    private ImageView mImgShare;        // 分享文章

    private DBManager mDBManager;

    private ShareArticlePopupWindow mShareWindow;

    /**
     * Side length in pixels of the square share thumbnail; the image is scaled to 150x150 whatever
     * its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_wiki_web_view);
        SysApplication.getInstance().addActivity(this);

        mContext = this;
        mDBManager = new DBManager(mContext);

        // Must run before bindViews, which uses mUrl and mIsStared.
        getIntentValue();

        bindViews();

        HandyTool.setStatusColor(this, R.color.bg_black);

        // sendToWx needs mWxApi, and share taps can only arrive after onCreate returns, so
        // registering last is enough.
        regToWx();
    }

    private void getIntentValue() {
        // The intent must carry a SerializableMap under "map" holding title, _id, base_type and
        // show_type; the cast and getMap depend on it.
        SerializableMap myMap=(SerializableMap)getIntent().getSerializableExtra("map");
        HashMap<String,Object> map = myMap.getMap();

        mTitle = (String) map.get("title");
        mAid = (String) map.get("_id");

        String baseType = (String) map.get("base_type");

        mUrl = DataService.getArticleUrlById(mAid, baseType);

        // 查找这篇文章是否已收藏
        mIsStared = mDBManager.getArticleStarStatus(mAid);

        // Unboxing requires show_type to be an Integer. For the one-image, three-image and
        // large-image types the map must also hold a non-empty imgs list, whose first entry
        // becomes the thumbnail.
        int showType = (Integer) map.get("show_type");
        if (showType == Constants.TYPE_ONE_IMG || showType == Constants.TYPE_THREE_IMG
                || showType == Constants.TYPE_LARGE_IMG) {
            mImgIconExist = true;
            mImgIconPath = ((ArrayList<String>)map.get("imgs")).get(0);
        } else {
            mImgIconExist = false;
            mImgIconPath = "";
        }
    }

    private void bindViews() {
        mTvTitle = findViewById(R.id.txt_topbar);
        mTvTitle.setText("");

        mImgBackArrow = findViewById(R.id.back_arrow);
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgStar = findViewById(R.id.star);
        // Only the starred icon is set here; the unstarred look comes from the layout.
        if (mIsStared) {
            mImgStar.setImageResource(R.mipmap.new_love_tabbar_selected);
        }
        mImgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first and both branches write it to the database immediately, so
                // the stored state follows every tap.
                mIsStared = !mIsStared;
                if (mIsStared) {
                    mImgStar.setImageResource(R.mipmap.new_love_tabbar_selected);
                    mDBManager.setArticleStarStatus(mAid, mIsStared);

                    mDBManager.getArticleStarStatus(mAid);
                    Toast.makeText(mContext, R.string.article_stared, Toast.LENGTH_SHORT).show();
                } else {
                    mImgStar.setImageResource(R.mipmap.new_love_tabbar);
                    mDBManager.setArticleStarStatus(mAid, mIsStared);

                    mDBManager.getArticleStarStatus(mAid);
                    Toast.makeText(mContext, R.string.article_unstared, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mImgShare = findViewById(R.id.share);
        mImgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh popup on each tap and stores it so that popShareOnClick, which
                // receives its buttons, can dismiss it.
                mShareWindow = new ShareArticlePopupWindow(ArticleWikiWebViewActivity.this, popShareOnClick);
                View parentR = getLayoutInflater().inflate(R.layout.pw_share_article, null);
                mShareWindow.showAtLocation(parentR,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setBlockNetworkImage(false); // 允许加载网络图片
        // mUrl was built in getIntentValue, which onCreate runs before this method.
        mWebView.loadUrl(mUrl);
    }

    // -------------------------------------- 弹出菜单监听器 --------------------------------------- //

    private View.OnClickListener popShareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed before the switch, so any button in the popup closes it, including ids not
            // handled below.
            mShareWindow.dismiss();

            switch (v.getId()) {
                case R.id.btn_share_friend:
                    sendToWx(SendMessageToWX.Req.WXSceneSession);
                    break;
                case R.id.btn_share_timeline:
                    sendToWx(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * WeChat's signature is not checked: the SDK hands the share to the app installed as WeChat.
     */
    private void regToWx() {
        // The same app id is used both to create the API object and to register it.
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        mWxApi.registerApp(Constants.WX_APP_ID);
    }

    /**
     * Sends the article as a web page message, with the row's first image as its thumbnail once that
     * image is in the app's files folder.
     */
    private void sendToWx(int sceneType) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(mUrl));
        msg.title = mTitle;
        // Both checks are needed: the flag says a thumbnail applies, and the file check skips
        // images not yet saved under getFilesDir.
        if (mImgIconExist && new FileHelper(this).isExist(mImgIconPath)) {
            Bitmap icon = BitmapFactory.decodeFile(getFilesDir() + "/" + mImgIconPath);
            msg.setThumbImage(Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds after "webpage" give each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = sceneType;
        mWxApi.sendReq(req);
    }
}
