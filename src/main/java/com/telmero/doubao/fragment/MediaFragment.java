/*
 * Shows the SYNC_IMG article menu in a HomeListView. Rows are read from DBManager, a footer marker
 * row is appended, and the list is shown at once or after one syncImg request. Every network
 * answer goes through syncImgCallback, whether it comes from the first load, a pull-to-refresh or
 * a footer click. On errorcode 0, successResponse puts the fresh rows ahead of the current ones,
 * saves them and rebuilds the adapter. itemList is the shared state: each success replaces it, and
 * the adapter is rebuilt over the new list.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telmero.doubao.R;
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

/**
 * Lists the article menu stored under SYNC_IMG. It shows cached rows when there are enough,
 * otherwise it fetches them with syncImg.
 */
public class MediaFragment extends Fragment {

    /**
     * Root of the inflated layout. bindViews reads the list view from it, so it must be set first.
     */
    private View mView;
    private Context mContext;
    private HomeListView mListView;
    private UpdateAdapter adapter;
    private ArrayList<HashMap<String, Object>> itemList;
    /**
     * Built in onCreateView on the application context. It then reads the cached menu and saves
     * each fetched batch.
     */
    private DBManager dbManager;
    /**
     * Runs on an OkHttp worker thread, so every UI step is posted with runOnUiThread. All of this
     * fragment's own requests share this one callback.
     */
    Callback syncImgCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A fragment that has left its activity drops the answer.
            final Activity activity = MediaFragment.this.getActivity();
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
            String content_str = response.body().string();
            // The reply carries errorcode, errormsg and result. Errorcode 0 means result holds the
            // new rows as an array.
            Map<String, Object> res = (Map) JSON.parse(content_str);
            final int errorCode = (Integer) res.get("errorcode");
            // The activity is looked up only after parsing. If the fragment has left it, the
            // answer is dropped before either branch runs.
            final Activity activity = MediaFragment.this.getActivity();
            if (activity == null) {
                return;
            }
            if (errorCode != 0) {
                final String errorMsg = (String) res.get("errormsg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "ErrorCode : " + errorCode + "  ErrorMassage : " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // successResponse posts to the UI thread itself, so it is called directly from
                // this worker thread.
                successResponse((JSONArray) res.get("result"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives the activity, so it is kept for the database and for
        // the image downloads started through successResponse.
        mContext = this.getActivity().getApplicationContext();
        dbManager = new DBManager(mContext);

        mView = inflater.inflate(R.layout.fragment_media, container, false);
        bindViews();
        initListView();
        return mView;
    }

    private void bindViews() {
        mListView = mView.findViewById(R.id.lv_media);
    }

    private void initListView() {
        // The size check below counts the footer that is added next, so ten cached rows plus the
        // footer are shown without a fetch, and nine are fetched first.
        itemList = dbManager.getArticleMenu(Constants.DEFAULT_MEDIA_SHOW_ROW_NUM,
                Protocol.SYNC_IMG);
        addFooterUpdateButton();
        if (itemList.size() > Constants.DEFAULT_MEDIA_SHOW_ROW_NUM) {
            displayListView();
        } else {
            DataService.syncImg(syncImgCallback);
        }
    }

    /**
     * A marker row with show_type TYPE_UPDATE_BTN. successResponse puts new rows before the old
     * ones, so this row stays last.
     */
    private void addFooterUpdateButton() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("show_type", Constants.TYPE_UPDATE_BTN);
        itemList.add(map);
    }

    private void successResponse(final JSONArray ja) throws IOException {
        MediaFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Converts the fetched array into row maps, the same shape the cached rows have.
                ArrayList<HashMap<String, Object>> tmp = HandyTool.JSONArray2ArrayList(ja);

                // Copies the current rows, footer included, before itemList is reassigned.
                // preShowInItemList changes and returns tmp, so itemList then refers to the fresh
                // rows only. With 5 fresh rows and 11 current ones the list ends as 16 rows, with
                // the footer still last.
                ArrayList<HashMap<String, Object>> old = new ArrayList<HashMap<String, Object>>();
                for (HashMap<String, Object> item: itemList) {
                    old.add(item);
                }

                itemList = DataService.preShowInItemList(mContext, tmp);
                // Only the fresh rows are saved, under the same SYNC_IMG used in initListView. Old
                // rows and the footer are appended afterwards, so new items come first.
                dbManager.saveArticleMenu(itemList, Protocol.SYNC_IMG);

                itemList.addAll(old);
                // A new adapter is built over the reassigned list, because the old adapter still
                // holds the previous list object.
                displayListView();
            }
        });
    }

    /**
     * Called once per displayed batch, so each call makes a new UpdateAdapter and sets both
     * listeners again.
     */
    private void displayListView() {
        adapter = new UpdateAdapter(getActivity(), itemList);
        mListView.setAdapter(adapter);
        mListView.setonRefreshListener(new HomeListView.OnRefreshListener() {

            //下拉刷新数据
            @Override
            public void onRefresh() {
                // The sleep runs on the AsyncTask thread. syncImg only enqueues, so onPostExecute
                // ends the refresh about a second later, before the answer arrives. The answer
                // reaches the list afterwards through successResponse.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DataService.syncImg(syncImgCallback);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // 通知程序 数据改变 更新ListView
                        adapter.notifyDataSetChanged();
                        // 通知listView刷新数据完毕；
                        mListView.onRefreshComplete();
                    }

                }.execute(null, null, null);
            }
        });
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Click positions are one more than adapter indexes, as getItem is given
                        // position - 1. A position equal to getCount is therefore the last adapter
                        // row, and it starts another syncImg instead of opening an article.
                        if (adapter.getCount() == position) {
                            DataService.syncImg(syncImgCallback);
                        } else {
                            Activity activity = MediaFragment.this.getActivity();
                            Intent intent = new Intent(activity, ArticleWikiWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            // The row map is wrapped in SerializableMap so it can travel in the
                            // Bundle as one extra under "map".
                            HashMap map = (HashMap) adapter.getItem(position - 1);
                            bundle.putSerializable("map", new SerializableMap(map));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
        );
    }
}
