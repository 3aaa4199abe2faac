package com.telmero.doubao;

import static com.telmero.doubao.StandIn.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import com.telmero.doubao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

/**
 * The README's start command: the stand-in server on the port of res/values/settings.xml, then
 * MainActivity under Robolectric, the app's host here; prints what the first screen shows.
 * Not part of the test run (run it with -Dtest=AppStartExample).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void start() throws Exception {
        StandInServer.main(new String[0]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = activity.findViewById(R.id.lv_home);
        waitFor(() -> home.getAdapter() != null);

        StringBuilder screen = new StringBuilder("MainActivity tabs:");
        for (int id : new int[] {R.id.tab_home, R.id.tab_media, R.id.tab_heart, R.id.tab_about}) {
            TextView tab = activity.findViewById(id);
            screen.append(' ').append(tab.getText()).append(tab.isSelected() ? "(shown)" : "");
        }
        screen.append("\nHome articles:");
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            Object row = home.getAdapter().getItem(i);
            if (row != null) {
                Object title = ((Map) row).get("title");
                screen.append("\n  ").append(title == null ? "[点击加载更多]" : title);
            }
        }
        System.out.println(screen);
    }
}
