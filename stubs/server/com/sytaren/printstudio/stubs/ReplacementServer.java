/*
 * Replacement server for the tests and the start: it stands in for the app's backend (remote
 * config, accounts, gift codes and coupons, shipping options, order ids, photo uploads, order
 * completion) and for Instagram's API. It binds 127.0.0.1; the app's hard-coded hosts stay as
 * they are and its requests reach this server by path once the system property
 * "printstudio.server" holds url() (read where HttpUtil opens a connection). Everything is kept
 * in memory and every answer is worked out from the request and from the settings that the
 * starting code gives, for example:
 *
 *   ReplacementServer server = new ReplacementServer()
 *           .promotionUrl("https://example.com/promo.html")
 *           .flatCoupon("SAVE5", 500)
 *           .start();
 *   System.setProperty("printstudio.server", server.url());
 *   ...
 *   server.stop();
 *
 * Amounts are in cents. Settings may also be changed while the server runs.
 */
package com.sytaren.printstudio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** The card errors that order completion can answer, with the codes that it sends. */
    public enum CardError {
        INCORRECT_NUMBER("incorrect_number"),
        INCORRECT_CVC("incorrect_cvc"),
        DECLINED("card_declined");

        public final String code;

        CardError(String code) {
            this.code = code;
        }
    }

    /** An order that completion accepted, as the app sent it. */
    public static final class ReceivedOrder {
        public final String orderId;
        public final String stripeToken;
        public final String shippingMethod;
        /** The upload paths that its items name, in order. */
        public final List<String> photoPaths;
        /** The whole "order" object of the request. */
        public final JSONObject order;

        ReceivedOrder(String orderId, String stripeToken, String shippingMethod, List<String> photoPaths, JSONObject order) {
            this.orderId = orderId;
            this.stripeToken = stripeToken;
            this.shippingMethod = shippingMethod;
            this.photoPaths = Collections.unmodifiableList(photoPaths);
            this.order = order;
        }
    }

    private static final class Account {
        final String id;
        final String email;
        final String password;
        final String referralCode;
        int credit;

        Account(String id, String email, String password, String referralCode, int credit) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.referralCode = referralCode;
            this.credit = credit;
        }
    }

    private static final class InstagramAccount {
        final String token;
        final String userId;
        final String username;
        final List<byte[]> photos;

        InstagramAccount(String token, String userId, String username, List<byte[]> photos) {
            this.token = token;
            this.userId = userId;
            this.username = username;
            this.photos = photos;
        }
    }

    private static final class ShippingOption {
        final String code;
        final String displayName;
        final String deliveryDate;
        final int domesticCost;
        final int internationalCost;
        final int perExtraItemCost;

        ShippingOption(String code, String displayName, String deliveryDate, int domesticCost, int internationalCost, int perExtraItemCost) {
            this.code = code;
            this.displayName = displayName;
            this.deliveryDate = deliveryDate;
            this.domesticCost = domesticCost;
            this.internationalCost = internationalCost;
            this.perExtraItemCost = perExtraItemCost;
        }
    }

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A 1x1 PNG, the profile picture of an Instagram account without photos. */
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    // settings
    private String promotionUrl;
    private int instagramPageSize = 20;
    private int referralDeduction = 500;
    private int defaultPrice = 0;
    private final Map<String, Double> taxRates = new HashMap<>();
    private final List<ShippingOption> shippingOptions = new ArrayList<>();
    private final Map<String, Integer> flatCoupons = new HashMap<>();
    private final Map<String, Double> percentageCoupons = new HashMap<>();
    private final Map<String, Integer> giftCards = new HashMap<>();
    private final Map<String, CardError> declinedCards = new HashMap<>();
    private int stopAfterUploads = -1;
    private boolean stopRequested;

    // data
    private final Map<String, InstagramAccount> instagramAccounts = new LinkedHashMap<>();
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Set<String> issuedOrderIds = new HashSet<>();
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<ReceivedOrder> orders = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1001;
    private int nextOrderId = 100001;
    private int uploadCount;

    // running
    private HttpServer http;
    private ExecutorService executor;
    private int port = 0;
    private boolean down;

    // ---------------------------------------------------------------- settings

    /** What GET /android.json gives as "promotionUrl"; null gives JSON null. */
    public synchronized ReplacementServer promotionUrl(String url) {
        promotionUrl = url;
        return this;
    }

    /** An Instagram account for this access token; its photos, newest first, are image files. */
    public synchronized ReplacementServer instagramAccount(String token, String username, Path... photos) {
        List<byte[]> images = new ArrayList<>();
        for (Path photo : photos) {
            try {
                images.add(Files.readAllBytes(photo));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        instagramAccounts.put(token, new InstagramAccount(token, String.valueOf(nextId++), username, images));
        return this;
    }

    /** Photos per page of /v1/users/self/media/recent/ (Instagram's default is 20). */
    public synchronized ReplacementServer instagramPageSize(int size) {
        instagramPageSize = size;
        return this;
    }

    /** An account that exists from the start, or new credit for an existing one. */
    public synchronized ReplacementServer account(String email, String password, int creditCents) {
        Account existing = accountsByEmail.get(email.toLowerCase(Locale.US));
        if (existing != null) {
            existing.credit = creditCents;
        } else {
            createAccount(email, password).credit = creditCents;
        }
        return this;
    }

    /** What a valid referral code takes off (default 500). */
    public synchronized ReplacementServer referralDeduction(int cents) {
        referralDeduction = cents;
        return this;
    }

    public synchronized ReplacementServer flatCoupon(String code, int cents) {
        flatCoupons.put(code.toUpperCase(Locale.US), cents);
        return this;
    }

    public synchronized ReplacementServer percentageCoupon(String code, double percent) {
        percentageCoupons.put(code.toUpperCase(Locale.US), percent);
        return this;
    }

    public synchronized ReplacementServer giftCard(String code, int balanceCents) {
        giftCards.put(code.toUpperCase(Locale.US), balanceCents);
        return this;
    }

    /**
     * A shipping option; the first call replaces the two default ones (STANDARD 599/1299 + 0 per
     * extra item, EXPEDITED 1299/2499 + 100 per extra item). Its cost is the domestic (US) or
     * international base plus perExtraItemCost for each order item unit after the first.
     */
    public synchronized ReplacementServer shippingOption(String code, String displayName, String deliveryDate,
                                                         int domesticCost, int internationalCost, int perExtraItemCost) {
        shippingOptions.add(new ShippingOption(code, displayName, deliveryDate, domesticCost, internationalCost, perExtraItemCost));
        return this;
    }

    /**
     * The price of one piece of any product (default 0): an order item is worth price x quantity x
     * its photos (at least one). Tax is worked out on that worth plus the shipping cost.
     */
    public synchronized ReplacementServer defaultPrice(int centsPerPiece) {
        defaultPrice = centsPerPiece;
        return this;
    }

    /** Tax in percent for a state of a country, or for the whole country when state is null. */
    public synchronized ReplacementServer taxRate(String country, String state, double percent) {
        taxRates.put(country + "/" + (state == null ? "" : state), percent);
        return this;
    }

    /**
     * Order completion refuses this card with this error. cardOrToken is either the Stripe token
     * id that the order carries or the card's last four digits, which the Stripe stand-in's token
     * ids end with ("tok_..._4242").
     */
    public synchronized ReplacementServer declineCard(String cardOrToken, CardError error) {
        declinedCards.put(cardOrToken, error);
        return this;
    }

    /**
     * After this many more photo uploads the server stops (mid-order): later requests fail until
     * start() is called again, which brings it back on the same port with the same data.
     */
    public synchronized ReplacementServer stopAfterUploads(int count) {
        stopAfterUploads = uploadCount + count;
        return this;
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on a free port, or again on the port of an earlier start. */
    public ReplacementServer start() {
        return start(port);
    }

    public synchronized ReplacementServer start(int port) {
        stop();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
        down = false;
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            stop(http, executor);
            http = null;
            executor = null;
        }
    }

    private static void stop(HttpServer server, ExecutorService executor) {
        try {
            server.stop(0);
        } catch (RuntimeException ignored) {
            // already stopped
        }
        executor.shutdownNow();
    }

    /** For example "http://127.0.0.1:41234", the value for the system property printstudio.server. */
    public synchronized String url() {
        return "http://127.0.0.1:" + port;
    }

    // ---------------------------------------------------------------- what tests read

    /** The completed orders, oldest first. */
    public synchronized List<ReceivedOrder> orders() {
        return new ArrayList<>(orders);
    }

    /** The uploaded photos (JPEG bytes) by their paths, in upload order. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** Each request taken, as "METHOD /path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** An account's own referral code, or null when there is no account for the email. */
    public synchronized String referralCode(String email) {
        Account account = accountsByEmail.get(email.toLowerCase(Locale.US));
        return account == null ? null : account.referralCode;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        HttpServer stopNow = null;
        ExecutorService stopExecutor = null;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                requests.add(method + " " + exchange.getRequestURI());
                if (down) {
                    response = error(503, "server stopped");
                } else {
                    response = route(method, path, query, body);
                    if (stopRequested) {
                        // The upload that reaches the count is still answered; the rest fail.
                        stopRequested = false;
                        down = true;
                        stopNow = http;
                        stopExecutor = executor;
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            response = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            response = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
        exchange.close();
        if (stopNow != null) {
            final HttpServer server = stopNow;
            final ExecutorService serverExecutor = stopExecutor;
            new Thread(() -> {
                synchronized (ReplacementServer.this) {
                    // start() may already have replaced it
                    if (http == server) {
                        http = null;
                        executor = null;
                    }
                }
                stop(server, serverExecutor);
            }).start();
        }
    }

    private Response route(String method, String path, Map<String, String> query, byte[] body) throws JSONException {
        if (path.equals("/android.json")) {
            return get(method) ? ok(new JSONObject().put("promotionUrl", promotionUrl == null ? JSONObject.NULL : promotionUrl)) : notAllowed();
        }
        if (path.equals("/v1/users/self/") || path.equals("/v1/users/self")) {
            return get(method) ? instagramUser(query) : notAllowed();
        }
        if (path.equals("/v1/users/self/media/recent/") || path.equals("/v1/users/self/media/recent")) {
            return get(method) ? instagramMedia(query) : notAllowed();
        }
        if (path.startsWith("/instagram/")) {
            return get(method) ? instagramImage(path) : notAllowed();
        }
        if (path.equals("/api/v1/customers")) {
            return post(method) ? createAccount(json(body)) : notAllowed();
        }
        if (path.equals("/api/v1/customers/login")) {
            return post(method) ? login(json(body)) : notAllowed();
        }
        if (path.startsWith("/api/v1/customers/")) {
            String[] parts = path.substring("/api/v1/customers/".length()).split("/");
            if (parts.length == 1) {
                return get(method) ? accountData(parts[0], query) : notAllowed();
            }
            if (parts.length == 2 && parts[1].equals("referrals")) {
                if (get(method)) {
                    return ownReferralCode(parts[0], query);
                }
                return post(method) ? checkReferralCode(parts[0], query, json(body)) : notAllowed();
            }
        }
        if (path.equals("/api/giftcards")) {
            return post(method) ? checkCode(json(body)) : notAllowed();
        }
        if (path.equals("/api/orders/shippingOptions")) {
            return post(method) ? shippingOptions(json(body), query.containsKey("tax")) : notAllowed();
        }
        if (path.equals("/api/orders/id")) {
            return post(method) ? newOrderId() : notAllowed();
        }
        if (path.equals("/api/uploads")) {
            return post(method) ? upload(json(body)) : notAllowed();
        }
        if (path.equals("/api/orders")) {
            return post(method) ? completeOrder(json(body)) : notAllowed();
        }
        return error(404, "no such endpoint: " + path);
    }

    // ---------------------------------------------------------------- Instagram

    private InstagramAccount instagramAccount(Map<String, String> query) {
        String token = query.get("access_token");
        return token == null ? null : instagramAccounts.get(token);
    }

    private Response instagramInvalidToken() throws JSONException {
        JSONObject meta = new JSONObject()
                .put("error_type", "OAuthAccessTokenException")
                .put("code", 400)
                .put("error_message", "The access_token provided is invalid.");
        return json(400, new JSONObject().put("meta", meta));
    }

    private Response instagramUser(Map<String, String> query) throws JSONException {
        InstagramAccount account = instagramAccount(query);
        if (account == null) {
            return instagramInvalidToken();
        }
        JSONObject data = new JSONObject()
                .put("id", account.userId)
                .put("username", account.username)
                .put("full_name", account.username)
                .put("profile_picture", url() + "/instagram/" + account.userId + "/profile")
                .put("counts", new JSONObject().put("media", account.photos.size()));
        return ok(new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data));
    }

    private static String mediaId(InstagramAccount account, int index) {
        return index + "_" + account.userId;
    }

    /** Newest first; max_id gives the photos after (older than) that one. */
    private Response instagramMedia(Map<String, String> query) throws JSONException {
        InstagramAccount account = instagramAccount(query);
        if (account == null) {
            return instagramInvalidToken();
        }
        int from = 0;
        String maxId = query.get("max_id");
        if (maxId != null) {
            from = account.photos.size();
            for (int i = 0; i < account.photos.size(); i++) {
                if (mediaId(account, i).equals(maxId)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(account.photos.size(), from + instagramPageSize);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            String imageUrl = url() + "/instagram/" + account.userId + "/" + i;
            JSONObject image = new JSONObject().put("url", imageUrl);
            JSONObject images = new JSONObject()
                    .put("thumbnail", image)
                    .put("low_resolution", image)
                    .put("standard_resolution", image);
            data.put(new JSONObject()
                    .put("id", mediaId(account, i))
                    .put("type", "image")
                    .put("images", images));
        }
        JSONObject pagination = new JSONObject();
        if (to < account.photos.size()) {
            String nextMaxId = mediaId(account, to - 1);
            pagination.put("next_max_id", nextMaxId);
            pagination.put("next_url", url() + "/v1/users/self/media/recent/?access_token="
                    + encode(account.token) + "&max_id=" + nextMaxId);
        }
        return ok(new JSONObject()
                .put("pagination", pagination)
                .put("meta", new JSONObject().put("code", 200))
                .put("data", data));
    }

    /** /instagram/{userId}/{index} or /instagram/{userId}/profile */
    private Response instagramImage(String path) throws JSONException {
        String[] parts = path.substring("/instagram/".length()).split("/");
        if (parts.length == 2) {
            for (InstagramAccount account : instagramAccounts.values()) {
                if (!account.userId.equals(parts[0])) {
                    continue;
                }
                if (parts[1].equals("profile")) {
                    return image(account.photos.isEmpty() ? BLANK_PNG : account.photos.get(0));
                }
                try {
                    int index = Integer.parseInt(parts[1]);
                    if (index >= 0 && index < account.photos.size()) {
                        return image(account.photos.get(index));
                    }
                } catch (NumberFormatException ignored) {
                    // falls through to 404
                }
            }
        }
        return error(404, "no such image");
    }

    private static Response image(byte[] bytes) throws JSONException {
        String type = "application/octet-stream";
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            type = "image/jpeg";
        } else if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            type = "image/png";
        }
        return new Response(200, type, bytes);
    }

    // ---------------------------------------------------------------- accounts

    private Account createAccount(String email, String password) {
        int number = nextId++;
        String id = String.valueOf(number);
        Account account = new Account(id, email, password, referralCodeFor(number), 0);
        accountsByEmail.put(email.toLowerCase(Locale.US), account);
        return account;
    }

    /** A digit, letters, a digit: the shape that Accounts.isReferralCode accepts. */
    private static String referralCodeFor(int number) {
        StringBuilder letters = new StringBuilder();
        int n = number;
        for (int i = 0; i < 4; i++) {
            letters.append((char) ('A' + n % 26));
            n /= 26;
        }
        return (number % 9 + 1) + letters.toString() + (number % 10);
    }

    private Response tokenFor(Account account) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.put(token, account);
        return ok(new JSONObject().put("userId", account.id).put("token", token));
    }

    private Response createAccount(JSONObject body) throws JSONException {
        String email = body.getString("email").trim();
        String password = body.getString("password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(400, "email and password are required");
        }
        if (accountsByEmail.containsKey(email.toLowerCase(Locale.US))) {
            return error(409, "There is already an account under that email address");
        }
        return tokenFor(createAccount(email, password));
    }

    private Response login(JSONObject body) throws JSONException {
        Account account = accountsByEmail.get(body.getString("email").trim().toLowerCase(Locale.US));
        if (account == null || !account.password.equals(body.getString("password"))) {
            return error(401, "Unable to log in with provided credentials.");
        }
        return tokenFor(account);
    }

    /** The account of this id when the request's accessToken is one of its tokens. */
    private Account authorized(String id, Map<String, String> query) {
        String token = query.get("accessToken");
        Account account = token == null ? null : accountsByToken.get(token);
        return account != null && account.id.equals(id) ? account : null;
    }

    private Response accountData(String id, Map<String, String> query) throws JSONException {
        Account account = authorized(id, query);
        if (account == null) {
            return error(401, "invalid access token");
        }
        return ok(new JSONObject().put("email", account.email).put("credit", account.credit));
    }

    private Response ownReferralCode(String id, Map<String, String> query) throws JSONException {
        Account account = authorized(id, query);
        if (account == null) {
            return error(401, "invalid access token");
        }
        return ok(new JSONObject().put("code", account.referralCode));
    }

    private Account referralCodeOwner(String code) {
        for (Account account : accountsByEmail.values()) {
            if (account.referralCode.equalsIgnoreCase(code)) {
                return account;
            }
        }
        return null;
    }

    private Response checkReferralCode(String id, Map<String, String> query, JSONObject body) throws JSONException {
        Account account = authorized(id, query);
        if (account == null) {
            return error(401, "invalid access token");
        }
        Account owner = referralCodeOwner(body.getString("code").trim());
        if (owner == null) {
            return error(404, "no such referral code");
        }
        if (owner == account) {
            return error(400, "a customer can not use their own referral code");
        }
        return ok(new JSONObject().put("deduction", referralDeduction));
    }

    // ---------------------------------------------------------------- codes

    /** A coupon ("discount", with "effect" and "value" for a percentage) or a gift card ("balance"). */
    private Response checkCode(JSONObject body) throws JSONException {
        String code = body.getString("code").trim().toUpperCase(Locale.US);
        int amount = body.optInt("amount");
        if (flatCoupons.containsKey(code)) {
            return ok(new JSONObject().put("discount", flatCoupons.get(code)).put("effect", "Flat"));
        }
        if (percentageCoupons.containsKey(code)) {
            double percent = percentageCoupons.get(code);
            return ok(new JSONObject()
                    .put("discount", Math.round(amount * percent / 100.0))
                    .put("effect", "Percentage")
                    .put("value", percent));
        }
        Integer balance = giftCards.get(code);
        if (balance != null && balance > 0) {
            return ok(new JSONObject().put("balance", balance));
        }
        return error(404, "Invalid code");
    }

    // ---------------------------------------------------------------- shipping options and tax

    private static final List<ShippingOption> DEFAULT_SHIPPING_OPTIONS = Arrays.asList(
            new ShippingOption("STANDARD", "Standard Shipping", "5-7 business days", 599, 1299, 0),
            new ShippingOption("EXPEDITED", "Expedited Shipping", "2-3 business days", 1299, 2499, 100));

    private List<ShippingOption> currentShippingOptions() {
        return shippingOptions.isEmpty() ? DEFAULT_SHIPPING_OPTIONS : shippingOptions;
    }

    private double taxRate(String country, String state) {
        Double rate = taxRates.get(country + "/" + state);
        if (rate == null) {
            rate = taxRates.get(country + "/");
        }
        return rate == null ? 0 : rate;
    }

    private Response shippingOptions(JSONObject body, boolean withTax) throws JSONException {
        JSONObject order = body.getJSONObject("order");
        String country = order.optString("country", "US");
        String state = order.optString("state", "");
        JSONArray items = order.optJSONArray("order_items");
        int units = 0;
        long worth = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int quantity = item.optInt("quantity", 1);
            int pieces = 0;
            JSONArray photos = item.optJSONArray("photos");
            for (int p = 0; photos != null && p < photos.length(); p++) {
                pieces += photos.getJSONObject(p).optInt("quantity", 1);
            }
            units += quantity;
            worth += (long) defaultPrice * quantity * Math.max(1, pieces);
        }
        double rate = withTax ? taxRate(country, state) : 0;
        JSONArray options = new JSONArray();
        for (ShippingOption option : currentShippingOptions()) {
            int cost = ("US".equals(country) ? option.domesticCost : option.internationalCost)
                    + option.perExtraItemCost * Math.max(0, units - 1);
            long tax = Math.round((worth + cost) * rate / 100.0);
            options.put(new JSONObject()
                    .put("code", option.code)
                    .put("displayName", option.displayName)
                    .put("deliveryDate", option.deliveryDate)
                    .put("cost", cost)
                    .put("tax_amount", tax)
                    .put("textOverride", false));
        }
        return ok(new JSONObject().put("shipping_options", options));
    }

    // ---------------------------------------------------------------- orders

    private Response newOrderId() throws JSONException {
        String id = String.valueOf(nextOrderId++);
        issuedOrderIds.add(id);
        return ok(new JSONObject().put("order_id", id));
    }

    /** {"path": where it goes, "image": the JPEG in base64} */
    private Response upload(JSONObject body) throws JSONException {
        String path = body.getString("path");
        byte[] jpeg = Base64.getDecoder().decode(body.getString("image"));
        if (path.isEmpty() || jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return error(400, "a path and a JPEG are required");
        }
        uploads.put(path, jpeg);
        if (++uploadCount == stopAfterUploads) {
            stopAfterUploads = -1;
            stopRequested = true;
        }
        return ok(new JSONObject().put("path", path).put("bytes", jpeg.length));
    }

    private static Response refused(String type, String code, String message) throws JSONException {
        JSONObject error = new JSONObject().put("type", type).put("code", code).put("message", message);
        return ok(new JSONObject().put("success", false).put("error", error));
    }

    /**
     * The body is {"order": OrderApi's order fields plus "order_id" and "shipping_method"}. Refusals come back as 200 with "success": false and an "error" whose type
     * is "card_error" (code incorrect_number, incorrect_cvc or card_declined) or
     * "invalid_request_error".
     */
    private Response completeOrder(JSONObject body) throws JSONException {
        JSONObject order = body.getJSONObject("order");
        String orderId = order.optString("order_id");
        if (!issuedOrderIds.contains(orderId)) {
            return refused("invalid_request_error", "unknown_order", "No such order id: " + orderId);
        }
        for (ReceivedOrder received : orders) {
            if (received.orderId.equals(orderId)) {
                return refused("invalid_request_error", "order_completed", "The order is already complete");
            }
        }
        String shippingMethod = order.optString("shipping_method");
        boolean knownMethod = false;
        for (ShippingOption option : currentShippingOptions()) {
            knownMethod |= option.code.equals(shippingMethod);
        }
        if (!knownMethod) {
            return refused("invalid_request_error", "unknown_shipping_method", "No such shipping method: " + shippingMethod);
        }
        List<String> photoPaths = new ArrayList<>();
        JSONArray items = order.optJSONArray("order_items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONArray photos = items.getJSONObject(i).optJSONArray("photos");
            for (int p = 0; photos != null && p < photos.length(); p++) {
                String path = photos.getJSONObject(p).optString("url");
                if (!uploads.containsKey(path)) {
                    return refused("invalid_request_error", "missing_photo", "Photo not uploaded: " + path);
                }
                photoPaths.add(path);
            }
        }
        if (order.has("coupon") && !flatCoupons.containsKey(order.getString("coupon").toUpperCase(Locale.US))
                && !percentageCoupons.containsKey(order.getString("coupon").toUpperCase(Locale.US))) {
            return refused("invalid_request_error", "invalid_coupon", "No such coupon");
        }
        JSONArray cards = order.optJSONArray("giftcards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (!giftCards.containsKey(cards.getString(i).toUpperCase(Locale.US))) {
                return refused("invalid_request_error", "invalid_giftcard", "No such gift card");
            }
        }
        if (order.has("referral_code") && referralCodeOwner(order.getString("referral_code")) == null) {
            return refused("invalid_request_error", "invalid_referral_code", "No such referral code");
        }
        JSONObject accountCredit = order.optJSONObject("account_credit");
        Account creditAccount = null;
        if (accountCredit != null) {
            creditAccount = accountsByToken.get(accountCredit.optString("reference"));
            if (creditAccount == null) {
                return refused("invalid_request_error", "invalid_account", "No such account");
            }
        }
        String token = order.optString("stripe_id", "");
        boolean discounted = order.has("coupon") || cards != null || order.has("referral_code") || accountCredit != null;
        if (token.isEmpty()) {
            if (!discounted) {
                return refused("invalid_request_error", "missing_token", "No card token was sent");
            }
        } else {
            if (usedTokens.contains(token)) {
                return refused("invalid_request_error", "token_already_used", "The card token was used already");
            }
            CardError cardError = declinedCards.get(token);
            if (cardError == null) {
                cardError = declinedCards.get(token.substring(token.lastIndexOf('_') + 1));
            }
            if (cardError != null) {
                return refused("card_error", cardError.code, "The card was refused: " + cardError.code);
            }
            usedTokens.add(token);
        }
        if (creditAccount != null) {
            creditAccount.credit -= Math.min(creditAccount.credit, Math.max(0, accountCredit.optInt("amount")));
        }
        orders.add(new ReceivedOrder(orderId, token.isEmpty() ? null : token, shippingMethod, photoPaths, order));
        return ok(new JSONObject().put("success", true).put("order_id", orderId));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean get(String method) {
        return method.equals("GET");
    }

    private static boolean post(String method) {
        return method.equals("POST");
    }

    private static Response notAllowed() {
        return error(405, "method not allowed");
    }

    private static Response ok(JSONObject body) {
        return json(200, body);
    }

    private static Response json(int status, JSONObject body) {
        return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response error(int status, String message) {
        return new Response(status, "application/json; charset=utf-8",
                ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
