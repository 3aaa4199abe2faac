package com.telmero.doubao.app;

import android.app.Activity;
import android.app.Application;

import com.telmero.doubao.R;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application: keeps the opened activities, points DataService at the servers named in
 * res/values/settings.xml and creates the tables on the first start.
 */
public class SysApplication extends Application {
    private static SysApplication instance;
    private List<Activity> mActivityList = new LinkedList<Activity>();

    public static SysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DataService.ACCOUNT_URL = getString(R.string.account_url);
        DataService.ARTICLE_URL = getString(R.string.article_url);
        DataService.IMAGE_URL = getString(R.string.image_url);

        DBManager dbManager = new DBManager(this);
        if (!dbManager.checkTablesExist()) {
            dbManager.createTables();
        }
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }
}
