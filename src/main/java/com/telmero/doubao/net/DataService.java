/*
 * Builds signed JSON POST requests for the account and article endpoints and sends them
 * asynchronously through one shared OkHttpClient. Each reply goes to the caller's Callback on an
 * OkHttp worker thread. Each public request method fills a params map, and buildPostBody wraps it
 * with a protocol code plus the stored mdn and token once both are set. sendPostRequest then adds
 * timestamp and sign headers. Separately, preShowInItemList rewrites image names in row maps to
 * local cache names and downloads any missing files.
 */
package com.telmero.doubao.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.telmero.doubao.constants.Protocol;
import com.telmero.doubao.utils.FileHelper;
import com.telmero.doubao.utils.SignTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataService {
    /**
     * Endpoint roots, read at each call, so a new value affects only later requests.
     */
    public static String ACCOUNT_URL;
    public static String ARTICLE_URL;
    public static String IMAGE_URL;

    /**
     * One salt per endpoint. sendPostRequest hashes the chosen salt with the timestamp.
     */
    private static String ACCOUNT_SALT = "YOUR_SIGN_SALT";
    private static String ARTICLE_SALT = "YOUR_SIGN_SALT";
    /**
     * Session values set through setMDN and setTOKEN. While either one is empty, request bodies
     * carry neither.
     */
    private static String MDN = "";
    private static String TOKEN = "";
    /**
     * Shared by every request and every image download.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Only "imagegroup" maps to WEB_IMAGE. Every other type maps to WEB_WIKI. type must not be
     * null.
     */
    public static String getArticleUrlById(String id, String type) {
        String url;
        if(type.equals("imagegroup")) {
            url = ARTICLE_URL + "?protocol=" + Protocol.WEB_IMAGE + "&id=" + id;
        } else if (type.equals("wiki")) {
            url = ARTICLE_URL + "?protocol=" + Protocol.WEB_WIKI + "&id=" + id;
        } else {
            url = ARTICLE_URL + "?protocol=" + Protocol.WEB_WIKI + "&id=" + id;
        }
        return url;
    }

    /**
     * Changes and returns the same list. show_imgs is replaced by imgs, which holds the MD5 of
     * IMAGE_URL plus each name, used as the local file name. Downloads run in the background, so a
     * file may not exist yet when the list is shown. A failed download, or one answered with an
     * error status, leaves no file, so a later call tries again.
     */
    public static ArrayList<HashMap<String, Object>> preShowInItemList(final Context context, ArrayList<HashMap<String, Object>> originalItemList) {
        for (int i = 0; i < originalItemList.size(); i++) {
            final HashMap<String, Object> map = originalItemList.get(i);
            // Rows without show_imgs are left as they are, including rows already processed here,
            // so a second pass changes nothing.
            if (map.get("show_imgs") != null) {
                ArrayList<String> imgs = (ArrayList) map.get("show_imgs");
                final ArrayList<String> localImgs = new ArrayList<String>();
                for (int j = 0; j < imgs.size(); j++) {
                    String url = IMAGE_URL + imgs.get(j);
                    // The hash covers the full URL, so the cache name changes if IMAGE_URL
                    // changes.
                    final String urlMD5 = SignTool.getMD5(url);
                    localImgs.add(urlMD5);
                    // 本地没有缓存时下载图片
                    if (!new FileHelper(context).isExist(urlMD5)) {
                        Request request = new Request.Builder().url(url).build();
                        Call call = mOkHttpClient.newCall(request);
                        // Asynchronous: localImgs is filled and the row is rewritten without
                        // waiting for any download.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    FileHelper fh = new FileHelper(context);
                                    // An error status saves nothing, so a later call tries again.
                                    if (response.isSuccessful()) {
                                        fh.save(urlMD5, response.body().bytes());
                                    } else {
                                        response.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
                // imgs keeps the order of show_imgs.
                map.remove("show_imgs");
                map.put("imgs", localImgs);
            }
        }
        return originalItemList;
    }

    public static void mdnLogin(String mdn, String password, Callback cb) {
        Map<String, Object> params = new HashMap<>();
        // Only the password goes through SignTool.buildPass. mdn is sent as given.
        params.put("password", SignTool.buildPass(password));
        params.put("mdn", mdn);
        String postBody = buildPostBody(Protocol.SIGN_IN, params);

        sendPostRequest(ACCOUNT_URL, ACCOUNT_SALT, postBody, cb);
    }

    public static void mdnRegister(String mdn, String password, Callback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", SignTool.buildPass(password));
        params.put("mdn", mdn);
        // Same request as mdnLogin except for the protocol code.
        String postBody = buildPostBody(Protocol.REG_MDN_REGISTER, params);

        sendPostRequest(ACCOUNT_URL, ACCOUNT_SALT, postBody, cb);
    }

    public static void getArticleById(String id, String type, Callback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The type argument is sent under the key "table".
        params.put("table", type);
        String postBody = buildPostBody(Protocol.GET_ARTICLE_BY_ID, params);

        sendPostRequest(ARTICLE_URL, ARTICLE_SALT, postBody, cb);
    }

    public static void infoQuery(Callback cb) {
        // No params are sent. fastjson leaves null map values out of the JSON by default, so the
        // body holds only protocol and any stored mdn and token.
        String postBody = buildPostBody(Protocol.INFO_QUERY, null);

        sendPostRequest(ACCOUNT_URL, ACCOUNT_SALT, postBody, cb);
    }

    public static void infoUpdate(Callback cb, HashMap<String, Object> params) {
        String postBody = buildPostBody(Protocol.INFO_UPDATE, params);

        sendPostRequest(ACCOUNT_URL, ACCOUNT_SALT, postBody, cb);
    }

    public static void syncPub(Callback cb) {
        String postBody = buildPostBody(Protocol.SYNC_PUB, null);

        sendPostRequest(ARTICLE_URL, ARTICLE_SALT, postBody, cb);
    }

    public static void syncImg(Callback cb) {
        String postBody = buildPostBody(Protocol.SYNC_IMG, null);

        sendPostRequest(ARTICLE_URL, ARTICLE_SALT, postBody, cb);
    }

    public static void queryByKeyword(String keyword, int startIndex, int rowCount, Callback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("start_index", startIndex);
        // start_index and row_count select the page. UpdateScrollListener passes the number of
        // rows already loaded and a count of 10.
        params.put("row_count", rowCount);
        String postBody = buildPostBody(Protocol.QUERY_BY_KEYWORD, params);

        sendPostRequest(ARTICLE_URL, ARTICLE_SALT, postBody, cb);
    }

    public static void setMDN(String MDN) {
        DataService.MDN = MDN;
    }

    public static void setTOKEN(String TOKEN) {
        DataService.TOKEN = TOKEN;
    }

    private static String buildPostBody(int protocol, Map<String, Object> params) {
        // Produces {"protocol":n,"params":{...}}, plus "mdn" and "token" when both are set.
        Map<String, Object> request = new HashMap<>();
        request.put("protocol", protocol);
        request.put("params", params);

        if ((!MDN.equals("")) && !TOKEN.equals("")) {
            request.put("mdn", DataService.MDN);
            request.put("token", DataService.TOKEN);
        }

        return JSON.toJSONString(request);
    }

    private static void sendPostRequest(String url, String salt, String postBody, Callback cb) {
        // The body is JSON but is labelled "text/plain; charset=utf-8".
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), postBody);
        // Seconds since the epoch. For example, 12345678 ms gives "12345".
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        // The sign covers only the salt and the timestamp, not the body or the URL.
        String sign = SignTool.getMD5(salt + timestamp);

        Request request = new Request.Builder()
                .header("timestamp", timestamp)
                .addHeader("sign", sign)
                .url(url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Returns at once. cb runs later on an OkHttp thread, so callers must post any UI work.
        call.enqueue(cb);
    }
}
