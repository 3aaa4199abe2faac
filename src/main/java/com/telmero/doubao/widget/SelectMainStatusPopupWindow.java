/*
 * Inflates the stage layout into a full-width, content-high focusable popup and routes clicks on
 * its three stage buttons to one listener supplied by the caller, which must tell the buttons
 * apart by view id.
 */
package com.telmero.doubao.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telmero.doubao.R;

/**
 * Bottom popup to choose the stage: prepare, pregnant or newborn.
 */
public class SelectMainStatusPopupWindow extends PopupWindow {

    public SelectMainStatusPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context.getLayoutInflater().inflate(R.layout.pw_select_main_status, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.btn_prepare).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.btn_pregnant).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.btn_newborn).setOnClickListener(itemsOnClick);
    }
}
