/*
 * Shows the home tab's article list, read first from the local cache and refreshed from the
 * network. initListView loads the cached articles and appends a footer entry; with enough rows it
 * displays them, and otherwise it requests new ones through syncPubCallback. The callback runs off
 * the main thread, checks errorcode and hands a successful result to successResponse. On the main
 * thread, successResponse puts the new articles ahead of the old ones, caches the new ones and
 * redraws the list. Pull-to-refresh and a click on the footer send the same request, so itemList
 * is replaced after every successful answer.
 */
package com.telmero.doubao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telmero.doubao.R;
import com.telmero.doubao.activity.search.SearchActivity;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.adapter.UpdateAdapter;
import com.telmero.doubao.constants.Constants;
import com.telmero.doubao.constants.Protocol;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.utils.SerializableMap;
import com.telmero.doubao.view.HomeListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeFragment extends Fragment {
    private View mView;
    private DBManager dbManager;
    /**
     * Holds the articles followed by the footer entry; it is reassigned on each successful sync
     * and shared by the adapter and the callbacks.
     */
    private ArrayList<HashMap<String , Object>> itemList;
    private HomeListView mListView;
    private UpdateAdapter adapter;
    private Context mContext;
    private TextView mTvSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        dbManager = new DBManager(mContext);
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        initListView();
        return mView;
    }

    private void bindViews() {
        mListView = mView.findViewById(R.id.lv_home);
        mTvSearch = mView.findViewById(R.id.search_input);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initListView(){
        // SYNC_PUB is also the key saveArticleMenu writes to below, so cache reads and writes
        // must agree on it.
        itemList = dbManager.getArticleMenu(Constants.DEFAULT_HOME_SHOW_ROW_NUM,Protocol.SYNC_PUB);
        // The footer entry is added before the size check, so the check counts it: 10 cached
        // articles plus the footer are shown, 9 are synced first.
        addFooterUpdateButton();
        if(itemList.size()>Constants.DEFAULT_HOME_SHOW_ROW_NUM){
            displayListView();
        }else {
            // When a sync is needed, nothing is displayed until a successful response arrives; a
            // failure only shows a toast.
            DataService.syncPub(syncPubCallback);
        }
    }

    /**
     * 在ListView添加一个取得更多文章的按钮
     */
    private void addFooterUpdateButton(){
        HashMap<String,Object> map = new HashMap<>();
        // An entry whose only field is show_type TYPE_UPDATE_BTN stands for the footer row, not an
        // article.
        map.put("show_type",Constants.TYPE_UPDATE_BTN);
        itemList.add(map);
    }

    Callback syncPubCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp runs callbacks off the main thread, so toasts are posted back with
            // runOnUiThread. A fragment that has left its activity drops the answer.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once as a string. The parsed object is used as a Map whose
            // errorcode must be an Integer and whose result is a JSONArray.
            String content_str = response.body().string();
            Map<String,Object> res = (Map<String,Object>) JSON.parse(content_str);
            final int errorCode = (Integer)res.get("errorcode");
            // The activity is checked only after the body is read, so a detached fragment still
            // consumes the response but shows nothing.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A non-zero errorcode shows the code and message and leaves itemList and the list
            // view as they were.
            if(errorCode!=0){
                final String errorMsg = (String)res.get("errormsg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"ErrorCode : " + errorCode + "  ErrorMassage : " + errorMsg,Toast.LENGTH_SHORT ).show();
                    }
                });
            }else {
                JSONArray ja = (JSONArray) res.get("result");
                successResponse(ja);
            }
        }
    };

    /**
     * 请求成功
     * @throws IOException
     */
    private void successResponse(final JSONArray ja) throws IOException{
        /////////////////使用在主线程中执行的方法在子线程中更新UI////////////////
        getActivity().runOnUiThread(new Runnable() {
            // Only the preprocessed new articles are saved to the cache, before the old entries
            // are appended. The cache therefore holds the newest batch, while the screen shows the
            // new articles and then the old ones.
            @Override
            public void run() {
                //取得的新文章列表
                ArrayList<HashMap<String , Object>> tmp = HandyTool.JSONArray2ArrayList(ja);
                //原有文章列表
                ArrayList<HashMap<String , Object>> old = new ArrayList<>();
                //将原文章列表添加到新列表
                for(HashMap<String , Object> item:itemList){
                    // A copy is taken because itemList is reassigned below; it includes the
                    // footer, which therefore stays last. Example: 10 cached articles plus the
                    // footer and 5 new ones give 5 new, 10 old and the footer, 16 entries in all.
                    old.add(item);
                }
                //新文章列表预处理
                itemList = DataService.preShowInItemList(mContext,tmp);
                //成为新列表添加到数据库
                dbManager.saveArticleMenu(itemList,Protocol.SYNC_PUB);
                //将原列表添加到新列表
                itemList.addAll(old);
                //显示ListView
                displayListView();
            }
        });
    }

    /**
     * 显示ListView
     */
    private void displayListView(){
        //实例化ListView的适配器
        adapter = new UpdateAdapter(getActivity(), itemList);
        // Each call builds a fresh adapter over the current itemList and registers the refresh and
        // click listeners again.
        mListView.setAdapter(adapter);
        //实现ListView的刷新事件
        mListView.setonRefreshListener(new HomeListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The background task waits one second, then calls syncPub. notifyDataSetChanged
                // and onRefreshComplete run once syncPub returns, while the new articles arrive
                // through syncPubCallback, which builds a new adapter.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DataService.syncPub(syncPubCallback);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        adapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                    }
                }.execute(null, null, null);
            }
        });

        //ListView添加单击事件处理函数
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the adapter count is treated as the footer and requests more
                // articles. Other positions read the adapter item at position-1, so position 1
                // maps to the first article.
                if(adapter.getCount() == position ){
                    DataService.syncPub(syncPubCallback);
                } else {
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, ArticleWikiWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    HashMap<String,Object> item_selected = (HashMap<String,Object>) adapter.getItem(position-1);
                    // The chosen article map is passed as a SerializableMap under the key map.
                    bundle.putSerializable("map",new SerializableMap(item_selected));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
}
