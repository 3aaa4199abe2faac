package com.telmero.doubao;

import static com.telmero.doubao.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.adapter.UpdateAdapter;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.SerializableMap;
import com.telmero.doubao.utils.SignTool;
import com.telmero.doubao.view.HomeListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMediaListTest {
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The list wraps its UpdateAdapter in a HeaderViewListAdapter, so the wrapper is unwrapped to
     * reach the rows. Null means no sync result has been shown yet; any other kind of adapter
     * would fail the cast.
     */
    static UpdateAdapter shownAdapter(ListView lv) {
        return lv.getAdapter() == null ? null
                : (UpdateAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Waits until the list exists and has an adapter, which only happens after the tab's first
     * load has been shown.
     */
    static ListView openTab(MainActivity activity, int tabId, int listId) throws InterruptedException {
        activity.findViewById(tabId).performClick();
        waitFor(() -> activity.findViewById(listId) != null
                && shownAdapter((ListView) activity.findViewById(listId)) != null);
        return activity.findViewById(listId);
    }

    @Test
    public void homeSyncsSavesImagesShowsRowsAndThenReadsTheCache() throws Exception {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = openTab(activity, R.id.tab_home, R.id.lv_home);
        UpdateAdapter adapter = shownAdapter(lv);

        // Ten data rows plus one trailing row at index 10 whose view type is -1.
        assertEquals(11, adapter.getCount());
        assertEquals(-1, adapter.getItemViewType(10));
        // The ten rows must also have been written to the database under 101.
        assertEquals(10, new DBManager(app).getArticleMenu(20, 101).size());
        HashSet<Integer> types = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            types.add(adapter.getItemViewType(i));
            HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(i);
            // Images arrive in the background under local names held in "imgs" and relative to the
            // files directory, so each is awaited before its row is drawn.
            if (row.get("imgs") != null) {
                for (String img : (ArrayList<String>) row.get("imgs")) {
                    waitFor(() -> new File(app.getFilesDir(), img).length() > 0);
                }
            }
            View view = adapter.getView(i, null, lv);
            assertEquals(row.get("title"), ((TextView) view.findViewById(R.id.title)).getText().toString());
            if (adapter.getItemViewType(i) == 1) {
                // the stand-in's images are 32x24; a missing file decodes to 100x100 here
                Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.image)).getDrawable()).getBitmap();
                assertEquals(32, shown.getWidth());
            }
        }
        // Across the ten rows, each of the four view types 0 to 3 must appear.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), types);
        // A saved image's local name is the MD5 of its full download URL, for example
        // DataService.IMAGE_URL followed by "img1.png".
        String first = SignTool.getMD5(DataService.IMAGE_URL + "img1.png");
        assertTrue(new File(app.getFilesDir(), first).exists());

        // a second start shows the cached rows at once, without a sync
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(11, shownAdapter((ListView) again.findViewById(R.id.lv_home)).getCount());
    }

    @Test
    public void anImageTheServerLacksIsNotSavedSoALaterListAsksAgain() throws Exception {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> row = new HashMap<>();
        row.put("show_imgs", new ArrayList<>(Arrays.asList("missing.png", "img1.png")));
        ArrayList<HashMap<String, Object>> list = new ArrayList<>(Arrays.asList(row));
        // preShowInItemList turns the "show_imgs" names into local file names under "imgs" and
        // starts the downloads; the list keeps their order.
        ArrayList<String> local = (ArrayList<String>) DataService.preShowInItemList(app, list).get(0).get("imgs");

        // The served image at index 1 is awaited first, then a short sleep gives the failing
        // download time to finish, so that the missing file at index 0 is not just late.
        waitFor(() -> new File(app.getFilesDir(), local.get(1)).length() > 0);
        Thread.sleep(300);
        assertTrue(!new File(app.getFilesDir(), local.get(0)).exists());
    }

    @Test
    public void mediaSyncsImageGroupsUnder103() throws Exception {
        server = StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = openTab(activity, R.id.tab_media, R.id.lv_media);

        assertEquals(11, shownAdapter(lv).getCount());
        ArrayList<HashMap<String, Object>> saved = new DBManager(activity).getArticleMenu(20, 103);
        assertEquals(10, saved.size());
        assertEquals("imagegroup", saved.get(0).get("base_type"));
    }

    /**
     * Simulates a drag at a fixed x: down at y 10, a move by distance, and up at the same point.
     */
    static void pull(ListView lv, float distance) {
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    /**
     * Reads through the list's own adapter, whose positions count the header, so the first data
     * row is at position 1.
     */
    static String idAt(ListView lv, int position) {
        return (String) ((HashMap) lv.getAdapter().getItem(position)).get("_id");
    }

    @Test
    public void moreRowAndPullSyncAgainAndTappedArticlesOpen() throws Exception {
        server = StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = openTab(activity, R.id.tab_home, R.id.lv_home);

        // Position 11 is the trailing row after the header and ten rows. Tapping it fetches
        // another page, and 22 is the header, twenty rows and the trailing row. The new page sits
        // first, so n011 leads and n001 moves to position 11.
        lv.performItemClick(null, 11, 11);
        waitFor(() -> lv.getAdapter().getCount() == 22);
        assertEquals("n011", idAt(lv, 1));
        assertEquals("n001", idAt(lv, 11));
        // A tap on a row from either page starts the article screen, with the row's map in the
        // "map" extra.
        for (int position : new int[] {1, 20}) {
            lv.performItemClick(null, position, position);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ArticleWikiWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(lv.getAdapter().getItem(position), ((SerializableMap) intent.getSerializableExtra("map")).getMap());
        }

        // A 400 px pull passes the header height and triggers a refresh. The count goes from 22 to
        // 25, so three new rows go in at the top, led by n021.
        pull(lv, 400);
        waitFor(() -> lv.getAdapter().getCount() == 25);
        assertEquals("n021", idAt(lv, 1));

        // Position 24 is now the last position, and tapping it starts no activity.
        lv.performItemClick(null, 24, 24);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ListView media = openTab(activity, R.id.tab_media, R.id.lv_media);
        media.performItemClick(null, 11, 11);
        // The Media tab has its own trailing row. 16 is the header, fourteen rows and the trailing
        // row, with g011 first.
        waitFor(() -> media.getAdapter().getCount() == 16);
        assertEquals("g011", idAt(media, 1));
    }

    /**
     * No server is needed, because the test replaces the refresh listener and only counts calls.
     */
    @Test
    public void onlyAPullPastTheHeaderCallsTheRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeListView lv = activity.findViewById(R.id.lv_home);
        int[] calls = {0};
        lv.setonRefreshListener(() -> calls[0]++);
        // Converts a 60 dp header height to pixels. A pull of exactly that distance must not
        // refresh, and twice that distance must refresh once, so the threshold lies between them.
        float header = 60 * activity.getResources().getDisplayMetrics().density;

        pull(lv, header);
        assertEquals(0, calls[0]);
        pull(lv, 2 * header);
        assertEquals(1, calls[0]);
    }

    @Test
    public void answersThatArriveAfterTheScreenIsGoneAreDropped() throws Exception {
        Throwable[] thrown = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread, so a callback that runs after the screen is
        // destroyed and then fails is recorded instead of being lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        // a port that takes the requests and never answers them until it is closed
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        DataService.ARTICLE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/article";
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().findViewById(R.id.tab_media).performClick();
            // The screen is destroyed while the Media request is still pending, and only then is
            // the socket closed, so the request fails after the screen is gone.
            screen.pause().stop().destroy();
            silent.close();
            // Waits up to two seconds for a background failure, then idles the main looper so
            // callbacks posted there run before the assertion.
            long end = System.currentTimeMillis() + 2000;
            while (thrown[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the previous handler even when the screen steps throw.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(thrown[0]);
    }

    @Test
    public void failedRequestAndRefusalShowTheirToasts() throws Exception {
        // Starting and then stopping the server leaves DataService pointing at a closed port, so
        // the first sync fails with the net_request_fail toast.
        server = StandIn.start();
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_request_fail),
                ShadowToast.getTextOfLatestToast());

        server = StandIn.start();
        // the account server knows no protocol 101 and answers an errorcode
        DataService.ARTICLE_URL = DataService.ACCOUNT_URL;
        // Clears the first toast so the wait below only sees the second screen's toast.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ErrorCode : 1004"));
    }
}
