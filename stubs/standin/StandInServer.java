/*
 * Stand-in for the app's three servers (account, article and image), which this machine cannot
 * reach. It does their work for real on the loopback address: it checks each POST's timestamp and
 * sign headers with the app's salt, keeps registered accounts, their tokens and uploaded account
 * info in memory, and answers articles, article pages and images from its own data folder
 * (stubs/standin/data). Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer
 * [-Dexec.args=PORT]; without a port it takes the one of res/values/settings.xml.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telmero.doubao.utils.SignTool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    static final String SALT = "YOUR_SIGN_SALT";
    static final int PAGE = 10;

    private final File dataDir;
    private final JSONObject articles;
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> infos = new HashMap<>();
    private final Map<Integer, Integer> nextArticle = new HashMap<>();

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        articles = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "articles.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/account", this::account);
        server.createContext("/article", this::article);
        server.createContext("/image/", this::image);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void account(HttpExchange ex) throws IOException {
        JSONObject req = signedRequest(ex);
        if (req == null) {
            return;
        }
        JSONObject params = req.getJSONObject("params");
        String mdn = params == null ? null : params.getString("mdn");
        switch (req.getIntValue("protocol")) {
            case 1:
                if (passwords.containsKey(mdn)) {
                    answer(ex, 1001, "mdn already registered", null);
                } else {
                    passwords.put(mdn, params.getString("password"));
                    answer(ex, 0, "", newToken(mdn));
                }
                break;
            case 21:
                if (mdn != null && passwords.containsKey(mdn) && passwords.get(mdn).equals(params.getString("password"))) {
                    answer(ex, 0, "", newToken(mdn));
                } else {
                    answer(ex, 1002, "wrong mdn or password", null);
                }
                break;
            case 11:
            case 12:
                String owner = req.getString("mdn");
                if (owner == null || !req.getString("token").equals(tokens.get(owner))) {
                    answer(ex, 1003, "not logged in", null);
                } else if (req.getIntValue("protocol") == 11) {
                    infos.put(owner, params == null ? new JSONObject() : params);
                    answer(ex, 0, "", null);
                } else {
                    answer(ex, 0, "", infos.containsKey(owner) ? infos.get(owner) : new JSONObject());
                }
                break;
            default:
                answer(ex, 1004, "unknown protocol", null);
        }
    }

    private JSONObject newToken(String mdn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(mdn, token);
        JSONObject result = new JSONObject();
        result.put("token", token);
        return result;
    }

    private synchronized void article(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            articlePage(ex);
            return;
        }
        JSONObject req = signedRequest(ex);
        if (req == null) {
            return;
        }
        int protocol = req.getIntValue("protocol");
        JSONObject params = req.getJSONObject("params");
        if (protocol == 101 || protocol == 103) {
            JSONArray list = articles.getJSONArray(protocol == 101 ? "news" : "imagegroup");
            int from = nextArticle.getOrDefault(protocol, 0);
            int to = Math.min(from + PAGE, list.size());
            nextArticle.put(protocol, to);
            answer(ex, 0, "", page(list, from, to, null));
        } else if (protocol == 111) {
            answer(ex, 0, "", page(allArticles(), params.getIntValue("start_index"),
                    params.getIntValue("start_index") + params.getIntValue("row_count"), params.getString("keyword")));
        } else {
            answer(ex, 1004, "unknown protocol", null);
        }
    }

    private JSONArray allArticles() {
        JSONArray all = new JSONArray();
        all.addAll(articles.getJSONArray("news"));
        all.addAll(articles.getJSONArray("imagegroup"));
        return all;
    }

    /**
     * Rows from..to of list, counted among those whose title holds keyword (every row when null),
     * without their page content.
     */
    private static JSONArray page(JSONArray list, int from, int to, String keyword) {
        JSONArray result = new JSONArray();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            JSONObject article = list.getJSONObject(i);
            if (keyword != null && !article.getString("title").contains(keyword)) {
                continue;
            }
            if (index >= from && index < to) {
                JSONObject row = new JSONObject(new HashMap<>(article));
                row.remove("content");
                result.add(row);
            }
            index++;
        }
        return result;
    }

    private void articlePage(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("protocol=(121|122)&id=([^&]+)").matcher(query);
        JSONObject article = null;
        if (m.find()) {
            for (Object item : allArticles()) {
                if (((JSONObject) item).getString("_id").equals(m.group(2))) {
                    article = (JSONObject) item;
                }
            }
        }
        if (article == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title") + "</title></head>"
                + "<body><h1>" + article.getString("title") + "</h1><p>" + article.getString("content") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/image/".length());
        File file = new File(new File(dataDir, "images"), name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /**
     * The request's JSON body, or null after answering a refusal when the sign does not match.
     */
    private JSONObject signedRequest(HttpExchange ex) throws IOException {
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (timestamp == null || sign == null || !sign.equals(SignTool.getMD5(SALT + timestamp))) {
            answer(ex, 401, "bad sign", null);
            return null;
        }
        return JSON.parseObject(body);
    }

    private static void answer(HttpExchange ex, int errorcode, String errormsg, Object result) throws IOException {
        JSONObject res = new JSONObject();
        res.put("errorcode", errorcode);
        res.put("errormsg", errormsg);
        res.put("result", result);
        send(ex, 200, "application/json; charset=utf-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String settings = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(settings);
            m.find();
            port = Integer.parseInt(m.group(1));
        }
        new StandInServer(port, new File("stubs/standin/data")).start();
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }
}
