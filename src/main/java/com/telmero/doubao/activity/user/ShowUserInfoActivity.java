/*
 * Shows and edits the account's stage (prepare, pragnant or newborn), the baby's gender and a
 * birth or due date, then saves them locally and on the server. onCreate loads the stored row
 * through DBManager into three fields. updateUserInfoDisplay redraws the three rows from those
 * fields after every change. Row clicks open a status popup, a gender popup or a date picker, and
 * the popups send their button ids back to onClick because this activity is their listener. Saving
 * writes the fields to the database, uploads the resulting account row, and closes the screen only
 * when the server answers with errorcode 0.
 */
package com.telmero.doubao.activity.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.HandyTool;
import com.telmero.doubao.widget.SelectBabyGenderPopupWindow;
import com.telmero.doubao.widget.SelectMainStatusPopupWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the click listener for its own rows and for the popup buttons, and as the date picker's
 * callback.
 */
public class ShowUserInfoActivity extends AppCompatActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private RelativeLayout mRlUserInfo1, mRlUserInfo2, mRlUserInfo3;
    private TextView mTvTitle1, mTvTitle2, mTvTitle3, mTvInfo1, mTvInfo2, mTvInfo3;
    private Button mBtnSaveUserInfo;

    private SelectMainStatusPopupWindow mSelectMainStatusWindow;
    private SelectBabyGenderPopupWindow mSelectBabyGenderWindow;

    /**
     * Holds the stage code in the spelling that is stored and compared: "prepare", "pragnant" or
     * "newborn". It stays empty until a stored status is loaded or one is picked, and while empty
     * updateUserInfoDisplay leaves the rows as the layout set them.
     */
    private String mMainStatus = "";
    private String mBabyGender = "";
    /**
     * The date parts follow DatePickerDialog's convention, so the month is zero-based: the default
     * 1 means February and displays as 2017-2-1.
     */
    private int mBornYear = 2017, mBornMonth = 1, mBornDay = 1;

    private DBManager mDBManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user_info);
        SysApplication.getInstance().addActivity(this);

        // Created before initUserInfo, which reads the account row from it.
        mDBManager = new DBManager(this);

        // Views must be bound before updateUserInfoDisplay writes into them.
        bindViews();

        initUserInfo();

        updateUserInfoDisplay();

        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void initUserInfo() {
        HashMap<String, Object> userInfo = mDBManager.getAccountInfo();

        // The fields change only when the stored row has both account_status and main_status;
        // otherwise the defaults above stay. Any status other than prepare must carry born_year,
        // born_month and born_day as numeric strings, because Integer.parseInt throws on null or
        // non-numeric text.
        if (userInfo.get("account_status") != null && userInfo.get("main_status") != null) {
            mMainStatus = (String) userInfo.get("main_status");
            if (!mMainStatus.equals("prepare")) {
                mBornYear = Integer.parseInt((String) userInfo.get("born_year"));
                mBornMonth = Integer.parseInt((String) userInfo.get("born_month"));
                mBornDay = Integer.parseInt((String) userInfo.get("born_day"));
                if (mMainStatus.equals("newborn")) {
                    // Gender is read only for newborn. For other statuses it stays empty and shows
                    // as unknown if the user later switches to newborn.
                    mBabyGender = (String) userInfo.get("baby_gender");
                }
            }
        }
    }

    private void updateUserInfoDisplay() {
        // Only the three known codes change the text. For prepare, the third title keeps whatever
        // label was last set, such as the birth-date label after switching away from newborn.
        if (mMainStatus.equals("newborn")) {
            mTvInfo1.setText("宝贝已经出生");
            if (mBabyGender.equals("m")) {
                mTvInfo2.setText("男宝");
            } else if (mBabyGender.equals("f")) {
                mTvInfo2.setText("女宝");
            } else {
                mTvInfo2.setText("未知");
            }
            mTvTitle3.setText("出生日期：");
            // Adds one to turn the zero-based month into a calendar month: a stored "4" with year
            // 2018 and day 20 displays as 2018-5-20.
            int displayMonth = mBornMonth + 1;
            mTvInfo3.setText(mBornYear + "-" + displayMonth + "-" + mBornDay);
        } else if (mMainStatus.equals("prepare")) {
            mTvInfo1.setText("备孕中...");
            mTvInfo2.setText("未知");
            mTvInfo3.setText("未知");
        } else if (mMainStatus.equals("pragnant")) {
            mTvInfo1.setText("怀孕中...");
            mTvInfo2.setText("未知");
            mTvTitle3.setText("预产期：");
            int displayMonth = mBornMonth + 1;
            mTvInfo3.setText(mBornYear + "-" + displayMonth + "-" + mBornDay);
        }
    }

    private void bindViews() {
        mRlUserInfo1 = findViewById(R.id.user_info_1);
        mRlUserInfo1.setOnClickListener(this);

        mRlUserInfo2 = findViewById(R.id.user_info_2);
        mRlUserInfo2.setOnClickListener(this);

        mRlUserInfo3 = findViewById(R.id.user_info_3);
        mRlUserInfo3.setOnClickListener(this);

        mTvTitle1 = findViewById(R.id.title1);
        mTvTitle2 = findViewById(R.id.title2);
        mTvTitle3 = findViewById(R.id.title3);

        mTvInfo1 = findViewById(R.id.info1);
        mTvInfo2 = findViewById(R.id.info2);
        mTvInfo3 = findViewById(R.id.info3);

        mBtnSaveUserInfo = findViewById(R.id.btn_save_user_info);
        mBtnSaveUserInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_1: {
                // A new popup is built on each click and kept in a field so that the later button
                // case can dismiss it. Passing this as the listener routes the popup's buttons
                // back into this switch.
                mSelectMainStatusWindow = new SelectMainStatusPopupWindow(this, this);
                View parentR = getLayoutInflater().inflate(R.layout.pw_select_main_status, null);
                mSelectMainStatusWindow.showAtLocation(parentR,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            }
            case R.id.user_info_2: {
                mSelectBabyGenderWindow = new SelectBabyGenderPopupWindow(this, this);
                View parentR = getLayoutInflater().inflate(R.layout.pw_select_baby_gender, null);
                mSelectBabyGenderWindow.showAtLocation(parentR,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            }
            case R.id.user_info_3: {
                DatePickerDialog dpd = new
                        DatePickerDialog(this, this, mBornYear, mBornMonth, mBornDay);
                dpd.show();
                break;
            }
            case R.id.btn_save_user_info: {
                updateUserInfo();
                break;
            }
            case R.id.btn_select_boy_icon: {
                // This case and the next are reached only from buttons in the gender popup, so the
                // window field was already set by the user_info_2 click that showed it.
                mSelectBabyGenderWindow.dismiss();
                mBabyGender = "m";
                updateUserInfoDisplay();
                break;
            }
            case R.id.btn_select_girl_icon: {
                mSelectBabyGenderWindow.dismiss();
                mBabyGender = "f";
                updateUserInfoDisplay();
                break;
            }
            case R.id.btn_prepare: {
                // Status buttons come from the popup opened by the user_info_1 click, which set
                // mSelectMainStatusWindow.
                mSelectMainStatusWindow.dismiss();
                mMainStatus = "prepare";
                updateUserInfoDisplay();
                break;
            }
            case R.id.btn_pregnant: {
                mSelectMainStatusWindow.dismiss();
                // Uses this spelling because initUserInfo and updateUserInfoDisplay compare
                // against it.
                mMainStatus = "pragnant";
                updateUserInfoDisplay();
                break;
            }
            case R.id.btn_newborn: {
                mSelectMainStatusWindow.dismiss();
                mMainStatus = "newborn";
                updateUserInfoDisplay();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives zero-based and is kept that way; only the display adds one.
        mBornYear = year;
        mBornMonth = month;
        mBornDay = day;
        updateUserInfoDisplay();
    }

    private void updateUserInfo() {
        // The local write happens first. The upload then sends the row read back from the
        // database, not this map, so the server receives the whole stored row as it stands after
        // the update.
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("main_status", mMainStatus);
        // Numbers are stored as strings to match the casts and parseInt in initUserInfo, and the
        // month stays zero-based. Gender is saved whatever the status.
        userInfo.put("born_year", "" + mBornYear);
        userInfo.put("born_month", "" + mBornMonth);
        userInfo.put("born_day", "" + mBornDay);
        userInfo.put("baby_gender", mBabyGender);

        // 更新到数据库
        mDBManager.updateAccountInfo(userInfo);

        // 上传服务器
        DataService.infoUpdate(infoUpdateCallback, mDBManager.getAccountInfo());
    }

    /**
     * OkHttp calls these on a background thread, so the Toast and finish are posted to the UI
     * thread. A failure or a refusal keeps the screen open so the user can retry.
     */
    Callback infoUpdateCallback = new Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShowUserInfoActivity.this, R.string.net_request_fail,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read and parsed here on the background thread, and only the resulting
            // map is handed to the UI thread.
            final Map<String, Object> res = (Map<String, Object>) JSON.parse(response.body().string());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast unboxes an Integer, so errorcode must be a JSON integer; a missing
                    // or non-integer value throws here on the UI thread.
                    if ((int) res.get("errorcode") != 0) {
                        Toast.makeText(ShowUserInfoActivity.this, "保存失败(ErrorMsg:" + res.get("errormsg") + ")",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // This is the only path that leaves the screen; the local database was
                        // already updated before the request.
                        finish();
                    }
                }
            });
        }
    };
}
