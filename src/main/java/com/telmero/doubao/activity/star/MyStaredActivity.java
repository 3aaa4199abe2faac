/*
 * Lists the items DBManager.getStarMenu returns and opens ArticleWikiWebViewActivity with the
 * tapped one. The list is read once in onCreate, after bindViews has found mListView. Items
 * starred later appear only when this activity is created again.
 */
package com.telmero.doubao.activity.star;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.adapter.UpdateAdapter;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.utils.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;

public class MyStaredActivity extends AppCompatActivity {

    private Context mContext;
    private DBManager mDBManager;

    private ListView mListView;
    private ImageView mImgBackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stared);

        SysApplication.getInstance().addActivity(MyStaredActivity.this);
        mContext = getApplicationContext();
        mDBManager = new DBManager(this);

        bindViews();
        showStared();
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        mImgBackArrow = findViewById(R.id.back_arrow);
        mImgBackArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MyStaredActivity.this.finish();
            }
        });

        mListView = findViewById(R.id.lv_star);
    }

    private void showStared() {
        // Reads from the database on the main thread during creation; the returned list goes to
        // the adapter unchanged.
        ArrayList<HashMap<String, Object>> itemList = mDBManager.getStarMenu();
        displayListView(itemList);
    }

    private void displayListView(ArrayList<HashMap<String, Object>> itemList) {
        //构造adapter
        UpdateAdapter adapter = new UpdateAdapter(
                mContext,
                itemList
        );
        //显示数据
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(mContext, ArticleWikiWebViewActivity.class);
                //创建Bundle对象
                Bundle bundle = new Bundle();
                // The adapter item is cast to HashMap, wrapped in SerializableMap and put under
                // "map", the same key SearchActivity uses. The web-view screen therefore receives
                // starred and searched items the same way.
                bundle.putSerializable("map", new SerializableMap((HashMap<String, Object>) parent.getAdapter().getItem(position)));
                //把bundle对象放到intent中
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
