/*
 * Collects the born baby's gender and birth date and saves them through DBManager, with
 * main_status set to "newborn". The gender is held in mBornGender, which stays 0 until an icon is
 * tapped. The date is held in three int fields that start at today. The date picker replaces them
 * through reSetBornInfo, which also refreshes the shown text. Save refuses to go on while no
 * gender is chosen; otherwise it writes each value, sets account_status to "1" and opens
 * FinishSetUserStatusActivity.
 */
package com.telmero.doubao.activity.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.HandyTool;

import java.util.Calendar;

//宝宝已出生的用户，设置宝宝的性别和出生日期
public class SetNewBornInfoActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * 0 means no choice has been made and blocks saving; only selectGender sets 1 or 2.
     */
    private int mBornGender = 0;    //1：boy   2：girl  baby当前的性别

    private ImageView mImgBoyIcon;
    private TextView mTvBoyIconMsg;

    private ImageView mImgGirlIcon;
    private TextView mTvGirlIconMsg;

    //宝宝出生日期
    private int mBornYear;
    /**
     * The month is kept 0-based, as Calendar and DatePicker give it, so January is 0. Only the
     * displayed text adds 1, and the stored born_month stays 0-based.
     */
    private int mBornMonth;
    private int mBornDay;
    private RelativeLayout mRlSelectBornDate;
    private TextView mTvBornDate;

    private Button mBtnSave;

    private DBManager mDBManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_born_info);
        SysApplication.getInstance().addActivity(this);

        mDBManager = new DBManager(this);

        bindViews();

        initValue();

        //设置状态栏的颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {
        mImgBoyIcon = findViewById(R.id.boyicon);
        mImgBoyIcon.setOnClickListener(this);
        mTvBoyIconMsg = findViewById(R.id.boyicon_msg);

        mImgGirlIcon = findViewById(R.id.girlicon);
        mImgGirlIcon.setOnClickListener(this);
        mTvGirlIconMsg = findViewById(R.id.girlicon_msg);

        mRlSelectBornDate = findViewById(R.id.select_born_date);
        mRlSelectBornDate.setOnClickListener(this);
        mTvBornDate = findViewById(R.id.show_date);

        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
    }

    private void initValue() {
        Calendar cal = Calendar.getInstance();
        mBornYear = cal.get(Calendar.YEAR);
        mBornMonth = cal.get(Calendar.MONTH);
        mBornDay = cal.get(Calendar.DAY_OF_MONTH);

        reSetBornInfo(mBornYear, mBornMonth, mBornDay);
    }

    /**
     * Sets the gender and swaps both icons and both label weights together, so exactly one side
     * shows as selected after any tap.
     */
    private void selectGender(boolean isBoy) {
        if (isBoy) {
            mBornGender = 1;
            mImgBoyIcon.setImageResource(R.mipmap.boyicon_selected);
            mImgGirlIcon.setImageResource(R.mipmap.girlicon);

            mTvBoyIconMsg.setTypeface(Typeface.DEFAULT_BOLD);
            mTvGirlIconMsg.setTypeface(Typeface.DEFAULT);

        } else {
            mBornGender = 2;
            mImgBoyIcon.setImageResource(R.mipmap.boyicon);
            mImgGirlIcon.setImageResource(R.mipmap.girlicon_selected);

            mTvBoyIconMsg.setTypeface(Typeface.DEFAULT);
            mTvGirlIconMsg.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.boyicon:
                selectGender(true);
                break;
            case R.id.girlicon:
                selectGender(false);
                break;
            case R.id.select_born_date:
                // The picker opens on the date currently held, which is today at first or the last
                // one picked, and calls back onDateSet on this activity.
                DatePickerDialog dpd = new DatePickerDialog(this, this, mBornYear, mBornMonth, mBornDay);
                dpd.show();
                break;
            case R.id.btn_save:

                // Without this check the save would fall into the else branch below and store "f"
                // for a gender that was never chosen.
                if (mBornGender == 0) {
                    Toast.makeText(this, "请点击图标，选择宝宝的性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDBManager.updateAccountInfo("main_status", "newborn");
                // Numbers are stored as decimal strings; for example, month index 4 and day 9 are
                // saved as "4" and "9", while the screen shows 5 for that month.
                mDBManager.updateAccountInfo("born_year", mBornYear + "");
                mDBManager.updateAccountInfo("born_month", mBornMonth + "");
                mDBManager.updateAccountInfo("born_day", mBornDay + "");
                if (mBornGender == 1) {
                    mDBManager.updateAccountInfo("baby_gender", "m");
                } else {
                    mDBManager.updateAccountInfo("baby_gender", "f");
                }
                mDBManager.updateAccountInfo("account_status", "1");

                Intent intent = new Intent(SetNewBornInfoActivity.this, FinishSetUserStatusActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        reSetBornInfo(year, month, day);
    }

    /**
     * The one place that updates the held date and its label, used both at start and after a pick,
     * so the fields and the text stay in step. For month 0 and day 5 the label reads year-1-5.
     */
    private void reSetBornInfo(int year, int month, int day) {
        mBornYear = year;
        mBornMonth = month;
        mBornDay = day;

        String msg = year + "-" + (month + 1) + "-" + day;
        mTvBornDate.setText(msg);
    }

}
