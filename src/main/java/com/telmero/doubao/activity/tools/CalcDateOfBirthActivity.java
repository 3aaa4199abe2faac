/*
 * Converts between two dates that lie a fixed 283 days apart. initValue takes the born date from
 * the intent or from defaults, subtracts 283 days to get the earlier date and shows both. The user
 * can pick the earlier date in a DatePickerDialog, press Calc to set the born date 283 days after
 * it, and press Save to return the born fields to the caller. All steps share the year, month and
 * day fields, with months zero-based as Calendar keeps them.
 */
package com.telmero.doubao.activity.tools;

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
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.constants.Constants;
import com.telmero.doubao.utils.HandyTool;

import java.util.Calendar;

public class CalcDateOfBirthActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private RelativeLayout mRlSelectLastYJDate;
    private TextView mTvLastYJDate;
    private TextView mTvBornDate;
    private Button mBtnCalc;
    private Button mBtnSave;

    /**
     * Earlier date, month zero-based; set by initValue and onDateSet and read by calcDateOfBirth.
     */
    private int mLastYJYear;
    private int mLastYJMonth;
    private int mLastYJDay;

    /**
     * Born date, month zero-based; returned on Save.
     */
    private int mBornYear;
    private int mBornMonth;
    private int mBornDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_date_of_birth);
        SysApplication.getInstance().addActivity(CalcDateOfBirthActivity.this);
        bindViews();
        initValue();
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews()
    {
        mRlSelectLastYJDate = findViewById(R.id.select_last_yj_date);
        mRlSelectLastYJDate.setOnClickListener(CalcDateOfBirthActivity.this);

        mTvBornDate = findViewById(R.id.show_date);
        mTvLastYJDate = findViewById(R.id.last_yj_date);
        mTvLastYJDate.setOnClickListener(CalcDateOfBirthActivity.this);

        mBtnCalc = findViewById(R.id.btn_calc);
        mBtnCalc.setOnClickListener(CalcDateOfBirthActivity.this);

        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(CalcDateOfBirthActivity.this);
    }

    private void initValue()
    {
        Intent intent = getIntent();
        mBornYear  = intent.getIntExtra("bornYear", 2017);
        // The default month 5 is zero-based, so with no extras the screen shows a born date of
        // 2017-6-1.
        mBornMonth = intent.getIntExtra("bornMonth", 5);
        mBornDay   = intent.getIntExtra("bornDay", 1);

        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, and add(DATE) rolls over month and year bounds. So
        // 2017-6-1 minus 283 days gives 2016-8-22.
        cal.set(mBornYear, mBornMonth, mBornDay);
        cal.add(Calendar.DATE, -283);
        mLastYJYear = cal.get(Calendar.YEAR);
        mLastYJMonth = cal.get(Calendar.MONTH);
        mLastYJDay = cal.get(Calendar.DAY_OF_MONTH);

        String msg = "";
        // The display adds 1 to the zero-based month.
        msg = mBornYear + "-" + (mBornMonth + 1) + "-" + mBornDay;
        mTvBornDate.setText(msg);
        msg = mLastYJYear + "-" + (mLastYJMonth + 1) + "-" + mLastYJDay;
        mTvLastYJDate.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_yj_date:
            case R.id.select_last_yj_date:
                // The dialog opens on the current earlier date and reports the choice to this
                // activity's onDateSet.
                DatePickerDialog dpd = new DatePickerDialog(CalcDateOfBirthActivity.this, this, mLastYJYear, mLastYJMonth, mLastYJDay);
                dpd.show();
                break;
            case R.id.btn_calc:
                calcDateOfBirth();
                break;
            case R.id.btn_save:
                Intent intent = new Intent();
                intent.putExtra("bornYear", mBornYear);
                intent.putExtra("bornMonth", mBornMonth);
                intent.putExtra("bornDay", mBornDay);
                // Returns the born fields as they stand, from the intent or from the last Calc,
                // with RES_CODE_CALC_DATE_OF_BIRTH. A picked date changes them only after Calc.
                setResult(Constants.RES_CODE_CALC_DATE_OF_BIRTH, intent);

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int y, int m, int d) {
        // The picker's month m is already zero-based, matching the fields; only the displayed text
        // adds 1.
        mLastYJYear = y;
        mLastYJMonth = m;
        mLastYJDay = d;
        String msg = "" + y + "-" + (m + 1) + "-" + d;
        mTvLastYJDate.setText(msg);
    }

    private void calcDateOfBirth()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(mLastYJYear, mLastYJMonth, mLastYJDay);
        // This is the reverse of the step in initValue: 2016-8-22 plus 283 days gives 2017-6-1
        // again.
        cal.add(Calendar.DATE, 283);
        mBornYear = cal.get(Calendar.YEAR);
        mBornMonth= cal.get(Calendar.MONTH);
        mBornDay  = cal.get(Calendar.DAY_OF_MONTH);
        String msg = "" + mBornYear + "-" + (mBornMonth + 1) + "-" + mBornDay;
        mTvBornDate.setText(msg);
    }
}
