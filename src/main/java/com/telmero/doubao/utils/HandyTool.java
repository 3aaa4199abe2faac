/*
 * Static helpers for an activity's window and input, and for turning fastjson trees into plain
 * Java collections. JSONArray2ArrayList hands each element to JSONObject2HashMap, which runs every
 * value through toPlain, so the conversion recurses to any depth.
 */
package com.telmero.doubao.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HandyTool {

    public static void setStatusColor(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
    }

    /**
     * Focuses the field and opens the soft keyboard once the field is laid out.
     */
    public static void autoShowInput(final EditText editText) {
        // requestFocus has no effect on a view that isn't focusable, so both flags are set first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Each element becomes a HashMap; nested arrays become ArrayLists.
     */
    public static ArrayList<HashMap<String, Object>> JSONArray2ArrayList(JSONArray ja) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < ja.size(); i++) {
            // Elements are read with getJSONObject, so top-level elements are expected to be
            // objects; arrays nested deeper go through toPlain and may hold any value.
            list.add(JSONObject2HashMap(ja.getJSONObject(i)));
        }
        return list;
    }

    public static HashMap<String, Object> JSONObject2HashMap(JSONObject jo) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : jo.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    /**
     * Example: {"a":[{"b":1},2]} becomes a HashMap whose "a" maps to an ArrayList of a HashMap
     * {b=1} and the Integer 2; scalars and null come back unchanged.
     */
    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return JSONObject2HashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        return value;
    }
}
