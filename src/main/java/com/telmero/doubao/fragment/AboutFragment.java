/*
 * Shows the profile tab: a header that describes the account's stage and a short menu list whose
 * entries open other screens. onCreateView inflates the layout, binds the views and builds the
 * list. The header is filled in onResume, so it is read again from the local database each time
 * the tab comes back into view, for example after the status-selection screen closes. Both the
 * header and the list come from account fields read through DBManager. The logout button empties
 * the local tables and rebuilds both parts, which switches the first menu entry back to the login
 * entry.
 */
package com.telmero.doubao.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.star.MyStaredActivity;
import com.telmero.doubao.activity.user.SelectUserMainStatusActivity;
import com.telmero.doubao.activity.user.ShowUserInfoActivity;
import com.telmero.doubao.activity.webview.SimpleWebViewActivity;
import com.telmero.doubao.db.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutFragment extends Fragment {
    /**
     * Application context; the logout handler uses it for its own DBManager and for the toast.
     */
    private Context mContext;
    private View mView;
    private DBManager mDBManager;
    private TextView mTvAboutTitle;
    private TextView mTvAboutInfo;
    private Button mBtnLogout;
    private RelativeLayout mRlTopBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        mDBManager = new DBManager(getActivity());
        mView = inflater.inflate(R.layout.fragment_about, container, false);

        bindViews();
        initListView();
        return mView;
    }

    private void bindViews() {
        mTvAboutTitle = mView.findViewById(R.id.about_title);
        mTvAboutInfo = mView.findViewById(R.id.about_info);
        mBtnLogout = mView.findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = new DBManager(mContext);
                // Dropping and then creating the tables leaves them empty, so the header and list
                // rebuilt below fall back to their not-logged-in texts and entries. Both rebuilds
                // must run after createTables because they read those tables.
                dbManager.dropTables();
                dbManager.createTables();
                Toast.makeText(mContext, R.string.clear_local_database, Toast.LENGTH_SHORT).show();
                initAboutHeader();
                initListView();
            }
        });
        mRlTopBar = mView.findViewById(R.id.ly_top_bar);
    }

    private void initAboutHeader() {
        HashMap<String , Object> map = mDBManager.getAccountInfo();
        // The value must be the String "1"; any other value or type, or a missing key, takes the
        // prompt branch.
        if(map.get("account_status") != null && map.get("account_status").equals("1")) {
            String status = (String) map.get("main_status");
            if(status.equals("prepare")) {
                mTvAboutTitle.setText("备孕中……");
                mTvAboutInfo.setText("努力！加油！");
            } else {
                // Prefixing "" turns a stored Integer or String into text for parseInt; a
                // non-numeric value throws NumberFormatException.
                int year = Integer.parseInt("" + map.get("born_year"));
                int month = Integer.parseInt("" + map.get("born_month"));
                int day = Integer.parseInt("" + map.get("born_day"));
                String aboutTitle = getIntervalInfo(year, month, day);
                if(status.equals("pragnant")) {
                    // The month is stored zero-based, as getIntervalInfo passes it straight to
                    // Calendar, so 1 is added for display: a stored 11 shows as month 12.
                    int m = month+1;
                    mTvAboutTitle.setText(aboutTitle);
                    mTvAboutInfo.setText("预产期是　" + year + "年" + m + "月" + day+ "日");
                } else if(status.equals("newborn")) {
                    mTvAboutTitle.setText(aboutTitle);
                    mTvAboutInfo.setText("");
                }
            }

        } else {
            mTvAboutTitle.setText("请点击完善信息");
            mTvAboutInfo.setText("增进了解，能够帮我们推送更适合你的内容。");
            // The top bar gets a click handler only in this branch; it opens the same
            // status-selection screen as the login menu entry.
            mRlTopBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),SelectUserMainStatusActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns the day count to or since the birth date; m is a zero-based month. born is a copy
     * of now with its date set, so both keep the same time of day and differ by whole days.
     */
    private String getIntervalInfo(int y,int m,int d){
        Calendar now = Calendar.getInstance();
        Calendar born = (Calendar) now.clone();
        born.set(y,m,d);
        String s;
        // Rounded to whole days, so a day of 23 or 25 hours still counts as one. A birth five days
        // ahead gives 5; the same date gives 0 and the "born" text; the day of birth counts as the
        // first day, so a birth yesterday gives 2.
        long interval = Math.round((born.getTimeInMillis()-now.getTimeInMillis())/86400000.0);
        if(interval>0) {
            s = "距离宝宝出生还有" + interval + "天";
        } else if(interval<0) {
            interval = (-interval)+1;
            s = "宝宝已经出生" + interval + "天了";
        } else {
            s = "宝宝出生了！";
        }
        return s;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView does not fill the header, so this call also does the first fill; it runs
        // after the views are bound.
        initAboutHeader();
    }

    private void initListView() {
        // Final because the click listener reads it; each click looks up its entry by position in
        // this list, so entry order is display order.
        final List<Map<String,Object>> listitem = new ArrayList<>();
        final String loginStatus =(String) mDBManager.getAccountInfo("login_status");
        // Only the first entry depends on login_status "1": the profile entry when logged in, the
        // login entry otherwise. The favourites and website entries always follow at positions 1
        // and 2.
        if(loginStatus!=null && loginStatus.equals("1")){
            Map<String,Object> item_login_info = new HashMap<>();
            item_login_info.put("name","豆宝档案");
            item_login_info.put("info","");
            item_login_info.put("action","userinfo");
            listitem.add(item_login_info);
        } else {
            Map<String,Object> item_register = new HashMap<>();
            item_register.put("name","登陆 / 注册");
            item_register.put("info","");
            item_register.put("action","login");
            listitem.add(item_register);
        }
        Map<String,Object> item_star = new HashMap<>();
        item_star.put("name","我的收藏");
        item_star.put("info","");
        item_star.put("action","mystar");
        listitem.add(item_star);
        Map<String,Object> item_other = new HashMap<>();
        item_other.put("name","豆宝官网");
        item_other.put("info","");
        item_other.put("action","SimpleWebView");
        item_other.put("title","豆宝官网");
        item_other.put("url","http://homepage.example");
        listitem.add(item_other);

        // Only name and info are bound to the row views; action, title and url stay in the maps
        // for the click handler.
        SimpleAdapter myAdapter = new SimpleAdapter(
                mView.getContext(),listitem,R.layout.item_lv_about,
                new String[]{"name","info"},
                new int []{R.id.item_lv_about_name, R.id.item_lv_about_info});
        ListView lv = mView.findViewById(R.id.lv_about);
        lv.setAdapter(myAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String,Object> item_selected = listitem.get(position);
                String action = (String) item_selected.get("action") ;
                // Dispatch is by the action string; an action not matched here does nothing on
                // click.
                if(action.equals("login")) {
                    Intent intent = new Intent(getActivity(),SelectUserMainStatusActivity.class);
                    startActivity(intent);

                } else if(action.equals("SimpleWebView")) {
                    Intent intent = new Intent(getActivity(),SimpleWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // SimpleWebViewActivity receives the page title and address as extras under
                    // the keys title and url.
                    bundle.putSerializable("title",(String) item_selected.get("title"));
                    bundle.putSerializable("url",(String) item_selected.get("url"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if(action.equals("mystar")) {
                    Intent intent = new Intent(getActivity(),MyStaredActivity.class);
                    startActivity(intent);
                } else if(action.equals("userinfo")) {
                    Intent intent = new Intent(getActivity(),ShowUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

}
