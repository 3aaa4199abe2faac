/*
 * Collects a pregnant user's due date, shows how many days remain until it and saves it through
 * DBManager, with main_status set to "pragnant". The date is held in three int fields. initDate
 * first sets them to today plus 283 days. Later the date picker or the result returned from
 * CalcDateOfBirthActivity replaces them, and both paths go through reSetBornInfo, which updates
 * the label and the countdown. Save writes the date, sets account_status to "1" and opens
 * FinishSetUserStatusActivity.
 */
package com.telmero.doubao.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.activity.tools.CalcDateOfBirthActivity;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.constants.Constants;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.HandyTool;

import java.util.Calendar;

//已经怀孕的用户，得到并保存信息
public class SetPregnantInfoActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //宝宝预产期日期
    private int mBornYear;
    private int mBornMonth;
    private int mBornDay;
    private RelativeLayout mRlSelectBornDate;
    private TextView mTvBornDate;

    //距离预产期剩余
    private TextView mTvInterval;

    //推算预产期日期
    private TextView mTvCalcDateOfBirth;

    private Button mBtnSave;

    private DBManager mDBManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pregnant_info);

        SysApplication.getInstance().addActivity(this);

        mDBManager = new DBManager(this);

        bindViews();

        initDate();

        //设置状态栏的颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    /**
     * Fills the date without calling reSetBornInfo, so the countdown text is fixed at 283 instead
     * of computed; that figure matches the days added just below.
     */
    private void initDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 283);
        mBornYear = cal.get(Calendar.YEAR);
        mBornMonth = cal.get(Calendar.MONTH);
        mBornDay = cal.get(Calendar.DAY_OF_MONTH);
        // The month is 0-based, so the label adds 1 while the fields keep the 0-based value.
        String msg = mBornYear + "-" + (mBornMonth + 1) + "-" + mBornDay;
        mTvBornDate.setText(msg);

        String msgInterval = "距离预产期还有283天";
        mTvInterval.setText(msgInterval);
    }

    private void bindViews() {

        mRlSelectBornDate = findViewById(R.id.select_born_date);
        mRlSelectBornDate.setOnClickListener(this);
        mTvBornDate = findViewById(R.id.show_date);

        mTvInterval = findViewById(R.id.interval);
        mTvCalcDateOfBirth = findViewById(R.id.calc_date_of_birth);
        mTvCalcDateOfBirth.setOnClickListener(this);

        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_born_date:
                //添加日期选择对话框
                DatePickerDialog dpd = new DatePickerDialog(this, this, mBornYear, mBornMonth, mBornDay);
                dpd.show();
                break;
            case R.id.btn_save:
                //更新数据库，保存预产期信息

                mDBManager.updateAccountInfo("main_status", "pragnant");
                // The month is stored 0-based as held, for example "0" for the first month.
                mDBManager.updateAccountInfo("born_year", "" + mBornYear);
                mDBManager.updateAccountInfo("born_month", "" + mBornMonth);
                mDBManager.updateAccountInfo("born_day", "" + mBornDay);
                mDBManager.updateAccountInfo("account_status", "1");

                Intent intent = new Intent(SetPregnantInfoActivity.this, FinishSetUserStatusActivity.class);
                startActivity(intent);
                break;
            case R.id.calc_date_of_birth:
                //启动推算预产期的Activity
                intent = new Intent(SetPregnantInfoActivity.this, CalcDateOfBirthActivity.class);
                // The current date goes to the calculator as three int extras, under the same keys
                // that onActivityResult reads back.
                intent.putExtra("bornYear", mBornYear);
                intent.putExtra("bornMonth", mBornMonth);
                intent.putExtra("bornDay", mBornDay);
                // Started for a result, so the calculated date comes back through onActivityResult
                // with this request code.
                SetPregnantInfoActivity.this.startActivityForResult(intent,
                        Constants.REQ_CODE_CALC_DATE_OF_BIRTH);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        reSetBornInfo(year, month, day);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RES_CODE_CALC_DATE_OF_BIRTH carries a new date; any other return, such as backing
        // out, keeps the current one. The defaults apply only when an extra is missing.
        if (requestCode == Constants.REQ_CODE_CALC_DATE_OF_BIRTH
                && resultCode == Constants.RES_CODE_CALC_DATE_OF_BIRTH) {
            //从CalcDateOfBirthActivity返回，得到预产期新的信息
            int year = data.getIntExtra("bornYear", 2016);
            int month = data.getIntExtra("bornMonth", 0);
            int day = data.getIntExtra("bornDay", 1);

            reSetBornInfo(year, month, day);
        }
    }

    private void reSetBornInfo(int year, int month, int day) {

        mBornYear = year;
        mBornMonth = month;
        mBornDay = day;

        String msg = mBornYear + "-" + (mBornMonth + 1) + "-" + mBornDay;
        mTvBornDate.setText(msg);

        //计算距离预产期还有多少天
        Calendar cal = Calendar.getInstance();
        Calendar tmp = Calendar.getInstance();
        tmp.set(mBornYear, mBornMonth, mBornDay);
        //先保证 预产期日期是在当天之后
        if (tmp.after(cal)) {
            // The milliseconds are divided by 86,400,000, the length of one day. A due date 10
            // days ahead gives a difference just over 864,000,000 ms and shows 10.
            long days = (long) ((tmp.getTimeInMillis() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24) + 0.5);
            String msgInterval = "距离预产期还有" + days + "天";
            mTvInterval.setText(msgInterval);
        } else {
            mTvInterval.setText("请确认日期！");
        }
    }
}
