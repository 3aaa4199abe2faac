/*
 * Final step of the status setup: the user can open MdnStep1InputMdnActivity to register, or go
 * straight to MainActivity. Each time the screen comes to the front it reads login_status from
 * DBManager, and when that value is "1" it opens MainActivity at once, so a logged-in user skips
 * the choice. Both clickable views share one click handler that routes by view id.
 */
package com.telmero.doubao.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.register.MdnStep1InputMdnActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.HandyTool;

//用户设置完状态之后，选择注册或者直接进入主页面
public class FinishSetUserStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtnRegister;
    private TextView mTvNoRegister;
    private DBManager mDBManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_set_user_status);
        SysApplication.getInstance().addActivity(this);
        mDBManager = new DBManager(this);
        bindViews();

        //设置状态栏的颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        //我要注册
        mBtnRegister = findViewById(R.id.register);
        mBtnRegister.setOnClickListener(this);

        //稍后再注册
        mTvNoRegister = findViewById(R.id.no_register);
        mTvNoRegister.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, not once in onCreate, so a change to login_status made while
        // another screen was in front is seen on return. A null or any value other than "1" leaves
        // this screen showing.
        String curstatus = (String) mDBManager.getAccountInfo("login_status");
        //已经登录，直接进入到主页面
        if (curstatus != null && curstatus.equals("1")) {
            Intent intent = new Intent(FinishSetUserStatusActivity.this, MainActivity.class);
            // This activity is not finished here, so it stays beneath MainActivity in the back
            // stack.
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                Intent intent = new Intent(FinishSetUserStatusActivity.this, MdnStep1InputMdnActivity.class);
                startActivity(intent);
                break;
            case R.id.no_register:
                intent = new Intent(FinishSetUserStatusActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
