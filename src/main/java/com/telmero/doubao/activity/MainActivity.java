/*
 * Runs the app's main screen. onCreate collects the four tab views in layout order, makes the
 * activity their click listener and calls selectTab(0). A tab click is mapped back to an index by
 * matching the view, and mTabs and mFragments stay in step by index, so slot i of both belongs to
 * the same tab. Every switch is one FragmentTransaction that hides all existing fragments, then
 * adds or shows the chosen one.
 */
package com.telmero.doubao.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.app.SysApplication;
import com.telmero.doubao.fragment.AboutFragment;
import com.telmero.doubao.fragment.HeartFragment;
import com.telmero.doubao.fragment.HomeFragment;
import com.telmero.doubao.fragment.MediaFragment;
import com.telmero.doubao.utils.HandyTool;

/**
 * The launcher: four tabs over one fragment container, Home shown first. A tab's fragment is made
 * on its first tap and kept, hidden, while another tab shows.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView[] mTabs;
    /**
     * Slot i holds the fragment of mTabs[i], or null until that tab is first selected.
     */
    private Fragment[] mFragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);

        mTabs = new TextView[] {
                findViewById(R.id.tab_home),
                findViewById(R.id.tab_media),
                findViewById(R.id.tab_heart),
                findViewById(R.id.tab_about)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // Must run after mTabs is filled, because selectTab sets each tab's selected state.
        selectTab(0);

        HandyTool.setStatusColor(this, R.color.bg_black);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            // Views are matched by identity; a click from a view not in mTabs changes nothing.
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSelected(i == index);
            if (mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = newTabFragment(index);
            transaction.add(R.id.fl_content, mFragments[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        transaction.commit();
    }

    /**
     * Index 0 to 2 pick Home, Media and Heart; any other index falls through to About.
     */
    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MediaFragment();
            case 2:
                return new HeartFragment();
            default:
                return new AboutFragment();
        }
    }
}
