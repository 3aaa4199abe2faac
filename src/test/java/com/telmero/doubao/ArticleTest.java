/*
 * Tests the article page and the star list. row() builds an article row with the fields these
 * screens read, and the row is passed in an Intent as a SerializableMap under the map extra. The
 * page's WebView URL and star icon are checked through shadows, and the star list is read back by
 * opening MyStaredActivity anew.
 */
package com.telmero.doubao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmero.doubao.activity.star.MyStaredActivity;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.SerializableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * _id becomes the id parameter of the page URL, and base_type chooses its protocol.
     */
    private static HashMap<String, Object> row(String id) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("title", "标题" + id);
        row.put("show_type", 0);
        row.put("source", "育儿百科");
        row.put("base_type", "wiki");
        row.put("base_id", "wiki-" + id);
        row.put("comment_num", 1);
        row.put("good_num", 2);
        return row;
    }

    private static ListView openStars() {
        return Robolectric.buildActivity(MyStaredActivity.class).setup().get().findViewById(R.id.lv_star);
    }

    @Test
    public void articlePageUrlFollowsTheBaseType() {
        // Each pair is a base_type and the protocol number expected in the URL for it.
        for (String[] c : new String[][] {{"wiki", "121"}, {"imagegroup", "122"}}) {
            HashMap<String, Object> row = row("g003");
            row.put("base_type", c[0]);
            Intent open = new Intent().putExtra("map", new SerializableMap(row));
            WebView webView = Robolectric.buildActivity(ArticleWikiWebViewActivity.class, open).setup().get()
                    .findViewById(R.id.webview);
            // For wiki the expected form is ARTICLE_URL?protocol=121&id=g003.
            assertEquals(DataService.ARTICLE_URL + "?protocol=" + c[1] + "&id=g003", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void starringListsTheArticleAndUnstarringTakesItOut() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        rows.add(row("n001"));
        rows.add(row("n002"));
        // The row opened below is read back from the DB, so the star and the star list work on the
        // stored form of the row.
        db.saveArticleMenu(rows, 101);
        HashMap<String, Object> saved = db.getArticleMenu(10, 101).get(0);
        Intent open = new Intent().putExtra("map", new SerializableMap(saved));
        ArticleWikiWebViewActivity article = Robolectric.buildActivity(ArticleWikiWebViewActivity.class, open).setup().get();
        ImageView star = article.findViewById(R.id.star);

        star.performClick();
        assertEquals(article.getString(R.string.article_stared), ShadowToast.getTextOfLatestToast());
        // The star's drawable switches to the selected icon once starred.
        assertEquals(R.mipmap.new_love_tabbar_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        ListView stars = openStars();
        assertEquals(1, stars.getAdapter().getCount());
        stars.performItemClick(null, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleWikiWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The star list opens the same page with a map equal to the stored row.
        assertEquals(saved, ((SerializableMap) opened.getSerializableExtra("map")).getMap());

        // A second click on the same star unstars: the toast changes, the icon goes back to the
        // plain one, and the reopened star list is empty.
        star.performClick();
        assertEquals(article.getString(R.string.article_unstared), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.new_love_tabbar, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(0, openStars().getAdapter().getCount());
    }
}
