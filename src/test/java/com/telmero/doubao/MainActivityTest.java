/*
 * Starts MainActivity without a server and checks its first state and a tab switch. It checks that
 * the database tables exist, that the Home fragment fills fl_content with the Home tab selected,
 * and the label of the heart tab. Tapping the heart tab must move the selection and show lv_heart
 * in place of lv_home.
 */
package com.telmero.doubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeTabAndCreatesTables() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new DBManager(RuntimeEnvironment.getApplication()).checkTablesExist());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());
        assertEquals("工具", ((TextView) activity.findViewById(R.id.tab_heart)).getText().toString());

        // The switch only takes full effect after the looper is idled again, so selection and
        // visibility are read after that.
        activity.findViewById(R.id.tab_heart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tab_heart).isSelected());
        assertFalse(activity.findViewById(R.id.tab_home).isSelected());
        assertTrue(activity.findViewById(R.id.lv_heart).isShown());
        assertFalse(activity.findViewById(R.id.lv_home).isShown());
    }
}
