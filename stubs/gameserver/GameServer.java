// Stands in for the game's server (games.example, app.backend.example, api.games.example,
// gameserver.example, games-api.example): one HTTPS server on 127.0.0.1:443 with in-memory users, Bearer
// tokens, coins, plays, ads, redeem requests, referrals and leaderboard values, answering each endpoint the
// app calls from the request. The run points those host names at 127.0.0.1 (-Djdk.net.hosts.file) and
// trusts its certificate (-Djavax.net.ssl.trustStore); -Dgameserver.keystore names its server.p12.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

public class GameServer implements HttpHandler, Function<String[], Object> {
    // Robolectric loads this class anew in each sandbox class loader, and only one instance can bind port 443.
    // The running instance is kept in the system properties as a Function, a JDK type that every loader
    // shares, so start() from any loader finds it and the static calls below all reach the one state served.
    private static final String RUNNING = "gameserver.running";

    private static final int START_COINS = 100, BET = 10, START_PLAYS = 5, START_CASH = 60;
    private static final int AD_LIMIT = 5, AD_WINDOW_SECONDS = 3600, CLOSED_AD_REWARD = 1, MULTIPLIER = 2;
    private static final int PAYPAL_MIN = 200, PAYTM_MIN = 50, UPI_MIN = 100;
    private static final int REFERRER_REWARD = 20, SIGNUP_REWARD = 10;
    private static final Pattern ID_IN_PATH =
            Pattern.compile("(/api/(?:redeem/details|redeem/notifications|referral/details))/([^/]+)");
    private static final List<String> ROUTES = Arrays.asList("POST /api/referral/update",
            "POST /api/login/changelanguage", "GET /api/redeem/notifications", "GET /api/referral/details",
            "GET /api/redeem/details", "POST /api/redeem/redeemcash", "GET /api/leaderboard/rankings",
            "POST /api/sollaza/details", "POST /api/sollaza/addchances", "POST /api/sollaza/reducechances",
            "POST /api/sollaza/updatecoins", "POST /api/general/updatefreegamelogs");
    private static final Map<String, String> PAGES = Map.of("GET /app/privacypolicy", "Privacy Policy",
            "GET /app/termsandconditions", "Terms and Conditions", "GET /app/howtoplay", "How to Play");
    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private static class User {
        String id, email, googleUid, name, language, token, referralCode, phoneNo = "";
        int coins = START_COINS, cash = START_CASH, plays = START_PLAYS, adCount, referralCount, freeGames;
        long adWindowStart;
        Integer roundToken;
        final List<long[]> earnings = new ArrayList<>(); // {epoch second, coins}
        final List<JSONObject> notifications = new ArrayList<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> blockedEmails = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private boolean offline;

    /** Starts the server once per JVM; later calls, from any class loader, find it running. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) != null) {
                return;
            }
            try {
                char[] password = "changeit".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("gameserver.keystore"))) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
                tls.createSSLEngine(); // readies the JDK's TLS now: under Robolectric, Conscrypt's EC comes first later
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                GameServer handler = new GameServer();
                server.createContext("/", handler);
                server.start();
                System.getProperties().put(RUNNING, handler);
            } catch (Exception e) {
                throw new IllegalStateException("game server did not start", e);
            }
        }
    }

    // Situations a user can't make from the app, for the tests; each names the user by e-mail.
    public static void blockUser(String email) { call("block", email); }

    public static void revokeToken(String email) { call("revoke", email); }

    /** While offline, requests are dropped unanswered, as when the device has no connection. */
    public static void setOffline(boolean offline) { call("offline", "" + offline); }

    public static void setRemainingPlays(String email, int plays) { call("plays", email, "" + plays); }

    public static void setCash(String email, int cash) { call("cash", email, "" + cash); }

    /** Coins the user won in a game the given number of days ago. */
    public static void addEarning(String email, int coins, int daysAgo) { call("earn", email, "" + coins, "" + daysAgo); }

    /** A UPI redeem request of the user's cash, already settled by the payout side with this status and reason. */
    public static void addRedeem(String email, String status, String reason) { call("redeem", email, status, reason); }

    @SuppressWarnings("unchecked")
    private static void call(String... what) {
        start();
        ((Function<String[], Object>) System.getProperties().get(RUNNING)).apply(what);
    }

    @Override
    public synchronized Object apply(String[] call) {
        if (call[0].equals("block")) {
            blockedEmails.add(call[1].toLowerCase());
            return null;
        }
        if (call[0].equals("offline")) {
            offline = Boolean.parseBoolean(call[1]);
            return null;
        }
        User user = find(call[1], null);
        if (user == null) {
            throw new IllegalArgumentException("no user " + call[1]);
        }
        switch (call[0]) {
            case "revoke":
                user.token = null;
                break;
            case "plays":
                user.plays = Integer.parseInt(call[2]);
                break;
            case "cash":
                user.cash = Integer.parseInt(call[2]);
                break;
            case "earn":
                user.earnings.add(new long[]{Instant.now().getEpochSecond() - 86400L * Integer.parseInt(call[3]),
                        Integer.parseInt(call[2])});
                break;
            case "redeem":
                try {
                    user.notifications.add(0, new JSONObject().put("redeemType", "UPI").put("amount", "" + user.cash)
                            .put("status", call[2]).put("failedReason", call[3]).put("lastUpdatedOn", UTC.format(Instant.now())));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                break;
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) {
        if (offline) {
            exchange.close();
            return;
        }
        int status = 200;
        String type = "application/json";
        String body;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Matcher m = ID_IN_PATH.matcher(path);
            if (m.matches()) {
                path = m.group(1);
                q.put("userid", URLDecoder.decode(m.group(2), "UTF-8"));
            }
            String route = exchange.getRequestMethod() + " " + path;
            User user = users.get(q.get("userid"));
            if (PAGES.containsKey(route)) {
                type = "text/html; charset=utf-8";
                String title = PAGES.get(route);
                body = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            } else if (route.equals("POST /api/login/register")) {
                body = register(q).toString();
            } else if (!ROUTES.contains(route)) {
                status = 404;
                body = fail("Not found").toString();
            } else if (user == null || user.token == null
                    || !("Bearer " + user.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                body = fail("Unauthorized").toString();
            } else {
                body = answer(route, user, q).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"isSuccess\":false,\"errorMessage\":\"Bad request\"}";
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }

    private JSONObject register(Map<String, String> q) throws Exception {
        String email = q.get("emailid"), googleUid = q.get("googleUid");
        if (q.getOrDefault("token", "").isEmpty()) {
            return fail("Google sign-in could not be verified");
        }
        if (blockedEmails.contains(email.toLowerCase())) {
            return ok().put("isBlocked", true);
        }
        User user = find(email, googleUid);
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            user.id = String.valueOf(users.size() + 1);
            user.referralCode = String.format("ref%s%03d", user.id, random.nextInt(1000));
            users.put(user.id, user);
        }
        user.email = email;
        user.googleUid = googleUid;
        user.name = q.getOrDefault("name", "");
        user.language = q.getOrDefault("language", "en");
        byte[] token = new byte[24];
        random.nextBytes(token);
        user.token = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
        return ok().put("isBlocked", false).put("isPolicyAccepted", 1).put("userId", user.id)
                .put("token", user.token).put("isNewuser", isNew);
    }

    private JSONObject answer(String route, User user, Map<String, String> q) throws Exception {
        long now = Instant.now().getEpochSecond();
        if (now - user.adWindowStart > AD_WINDOW_SECONDS) {
            user.adCount = 0;
        }
        switch (route) {
            case "POST /api/referral/update": {
                User owner = null;
                for (User u : users.values()) {
                    if (u.referralCode.equalsIgnoreCase(q.getOrDefault("referralcode", ""))) {
                        owner = u;
                    }
                }
                if (owner == null || owner == user) {
                    return fail("Invalid referral code");
                }
                user.cash += SIGNUP_REWARD;
                owner.cash += REFERRER_REWARD;
                owner.referralCount++;
                return ok();
            }
            case "POST /api/login/changelanguage":
                user.language = q.get("language");
                return ok();
            case "GET /api/redeem/notifications":
                return ok().put("notifications", new JSONArray(user.notifications));
            case "GET /api/referral/details":
                return ok().put("referralCode", user.referralCode).put("referralCount", "" + user.referralCount)
                        .put("referredUserReward", "" + REFERRER_REWARD)
                        .put("signUpUserReferralReward", "" + SIGNUP_REWARD);
            case "GET /api/redeem/details":
                return ok().put("currentCash", "" + user.cash).put("upiAmount", "" + UPI_MIN)
                        .put("paypalAmount", "" + PAYPAL_MIN).put("paytmAmount", "" + PAYTM_MIN)
                        .put("phoneNo", user.phoneNo);
            case "POST /api/redeem/redeemcash": {
                String type = q.get("type"), method = type.equals("1") ? "Paypal" : type.equals("3") ? "Paytm" : "UPI";
                int minimum = type.equals("1") ? PAYPAL_MIN : type.equals("3") ? PAYTM_MIN : UPI_MIN;
                if (user.cash < minimum) {
                    return fail("The minimum for " + method + " is " + minimum);
                }
                if (type.equals("3")) {
                    user.phoneNo = q.get("referenceNo");
                }
                user.notifications.add(0, new JSONObject().put("redeemType", method).put("amount", "" + user.cash)
                        .put("status", "Pending").put("failedReason", "")
                        .put("lastUpdatedOn", UTC.format(Instant.ofEpochSecond(now))));
                user.cash = 0;
                return ok();
            }
            case "GET /api/leaderboard/rankings": {
                String typeid = q.get("typeid");
                long since = typeid.equals("2") ? now - 7 * 86400L : typeid.equals("3") ? now - 30 * 86400L : 0;
                Map<User, Long> values = new HashMap<>();
                for (User u : users.values()) {
                    long sum = 0;
                    for (long[] earning : u.earnings) {
                        sum += earning[0] >= since ? earning[1] : 0;
                    }
                    values.put(u, sum);
                }
                List<User> ranked = new ArrayList<>(users.values());
                ranked.sort((a, b) -> Long.compare(values.get(b), values.get(a)));
                int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
                int take = Integer.parseInt(q.getOrDefault("take", "25"));
                JSONArray list = new JSONArray();
                for (int i = skip; i < ranked.size() && i < skip + take; i++) {
                    User u = ranked.get(i);
                    list.put(new JSONObject().put("name", u.name).put("displayValue", "" + values.get(u)));
                }
                return ok().put("currentUser", new JSONObject().put("name", user.name)
                        .put("displayValue", "" + values.get(user))).put("leaderboard", list);
            }
            case "POST /api/sollaza/details":
                return ok().put("remainingPlays", "" + user.plays).put("adCount", user.adCount)
                        .put("adLimit", AD_LIMIT).put("activeCoin", "" + user.coins)
                        .put("adTimeSeconds", now - user.adWindowStart).put("betAmount", "" + BET)
                        .put("closedAdReward", CLOSED_AD_REWARD).put("multiplier", MULTIPLIER);
            case "POST /api/sollaza/addchances": {
                if (user.adCount >= AD_LIMIT) {
                    return fail("Ad limit reached, try again later");
                }
                if (user.adCount++ == 0) {
                    user.adWindowStart = now;
                }
                user.plays++;
                return ok();
            }
            case "POST /api/sollaza/reducechances":
                if (user.plays <= 0) {
                    return fail("No plays left");
                }
                if (user.coins < BET) {
                    return fail("Not enough coins");
                }
                user.plays--;
                user.coins -= BET;
                user.roundToken = 1 + random.nextInt(8);
                return ok().put("token", user.roundToken);
            case "POST /api/sollaza/updatecoins": {
                // The client answers with 5^k mod 9 and a BCrypt hash of (issued token)^k mod 9 for its secret k.
                Integer issued = user.roundToken;
                user.roundToken = null;
                int answer = Integer.parseInt(q.getOrDefault("token", "-1"));
                String hash = q.getOrDefault("hash", "");
                boolean valid = false;
                if (issued != null) {
                    for (int k = 1, y = 5, z = issued % 9; k <= 15 && !valid; k++, y = y * 5 % 9, z = z * issued % 9) {
                        valid = y == answer && BCrypt.checkpw(String.valueOf(z), hash);
                    }
                }
                int coins = Integer.parseInt(q.getOrDefault("coins", "0"));
                if (!valid) {
                    return fail("This game could not be verified");
                }
                if ("true".equals(q.get("isWon"))) {
                    user.coins += coins;
                    user.earnings.add(new long[]{now, coins});
                }
                return ok();
            }
            default: // POST /api/general/updatefreegamelogs
                user.freeGames++;
                return ok();
        }
    }

    private User find(String email, String googleUid) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email) || u.googleUid.equals(googleUid)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("isSuccess", true);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("isSuccess", false).put("errorMessage", message);
    }
}
