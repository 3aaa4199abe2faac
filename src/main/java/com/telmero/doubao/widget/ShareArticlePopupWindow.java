package com.telmero.doubao.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telmero.doubao.R;

/**
 * Bottom popup with the two share targets; each button hands its click to the listener.
 */
public class ShareArticlePopupWindow extends PopupWindow {

    public ShareArticlePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context.getLayoutInflater().inflate(R.layout.pw_share_article, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.btn_share_friend).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.btn_share_timeline).setOnClickListener(itemsOnClick);
    }
}
