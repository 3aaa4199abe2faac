/*
 * A search starts from the editor's search action, the Enter key or the button. Each reads the
 * text box, hides the keyboard and asks DataService for one page starting at mStartIndex. The
 * OkHttp callback parses the JSON reply on a worker thread. Only when errorcode is 0 does it pass
 * the result array to successResponse, which moves to the UI thread to store and show the items.
 * mSearchKeyword and mStartIndex feed both the request and the params given to the scroll
 * listener.
 */
package com.telmero.doubao.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telmero.doubao.R;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.adapter.UpdateAdapter;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.constants.Constants;
import com.telmero.doubao.constants.Protocol;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.listener.UpdateScrollListener;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.utils.SerializableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Keyword search. Results come from DataService, are saved through DBManager under
 * QUERY_BY_KEYWORD, and are shown in the list.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Application context taken in onCreate. It is passed to the adapter, the scroll listener,
     * preShowInItemList and the intents built on item clicks.
     */
    private Context mContext;
    private DBManager mDBManager;

    private EditText mEdtSearch;
    private Button mBtnSearch;
    private ListView mListView;
    private ImageView mImgBackArrow;
    private String mSearchKeyword;
    /**
     * Only ever 0 in this class, so every search asks for the first page; any further paging is
     * left to the scroll listener.
     */
    private int mStartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        SysApplication.getInstance().addActivity(SearchActivity.this);
        mContext = getApplicationContext();
        mDBManager = new DBManager(this);

        bindViews();
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        mImgBackArrow = findViewById(R.id.back_arrow);
        mImgBackArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        mEdtSearch = findViewById(R.id.search_input);
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or an Enter key event. The event is null
                // for plain IME actions, hence the null check before reading its key code.
                // Returning true marks the action as handled.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SearchActivity.this.startSearchKeyword();
                    return true;
                }
                return false;
            }
        });
        mBtnSearch = findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SearchActivity.this.startSearchKeyword();
            }
        });
        mListView = findViewById(R.id.lv_search);
    }

    private void startSearchKeyword() {
        // The text is not checked here; an empty keyword goes to DataService as it is.
        mSearchKeyword = mEdtSearch.getText().toString();

        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);

        DataService.queryByKeyword(mSearchKeyword, mStartIndex,
                Constants.DEFAULT_SEARCH_SHOW_ROW_NUM, searchCallback);
    }

    Callback searchCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // onFailure runs off the main thread, so the toast is posted through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read in full as a string, and fastjson parses it into a map that is
            // expected to hold "errorcode" as an int and "result" as a JSON array. A nonzero code
            // leaves the list unchanged and shows nothing to the user.
            String content_str = response.body().string();

            Map<String, Object> res = (Map<String, Object>) JSON.parse(content_str);
            int errorCode = (int) res.get("errorcode");
            if (errorCode == 0) {
                successResponse((JSONArray) res.get("result"));
            }
        }
    };

    private void successResponse(final JSONArray ja) throws IOException {

        // 回调运行在工作线程, 界面更新需切换到主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取items对象
                ArrayList<HashMap<String, Object>> tmp = HandyTool.JSONArray2ArrayList(ja);
                // The raw rows are converted by HandyTool and passed through
                // DataService.preShowInItemList. That one list is then saved and shown, so the
                // stored menu matches what the list displays.
                ArrayList<HashMap<String, Object>> itemList = DataService.preShowInItemList(mContext, tmp);
                mDBManager.saveArticleMenu(itemList, Protocol.QUERY_BY_KEYWORD);

                // These params mirror the request: the same keyword, start and row count of 10.
                // Keep them in step with startSearchKeyword, and keep QUERY_BY_KEYWORD matching
                // saveArticleMenu.
                HashMap<String, Object> params = new HashMap<>();
                params.put("keyword", mSearchKeyword);
                params.put("startIndex", mStartIndex);
                params.put("rowCount", Constants.DEFAULT_SEARCH_SHOW_ROW_NUM);

                //构造adapter
                UpdateAdapter adapter = new UpdateAdapter(
                        mContext,
                        itemList
                );
                //显示数据
                mListView.setAdapter(adapter);
                // Every successful search replaces the adapter, the scroll listener and the item
                // click listener, discarding the previous results. The listener comes after the
                // adapter, as ListView calls it at once with the counts of the list it shows.
                mListView.setOnScrollListener(new UpdateScrollListener(
                        mContext, itemList, Protocol.QUERY_BY_KEYWORD, params));
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(mContext, ArticleWikiWebViewActivity.class);
                        //创建Bundle对象
                        Bundle bundle = new Bundle();
                        // The tapped item is read from the adapter as a HashMap, wrapped in
                        // SerializableMap and sent under "map" to ArticleWikiWebViewActivity.
                        bundle.putSerializable("map", new SerializableMap((HashMap<String, Object>) parent.getAdapter().getItem(position)));
                        //把bundle对象放到intent中
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
