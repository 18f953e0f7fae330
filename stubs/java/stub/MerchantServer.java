/*
 * Stand-in for the merchant REST server (not to be had here): a small server on 127.0.0.1 that
 * answers the paths in Constants from its data in stubs/merchant-data.json, as
 * {"code", "info", "result"}. Logins give a token each; every other path wants that token as a
 * Bearer, except qrpurchase/generate, which wants Basic user name and account. Code "1" means the
 * caller is not authorized. Journal entries and scanned coupons are dated relative to the start.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantServer {

    static final int PAGE_SIZE = 50;
    static final long DAY = 24L * 60 * 60 * 1000;

    private final JSONObject data;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<JSONObject, List<JSONObject>> journals = new HashMap<>();
    private final Map<JSONObject, List<JSONObject>> scanned = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    public MerchantServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray branches = data.getJSONArray("branches");
        for (int i = 0; i < branches.length(); i++) {
            JSONObject branch = branches.getJSONObject(i);
            journals.put(branch, makeJournal(branch));
            scanned.put(branch, makeScanned(branch));
        }
    }

    /** Starts on the given port (0: any free one) and returns the base URL of the REST paths. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Entries oldest first, spread evenly over each month, the first of journalPerMonth now. */
    private List<JSONObject> makeJournal(JSONObject branch) throws JSONException {
        JSONArray perMonth = branch.getJSONArray("journalPerMonth");
        JSONArray templates = data.getJSONArray("journalEntries");
        List<JSONObject> entries = new ArrayList<>();
        long balance = branch.getLong("openingBalance");
        for (int month = perMonth.length() - 1; month >= 0; month--) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MONTH, -month);
            long begin = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            long end = month == 0 ? startTime : calendar.getTimeInMillis();
            int count = perMonth.getInt(month);
            for (int i = 0; i < count; i++) {
                JSONObject template = templates.getJSONObject(entries.size() % templates.length());
                int id = entries.size() + 1;
                JSONObject entry = new JSONObject(template.toString());
                entry.put("id", id);
                entry.put("transactionId", "T" + (100000 + id));
                entry.put("transactionNo", String.valueOf(700000 + id));
                entry.put("accountNo", branch.getString("accountIdMerch"));
                entry.put("date", begin + (end - begin) * (i + 1) / (count + 1));
                entry.put("balanceOld", balance);
                balance += template.getLong("amount");
                entry.put("balance", balance);
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Coupons oldest first, one scanned every three hours up to the start. */
    private List<JSONObject> makeScanned(JSONObject branch) throws JSONException {
        JSONArray templates = data.getJSONArray("scannedCoupons");
        JSONArray phones = data.getJSONArray("customerPhones");
        int count = branch.getInt("scannedCount");
        List<JSONObject> coupons = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            JSONObject coupon = new JSONObject(templates.getJSONObject(id % templates.length()).toString());
            coupon.put("id", id);
            coupon.put("couponCode", "CP" + (100000 + id));
            coupon.put("merchantChecked", "Y");
            coupon.put("merchantCheckedDate", String.valueOf(startTime - (count - id) * 3 * 60 * 60 * 1000L));
            coupon.put("userPhone", phones.getString(id % phones.length()));
            coupons.add(coupon);
        }
        return coupons;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/rest/".length());
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("img/")) {
            body = image(path.substring(4).replace(".png", ""));
            type = "image/png";
        } else {
            String language = "en".equals(exchange.getRequestHeaders().getFirst("Accept-Language")) ? "en" : "mn";
            JSONObject answer;
            try {
                answer = answer(path, query(exchange.getRequestURI().getRawQuery()),
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                        exchange.getRequestHeaders().getFirst("Authorization"), language);
            } catch (Exception e) {
                answer = reply(language, "9", "badRequest", null);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> query, String body, String authorization, String language) throws Exception {
        JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.equals("branch/login")) {
            JSONObject branch = find("username", request.optString("username"));
            if (branch == null || !branch.getString("password").equals(request.optString("password"))) {
                return reply(language, "2", "loginFailed", null);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, branch);
            JSONObject user = new JSONObject();
            for (String key : new String[]{"username", "name", "accountIdMerch", "phone"}) {
                user.put(key, branch.getString(key));
            }
            return reply(language, "0", "ok", new JSONObject().put("token", token).put("branch", user));
        }
        if (path.equals("branch/qrpurchase/generate")) {
            JSONObject branch = null;
            if (authorization != null && authorization.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                branch = find("username", credentials[0]);
                if (branch != null && (credentials.length < 2 || !branch.getString("accountIdMerch").equals(credentials[1]))) {
                    branch = null;
                }
            }
            if (branch == null) {
                return reply(language, "1", "unauthorized", null);
            }
            String payload = "MERCHANTQR|" + branch.getString("accountIdMerch") + "|" + request.getString("displayName") + "|" + request.getString("branchIsdn");
            return reply(language, "0", "ok", new JSONObject().put("qrcode", payload));
        }
        JSONObject branch = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
        if (branch == null) {
            return reply(language, "1", "unauthorized", null);
        }
        switch (path) {
            case "branch/candy/journal/mask": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
                long begin = format.parse(query.get("beginDate")).getTime();
                long end = format.parse(query.get("endDate")).getTime() + 999;
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject entry : journals.get(branch)) {
                    if (entry.getLong("date") >= begin && entry.getLong("date") <= end) {
                        found.add(0, entry);
                    }
                }
                return reply(language, "0", "ok", page(found, query));
            }
            case "branch/coupon/scannedCoupons": {
                List<JSONObject> found = new ArrayList<>(scanned.get(branch));
                Collections.reverse(found);
                return reply(language, "0", "ok", page(found, query));
            }
            case "branch/coupon/merchantCoupons":
                return reply(language, "0", "ok", products(branch));
            case "branch/rewardphone":
                return reply(language, "0", "ok", new JSONObject()
                        .put("rewardPhone", branch.getString("rewardPhone"))
                        .put("isEligible", branch.getBoolean("isEligible")));
            case "branch/rewardphone/action": {
                String phone = request.optString("rewardPhone");
                if (!branch.getBoolean("isEligible")) {
                    return reply(language, "2", "notEligible", null);
                }
                if (!"edit".equals(request.optString("action"))) {
                    return reply(language, "9", "badRequest", null);
                }
                if (!phone.matches("([0-9]{8})?")) {
                    return reply(language, "2", "badPhone", null);
                }
                synchronized (branch) {
                    branch.put("rewardPhone", phone);
                }
                return reply(language, "0", "saved", null);
            }
            default:
                return reply(language, "9", "badRequest", null);
        }
    }

    private JSONArray page(List<JSONObject> all, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : PAGE_SIZE;
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    private JSONArray products(JSONObject branch) throws JSONException {
        JSONArray products = new JSONArray();
        JSONArray items = branch.getJSONArray("products");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // A product with no colour has no picture, and one with no price has no price field.
            String image = item.has("imgColor") ? baseUrl + "img/" + item.getString("productId") + ".png" : null;
            JSONObject option = new JSONObject()
                    .put("optionId", item.getString("productId") + "01")
                    .put("price", item.optString("price", null))
                    .put("priceMain", item.getString("priceMain"))
                    .put("productImgList", new JSONArray().put(new JSONObject().put("imageId", "1").put("imagePath", image)));
            products.put(new JSONObject()
                    .put("productId", item.getString("productId"))
                    .put("productName", item.getString("productName"))
                    .put("productImg", image)
                    .put("expireDate", String.valueOf(startTime + item.getInt("expireInDays") * DAY))
                    .put("productOptionList", new JSONArray().put(option)));
        }
        return products;
    }

    /** A square in the product's colour, the product's picture. */
    private byte[] image(String productId) throws IOException {
        JSONArray branches = data.optJSONArray("branches");
        for (int b = 0; b < branches.length(); b++) {
            JSONArray items = branches.optJSONObject(b).optJSONArray("products");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item.optString("productId").equals(productId)) {
                    BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                    Graphics2D graphics = picture.createGraphics();
                    graphics.setColor(Color.decode(item.optString("imgColor")));
                    graphics.fillRect(0, 0, 64, 64);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(picture, "png", out);
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    private JSONObject find(String key, String value) throws JSONException {
        JSONArray branches = data.getJSONArray("branches");
        for (int i = 0; i < branches.length(); i++) {
            if (branches.getJSONObject(i).getString(key).equals(value)) {
                return branches.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject reply(String language, String code, String message, Object result) {
        try {
            JSONObject reply = new JSONObject()
                    .put("code", code)
                    .put("info", data.getJSONObject("messages").getJSONObject(language).getString(message));
            return result == null ? reply : reply.put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
