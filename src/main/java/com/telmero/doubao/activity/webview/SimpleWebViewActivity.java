/*
 * Shows a plain web page. onCreate takes a title and URL from the intent extras, binds the top bar
 * and back arrow, then turns on network images and JavaScript in the WebView and loads the URL.
 */
package com.telmero.doubao.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.utils.HandyTool;

/**
 *
 * 本 Activity 用于加载一般网页
 *
 *
 */
public class SimpleWebViewActivity extends AppCompatActivity {

    private String mTitle;
    private String mUrl;

    private WebView mWebView;
    private TextView mTvTitle;
    private ImageView mImgBackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        SysApplication.getInstance().addActivity(this);

        // 获取 Intent 中传递的数据
        Intent intent = getIntent();
        // Both extras are read as Serializable and cast, which works for a String passed with
        // putExtra; a missing extra gives null.
        mTitle = (String) intent.getSerializableExtra("title");
        mUrl = (String) intent.getSerializableExtra("url");

        // Must come before the settings calls, because bindViews assigns mWebView.
        bindViews();
        mWebView.getSettings().setBlockNetworkImage(false); // 允许加载网络图片
        mWebView.getSettings().setJavaScriptEnabled(true);  // 支持 JavaScript
        mWebView.loadUrl(mUrl);

        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        mTvTitle = findViewById(R.id.txt_topbar);
        // mTitle has already been read in onCreate before this runs.
        mTvTitle.setText(mTitle);

        mImgBackArrow = findViewById(R.id.back_arrow);
        mImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(R.id.webview);
    }

}
