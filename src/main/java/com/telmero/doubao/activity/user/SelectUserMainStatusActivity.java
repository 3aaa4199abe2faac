/*
 * Entry screen where the user picks one of three states: preparing, pregnant or baby already born.
 * A text link leads to MdnLoginActivity instead. The preparing choice needs no extra data, so it
 * writes main_status and sets account_status to "1" here, then goes to
 * FinishSetUserStatusActivity. The other two choices open screens that collect a date, and a
 * gender for the newborn case, and set account_status themselves. onResume checks account_status
 * and, once it is "1", replaces this screen with MdnStep1InputMdnActivity.
 */
package com.telmero.doubao.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.login.MdnLoginActivity;
import com.telmero.doubao.activity.register.MdnStep1InputMdnActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.HandyTool;

//选择母亲当前状态activity
public class SelectUserMainStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtnPrepare;

    private Button mBtnPregnant;

    private Button mBtnNewBorn;

    private TextView mTvLogin;

    private DBManager mDBManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_main_status);
        SysApplication.getInstance().addActivity(this);
        mDBManager = new DBManager(this);
        bindViews();
        //设置状态栏的颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        //准备怀孕
        mBtnPrepare = findViewById(R.id.prepare);
        //已经怀孕
        mBtnPregnant = findViewById(R.id.pregnant);
        //宝宝已出生
        mBtnNewBorn = findViewById(R.id.newborn);
        //已有账号，直接登录
        mTvLogin = findViewById(R.id.login);

        mBtnPrepare.setOnClickListener(this);
        mBtnPregnant.setOnClickListener(this);
        mBtnNewBorn.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                Intent intent = new Intent(SelectUserMainStatusActivity.this, MdnLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.prepare:
                //处于准妈妈状态，不需要设置其他额外信息
                mDBManager.updateAccountInfo("main_status", "prepare");
                // Setting account_status to "1" makes onResume redirect to
                // MdnStep1InputMdnActivity the next time this screen comes to the front.
                mDBManager.updateAccountInfo("account_status", "1");
                intent = new Intent(SelectUserMainStatusActivity.this, FinishSetUserStatusActivity.class);
                startActivity(intent);
                break;
            case R.id.pregnant:
                //设置预产期信息
                intent = new Intent(SelectUserMainStatusActivity.this, SetPregnantInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.newborn:
                //设置宝宝信息
                intent = new Intent(SelectUserMainStatusActivity.this, SetNewBornInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, because the pregnant and newborn screens
        // set this flag while this activity stays paused beneath them.
        String status = (String) mDBManager.getAccountInfo("account_status");
        //已经设置过用户状态
        if (status != null && status.equals("1")) {
            Intent intent = new Intent(SelectUserMainStatusActivity.this, MdnStep1InputMdnActivity.class);
            startActivity(intent);
            // finish() removes this screen from the back stack, so pressing back from the MDN
            // input does not bring the status choice up again.
            finish();
        }
    }
}
