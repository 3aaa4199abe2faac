package com.telmero.doubao;

import static com.telmero.doubao.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.search.SearchActivity;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.utils.SerializableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started by each test; stopServer calls stop on it without a null check.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for the Home list's adapter first, so Home's rows are already saved under 101 before
     * searching. Tapping the search box must start SearchActivity, which is then built from that
     * very intent.
     */
    private SearchActivity openSearchFromHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ListView) main.findViewById(R.id.lv_home)).getAdapter() != null);
        main.findViewById(R.id.search_input).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Each search installs a new adapter, so the wait compares against the adapter held before the
     * tap. A search that leaves the same adapter in place times out after ten seconds.
     */
    private static ListView search(SearchActivity activity, String keyword) throws InterruptedException {
        ListView lv = activity.findViewById(R.id.lv_search);
        ListAdapter before = lv.getAdapter();
        ((EditText) activity.findViewById(R.id.search_input)).setText(keyword);
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> lv.getAdapter() != before);
        return lv;
    }

    @Test
    public void searchListsMatchesLoadsTheNextPageAndOpensARow() throws Exception {
        server = StandIn.start();
        SearchActivity activity = openSearchFromHome();
        ListView lv = search(activity, "孕");
        assertEquals(10, lv.getAdapter().getCount());
        // rows already held under 101 by the Home tab are not saved again
        DBManager db = new DBManager(activity);
        HashSet<Object> held = new HashSet<>();
        for (HashMap<String, Object> row : db.getArticleMenu(50, 101)) {
            held.add(row.get("_id"));
        }
        HashSet<Object> saved = new HashSet<>();
        for (HashMap<String, Object> row : db.getArticleMenu(50, 111)) {
            saved.add(row.get("_id"));
        }
        // Each shown row is held under exactly one of 101 and 111: the != between the two contains
        // results is true only when one holds it and the other does not.
        for (int i = 0; i < 10; i++) {
            Object id = ((HashMap) lv.getAdapter().getItem(i)).get("_id");
            assertTrue(held.contains(id) != saved.contains(id));
        }

        // scrolling to the end asks for the rows after the ten held
        lv.setSelection(9);
        waitFor(() -> lv.getAdapter().getCount() > 10);
        assertEquals(17, lv.getAdapter().getCount());
        assertTrue(((String) ((HashMap) lv.getAdapter().getItem(16)).get("title")).contains("孕"));

        // Position 16 here is the last row, with no header offset, and its map must reach the
        // article screen unchanged.
        lv.performItemClick(null, 16, 16);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleWikiWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(lv.getAdapter().getItem(16), ((SerializableMap) opened.getSerializableExtra("map")).getMap());

        // The back arrow finishes the search screen.
        activity.findViewById(R.id.back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewSearchAsksForItsNextPageFromItsOwnRows() throws Exception {
        server = StandIn.start();
        SearchActivity activity = openSearchFromHome();
        assertEquals(1, search(activity, "叶酸").getCount());

        ListView lv = search(activity, "图集");
        lv.setSelection(9);
        waitFor(() -> lv.getAdapter().getCount() > 10);
        HashSet<Object> ids = new HashSet<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ids.add(((HashMap) lv.getAdapter().getItem(i)).get("_id"));
        }
        assertEquals(14, lv.getAdapter().getCount());
        assertEquals(14, ids.size());
    }

    @Test
    public void aFailedPageLoadSaysSoAndTheNextScrollTriesAgain() throws Exception {
        server = StandIn.start();
        SearchActivity activity = openSearchFromHome();
        ListView lv = search(activity, "孕");
        // With the server stopped, the page request fails and shows net_request_fail.
        server.stop();
        lv.setSelection(9);
        waitFor(() -> activity.getString(R.string.net_request_fail).equals(ShadowToast.getTextOfLatestToast()));

        server = StandIn.start();
        // Scrolling to the top and idling before returning to row 9 makes reaching the end a new
        // event, so the page is requested again and yields the same 17 rows.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        lv.setSelection(9);
        waitFor(() -> lv.getAdapter().getCount() > 10);
        assertEquals(17, lv.getAdapter().getCount());
    }

    @Test
    public void keyboardSearchWithNoMatchListsNothing() throws Exception {
        server = StandIn.start();
        SearchActivity activity = openSearchFromHome();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("没有这个词");
        // The keyboard's search action runs the same search as the button; an unmatched word still
        // installs an adapter, with zero rows.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = activity.findViewById(R.id.lv_search);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(0, lv.getAdapter().getCount());
    }
}
