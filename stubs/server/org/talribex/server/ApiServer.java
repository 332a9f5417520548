/*
 * Stand-in for the app's backend, which can't be had: a small working JSON API on the JDK's HTTP
 * server. Every reply is the envelope {"status": 1|0, "info": "...", "data": ...}; a request that
 * needs a sign-in and has no valid "Authorization: Token token=<t>" gets HTTP 401. Users, the
 * verification codes it issues (printed on its output, as no SMS can be sent), sign-in tokens,
 * coins, purchases, favours and pujas live in memory; the content comes from one data file
 * (setting talribex.server.data, default stubs/server/data.json). Lists are paged by page=N.
 */
package org.talribex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves each request under /api/v1 by turning its method and path into one route key. A trailing
 * numeric segment is taken off as the id, so POST /talribex_say/favour/12 becomes route POST
 * /talribex_say/favour/ with id 12. The call runs while holding the server's lock, which start,
 * codeFor and suggestions also take. A Reply thrown anywhere becomes a status-0 envelope with its
 * HTTP code, and any other runtime error becomes HTTP 500. Sayings, pujas and offerings are listed
 * as deep copies with per-caller flags such as is_favoured and is_paid added. Favours, deletions
 * and new pujas change the loaded data in place for as long as the process runs. Page N yields
 * items (N-1)*10 through N*10-1, so page 0 or below is empty. Other paths are served as files:
 * offering templates, solid-colour PNGs drawn for offerings named in the path, and entries of the
 * data's files table.
 */
public class ApiServer {

    static final String API = "/api/v1";
    static final int PAGE_SIZE = 10;

    /** Replies that end a request early. */
    static class Reply extends Exception {
        final int httpStatus;
        final String info;

        Reply(int httpStatus, String info) {
            this.httpStatus = httpStatus;
            this.info = info;
        }
    }

    static class User {
        final String login;
        String password;
        int coins;
        String attendanceDay;
        final Set<Long> purchases = new HashSet<Long>();
        final Set<Long> favouredSayings = new HashSet<Long>();
        final Set<Long> favouredBuddhas = new HashSet<Long>();

        User(String login, String password, int coins) {
            this.login = login;
            this.password = password;
            this.coins = coins;
        }
    }

    private final JsonObject data;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<String> suggestions = new ArrayList<String>();
    private final Random random = new Random();
    private long nextBuddhaId;
    private HttpServer server;

    public ApiServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        nextBuddhaId = 1;
        for (JsonElement buddha : data.getAsJsonArray("buddhas")) {
            nextBuddhaId = Math.max(nextBuddhaId, buddha.getAsJsonObject().get("id").getAsLong() + 1);
        }
    }

    public static File defaultDataFile() {
        return new File(System.getProperty("talribex.server.data", "stubs/server/data.json"));
    }

    /** Starts on 127.0.0.1 and the port, 0 for a free one; returns the base url. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last issued for the phone number, as the SMS would have carried it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The suggestions users have sent. */
    public synchronized List<String> suggestions() {
        return new ArrayList<String>(suggestions);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(defaultDataFile());
        System.out.println("API server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.startsWith(API + "/")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement result;
                synchronized (this) {
                    result = api(exchange.getRequestMethod(), path.substring(API.length()), query, body,
                            user(exchange.getRequestHeaders().getFirst("Authorization")));
                }
                JsonObject envelope = envelope(1, "OK");
                envelope.add("data", result);
                send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                resource(exchange, URLDecoder.decode(path, "UTF-8"));
            }
        } catch (Reply reply) {
            send(exchange, reply.httpStatus, "application/json; charset=utf-8",
                    envelope(0, reply.info).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    envelope(0, "server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(String method, String path, Map<String, String> query, String body, User user)
            throws Reply {
        String[] parts = path.split("/");
        long pathId = parts.length > 0 && parts[parts.length - 1].matches("\\d+") ? Long.parseLong(parts[parts.length - 1]) : 0;
        String route = method + " " + (pathId > 0 ? path.substring(0, path.lastIndexOf('/') + 1) : path);
        switch (route) {
            case "GET /users/send_code":
                return sendCode(query.get("phone_number"), query.get("type"));
            case "POST /users":
                return register(field(body, "user"));
            case "POST /users/sign_in":
                return signIn(field(body, "user"));
            case "PUT /users/reset_password":
                return resetPassword(field(body, "user"));
            case "DELETE /users/sign_out":
                tokens.values().remove(signedIn(user));
                return null;
            case "GET /users/get_coin_num.json":
                return coins(signedIn(user));
            case "POST /users/attendance":
                return attend(signedIn(user));
            case "POST /suggestions":
                String suggestion = string(field(body, "suggestion"), "suggest");
                if (suggestion.trim().isEmpty()) {
                    throw new Reply(200, "Please write your suggestion");
                }
                suggestions.add(suggestion);
                return null;
            case "GET /version_update/get_android_version":
                return data.get("version");
            case "GET /book/get_book_list":
                return page(absolute(filter(data.getAsJsonArray("books"), "monk_id", query.get("monk_id"),
                        query.get("q"), "name", "author"), "book_url"), query);
            case "GET /monk/get_monk_list":
                return page(filter(data.getAsJsonArray("monks"), "type", query.get("type"), null), query);
            case "GET /talribex_say/list":
                return page(sayings(user), query);
            case "POST /talribex_say/favour/":
                return favourSaying(signedIn(user), pathId, true);
            case "POST /talribex_say/unfavour/":
                return favourSaying(signedIn(user), pathId, false);
            case "GET /buddhaghosa/get_buddhaghosa_list":
                return page(filter(data.getAsJsonArray("music"), null, null, query.get("q"), "name", "artist"), query);
            case "GET /image/get_image_list":
                return page(absolute(absolute(data.getAsJsonArray("images"), "thumb_url"), "original_url"), query);
            case "GET /fenvezo_feed/get_notice_list":
                return page(data.getAsJsonArray("notices"), query);
            case "GET /fenvezo_feed/get_syllabus_list":
                return page(data.getAsJsonArray("syllabuses"), query);
            case "GET /online_buddha/get_buddha_list":
                return page(buddhas(user, null), query);
            case "GET /online_buddha/get_my_buddha_list":
                return page(buddhas(user, signedIn(user).login), query);
            case "POST /online_buddha/do_buddha_favour":
                return favourBuddha(signedIn(user), object(body).get("buddha_id").getAsLong(), true);
            case "POST /online_buddha/cancle_buddha_favour":
                return favourBuddha(signedIn(user), object(body).get("buddha_id").getAsLong(), false);
            case "DELETE /online_buddha/delete_buddha/":
                deleteBuddha(signedIn(user), pathId);
                return null;
            case "GET /online_buddha/get_good_type_list":
                return data.getAsJsonArray("good_types");
            case "GET /online_buddha/get_good_list_by_type/":
                return goods(user, "good_type_id", pathId);
            case "GET /online_buddha/get_default_good_list":
                return goods(user, "default", 0);
            case "GET /online_buddha/get_all_good_list":
                return goods(user, null, 0);
            case "POST /online_buddha/buy_good":
                return buy(signedIn(user), object(body).get("good_id").getAsLong());
            case "POST /online_buddha/create_buddha":
                return createBuddha(signedIn(user), field(body, "buddha"));
            default:
                throw new Reply(404, "no such call: " + route);
        }
    }

    // users

    private JsonElement sendCode(String phone, String type) throws Reply {
        if (phone == null || phone.isEmpty()) {
            throw new Reply(200, "Please enter your phone number");
        }
        boolean registered = users.containsKey(phone);
        if ("1".equals(type) && registered) {
            throw new Reply(200, "This phone number is already registered");
        }
        if ("2".equals(type) && !registered) {
            throw new Reply(200, "This phone number is not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("verification code for " + phone + ": " + code);
        return null;
    }

    private void checkCode(String phone, String code) throws Reply {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Reply(200, "The verification code is wrong");
        }
        codes.remove(phone);
    }

    private JsonElement register(JsonObject form) throws Reply {
        String phone = string(form, "login");
        if (users.containsKey(phone)) {
            throw new Reply(200, "This phone number is already registered");
        }
        if (!phone.contains("@")) {
            checkCode(phone, string(form, "verify_code")); // an e-mail address has no code to check: no mail leaves here
        }
        User user = new User(phone, string(form, "password"), data.get("initial_coins").getAsInt());
        users.put(phone, user);
        return token(user);
    }

    private JsonElement signIn(JsonObject form) throws Reply {
        User user = users.get(string(form, "login"));
        if (user == null || !user.password.equals(string(form, "password"))) {
            throw new Reply(200, "Wrong phone number or password");
        }
        return token(user);
    }

    private JsonElement resetPassword(JsonObject form) throws Reply {
        User user = users.get(string(form, "login"));
        if (user == null) {
            throw new Reply(200, "No user has signed up with " + string(form, "login"));
        }
        if (!form.has("password")) {
            return null; // an address to mail a reset link to: nothing to send from here
        }
        checkCode(user.login, string(form, "verify_code"));
        user.password = string(form, "password");
        tokens.values().removeIf(u -> u == user);
        return token(user);
    }

    private JsonElement token(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject result = new JsonObject();
        result.addProperty("auth_token", token);
        result.addProperty("login", user.login);
        return result;
    }

    private User user(String authorization) {
        String prefix = "Token token=";
        return authorization != null && authorization.startsWith(prefix)
                ? tokens.get(authorization.substring(prefix.length())) : null;
    }

    private static User signedIn(User user) throws Reply {
        if (user == null) {
            throw new Reply(401, "Please sign in");
        }
        return user;
    }

    private JsonElement coins(User user) {
        JsonObject result = new JsonObject();
        result.addProperty("puti_coin", user.coins);
        return result;
    }

    private JsonElement attend(User user) throws Reply {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(user.attendanceDay)) {
            throw new Reply(200, "You have already checked in today");
        }
        user.attendanceDay = today;
        user.coins += data.get("attendance_coins").getAsInt();
        return coins(user);
    }

    // content

    private JsonArray sayings(User user) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("sayings")) {
            JsonObject saying = element.getAsJsonObject().deepCopy();
            saying.addProperty("is_favoured", user != null && user.favouredSayings.contains(saying.get("id").getAsLong()));
            result.add(saying);
        }
        return result;
    }

    private JsonElement favourSaying(User user, long id, boolean favour) throws Reply {
        JsonObject saying = find(data.getAsJsonArray("sayings"), id);
        if (favour ? !user.favouredSayings.add(id) : !user.favouredSayings.remove(id)) {
            throw new Reply(200, favour ? "Already marked" : "Not marked");
        }
        saying.addProperty("favour_count", saying.get("favour_count").getAsLong() + (favour ? 1 : -1));
        return null;
    }

    private JsonArray buddhas(User user, String owner) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("buddhas")) {
            JsonObject buddha = element.getAsJsonObject();
            if (owner == null || owner.equals(buddha.get("owner").getAsString())) {
                JsonObject copy = buddha.deepCopy();
                copy.remove("owner");
                copy.addProperty("is_favoured", user != null && user.favouredBuddhas.contains(buddha.get("id").getAsLong()));
                result.add(copy);
            }
        }
        return result;
    }

    private JsonElement favourBuddha(User user, long id, boolean favour) throws Reply {
        JsonObject buddha = find(data.getAsJsonArray("buddhas"), id);
        if (favour ? !user.favouredBuddhas.add(id) : !user.favouredBuddhas.remove(id)) {
            throw new Reply(200, favour ? "Already blessed" : "Not blessed");
        }
        buddha.addProperty("favoured_count", buddha.get("favoured_count").getAsInt() + (favour ? 1 : -1));
        return null;
    }

    private void deleteBuddha(User user, long id) throws Reply {
        JsonObject buddha = find(data.getAsJsonArray("buddhas"), id);
        if (!user.login.equals(buddha.get("owner").getAsString())) {
            throw new Reply(403, "Only its creator may delete this puja");
        }
        data.getAsJsonArray("buddhas").remove(buddha);
    }

    private JsonArray goods(User user, String key, long value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("goods")) {
            JsonObject good = element.getAsJsonObject();
            boolean match = key == null || (key.equals("default") ? good.has("default") && good.get("default").getAsBoolean()
                    : good.get(key).getAsLong() == value);
            if (match) {
                JsonObject copy = good.deepCopy();
                copy.remove("default");
                copy.remove("color");
                copy.addProperty("is_paid", paid(user, good));
                result.add(copy);
            }
        }
        return result;
    }

    private static boolean paid(User user, JsonObject good) {
        return good.get("price").getAsInt() == 0 || (user != null && user.purchases.contains(good.get("id").getAsLong()));
    }

    private JsonElement buy(User user, long goodId) throws Reply {
        JsonObject good = find(data.getAsJsonArray("goods"), goodId);
        if (paid(user, good)) {
            throw new Reply(200, "You already have " + good.get("name").getAsString());
        }
        int price = good.get("price").getAsInt();
        if (user.coins < price) {
            throw new Reply(200, "Not enough coins");
        }
        user.coins -= price;
        user.purchases.add(goodId);
        return coins(user);
    }

    private JsonElement createBuddha(User user, JsonObject form) throws Reply {
        JsonArray ships = form.getAsJsonArray("list_type_good_ships");
        if (ships == null || ships.size() == 0) {
            throw new Reply(200, "Choose at least one offering");
        }
        for (JsonElement ship : ships) {
            if (!paid(user, find(data.getAsJsonArray("goods"), ship.getAsJsonObject().get("good_id").getAsLong()))) {
                throw new Reply(200, "Buy the offerings first");
            }
        }
        JsonObject articles = new JsonObject();
        articles.add("article", form.get("article"));
        articles.add("circle_article", form.get("circle_article"));
        articles.add("is_wish_article", form.get("is_wish_article"));
        JsonObject owner = new JsonObject();
        owner.addProperty("name", form.get("is_anonymity").getAsBoolean() ? "" : user.login);
        JsonObject buddha = new JsonObject();
        buddha.addProperty("id", nextBuddhaId++);
        buddha.add("articles", articles);
        buddha.add("is_anonymity", form.get("is_anonymity"));
        buddha.addProperty("favoured_count", 0);
        buddha.addProperty("ranking", data.getAsJsonArray("buddhas").size() + 1);
        buddha.add("user", owner);
        buddha.add("list_type_good_ships", ships);
        buddha.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date()));
        buddha.addProperty("owner", user.login);
        data.getAsJsonArray("buddhas").add(buddha);
        return null;
    }

    // resources: templates, offering images, pictures, music, books

    private void resource(HttpExchange exchange, String path) throws IOException {
        JsonObject files = data.getAsJsonObject("files");
        java.util.regex.Matcher template = java.util.regex.Pattern.compile("/assets/good/(\\d+)-template\\.json").matcher(path);
        java.util.regex.Matcher good = java.util.regex.Pattern.compile("/assets/good/(\\d+)_(.+) \\(2\\)\\.png").matcher(path);
        if (template.matches() && data.getAsJsonObject("templates").has(template.group(1))) {
            send(exchange, 200, "application/json", data.getAsJsonObject("templates").get(template.group(1)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } else if (good.matches() && goodNamed(good.group(2)) != null) {
            send(exchange, 200, "image/png", png(goodNamed(good.group(2)).get("color").getAsString(), 64, 64));
        } else if (files.has(path)) {
            JsonObject file = files.getAsJsonObject(path);
            if (file.has("png")) {
                send(exchange, 200, "image/png", png(file.get("png").getAsString(), file.get("width").getAsInt(),
                        file.get("height").getAsInt()));
            } else {
                send(exchange, 200, file.has("type") ? file.get("type").getAsString() : "application/octet-stream",
                        file.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject goodNamed(String name) {
        for (JsonElement element : data.getAsJsonArray("goods")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A solid placeholder picture in the colour RRGGBB. */
    private static byte[] png(String color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // helpers

    private static JsonArray filter(JsonArray items, String key, String value, String q, String... searched) {
        JsonArray result = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean match = key == null || value == null || item.get(key).getAsString().equals(value);
            if (match && q != null && !q.isEmpty()) {
                match = false;
                for (String field : searched) {
                    match |= item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
                }
            }
            if (match) {
                result.add(item);
            }
        }
        return result;
    }

    /** Copies of the items with the field's path made a full address on this server, as books and pictures are given. */
    private JsonArray absolute(JsonArray items, String field) {
        JsonArray result = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty(field, baseUrl() + item.get(field).getAsString());
            result.add(item);
        }
        return result;
    }

    private static JsonArray page(JsonArray items, Map<String, String> query) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static JsonObject find(JsonArray items, long id) throws Reply {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new Reply(404, "Not found: " + id);
    }

    private static JsonObject object(String body) throws Reply {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Reply(400, "The request is not a JSON object");
        }
    }

    private static JsonObject field(String body, String name) throws Reply {
        JsonObject object = object(body);
        if (!object.has(name) || !object.get(name).isJsonObject()) {
            throw new Reply(400, "The request has no " + name);
        }
        return object.getAsJsonObject(name);
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static JsonObject envelope(int status, String info) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("info", info);
        return envelope;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
