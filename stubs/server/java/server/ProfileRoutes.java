/* Backend replacement (see Backend.java): the endpoints of the profile, notifications and buying a program. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProfileRoutes {
    /** Notifications on one page of /user/notifications. */
    private static final int PAGE_SIZE = 10;
    private static final Pattern IMAGE = Pattern.compile("data:(image/[a-z]+);base64,(.+)", Pattern.DOTALL);
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** A notification of one account; created_at in epoch seconds; a "link" one opens its link. */
    static final class Notification {
        String id, message, type, link;
        @SerializedName("created_at")
        long createdAt;
        boolean read;
    }

    private ProfileRoutes() {
    }

    static Notification send(Backend.Account account, String message, String type, String link, long createdAt) {
        Notification notification = new Notification();
        notification.id = String.valueOf(nextId.getAndIncrement());
        notification.message = message;
        notification.type = type;
        notification.link = link;
        notification.createdAt = createdAt;
        account.notifications.add(notification);
        return notification;
    }

    private static String optional(Backend.Call call, String key) {
        String value = call.text(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static String field(Backend.Call call, String key) {
        String value = call.text(key);
        return value == null ? "" : value;
    }

    private static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject profile(Backend.Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", account.id);
        profile.addProperty("first_name", account.firstName);
        profile.addProperty("last_name", account.lastName);
        profile.addProperty("email", account.email);
        profile.addProperty("phone_number", account.phone);
        profile.addProperty("social_image", account.avatar);
        profile.addProperty("school", account.school);
        profile.addProperty("city", account.city);
        return profile;
    }

    private static JsonObject page(Backend backend, Backend.Call call) {
        String asked = call.query("page");
        int page;
        try {
            page = asked == null ? 1 : Integer.parseInt(asked);
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            throw new Backend.ApiError(422, "The page must be a number from 1.");
        }
        List<Notification> all = new ArrayList<>(call.account.notifications);
        all.sort(Comparator.comparingLong((Notification n) -> n.createdAt)
                .thenComparingInt(n -> Integer.parseInt(n.id)).reversed());
        return ChapterRoutes.page(backend.gson.toJsonTree(all).getAsJsonArray(), PAGE_SIZE, page);
    }

    static void register(Backend backend) {
        JsonArray seeded = backend.seed.getAsJsonArray("notifications");
        for (JsonElement element : seeded == null ? new JsonArray() : seeded) {
            JsonObject n = element.getAsJsonObject();
            Notification notification = send(backend.accountOf(n.get("email").getAsString()),
                    n.get("message").getAsString(), n.get("type").getAsString(),
                    n.has("link") ? n.get("link").getAsString() : null, n.get("created_at").getAsLong());
            notification.read = n.get("read").getAsBoolean();
        }
        backend.route("GET", "/user", true, call -> new Backend.Flat(profile(call.account)));
        backend.route("POST", "/user/update", true, call -> {
            String first = call.need("first_name");
            String last = call.need("last_name");
            call.account.firstName = first;
            call.account.lastName = last;
            call.account.school = optional(call, "school");
            call.account.city = optional(call, "city");
            return Backend.message("Your profile has been updated.");
        });
        backend.route("POST", "/user/avatar/update", true, call -> {
            Matcher image = IMAGE.matcher(call.need("social_image"));
            byte[] bytes;
            try {
                bytes = image.matches() ? Base64.getDecoder().decode(image.group(2).trim()) : null;
                if (bytes == null || javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                    throw new Backend.ApiError(422, "The social image must be a base64 encoded image.");
                }
            } catch (IllegalArgumentException | IOException e) {
                throw new Backend.ApiError(422, "The social image must be a base64 encoded image.");
            }
            String path = "/files/avatars/" + call.account.id + "-" + System.nanoTime();
            backend.file(path, image.group(1), bytes);
            call.account.avatar = backend.baseUrl().replaceFirst("/api$", "") + path;
            return Backend.message("Your picture has been updated.");
        });
        String salt = new BigInteger(130, new SecureRandom()).toString(32);
        backend.route("POST", "/transaction-deatils", true, call -> {
            String programId = field(call, "udf2");
            JsonObject program = ContentRoutes.program(backend, programId);
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.need("amount"));
            } catch (NumberFormatException e) {
                amount = null;
            }
            if (amount == null || amount.compareTo(program.get("price").getAsBigDecimal()) != 0) {
                throw new Backend.ApiError(422, "The amount is not the price of the program.");
            }
            String key = call.need("key");
            String order = String.join("|", key, call.need("trans_id"), call.need("amount"), call.need("product_info"),
                    call.need("first_name"), call.need("email"), field(call, "udf1"), programId, field(call, "udf3"),
                    field(call, "udf4"), field(call, "udf5"));
            call.exchange.getResponseHeaders().set("Enrolled", String.valueOf(ContentRoutes.subscribed(call.account, programId)));
            JsonObject keys = new JsonObject();
            keys.addProperty("key", sha512(order + "||||||" + salt));
            keys.addProperty("webkey1", sha512(key + "|payment_related_details_for_mobile_sdk|"
                    + call.need("user_credentials") + "|" + salt));
            keys.addProperty("webkey2", sha512(key + "|vas_for_mobile_sdk|default|" + salt));
            return keys;
        });
        backend.route("GET", "/user/notifications", true, call -> new Backend.Flat(page(backend, call)));
        backend.route("POST", "/user/notifications/([^/]+)/update", true, call -> {
            for (Notification notification : call.account.notifications) {
                if (notification.id.equals(call.path.group(1))) {
                    notification.read = true;
                    return Backend.message("Notification marked as read.");
                }
            }
            throw new Backend.ApiError(404, "No such notification.");
        });
    }
}
