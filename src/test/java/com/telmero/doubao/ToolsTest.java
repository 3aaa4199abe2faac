/*
 * Covers the heart tab's tool list, the web page and due-date calculator it opens, the pregnant
 * and prepare info screens, and the sample database screen. The helper calcFrom plays a full round
 * trip: it starts the calculator for a result, picks a date in its picker, calculates, saves, and
 * hands the result back to the pregnant screen. The due date is checked against the last period
 * plus 283 days, formatted by shown.
 */
package com.telmero.doubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.sample.SampleDBActivity;
import com.telmero.doubao.activity.tools.CalcDateOfBirthActivity;
import com.telmero.doubao.activity.user.SetPregnantInfoActivity;
import com.telmero.doubao.activity.user.SetPrepareInfoActivity;
import com.telmero.doubao.activity.webview.SimpleWebViewActivity;
import com.telmero.doubao.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Reads a view's text as a plain String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats a date as year-month-day with a 1-based month and no zero padding, so March 5 ends
     * in "-3-5". This matches the text the screens show.
     */
    private static String shown(Calendar cal) {
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void heartRowsOpenTheWebPageAndTheCalculator() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_heart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = main.findViewById(R.id.lv_heart);
        // The heart list has six rows: position 4 opens the calculator, and position 1 opens a web
        // page titled by the "title" extra.
        assertEquals(6, lv.getAdapter().getCount());

        lv.performItemClick(null, 4, 4);
        assertEquals(CalcDateOfBirthActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        lv.performItemClick(null, 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("排卵期计算", web.getSerializableExtra("title"));

        // The web screen shows the title in its top bar, loads the "url" extra with JavaScript on,
        // and finishes on the back arrow.
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("排卵期计算", text(page, R.id.txt_topbar));
        assertEquals(web.getSerializableExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        page.findViewById(R.id.back_arrow).performClick();
        assertTrue(page.isFinishing());
    }

    /** Picks the last period date in the calculator, calculates and saves back to the pregnant screen. */
    private static void calcFrom(SetPregnantInfoActivity pregnant, Calendar lastPeriod) {
        // The pregnant screen starts the calculator for a result, and the same request intent is
        // later used to return the result.
        pregnant.findViewById(R.id.calc_date_of_birth).performClick();
        Intent request = shadowOf(pregnant).getNextStartedActivityForResult().intent;
        CalcDateOfBirthActivity calc = Robolectric.buildActivity(CalcDateOfBirthActivity.class, request).setup().get();
        calc.findViewById(R.id.select_last_yj_date).performClick();
        // The date button opens a DatePickerDialog; the chosen date only applies after the
        // positive button is tapped and the looper is idled.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH), lastPeriod.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        calc.findViewById(R.id.btn_calc).performClick();

        // For example, a last period ten days ago gives a due date 273 days ahead.
        Calendar due = (Calendar) lastPeriod.clone();
        due.add(Calendar.DATE, 283);
        assertEquals(shown(due), text(calc, R.id.show_date));
        calc.findViewById(R.id.btn_save).performClick();
        // Saving sets result code 1001, and receiveResult passes that result to the pregnant
        // screen, which then shows the same due date.
        assertEquals(1001, shadowOf(calc).getResultCode());
        shadowOf(pregnant).receiveResult(request, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
        assertEquals(shown(due), text(pregnant, R.id.show_date));
    }

    @Test
    public void dueDateIsTheLastPeriodPlus283DaysAndShowsTheDaysLeft() {
        SetPregnantInfoActivity pregnant = Robolectric.buildActivity(SetPregnantInfoActivity.class).setup().get();
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DATE, -10);
        calcFrom(pregnant, lastPeriod);
        // 283 minus the 10 days already passed leaves 273.
        assertEquals("距离预产期还有273天", text(pregnant, R.id.interval));

        // Moving the last period two years back puts the due date in the past, so the screen asks
        // for the date to be confirmed instead of counting days.
        lastPeriod.add(Calendar.YEAR, -2);
        calcFrom(pregnant, lastPeriod);
        assertEquals("请确认日期！", text(pregnant, R.id.interval));
    }

    @Test
    public void prepareScreenAndSampleDatabaseButtons() {
        // The prepare screen is only checked to start with its content view.
        assertNotNull(Robolectric.buildActivity(SetPrepareInfoActivity.class).setup().get()
                .findViewById(android.R.id.content));

        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Saves an account value so the test button has something to remove: after it,
        // getAccountInfo is empty.
        db.updateAccountInfo("mdn", "13800001111");
        SampleDBActivity sample = Robolectric.buildActivity(SampleDBActivity.class).setup().get();
        // Captures System.out around the tap to check the printed row, and the finally block
        // restores the original stream.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            sample.findViewById(R.id.db_test).performClick();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("aid = adfatitle = title"));
        assertTrue(db.getAccountInfo().isEmpty());
        // Drop removes the tables and create brings them back, as checkTablesExist shows.
        sample.findViewById(R.id.db_drop).performClick();
        assertFalse(db.checkTablesExist());
        sample.findViewById(R.id.db_create).performClick();
        assertTrue(db.checkTablesExist());
    }
}
