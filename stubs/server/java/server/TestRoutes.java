/* Backend replacement (see Backend.java): the endpoints of tests, their questions, scores and test bookmarks. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class TestRoutes {
    /** The key the app's CryptoHelper.DecryptImageTask decrypts downloaded test images with (AES/ECB/PKCS5). */
    private static final String IMAGE_KEY = "YOUR_AES_KEY_16B";

    private TestRoutes() {
    }

    /** The test of data.json's "tests" with this id; 404 when there is none. */
    static JsonObject test(Backend backend, String id) {
        for (JsonElement t : backend.seed.getAsJsonArray("tests")) {
            if (t.getAsJsonObject().get("test_id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(404, "No such test.");
    }

    /** The item (subject or mock) of this data.json list with this id; 404 when there is none. */
    private static JsonObject item(Backend backend, String list, String id) {
        for (JsonElement s : backend.seed.getAsJsonArray(list)) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(404, "No such " + list.substring(0, list.length() - 1) + ".");
    }

    /** The tests of a subject or mock in one chapter (0: the subject-wide ones), as the app's TestModel reads them. */
    private static JsonArray tests(Backend backend, Backend.Call call, int subjectId, int chapterId) {
        String files = "http://" + call.header("Host") + "/files/tests/";
        JsonArray list = new JsonArray();
        for (JsonElement element : backend.seed.getAsJsonArray("tests")) {
            JsonObject t = element.getAsJsonObject();
            if (t.get("subject_id").getAsInt() != subjectId || t.get("chapter_id").getAsInt() != chapterId) {
                continue;
            }
            JsonObject test = t.deepCopy();
            JsonArray questions = test.remove("questions").getAsJsonArray();
            for (JsonElement q : questions) {
                String id = q.getAsJsonObject().get("id").getAsString();
                q.getAsJsonObject().addProperty("question_image_enc", files + "question-" + id + ".enc");
                q.getAsJsonObject().addProperty("answer_image_enc", files + "solution-" + id + ".enc");
            }
            JsonObject data = new JsonObject();
            data.add("data", questions);
            test.add("test_question", data);
            list.add(test);
        }
        return list;
    }

    /** A small PNG of one colour: a question's or a solution's picture. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(IMAGE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON list given as text, of the given length; 422 otherwise. */
    private static JsonArray list(Backend.Call call, String key, int size) {
        try {
            JsonArray list = JsonParser.parseString(call.need(key)).getAsJsonArray();
            if (list.size() == size) {
                return list;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Backend.ApiError(422, "The " + key.replace('_', ' ') + " must hold one list per question.");
    }

    /** A bookmarked question as the app's BookmarkedQuestionModel reads it: plain images, the chapter (or mock) it belongs to. */
    private static JsonObject bookmark(JsonObject test, JsonObject question, String chapterName) {
        JsonObject b = new JsonObject();
        b.add("id", question.get("id"));
        b.addProperty("chapter_name", chapterName);
        b.addProperty("question_image", "/files/tests/question-" + question.get("id").getAsString() + ".png");
        b.addProperty("answer_image", "/files/tests/solution-" + question.get("id").getAsString() + ".png");
        b.add("program_id", test.get("program_id"));
        b.add("subject_id", test.get("subject_id"));
        return b;
    }

    /** The bookmarked questions (ids) of the tests the namer names, grouped by that name; a test it names null is left out. */
    private static Map<String, JsonArray> bookmarked(Backend backend, List<Integer> ids, Function<JsonObject, String> namer) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement element : backend.seed.getAsJsonArray("tests")) {
            JsonObject t = element.getAsJsonObject();
            String name = namer.apply(t);
            for (JsonElement q : t.getAsJsonArray("questions")) {
                if (name != null && ids != null && ids.contains(q.getAsJsonObject().get("id").getAsInt())) {
                    groups.computeIfAbsent(name, g -> new JsonArray()).add(bookmark(t, q.getAsJsonObject(), name));
                }
            }
        }
        return groups;
    }

    /** Groups bookmarks by name into {"chapter_name","bookmarks"} entries, in first-seen order. */
    private static JsonArray group(Map<String, JsonArray> groups) {
        JsonArray list = new JsonArray();
        groups.forEach((name, bookmarks) -> {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("chapter_name", name);
            chapter.add("bookmarks", bookmarks);
            list.add(chapter);
        });
        return list;
    }

    static void register(Backend backend) {
        int shade = 0;
        for (JsonElement t : backend.seed.getAsJsonArray("tests")) {
            for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions")) {
                String id = q.getAsJsonObject().get("id").getAsString();
                for (String kind : new String[]{"question-", "solution-"}) {
                    byte[] png = picture(Color.HSBtoRGB(shade++ / 32f, 0.6f, 0.9f));
                    backend.file("/files/tests/" + kind + id + ".png", "image/png", png);
                    backend.file("/files/tests/" + kind + id + ".enc", "application/octet-stream", encrypt(png));
                }
            }
        }
        /* Attempts uploaded, newest first, by account id; each kept as /test/user_tests answers it. */
        Map<Integer, List<JsonObject>> attempts = new ConcurrentHashMap<>();
        /* Every attempt's marks by test id, for the highest and average scores. */
        Map<String, List<Float>> marks = new ConcurrentHashMap<>();
        /* Bookmarked test questions by account e-mail. */
        Map<String, List<Integer>> bookmarks = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> e : backend.seed.getAsJsonObject("test_bookmarks").entrySet()) {
            List<Integer> ids = new CopyOnWriteArrayList<>();
            e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
            bookmarks.put(e.getKey().toLowerCase(), ids);
        }

        backend.route("GET", "/test/subject/(\\d+)", true, call -> {
            JsonObject subject = item(backend, "subjects", call.path.group(1));
            int subjectId = subject.get("id").getAsInt();
            JsonElement all = backend.seed.getAsJsonObject("chapters").get(call.path.group(1));
            JsonArray chapters = new JsonArray();
            for (JsonElement element : all == null ? new JsonArray() : all.getAsJsonArray()) {
                JsonObject c = element.getAsJsonObject();
                JsonObject chapter = new JsonObject();
                for (String key : new String[]{"id", "chapter_name", "priority", "description", "slug"}) {
                    chapter.add(key, c.get(key));
                }
                chapter.add("tests", tests(backend, call, subjectId, c.get("id").getAsInt()));
                chapters.add(chapter);
            }
            String page = call.query("page");
            JsonObject body = new JsonObject();
            body.add("subject_id", subject.get("id"));
            body.add("subject_name", subject.get("name"));
            body.add("slug", subject.get("slug"));
            // One page holds every chapter, so the listing asks for no second one.
            body.add("chapters", ChapterRoutes.page(chapters, Math.max(1, chapters.size()),
                    page == null ? 1 : Math.max(1, Integer.parseInt(page))));
            JsonObject comprehensive = new JsonObject();
            comprehensive.add("data", tests(backend, call, subjectId, 0));
            body.add("test", comprehensive);
            call.exchange.getResponseHeaders().set("Enrolled",
                    String.valueOf(ContentRoutes.subscribed(call.account, subject.get("program_id").getAsString())));
            return new Backend.Flat(body);
        });
        backend.route("GET", "/test/mock/(\\d+)", true, call -> {
            JsonObject mock = item(backend, "mocks", call.path.group(1));
            call.exchange.getResponseHeaders().set("Enrolled",
                    String.valueOf(ContentRoutes.subscribed(call.account, mock.get("program_id").getAsString())));
            return tests(backend, call, mock.get("id").getAsInt(), 0);
        });
        backend.route("GET", "/test/user_tests", true, call -> {
            JsonObject body = new JsonObject();
            body.add("user_tests", backend.gson.toJsonTree(attempts.getOrDefault(call.account.id, new ArrayList<>())));
            return new Backend.Flat(body);
        });
        backend.route("POST", "/test/score-board/add", true, call -> {
            JsonObject test = test(backend, call.need("test_id"));
            int questions = test.getAsJsonArray("questions").size();
            float score;
            try {
                score = Float.parseFloat(call.need("marks").replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError(422, "The marks must be a number.");
            }
            JsonObject attempt = new JsonObject();
            List<JsonObject> mine = attempts.computeIfAbsent(call.account.id, id -> new CopyOnWriteArrayList<>());
            attempt.addProperty("id", mine.size() + 1);
            attempt.add("test_id", test.get("test_id"));
            attempt.addProperty("marks", score);
            attempt.addProperty("answer", list(call, "answer", questions).toString());
            attempt.addProperty("time_taken", call.need("time_taken"));
            attempt.addProperty("time_taken_by_user", call.need("time_taken_for_test"));
            attempt.addProperty("time_taken_per_question", list(call, "time_per_question", questions).toString());
            mine.add(0, attempt);
            marks.computeIfAbsent(test.get("test_id").getAsString(), id -> new CopyOnWriteArrayList<>()).add(score);
            return Backend.message("Your score is saved.");
        });
        for (String kind : new String[]{"highest", "average"}) {
            backend.route("GET", "/test/" + kind + "/(\\d+)", true, call -> {
                List<Float> all = marks.getOrDefault(test(backend, call.path.group(1)).get("test_id").getAsString(), new ArrayList<>());
                OptionalDouble score = kind.equals("highest") ? all.stream().mapToDouble(Float::doubleValue).max()
                        : all.stream().mapToDouble(Float::doubleValue).average();
                JsonObject body = new JsonObject();
                body.addProperty("score", score.isPresent() ? String.format(Locale.ROOT, "%.2f", score.getAsDouble()) : null);
                return new Backend.Flat(body);
            });
        }
        backend.route("POST", "/test/solutionstore", true, call -> {
            String question = call.need("test_questions_id");
            String type = call.need("error_type");
            if (!type.matches("[123]")) {
                throw new Backend.ApiError(422, "The error type must be 1, 2 or 3.");
            }
            boolean known = false;
            for (JsonElement t : backend.seed.getAsJsonArray("tests")) {
                for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions")) {
                    known |= q.getAsJsonObject().get("id").getAsString().equals(question);
                }
            }
            if (!known) {
                throw new Backend.ApiError(404, "No such question.");
            }
            call.account.reports.put(question, type);
            return Backend.message("Thank you, the error is reported.");
        });
        backend.route("GET", "/test/bookmark/subject/(\\d+)", true, call -> {
            int subjectId = item(backend, "subjects", call.path.group(1)).get("id").getAsInt();
            Map<String, JsonArray> chapters = bookmarked(backend, bookmarks.get(call.account.email.toLowerCase()), t -> t.get("subject_id").getAsInt() != subjectId
                    || t.get("chapter_id").getAsInt() == 0 ? null : ChapterRoutes.chapter(backend, t.get("chapter_id").getAsString()).get("chapter_name").getAsString());
            Map<String, JsonArray> subjectWide = bookmarked(backend, bookmarks.get(call.account.email.toLowerCase()), t -> t.get("subject_id").getAsInt() != subjectId
                    || t.get("chapter_id").getAsInt() != 0 ? null : "");
            JsonObject subject = new JsonObject();
            subject.add("chapters", group(chapters));
            subject.add("bookmarks", subjectWide.getOrDefault("", new JsonArray()));
            JsonObject body = new JsonObject();
            body.add("subject", subject);
            return new Backend.Flat(body);
        });
        backend.route("GET", "/test/bookmark/(\\d+)", true, call -> {
            String programId = ContentRoutes.program(backend, call.path.group(1)).get("id").getAsString();
            Map<String, JsonArray> mocks = new LinkedHashMap<>();
            for (JsonElement m : backend.seed.getAsJsonArray("mocks")) {
                JsonObject mock = m.getAsJsonObject();
                if (mock.get("program_id").getAsString().equals(programId)) {
                    mocks.putAll(bookmarked(backend, bookmarks.get(call.account.email.toLowerCase()), t -> t.get("subject_id").equals(mock.get("id")) ? mock.get("name").getAsString() : null));
                }
            }
            JsonObject body = new JsonObject();
            body.add("mock_chapters", group(mocks));
            return new Backend.Flat(body);
        });
    }
}
