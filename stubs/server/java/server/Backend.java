/*
 * Replacement of the app's REST backend (the real one can't be had here): a small working server on
 * the JDK's com.sun.net.httpserver with Gson. State is in memory, seeded from stubs/server/data.json.
 * It serves the API under /api as the app's ApiClient sends it: flat JSON bodies of strings, replies
 * of {"success":true,"data":...}, errors of {"success":false,"error":{"http_code":n,"message":m}}.
 * Tokens it issues are checked on each request (410 once expired, renewed by /refresh-token);
 * one-time codes it "sends" are printed.
 * Run on its own: java -cp <test classpath> server.Backend [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    /** An answer other than 2xx: the HTTP status and the message of the error envelope. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonElement message;

        /**
         * A plain message becomes a JSON string; the JsonElement form lets fieldErrors send an
         * object of arrays as the envelope's message.
         */
        ApiError(int status, String message) {
            this(status, new Gson().toJsonTree(message));
        }

        ApiError(int status, JsonElement message) {
            // The exception text is the JSON form, so a string message shows in quotes there.
            super(message.toString());
            this.status = status;
            this.message = message;
        }
    }

    /** One request: its path match, JSON body, headers, the signed-in account and reply headers. */
    static final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final JsonObject body;
        /**
         * Set by dispatch only on routes marked signedIn; null on the others, whose handlers must
         * not read it.
         */
        Account account;

        Call(HttpExchange exchange, Matcher path, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        /** A body value that must be given and not blank. */
        String need(String key) {
            // The error text comes from the key, so phone_number gives "The phone number field is
            // required."; the value returned is trimmed, unlike text().
            String value = text(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
            }
            return value.trim();
        }

        String text(String key) {
            JsonElement value = body.get(key);
            // A missing key or JSON null gives null; numbers and booleans come back as their text,
            // while an object value throws, which serve answers with 500.
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        String query(String key) {
            // The raw query is used, so each value is decoded here (+ becoming a space) but keys
            // are compared undecoded; the first pair with the key wins, and a bare key such as b
            // in ?a=1&b gives an empty string.
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].equals(key)) {
                        return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                    }
                }
            }
            return null;
        }

        String header(String name) {
            // The JDK's Headers match names without regard to case; only the first value is
            // returned.
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    interface Handler {
        /**
         * Returns the reply's data, which data() wraps; throwing ApiError gives an error reply
         * with its status instead.
         */
        Object handle(Call call);
    }

    /** A reply whose keys sit beside "success" instead of under "data", for models that read their own top-level keys. */
    static final class Flat {
        final JsonObject body;

        Flat(JsonObject body) {
            this.body = body;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            // Compiled once; dispatch needs the whole request path to match, and the handler reads
            // the groups through Call.path.
            this.path = Pattern.compile(path);
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    public static final class Account {
        public String email, password, firstName, lastName, phone, school, city, avatar, deviceToken;
        /**
         * Only a verified account gets a token from /login or a social login; seeded accounts
         * start verified.
         */
        boolean phoneVerified;
        final int id;
        /** Newest last; the notifications list and its unread count read them. */
        final List<ProfileRoutes.Notification> notifications = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Programs enrolled in, by id, as /enrolledprograms/user answers them (see ContentRoutes.enrol). */
        final Map<String, JsonObject> enrolments = new ConcurrentHashMap<>();
        /** Ids of the resources (questions) bookmarked; a chapter holding one is a favourite (see ChapterRoutes). */
        final java.util.Set<Integer> bookmarks = ConcurrentHashMap.newKeySet();
        /** Test questions reported wrong: the error type by question id. */
        final Map<String, String> reports = new ConcurrentHashMap<>();

        Account(int id) {
            this.id = id;
        }
    }

    private static final class Session {
        final Account account;
        /**
         * Wall-clock milliseconds; signedIn compares it with the current time on each request.
         */
        final long expiresAt;

        Session(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    final Gson gson = new Gson();
    /**
     * The whole parsed data file, kept after the constructor reads the seed accounts from it.
     */
    final JsonObject seed;
    /**
     * Filled by the registrations in the constructor; dispatch tries routes in this order and the
     * first whose method and pattern match answers, so a later duplicate is never reached.
     */
    private final List<Route> routes = new ArrayList<>();
    /**
     * Keyed by lower-cased email, so lookups ignore case; a second account with the same email
     * replaces the first.
     */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /**
     * Token to session; nothing here drops an expired session except /refresh-token, which swaps
     * it for a new one.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Codes sent, by phone number. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Files served as they are, by path: content type and bytes. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Bound to loopback on a free port; requests reach it only through relay from front.
     */
    private final HttpServer http;
    /** The public port: a relay in front of http (see relay). */
    private final java.net.ServerSocket front;
    /**
     * 3_600_000 ms is one hour; volatile so a change from a test thread is seen by the worker
     * threads.
     */
    private volatile long tokenLifeMillis = 3_600_000;
    /** MIN-APP-ID, MIN-APP-VERSION and MIN-APP-VERSION_UPGRADE_MESSAGE: the oldest app build served; none when unset. */
    private volatile String[] minApp;
    /**
     * Read and bumped only inside the synchronized newAccount.
     */
    private int nextAccountId = 1;

    public Backend(int port) throws IOException {
        // Read before anything starts; a missing file or bad JSON fails the constructor.
        try (InputStream in = Files.newInputStream(dataFile())) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Each seed account must have email, password, first_name, last_name, phone_number, school
        // and city; a missing one throws NullPointerException here.
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            Account account = newAccount(a.get("email").getAsString(), a.get("password").getAsString(),
                    a.get("first_name").getAsString(), a.get("last_name").getAsString(),
                    a.get("phone_number").getAsString());
            account.phoneVerified = true;
            account.school = a.get("school").getAsString();
            account.city = a.get("city").getAsString();
        }
        // Account routes register first, so under first-match dispatch they win over any route
        // with the same method and path added later.
        accountRoutes();
        ContentRoutes.register(this);
        ChapterRoutes.register(this);
        TestRoutes.register(this);
        BankRoutes.register(this);
        ProfileRoutes.register(this);
        // Port 0 picks a free port and backlog 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        // Four worker threads can run handlers at once, which is why the shared maps are
        // concurrent.
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        // The requested port (0 picks a free one, which baseUrl reports) with a backlog of 50, on
        // loopback only.
        front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // The accept loop runs on its own daemon thread, with one more per connection; it ends
        // when accept throws, as it does once stop closes front.
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    java.net.Socket client = front.accept();
                    daemon(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static Path dataFile() {
        Path path = Paths.get("stubs/server/data.json");
        // Resolved against the working directory; when stubs/server/data.json isn't there, the
        // backend.data property is used, else data.json.
        return Files.exists(path) ? path : Paths.get(System.getProperty("backend.data", "data.json"));
    }

    public static void main(String[] args) throws IOException {
        // Port from the first argument, else 8080; an argument that is not a number throws
        // NumberFormatException.
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement serving " + backend.baseUrl());
    }

    /** The URL the app's api.base.url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/api";
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        // Daemon threads don't keep the JVM alive by themselves.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The app sends query values such as include=section:page(3|0) unescaped, which the JDK server
     * refuses as no URI (400). This passes one request of a connection on to it with such
     * characters of the request line escaped, asking it to close the connection after answering.
     */
    private void relay(java.net.Socket client) {
        try (java.net.Socket c = client; java.net.Socket server = new java.net.Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time up to the blank line that ends the headers, mapping each
            // byte to one char so writing back as ISO-8859-1 gives the same bytes; a connection
            // closed before that ends the relay.
            for (int b; head.indexOf("\r\n\r\n") < 0; head.append((char) b)) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            int lineEnd = head.indexOf("\r\n");
            StringBuilder line = new StringBuilder();
            for (char ch : head.substring(0, lineEnd).toCharArray()) {
                // Only these characters of the request line are escaped, so the spaces between its
                // parts stay and % is left alone so existing escapes pass; GET
                // /api/x?include=section:page(3|0) HTTP/1.1 gets %7C for the bar.
                line.append("|{}[]^\"`<>\\".indexOf(ch) < 0 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
            }
            // Starts at the CRLF before the first header and drops every Connection header,
            // whatever its case, together with its leading CRLF.
            String headers = head.substring(lineEnd).replaceAll("(?i)\r\nconnection:[^\r]*", "");
            // Forcing Connection: close makes the server close after this one answer; a further
            // request the app sends on the same connection is not served.
            server.getOutputStream().write((line + "\r\nConnection: close" + headers).getBytes(StandardCharsets.ISO_8859_1));
            // Body bytes are copied on another thread, since the server may wait for the body
            // before answering while this thread blocks on the answer.
            daemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException ignored) {
                    // the answer has come and both ends are closed
                }
            });
            // Blocks until the server closes after its answer; the try then closes both sockets.
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the app closed the connection
        }
    }

    public void stop() {
        try {
            // Closing front makes accept throw, which ends the accept loop.
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        // Stops at once without waiting for exchanges in progress.
        http.stop(0);
    }

    /** How long a token it issues stays valid; a try or test may shorten it to see a refresh. */
    public void setTokenLifeMillis(long millis) {
        // Only tokens issued afterwards get the new life; existing sessions keep their expiry.
        tokenLifeMillis = millis;
    }

    /** The last one-time code "sent" to a phone number, as a person would read it off the SMS. */
    public String codeSentTo(String phone) {
        // Null when none was sent or the last one has already been used.
        return codes.get(phone);
    }

    void route(String method, String path, boolean signedIn, Handler handler) {
        // The path is a regex under /api, so /user/(\d+) would match /api/user/7 with group 1
        // being 7.
        routes.add(new Route(method, "/api" + path, signedIn, handler));
    }

    static JsonObject data(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        // A Flat's entries are copied beside success, so a Flat key named success would replace
        // it; anything else is serialised by Gson, a null giving "data":null.
        if (data instanceof Flat) {
            ((Flat) data).body.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        } else {
            reply.add("data", new Gson().toJsonTree(data));
        }
        return reply;
    }

    /** The data of a reply that only says it went well. */
    static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        // Through data() this becomes {"success":true,"data":{"code":200,"message":text}}.
        body.addProperty("code", 200);
        body.addProperty("message", text);
        return body;
    }

    /** Serves a file the app fetches directly (PDF, video, image) at a path outside /api. */
    void file(String path, String type, byte[] bytes) {
        // A later call for the same path replaces the earlier file; any method fetches it.
        files.put(path, new Object[]{type, bytes});
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Files are looked up first, by exact path and for any method, before any route.
        Object[] file = files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
            // A length of 0, from an empty file, makes the JDK server send the body chunked, still
            // empty.
            exchange.sendResponseHeaders(200, ((byte[]) file[1]).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write((byte[]) file[1]);
            }
            return;
        }
        int status = 200;
        JsonObject reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            status = e.status;
            reply = error(e.status, e.message);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = error(500, new Gson().toJsonTree(String.valueOf(e)));
        }
        // The reply is never empty, so it always goes out with a fixed Content-Length.
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(int code, JsonElement message) {
        JsonObject error = new JsonObject();
        // With fieldErrors the reply reads
        // {"success":false,"error":{"http_code":422,"message":{"email":["The email has already
        // been taken."]}}}.
        error.addProperty("http_code", code);
        error.add("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("error", error);
        return reply;
    }

    private JsonObject dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            // Method names compare with case; a path that matches only under another method falls
            // through to 404, not 405.
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) {
                continue;
            }
            // The body is read only once a route matches; an empty one becomes {}, and a JSON body
            // that is not an object throws and is answered 500.
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Call call = new Call(exchange, m, body);
            // Sign-in is checked before the handler runs, so a bad token never reaches it; a
            // non-empty DEVICE-TOKEN header then updates the account on every signed-in call.
            if (route.signedIn) {
                call.account = signedIn(call);
                String deviceToken = call.header("DEVICE-TOKEN");
                if (deviceToken != null && !deviceToken.isEmpty()) {
                    call.account.deviceToken = deviceToken;
                }
            }
            return data(route.handler.handle(call));
        }
        throw new ApiError(404, "Not found: " + exchange.getRequestMethod() + " " + path);
    }

    private String bearer(Call call) {
        String value = call.header("Authorization");
        // The Bearer prefix is case-sensitive and needs its single space; the rest is trimmed.
        if (value == null || !value.startsWith("Bearer ")) {
            throw new ApiError(401, "Unauthenticated.");
        }
        return value.substring("Bearer ".length()).trim();
    }

    private Account signedIn(Call call) {
        Session session = sessions.get(bearer(call));
        if (session == null) {
            throw new ApiError(401, "Unauthenticated.");
        }
        // 401 means an unknown token and 410 an expired one, which /refresh-token can still renew;
        // expiry counts only once now is strictly past expiresAt.
        if (System.currentTimeMillis() > session.expiresAt) {
            throw new ApiError(410, "Token has expired.");
        }
        return session.account;
    }

    private String issueToken(Account account) {
        // 32 hex characters from a random UUID; earlier tokens of the same account stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account, System.currentTimeMillis() + tokenLifeMillis));
        return token;
    }

    /**
     * Synchronized for the id counter; the map key is the lower-cased email while the field keeps
     * the given case, and lastName and phone may be null.
     */
    private synchronized Account newAccount(String email, String password, String first, String last, String phone) {
        Account account = new Account(nextAccountId++);
        account.email = email;
        account.password = password;
        account.firstName = first;
        account.lastName = last;
        account.phone = phone;
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    private Account byEmail(String email) {
        Account account = accounts.get(email.toLowerCase());
        if (account == null) {
            throw new ApiError(404, "No account has that email.");
        }
        return account;
    }

    private Account byPhone(String phone) {
        // Linear scan with exact string match; accounts without a phone never match, and if two
        // share one, which is returned depends on the map's unspecified order.
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private String sendCode(String phone) {
        // 10000 plus 0 to 89999 gives 10000 to 99999, always five digits; it replaces any earlier
        // code for the phone.
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        System.out.println("Backend replacement: one-time code for " + phone + ": " + code);
        return "A one-time code was sent to " + phone + ".";
    }

    private void checkCode(String phone, String code) {
        // A wrong code keeps the stored one for another try; a right one is removed so it cannot
        // be reused.
        if (code == null || !code.equals(codes.get(phone))) {
            throw new ApiError(422, "The one-time code is not valid.");
        }
        codes.remove(phone);
    }

    private static JsonObject fieldErrors(String field, String text) {
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(text);
        errors.add(field, list);
        return errors;
    }

    private JsonObject signInData(Account account, String message) {
        JsonObject data = new JsonObject();
        // Every sign-in issues a new token.
        data.addProperty("token", issueToken(account));
        data.addProperty("message", message);
        return data;
    }

    private void accountRoutes() {
        route("POST", "/login", false, call -> {
            // The password is read only when the email is known, so an unknown email without a
            // password gets the credentials error, not a required-field one.
            Account account = accounts.get(call.need("email").toLowerCase());
            if (account == null || !account.password.equals(call.need("password"))) {
                throw new ApiError(422, "These credentials do not match our records.");
            }
            if (!account.phoneVerified) {
                // A 200 reply with no token key; a token comes only from /confirm-phone after
                // /verify-phone.
                JsonObject data = new JsonObject();
                data.addProperty("message", "Add and verify your phone number to sign in.");
                return data;
            }
            return signInData(account, "Signed in.");
        });
        route("POST", "/register", false, call -> {
            String email = call.need("email");
            String phone = call.need("phone_number");
            // Duplicates are checked after email and phone_number are required but before password
            // and first_name, so a taken email is reported even when those are missing.
            if (accounts.containsKey(email.toLowerCase())) {
                throw new ApiError(422, fieldErrors("email", "The email has already been taken."));
            }
            if (byPhone(phone) != null) {
                throw new ApiError(422, fieldErrors("phone_number", "The phone number has already been taken."));
            }
            // The account starts unverified; no code is sent until /verify-phone.
            newAccount(email, call.need("password"), call.need("first_name"), call.text("last_name"), phone);
            JsonObject data = new JsonObject();
            data.addProperty("otp", false);
            data.addProperty("message", "Registered. Verify your phone number.");
            return data;
        });
        Handler social = call -> {
            String email = call.text("email");
            JsonObject data = new JsonObject();
            // Without an email no account is made and no token given, only the flag.
            if (email == null || email.isEmpty()) {
                data.addProperty("email_missing", true);
                data.addProperty("message", "An email is needed.");
                return data;
            }
            // Required but not checked against anything.
            call.need("access_token");
            Account account = accounts.get(email.toLowerCase());
            if (account == null) {
                // A new social account gets a random password and no phone, so it cannot sign in
                // by password until reset, and must verify a phone first.
                account = newAccount(email, UUID.randomUUID().toString(), call.text("first_name"),
                        call.text("last_name"), null);
            }
            // Overwritten on every social sign-in, with null when no image is sent.
            account.avatar = call.text("social_image");
            if (!account.phoneVerified) {
                // As /login: no token until the phone is verified; the app's flag for that sends it to add its phone.
                data.addProperty("email_missing", true);
                data.addProperty("message", "Add and verify your phone number to sign in.");
                return data;
            }
            data = signInData(account, "Signed in.");
            data.addProperty("email_missing", false);
            // True while city is null; /user/device_token sets it.
            data.addProperty("location_not_updated", account.city == null);
            return data;
        };
        route("POST", "/facebook/login", false, social);
        route("POST", "/google/login", false, social);
        route("POST", "/verify-phone", false, call -> {
            Account account = byEmail(call.need("email"));
            String phone = call.need("phone_number");
            Account owner = byPhone(phone);
            // The same account may ask again for its own number.
            if (owner != null && owner != account) {
                throw new ApiError(422, fieldErrors("phone_number", "The phone number has already been taken."));
            }
            // Stored before the code is confirmed, so the account keeps this number even if it is
            // never confirmed.
            account.phone = phone;
            JsonObject data = new JsonObject();
            data.addProperty("message", sendCode(phone));
            return data;
        });
        route("POST", "/confirm-phone", false, call -> {
            Account account = byEmail(call.need("email"));
            // Checks against whatever phone /verify-phone last stored for the account.
            checkCode(account.phone, call.need("otp_code"));
            account.phoneVerified = true;
            return signInData(account, "Phone number verified.");
        });
        route("POST", "/forget-password", false, call -> {
            String phone = call.need("phone_number");
            if (byPhone(phone) == null) {
                throw new ApiError(404, "No account has that phone number.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", sendCode(phone));
            return data;
        });
        route("POST", "/reset-password", false, call -> {
            String phone = call.need("phone_number");
            String password = call.need("password");
            // Checks run confirmation, then account, then code, so the code is used up only when
            // the reset goes through.
            if (!password.equals(call.need("password_confirmation"))) {
                throw new ApiError(422, "The password confirmation does not match.");
            }
            Account account = byPhone(phone);
            if (account == null) {
                throw new ApiError(404, "No account has that phone number.");
            }
            checkCode(phone, call.need("otp_code"));
            account.password = password;
            return message("Your password has been reset.");
        });
        route("GET", "/refresh-token", false, call -> {
            // Not a signedIn route, so an expired token works here; removing it lets each token
            // renew only once.
            Session old = sessions.remove(bearer(call));
            if (old == null) {
                throw new ApiError(401, "Unauthenticated.");
            }
            // The new token goes back in the Authorization response header, not in the body.
            call.exchange.getResponseHeaders().set("Authorization", "Bearer " + issueToken(old.account));
            return message("Token refreshed.");
        });
        route("POST", "/user/device_token", true, call -> {
            // Set on every call, so a request without city clears it; the device token is kept
            // when none is given, and a given one overrides the DEVICE-TOKEN header dispatch
            // applied.
            call.account.city = call.text("city");
            String token = call.text("device_token");
            if (token != null && !token.isEmpty()) {
                call.account.deviceToken = token;
            }
            return message("Device registered.");
        });
    }

    /** Sends an account a notification now, as the admin side would; for tests and tries. */
    public void sendNotification(String email, String message, String type, String link) {
        // The timestamp is in epoch seconds.
        ProfileRoutes.send(accountOf(email), message, type, link, System.currentTimeMillis() / 1000);
    }

    /** Records a program as bought for an account outside the app (an offline subscription). */
    public void subscribeOffline(String email, String programId) {
        ContentRoutes.enrol(this, accountOf(email), programId, true);
    }

    /** The amount an account's enrolment in a program records ("0" free, "-1" unpaid), or null. */
    public String enrolmentOf(String email, String programId) {
        // Like reportOf and deviceTokenOf, this throws NullPointerException for an email with no
        // account, since accountOf then gives null.
        JsonObject enrolment = accountOf(email).enrolments.get(programId);
        return enrolment == null ? null : enrolment.get("amount").getAsString();
    }

    /** The error type an account last reported a test question with, or null. */
    public String reportOf(String email, String questionId) {
        return accountOf(email).reports.get(questionId);
    }

    /** The push token the app last sent for an account. */
    public String deviceTokenOf(String email) {
        return accountOf(email).deviceToken;
    }

    /** Sets the oldest app build the server serves, sent with the subject lists. */
    public void requireApp(int versionCode, String versionName, String message) {
        // One array is replaced at once, so a reader sees the three values of a single call.
        minApp = new String[] {String.valueOf(versionCode), versionName, message};
    }

    void minAppHeaders(Call call) {
        // Read once into a local so a concurrent requireApp cannot mix values from two calls.
        String[] min = minApp;
        if (min != null) {
            call.exchange.getResponseHeaders().set("MIN-APP-ID", min[0]);
            call.exchange.getResponseHeaders().set("MIN-APP-VERSION", min[1]);
            call.exchange.getResponseHeaders().set("MIN-APP-VERSION_UPGRADE_MESSAGE", min[2]);
        }
    }

    /** The account a token was issued to, for tests and tries that look at what the app sent. */
    public Account accountOf(String email) {
        // Null when no account has the email; case is ignored.
        return accounts.get(email.toLowerCase());
    }
}
