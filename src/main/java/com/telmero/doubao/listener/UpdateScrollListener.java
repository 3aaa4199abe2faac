/*
 * Loads further rows into a list as the user scrolls to its end. onScroll starts one background
 * load at a time, chosen by the protocol given to the constructor. The OkHttp callback converts
 * and saves the rows, then hands them to a Handler. The Handler appends them to the shared mData
 * list and refreshes the adapter. mLoadFinished is the gate between these steps: it is cleared
 * when a load starts and set again only by handleMessage or onFailure.
 */
package com.telmero.doubao.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telmero.doubao.R;
import com.telmero.doubao.adapter.UpdateAdapter;
import com.telmero.doubao.constants.Protocol;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * updateAdapter 适配器的弹性滚动监听器
 */
public class UpdateScrollListener implements AbsListView.OnScrollListener {

    /**
     * Page size sent with keyword queries, and the page budget checked in onScroll.
     */
    private final int NUM_PER_PAGE = 10, MAX_PAGE = 10;

    private Context mContext;
    private int mProtocol;
    private DBManager mDBManager;
    private boolean mLoadFinished = true;              //是否加载完成，用于防止重复加载
    private ListView mListView = null;                  //UpdateView
    private List<HashMap<String, Object>> mData = null;                 //显示数据集
    /**
     * Extra request values. Only "keyword" is read, and only for QUERY_BY_KEYWORD.
     */
    private Map<String, Object> mParams;

    public UpdateScrollListener(Context context, List<HashMap<String, Object>> data, int protocol, HashMap<String, Object> params) {
        mContext = context;
        mDBManager = new DBManager(mContext);
        mData = data;
        mProtocol = protocol;
        mParams = params;
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++
    // onScrollStateChanged
    // +++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++
    // onScroll
    // +++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept so the callback and handler can reach the list. It is always set before a load
        // starts, since loads begin only here.
        this.mListView = (ListView) view;
        // Passed as start_index, so the next keyword page starts after the rows already loaded.
        // Only QUERY_BY_KEYWORD uses it.
        final int loadtotal = totalItemCount;                     //已经加载的数量，用于异步加载时传递参数
        int lastItemid = mListView.getLastVisiblePosition();        //当前最后可见项id
        // True when the last row is on screen.
        if ((lastItemid + 1) == totalItemCount) {                 //后面没有内容了
            if (totalItemCount > 0) {
                // Counts the pages already shown, rounded up, plus one for the page about to load.
                // With 25 rows this gives 3 + 1 = 4. With 90 rows it gives 9 + 1 = 10, which still
                // loads. With 91 rows it gives 10 + 1 = 11, so loading stops once more than 90
                // rows are shown.
                int maxpage = (totalItemCount % NUM_PER_PAGE == 0) ? (totalItemCount / NUM_PER_PAGE) : (totalItemCount / NUM_PER_PAGE + 1);
                maxpage += 1;
                if ((maxpage <= MAX_PAGE) && mLoadFinished) {

                    // onScroll keeps firing while the end is visible. This flag keeps it to one
                    // load at a time. handleMessage and onFailure set it back, so a non-array
                    // result or an unknown protocol leave it false and stop further loads.
                    mLoadFinished = false;
                    //加载更多数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Delay before the request, taken on this new thread rather than
                                // on the UI thread.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            //添加更多数据
                            if (Protocol.SYNC_PUB == mProtocol) {
                                DataService.syncPub(callback);
                            }else if (Protocol.SYNC_IMG == mProtocol) {
                                DataService.syncImg(callback);
                            } else if (Protocol.QUERY_BY_KEYWORD == mProtocol) {
                                String keyword = (String) mParams.get("keyword");
                                DataService.queryByKeyword(keyword, loadtotal, NUM_PER_PAGE, callback);
                            }
                        }
                    }).start();
                }
            }
        }
    }


    /**
     * Runs on an OkHttp worker thread, so the list is touched only through the handler.
     */
    okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Said on the Handler's looper, which also frees the next scroll to try again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                    mLoadFinished = true;
                }
            });
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String content_str = response.body().string();
            Map<String, Object> res = (Map) JSON.parse(content_str);
            if (res.get("result") instanceof JSONArray) {
                JSONArray ja = (JSONArray) res.get("result");

                // Conversion, image caching and the database save all happen here on the worker
                // thread, before the rows are handed over.
                ArrayList<HashMap<String, Object>> tmp = HandyTool.JSONArray2ArrayList(ja);
                ArrayList<HashMap<String, Object>> result = DataService.preShowInItemList(mListView.getContext(), tmp);
                mDBManager.saveArticleMenu(result, mProtocol);
                // handleMessage does not check code 100, and it treats every message as a batch of
                // rows.
                handler.sendMessage(handler.obtainMessage(100, result));
            }
        }
    };

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Appends to the list given to the constructor, then tells the adapter about the
            // change.
            mData.addAll((List<HashMap<String, Object>>) msg.obj);
            UpdateAdapter adapter = (UpdateAdapter) mListView.getAdapter();
            adapter.notifyDataSetChanged();
            mLoadFinished = true;
        }
    };
}
