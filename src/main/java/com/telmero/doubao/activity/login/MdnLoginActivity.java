/*
 * Logs a user in with phone number and password, then fetches the account profile and saves it
 * locally before opening the main screen. The login button passes the typed number and password to
 * DataService together with mdnLoginCallback. That callback parses the JSON reply and stores the
 * returned token in DataService; on success it starts a profile query whose callback writes the
 * profile through DBManager and calls loginFinish. Toasts are posted with runOnUiThread so they
 * reach the main thread wherever OkHttp invokes the callbacks.
 */
package com.telmero.doubao.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmero.doubao.R;
import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.user.SelectUserMainStatusActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MdnLoginActivity extends AppCompatActivity {

    // 数据库操作句柄
    private DBManager mDBManager;

    // 手机号码输入文本框
    private EditText mEdMdn;
    // 输入密码文本框
    private EditText mEdPassword;

    // 登录
    private Button mBtnLogin;

    // 注册
    private TextView mTvRegister;

    /**
     * 初始化活动
     * @param savedInstanceState 活动当前状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdn_login);
        // 加入活动容器
        SysApplication.getInstance().addActivity(this);

        // Created before the views are bound because the callbacks reached from the login button
        // write through this handle.
        mDBManager = new DBManager(this);

        // 关联页面栏位
        bindViews();

        // 自动弹出输入法
        HandyTool.autoShowInput(mEdMdn);

        // 修改状态栏颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    /**
     * 关联页面栏位
     */
    private void bindViews() {
        // 手机号
        mEdMdn = findViewById(R.id.ed_input_mdn);
        // Shows the phone-number keypad for the number field.
        mEdMdn.setInputType(InputType.TYPE_CLASS_PHONE);
        // 密码
        mEdPassword = findViewById(R.id.ed_input_password);
        // 登录
        mBtnLogin = findViewById(R.id.btn_login);
        // 登录监听器
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取页面用户登录信息
                String mdn = mEdMdn.getText().toString();
                // The number is handed to DataService before the request; the same field text is
                // read again in loginFinish once the profile query succeeds.
                String password = mEdPassword.getText().toString();
                // 设置数据服务账号
                DataService.setMDN(mdn);

                // 手机号码登录
                DataService.mdnLogin(mdn, password, mdnLoginCallback);
            }
        });
        // 注册
        mTvRegister = findViewById(R.id.register);

        // 注册监听器
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so pressing back from the next screen returns
                // here.
                Intent intent = new Intent(MdnLoginActivity.this, SelectUserMainStatusActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 手机号登录回调
     */
    okhttp3.Callback mdnLoginCallback = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MdnLoginActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // body().string() reads the whole reply at once, and an OkHttp body can be read only
            // once.
            String content_str = response.body().string();
            Map<String, Object> res = (Map<String, Object>) JSON.parse(content_str);
            // The reply must carry an integer errorcode; if the key is missing, the unboxing cast
            // throws NullPointerException.
            int errorcode = (int) res.get("errorcode");
            String errormsg = (String) res.get("errormsg");

            // Any nonzero code counts as failure, and the token is reset to empty so no token from
            // an earlier login stays set.
            if (errorcode != 0) {
                // 设置登录Token
                DataService.setTOKEN("");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MdnLoginActivity.this, "登录失败(ErrorMsg:" + errormsg + ")", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // On success the token sits inside the "result" object, not at the top level of
                // the reply.
                String token = (String) ((Map<String, Object>)res.get("result")).get("token");
                // 设置登录Token
                DataService.setTOKEN(token);

                // 获取用户信息
                DataService.infoQuery(infoQueryCallback);

                // This toast appears as soon as the profile query is sent, before its reply
                // arrives; the move to MainActivity happens only in infoQueryCallback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MdnLoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * 获取用户信息
     */
    okhttp3.Callback infoQueryCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MdnLoginActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String content_str = response.body().string();
            // Prints the raw profile reply to standard output.
            System.out.println("信息的返回结果：" + content_str);

            Map<String, Object> res = (Map<String, Object>) JSON.parse(content_str);
            int errorcode = (int) res.get("errorcode");
            String errormsg = (String) res.get("errormsg");

            // On failure the token is cleared and login_status is stored as "0" with no toast, so
            // the user stays here. On success the result object is converted to a HashMap and
            // written to the account record, then loginFinish stores status "1", the number and
            // the password.
            if (errorcode != 0) {
                // 设置登录Token
                DataService.setTOKEN("");
                mDBManager.updateAccountInfo("login_status", "0");
            } else {
                // JSONObject转HashMap
                HashMap<String, Object> result = HandyTool.JSONObject2HashMap((JSONObject)res.get("result"));
                // 更新登录信息
                mDBManager.updateAccountInfo(result);

                // 登录成功
                loginFinish();
            }
        }
    };

    /**
     * 登陆成功操作
     */
    private void loginFinish() {
        // 更新登录状态
        mDBManager.updateAccountInfo("login_status", "1");
        // 更新最新登陆的手机号
        mDBManager.updateAccountInfo("mdn", mEdMdn.getText().toString());
        // 更新最新登陆的密码
        mDBManager.updateAccountInfo("password", mEdPassword.getText().toString());

        // 跳转首页
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity opens on top of this activity, which is not finished.
        startActivity(intent);
    }
}
