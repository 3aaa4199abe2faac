/*
 * Robolectric tests of the About tab and the stage setup screens, driven by clicks and checked
 * against the account values in DBManager. Tests write account keys such as account_status,
 * main_status and the born date directly through the db field, then open screens afresh so they
 * read the new values. Started activities are read from the shadow's queue of started intents, and
 * toasts from ShadowToast.
 */
package com.telmero.doubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.register.MdnStep1InputMdnActivity;
import com.telmero.doubao.activity.star.MyStaredActivity;
import com.telmero.doubao.activity.user.FinishSetUserStatusActivity;
import com.telmero.doubao.activity.user.SelectUserMainStatusActivity;
import com.telmero.doubao.activity.user.SetNewBornInfoActivity;
import com.telmero.doubao.activity.user.SetPregnantInfoActivity;
import com.telmero.doubao.activity.user.ShowUserInfoActivity;
import com.telmero.doubao.activity.webview.SimpleWebViewActivity;
import com.telmero.doubao.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutAndStageTest {
    /**
     * Built on the Robolectric application, so it reads and writes the same tables as the
     * activities under test.
     */
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

    private static MainActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_about).performClick();
        // The tab click commits a FragmentTransaction, which runs later on the main looper; idling
        // it makes the About fragment exist before the test looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity takes the oldest started intent off the queue, so each call
        // checks the next activity started since the previous check.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void storeStage(String status, Calendar date) {
        db.updateAccountInfo("account_status", "1");
        db.updateAccountInfo("main_status", status);
        db.updateAccountInfo("born_year", "" + date.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so a date in March is stored as 2; the due-date assertion
        // below adds 1 back.
        db.updateAccountInfo("born_month", "" + date.get(Calendar.MONTH));
        db.updateAccountInfo("born_day", "" + date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aboutHeaderFollowsTheStageRowsOpenTheirScreensAndLogoutClears() {
        MainActivity main = openAbout();
        assertEquals("请点击完善信息", text(main, R.id.about_title));
        ListView rows = main.findViewById(R.id.lv_about);
        // With no stage stored, row 0 leads to the stage picker; later, with a stage and
        // login_status 1, the same row leads to ShowUserInfoActivity.
        rows.performItemClick(null, 0, 0);
        assertEquals(SelectUserMainStatusActivity.class.getName(), started(main));
        rows.performItemClick(null, 1, 1);
        assertEquals(MyStaredActivity.class.getName(), started(main));
        rows.performItemClick(null, 2, 2);
        assertEquals(SimpleWebViewActivity.class.getName(), started(main));

        db.updateAccountInfo("account_status", "1");
        db.updateAccountInfo("main_status", "prepare");
        // A new MainActivity is opened so the header is built again from the updated account rows.
        assertEquals("备孕中……", text(openAbout(), R.id.about_title));

        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 20);
        // The stage value is spelled pragnant, the same spelling the pregnant screen stores.
        storeStage("pragnant", due);
        main = openAbout();
        assertEquals("距离宝宝出生还有20天", text(main, R.id.about_title));
        assertEquals("预产期是　" + due.get(Calendar.YEAR) + "年" + (due.get(Calendar.MONTH) + 1) + "月"
                + due.get(Calendar.DAY_OF_MONTH) + "日", text(main, R.id.about_info));

        Calendar born = Calendar.getInstance();
        born.add(Calendar.DATE, -1);
        storeStage("newborn", born);
        db.updateAccountInfo("login_status", "1");
        main = openAbout();
        assertEquals("宝宝已经出生2天了", text(main, R.id.about_title));
        ((ListView) main.findViewById(R.id.lv_about)).performItemClick(null, 0, 0);
        assertEquals(ShowUserInfoActivity.class.getName(), started(main));

        main.findViewById(R.id.btn_logout).performClick();
        // Logout shows the clear-database toast and recreates the tables with no account values,
        // so the header and the first row go back to their logged-out text.
        assertEquals(main.getString(R.string.clear_local_database), ShadowToast.getTextOfLatestToast());
        assertTrue(db.checkTablesExist());
        assertTrue(db.getAccountInfo().isEmpty());
        assertEquals("请点击完善信息", text(main, R.id.about_title));
        assertEquals("登陆 / 注册", ((java.util.Map) ((ListView) main.findViewById(R.id.lv_about))
                .getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void eachStageIsStoredAndLeadsOnToRegistration() {
        // One stage screen is reused: pregnant and newborn clicks each start their info screen,
        // and the prepare click comes last.
        SelectUserMainStatusActivity select = Robolectric.buildActivity(SelectUserMainStatusActivity.class).setup().get();
        select.findViewById(R.id.pregnant).performClick();
        assertEquals(SetPregnantInfoActivity.class.getName(), started(select));
        select.findViewById(R.id.newborn).performClick();
        assertEquals(SetNewBornInfoActivity.class.getName(), started(select));

        SetNewBornInfoActivity newborn = Robolectric.buildActivity(SetNewBornInfoActivity.class).setup().get();
        newborn.findViewById(R.id.btn_save).performClick();
        // Saving a newborn without a gender only shows a toast; account_status stays unset.
        assertEquals("请点击图标，选择宝宝的性别", ShadowToast.getTextOfLatestToast());
        assertNull(db.getAccountInfo("account_status"));
        newborn.findViewById(R.id.girlicon).performClick();
        newborn.findViewById(R.id.btn_save).performClick();
        // Once the girl icon is chosen, the save stores main_status newborn and baby_gender f,
        // then moves to the finish screen.
        assertEquals(FinishSetUserStatusActivity.class.getName(), started(newborn));
        assertEquals("newborn", db.getAccountInfo("main_status"));
        assertEquals("f", db.getAccountInfo("baby_gender"));

        SetPregnantInfoActivity pregnant = Robolectric.buildActivity(SetPregnantInfoActivity.class).setup().get();
        pregnant.findViewById(R.id.btn_save).performClick();
        // The pregnant screen saves with whatever date it opens with; no input is needed.
        assertEquals(FinishSetUserStatusActivity.class.getName(), started(pregnant));
        assertEquals("pragnant", db.getAccountInfo("main_status"));

        select.findViewById(R.id.prepare).performClick();
        // prepare needs no details, so the click stores the stage, sets account_status to 1 and
        // goes straight to the finish screen.
        assertEquals(FinishSetUserStatusActivity.class.getName(), started(select));
        assertEquals("prepare", db.getAccountInfo("main_status"));
        assertEquals("1", db.getAccountInfo("account_status"));

        // with a stage chosen, the stage screen sends the user on to registration
        SelectUserMainStatusActivity again = Robolectric.buildActivity(SelectUserMainStatusActivity.class).setup().get();
        // The screen also finishes itself as it starts registration.
        assertEquals(MdnStep1InputMdnActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void finishSetupRegistersLaterOrGoesOnWhenLoggedIn() {
        FinishSetUserStatusActivity finish = Robolectric.buildActivity(FinishSetUserStatusActivity.class).setup().get();
        // When not logged in, the finish screen waits for a choice instead of moving on.
        assertNull(shadowOf(finish).getNextStartedActivity());
        finish.findViewById(R.id.register).performClick();
        assertEquals(MdnStep1InputMdnActivity.class.getName(), started(finish));
        finish.findViewById(R.id.no_register).performClick();
        assertEquals(MainActivity.class.getName(), started(finish));

        db.updateAccountInfo("login_status", "1");
        finish = Robolectric.buildActivity(FinishSetUserStatusActivity.class).setup().get();
        // With login_status 1, the screen skips the choice and starts MainActivity during setup.
        assertEquals(MainActivity.class.getName(), started(finish));
    }
}
