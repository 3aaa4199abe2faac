/*
 * Checks that sharing hands a SendMessageToWX request to the WeChat package for both scenes. An
 * article screen sends its link, title and optional thumbnail, and the sample screen sends plain
 * text and a web page. Before each test a package entry is installed. tapPopup picks a scene in
 * the share popup, and sentToWeixin checks the next started activity and rebuilds the request from
 * its extras.
 */
package com.telmero.doubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.telmero.doubao.activity.sample.SampleWeixinActivity;
import com.telmero.doubao.activity.webview.ArticleWikiWebViewActivity;
import com.telmero.doubao.net.DataService;
import com.telmero.doubao.utils.FileHelper;
import com.telmero.doubao.utils.SerializableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * WeChat itself is missing here: a bare package named com.tencent.mm stands in for it, and the
 * request that the real SDK hands on to it is read back with the SDK's own Req(Bundle).
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {

    /**
     * Installs a package entry with one signature, enough for the package manager to report the
     * package as installed.
     */
    @Before
    public void installWeixinStandIn() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The share button opens a popup window, and the scene buttons live in its content view.
     */
    private static void tapPopup(int buttonId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(buttonId).performClick();
    }

    /**
     * The intent must target the WeChat package, and its extras are turned back into the request
     * that was sent.
     */
    private static SendMessageToWX.Req sentToWeixin(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    /**
     * Builds an article row with an id, a title of 标题 followed by the id, base type wiki, the
     * given show_type and one image name. The row is passed as a SerializableMap in the "map"
     * extra, as the list screens do.
     */
    private static ArticleWikiWebViewActivity openArticle(String id, int showType, String img) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("title", "标题" + id);
        row.put("base_type", "wiki");
        row.put("show_type", showType);
        row.put("imgs", new ArrayList<>(Arrays.asList(img)));
        Intent intent = new Intent().putExtra("map", new SerializableMap(row));
        return Robolectric.buildActivity(ArticleWikiWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void articleSharesItsUrlTitleAndThumbToFriendsAndMoments() throws Exception {
        new FileHelper(RuntimeEnvironment.getApplication()).save("thumb",
                Files.readAllBytes(new File("stubs/standin/data/images/img1.png").toPath()));
        ArticleWikiWebViewActivity activity = openArticle("n002", 1, "thumb");

        activity.findViewById(R.id.share).performClick();
        tapPopup(R.id.btn_share_timeline);
        SendMessageToWX.Req req = sentToWeixin(activity);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题n002", req.message.title);
        // The shared link is the article URL built from the row's id and base type.
        assertEquals(DataService.getArticleUrlById("n002", "wiki"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // an article without images goes to a friend without a thumbnail
        ArticleWikiWebViewActivity plain = openArticle("n001", 0, "");
        plain.findViewById(R.id.share).performClick();
        tapPopup(R.id.btn_share_friend);
        req = sentToWeixin(plain);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertNull(req.message.thumbData);
    }

    @Test
    public void sampleSendsTextAndAWebPage() {
        SampleWeixinActivity activity = Robolectric.buildActivity(SampleWeixinActivity.class).setup().get();
        activity.findViewById(R.id.send_friend).performClick();
        // The friend button both shows a toast and sends a text object with the same words.
        assertEquals("发送给朋友", ShadowToast.getTextOfLatestToast());
        assertEquals("发送给朋友", ((WXTextObject) sentToWeixin(activity).message.mediaObject).text);

        // The moments button goes through the same popup, and the web page sent carries a fixed
        // homepage URL.
        activity.findViewById(R.id.send_circle).performClick();
        tapPopup(R.id.btn_share_timeline);
        SendMessageToWX.Req req = sentToWeixin(activity);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://homepage.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
