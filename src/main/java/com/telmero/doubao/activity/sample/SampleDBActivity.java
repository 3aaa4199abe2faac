/*
 * Sample screen whose three buttons call DBManager's createTables, dropTables and test, printing a
 * word to standard output after each call. The DBManager is built in onCreate before bindViews
 * attaches the listeners, so every click finds it set.
 */
package com.telmero.doubao.activity.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;

public class SampleDBActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnCreate, btnDrop, btnTest;
    private DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_db);
        // Registers this screen with the SysApplication instance, as each screen in this document
        // does in onCreate.
        SysApplication.getInstance().addActivity(SampleDBActivity.this);
        dbManager = new DBManager(this);
        bindViews();
    }

    private void bindViews()
    {
        btnCreate = findViewById(R.id.db_create);
        btnDrop = findViewById(R.id.db_drop);
        btnTest = findViewById(R.id.db_test);
        btnCreate.setOnClickListener(this);
        btnDrop.setOnClickListener(this);
        btnTest.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id other than the three buttons falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.db_create:
                dbManager.createTables();
                System.out.println("create");
                break;
            case R.id.db_drop:
                dbManager.dropTables();
                System.out.println("drop");
                break;
            case R.id.db_test:
                dbManager.test();
                System.out.println("test");
                break;
            default:
                break;

        }
    }
}
