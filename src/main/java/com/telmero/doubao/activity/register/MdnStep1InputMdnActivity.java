/*
 * Runs the first registration step. It takes a phone number, generates a six-digit code on the
 * device and sends it by SMS through SMSTool. Both the number and the code go to
 * MdnStep2InputPasswordActivity, which checks the user's entry against that code. A text link
 * opens the login screen instead.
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

import com.telmero.doubao.R;
import com.telmero.doubao.activity.login.MdnLoginActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.utils.SMSTool;

import java.security.SecureRandom;

public class MdnStep1InputMdnActivity extends AppCompatActivity {

    // 输入手机号码
    private EditText mEdMdnInput;
    // 发送验证码
    private Button mBtnSendVCode;
    // 直接登录
    private TextView mTvLogin;

    /**
     * 初始化活动
     * @param savedInstanceState 活动当前状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdn_step1_input_mdn);
        // 加入活动容器
        SysApplication.getInstance().addActivity(this);

        // 关联页面栏位
        bindViews();

        // 自动弹出输入法
        HandyTool.autoShowInput(mEdMdnInput);

        // 修改状态栏颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    /**
     * 关联页面栏位
     */
    private void bindViews() {
        // 手机号码
        mEdMdnInput = findViewById(R.id.ed_input_mdn);
        // Phone keypad for entering the number.
        mEdMdnInput.setInputType(InputType.TYPE_CLASS_PHONE);

        // 发送验证码按钮
        mBtnSendVCode = findViewById(R.id.btn_send_vcode);
        mBtnSendVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机号码
                String mdn = mEdMdnInput.getText().toString();

                // 生成6位随机数作为验证码
                Integer intVcode = 100000 + new SecureRandom().nextInt(900000 - 1);
                // nextInt(900000 - 1) returns 0 to 899998, so the code falls between 100000 and
                // 999998 and always has six digits; a draw of 42 gives "100042".
                String vcode = intVcode.toString();

                // 发送短信验证码
                SMSTool.sendVCode(mdn, vcode);

                // 跳转到下一个注册窗口
                Intent intent = new Intent(MdnStep1InputMdnActivity.this, MdnStep2InputPasswordActivity.class);
                // The number and code are passed as Serializable extras under the keys "mdn" and
                // "vcode", which step two reads back with getSerializableExtra.
                Bundle bundle = new Bundle();
                bundle.putSerializable("mdn", mdn);
                bundle.putSerializable("vcode", vcode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 直接登录
        mTvLogin = findViewById(R.id.login);
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and leaves this activity on the back stack.
                Intent intent = new Intent(MdnStep1InputMdnActivity.this, MdnLoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
