/*
 * Shows a fixed list of six tool entries, each a map holding an icon resource, a title, a
 * subtitle, the activity class to open and, for web pages, an address. initListView builds the
 * list once when the view is created and binds the first three fields to the row views. It handles
 * clicks by reading the chosen entry's activity: web entries start SimpleWebViewActivity with
 * title and url extras, and any other class is started without extras.
 */
package com.telmero.doubao.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.tools.CalcDateOfBirthActivity;
import com.telmero.doubao.activity.webview.SimpleWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartFragment extends Fragment {

    private View mView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_heart, container, false);
        initListView();
        return mView;
    }

    private void initListView(){
        final List<Map<String,Object>> listitem = new ArrayList<>();
        Map<String,Object> item1 = new HashMap<>();
        // img holds a drawable resource id; SimpleAdapter sets it as the image of the R.id.img
        // view.
        item1.put("img",R.mipmap.ertai);
        item1.put("title","二胎指南");
        item1.put("info","单独二胎办事指南");
        // The activity value is a Class object, compared by identity on click to choose how the
        // screen is started.
        item1.put("activity",SimpleWebViewActivity.class);
        // Web entries also carry url, which is read only when activity is SimpleWebViewActivity.
        item1.put("url","http://wapbaike.baidu.com/item/%E4%BA%8C%E5%AD%A9%E6%94%BF%E7%AD%96");

        listitem.add(item1);

        Map<String,Object> item2 = new HashMap<>();
        item2.put("img",R.mipmap.pailuanqi);
        item2.put("title","排卵期计算");
        item2.put("info","");
        item2.put("activity",SimpleWebViewActivity.class);
        item2.put("url","http://wapbaike.baidu.com/item/%E6%8E%92%E5%8D%B5%E6%9C%9F");

        listitem.add(item2);

        Map<String,Object> item3 = new HashMap<>();
        item3.put("img",R.mipmap.huaiyunrilibiao);
        item3.put("title","怀孕日历表");
        item3.put("info","实时提醒，跟踪每一天");
        item3.put("activity",SimpleWebViewActivity.class);
        item3.put("url","http://wapbaike.baidu.com/item/%E5%A6%8A%E5%A8%A0/65942");

        listitem.add(item3);

        Map<String,Object> item4 = new HashMap<>();
        item4.put("img",R.mipmap.taierfayu);
        item4.put("title","胎儿发育");
        item4.put("info","身高，体重……");
        item4.put("activity",SimpleWebViewActivity.class);
        item4.put("url","http://wapbaike.baidu.com/item/%E8%83%8E%E5%84%BF%E5%8F%91%E8%82%B2");

        listitem.add(item4);

        Map<String,Object> item5 = new HashMap<>();
        item5.put("img",R.mipmap.yuchanqi);
        item5.put("title","预产期计算");
        item5.put("info","");
        // This entry has no url because it opens its own screen, which is started without extras.
        item5.put("activity", CalcDateOfBirthActivity.class);

        listitem.add(item5);

        Map<String,Object> item6 = new HashMap<>();
        item6.put("img",R.mipmap.shengnanshengnv);
        item6.put("title","男孩还是女孩");
        item6.put("info","多种方法预测孩子的性别");
        item6.put("activity",SimpleWebViewActivity.class);
        item6.put("url","http://wapbaike.baidu.com/item/%E7%94%9F%E7%94%B7%E7%94%9F%E5%A5%B3%E9%A2%84%E6%B5%8B%E8%A1%A8");

        listitem.add(item6);

        // Only img, title and info reach the row views; activity and url stay in each map for the
        // click handler.
        SimpleAdapter myAdapter = new SimpleAdapter(
                mView.getContext(),listitem,R.layout.item_lv_heart,
                new String[]{"img","title","info"},
                new int []{R.id.img,R.id.title,R.id.info});
        ListView lv = mView.findViewById(R.id.lv_heart);
        lv.setAdapter(myAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Identity comparison works because a class loaded once has a single Class object;
                // the list position indexes straight into listitem.
                if(listitem.get(position).get("activity") == SimpleWebViewActivity.class) {
                    Intent intent =new Intent(getActivity(),SimpleWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("title",(String)listitem.get(position).get("title"));
                    bundle.putSerializable("url",(String)listitem.get(position).get("url"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Every entry that is not a web page must carry its activity class under
                    // activity; it is cast to Class<?> and used as the Intent target.
                    Intent intent =new Intent(getActivity(),(Class<?>)listitem.get(position).get("activity"));
                    startActivity(intent);
                }
            }
        });
    }
}
