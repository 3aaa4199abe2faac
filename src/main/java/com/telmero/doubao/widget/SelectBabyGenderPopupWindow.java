/*
 * Inflates the gender layout into a full-width, content-high popup that takes focus, and passes
 * clicks on the boy and girl icons to the caller's listener, which tells them apart by view id.
 */
package com.telmero.doubao.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telmero.doubao.R;

/**
 * Bottom popup to choose the baby's gender.
 */
public class SelectBabyGenderPopupWindow extends PopupWindow {

    public SelectBabyGenderPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context.getLayoutInflater().inflate(R.layout.pw_select_baby_gender, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.btn_select_boy_icon).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.btn_select_girl_icon).setOnClickListener(itemsOnClick);
    }
}
