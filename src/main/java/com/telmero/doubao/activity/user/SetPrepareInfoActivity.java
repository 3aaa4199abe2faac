/*
 * Shows the prepare-info layout, passes itself to SysApplication.addActivity and sets the status
 * bar color. bindViews, the click handler and the date callback have empty bodies, so no view is
 * bound, and taps or picked dates change no state.
 */
package com.telmero.doubao.activity.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.utils.HandyTool;

//准备怀孕的用户的信息页面
public class SetPrepareInfoActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_prepare_info);
        SysApplication.getInstance().addActivity(this);
        bindViews();
        //设置状态栏的颜色
        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    private void bindViews() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

    }
}
