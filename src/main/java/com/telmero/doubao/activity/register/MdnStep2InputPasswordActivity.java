/*
 * Runs the second registration step. It checks the typed code against the one carried over from
 * step one, then registers the number and password through DataService. The register button sends
 * the request with mdnRegisterCallback, which stores the returned token and calls registerFinish
 * on the main thread. registerFinish saves the account through DBManager and sends it to the
 * server with infoUpdateCallback, which then opens MainActivity. A wrong code only shows a toast,
 * and any network failure shows the shared failure message.
 */
package com.telmero.doubao.activity.register;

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
import com.telmero.doubao.R;
import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.login.MdnLoginActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MdnStep2InputPasswordActivity extends AppCompatActivity {

    // 数据库操作句柄
    private DBManager mDBManager;

    // 输入验证码
    private EditText mEdVcode;
    // 输入密码
    private EditText mEdPassword;
    // 接收验证码手机号
    private TextView mTvVcodeMDN;
    // 注册
    private Button mBtnCommitRegister;
    // 用户登录
    private TextView mTvLogin;

    // 用户手机号
    private String mMDN;
    // 用户验证码
    private String mVcode;

    /**
     * 初始化活动
     * @param savedInstanceState 活动当前状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdn_step2_input_password);
        // 加入活动容器
        SysApplication.getInstance().addActivity(this);

        // Created in onCreate because both the register callback and registerFinish write through
        // it.
        mDBManager = new DBManager(this);

        // 获取上一界面的数据
        Intent intent = getIntent();
        // If this activity is started without these extras, mMDN and mVcode are null, and the code
        // check in the register button throws NullPointerException.
        mMDN = (String) intent.getSerializableExtra("mdn");
        mVcode = (String) intent.getSerializableExtra("vcode");

        // 关联页面栏位
        bindViews();

        // 自动弹出输入法
        HandyTool.autoShowInput(mEdVcode);

        // 修改状态栏颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    /**
     * 关联页面栏位
     */
    private void bindViews() {
        // 输入验证码
        mEdVcode = findViewById(R.id.ed_input_vcode);
        // Phone keypad, since the code is all digits.
        mEdVcode.setInputType(InputType.TYPE_CLASS_PHONE);

        // 输入密码
        mEdPassword = findViewById(R.id.ed_input_password);

        // 验证码发送手机号码
        mTvVcodeMDN = findViewById(R.id.vcode_mdn);
        // Shows which number the SMS was sent to.
        mTvVcodeMDN.setText("短信已经发送到：" + mMDN);

        // 完成注册
        mBtnCommitRegister = findViewById(R.id.btn_commit_mdn_register);
        // 注册监听器
        mBtnCommitRegister.setOnClickListener(new View.OnClickListener() {
            // The code check is an exact string match, so a stray space or a missing digit fails.
            // Only a match sets the number on DataService and sends the register request.
            @Override
            public void onClick(View v) {
                // 获取用户输入的验证码
                String strVcode = mEdVcode.getText().toString();

                // 判断验证码是否正确
                if (mVcode.equals(strVcode)) {
                    // 获取用户输入密码
                    String password = mEdPassword.getText().toString();

                    // 设置数据服务账号
                    DataService.setMDN(mMDN);

                    // 手机号码注册
                    DataService.mdnRegister(mMDN, password, mdnRegisterCallback);
                } else {
                    // A wrong entry changes nothing, so the user can retry against the same code.
                    Toast.makeText(MdnStep2InputPasswordActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 用户登录
        mTvLogin = findViewById(R.id.login);
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MdnStep2InputPasswordActivity.this, MdnLoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 手机号码注册回调
     */
    okhttp3.Callback mdnRegisterCallback = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MdnStep2InputPasswordActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The reply is read once and parsed as a JSON map; a missing errorcode makes the
            // unboxing cast throw NullPointerException.
            String content_str = response.body().string();
            Map<String, Object> res = (Map<String, Object>) JSON.parse(content_str);
            int errorcode = (int) res.get("errorcode");
            String errormsg = (String) res.get("errormsg");


            // On a nonzero code the token is cleared and the server message is printed.
            // login_status "0" is then written on the main thread, together with the failure
            // toast.
            if (errorcode != 0) {
                // 设置注册Token
                DataService.setTOKEN("");
                System.out.println(errormsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新登录状态
                        mDBManager.updateAccountInfo("login_status", "0");

                        Toast.makeText(MdnStep2InputPasswordActivity.this, "注册失败(ErrorMsg:" + errormsg + ")", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // The token is nested in the "result" object of a successful reply.
                String token = (String) ((Map<String, Object>)res.get("result")).get("token");

                // 设置注册Token
                DataService.setTOKEN(token);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MdnStep2InputPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // registerFinish first writes status "1", the number and the typed
                        // password, then sends the record from getAccountInfo to the server. The
                        // writes must come first so the record sent already holds them. It runs
                        // here on the main thread, where reading mEdPassword is allowed.
                        registerFinish();
                    }
                });
            }
        }
    };

    /**
     * 注册成功后，更新用户信息回调
     */
    okhttp3.Callback infoUpdateCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MdnStep2InputPasswordActivity.this, R.string.net_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is closed unread to release the response, so any reply, whatever its
            // contents, leads on to MainActivity.
            response.close();
            // 跳转主页
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 跳转首页
                    Intent intent = new Intent(MdnStep2InputPasswordActivity.this, MainActivity.class);
                    // MainActivity opens on top of this activity, which is not finished.
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * 注册成功操作
     */
    private void registerFinish() {
        // 更新登录状态
        mDBManager.updateAccountInfo("login_status", "1");
        // 保存用户输入的手机号
        mDBManager.updateAccountInfo("mdn", mMDN);
        // 保存用户输入的密码
        mDBManager.updateAccountInfo("password", mEdPassword.getText().toString());

        // 更新服务器端用户信息
        DataService.infoUpdate(infoUpdateCallback, mDBManager.getAccountInfo());
    }
}
