/* Backend replacement (see Backend.java): the endpoints of the question bank: section filters, resource lists, bookmarks. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Serves the question bank on top of the chapter tree that ChapterRoutes reads from backend.seed.
 * register first runs seed, which appends the bank's questions to their sections in place and
 * stamps every resource with its subject id. The routes that follow then reach questions through
 * ChapterRoutes.resources like any other resource. A path's resource is therefore found only if
 * the call's bookmark, marks and difficulties query lets it through. Bookmarks are kept in the
 * calling account, not in the seed.
 */
final class BankRoutes {
    private BankRoutes() {
    }

    /** Whether a resource passes the marks and difficulties a list is asked for (ids, comma separated); none asked, all pass. */
    static boolean matches(Backend.Call call, JsonObject resource) {
        // Each pair names the query parameter and the resource field it is checked against.
        // String.valueOf gives the field's JSON text, so a numeric 3 reads "3" and passes
        // marks=1,3 while 2 fails. A string id keeps its quotes and a missing field reads "null",
        // so neither matches. Spaces are not trimmed, so "1, 3" splits into "1" and " 3".
        for (String[] filter : new String[][]{{"marks", "mark_id"}, {"difficulties", "difficulty_id"}}) {
            String wanted = call.query(filter[0]);
            if (wanted != null && !wanted.isEmpty()
                    && !Arrays.asList(wanted.split(",")).contains(String.valueOf(resource.get(filter[1])))) {
                return false;
            }
        }
        return true;
    }

    /** The entry of the bank's "marks" or "difficulties" with this id. */
    private static JsonObject filter(JsonObject bank, String key, JsonElement id) {
        for (JsonElement f : bank.getAsJsonArray(key)) {
            // JsonElement equality means a number id matches a number, not its string. A missing
            // entry throws, so seed stops on a question whose mark or difficulty the bank lacks.
            if (f.getAsJsonObject().get("id").equals(id)) {
                return f.getAsJsonObject();
            }
        }
        throw new IllegalStateException("data.json: no " + key + " id " + id);
    }

    /** The marks or difficulties that questions of the section have, in the bank's order. */
    private static JsonArray used(JsonObject bank, String key, JsonObject section, String idKey) {
        JsonArray used = new JsonArray();
        // Looping over the bank's entries on the outside keeps the bank's order. Breaking on the
        // first use adds each entry once, however many questions share it.
        for (JsonElement f : bank.getAsJsonArray(key)) {
            for (JsonElement r : section.has("resources") ? section.getAsJsonArray("resources") : new JsonArray()) {
                if (f.getAsJsonObject().get("id").equals(r.getAsJsonObject().get(idKey))) {
                    used.add(f);
                    break;
                }
            }
        }
        return used;
    }

    /** The resource of the path's chapter, section (or one of its subsections) and id, as the lists give it; 404 when absent. */
    private static JsonObject resource(Backend backend, Backend.Call call) {
        JsonObject chapter = ChapterRoutes.chapter(backend, call.path.group(1));
        JsonObject section = ChapterRoutes.part(chapter, "sections", "chapter_section_id", call.path.group(2));
        JsonArray parts = new JsonArray();
        parts.add(section);
        if (section.has("subsections")) {
            parts.addAll(section.getAsJsonArray("subsections"));
        }
        // The section is searched before its subsections, and the first id match wins. Candidates
        // are deep copies filtered by the call's query, so a filtered-out resource gives 404 and
        // edits to the result leave the seed untouched.
        for (JsonElement part : parts) {
            for (JsonElement r : ChapterRoutes.resources(call, chapter, section, part.getAsJsonObject())) {
                if (r.getAsJsonObject().get("id").getAsString().equals(call.path.group(3))) {
                    return r.getAsJsonObject();
                }
            }
        }
        throw new Backend.ApiError(404, "No such resource.");
    }

    /**
     * Puts the bank's questions into their sections (filling in the names of their mark and difficulty and their
     * images) and gives every resource the id of its subject, which bookmarks carry.
     */
    private static void seed(Backend backend, JsonObject bank) {
        // Mutates backend.seed in place, so it has to run before any route reads subject_id or
        // question fields; a second run would append the same questions again.
        JsonObject questions = bank.getAsJsonObject("questions");
        for (Map.Entry<String, JsonElement> subject : backend.seed.getAsJsonObject("chapters").entrySet()) {
            for (JsonElement c : subject.getValue().getAsJsonArray()) {
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonObject section = s.getAsJsonObject();
                    JsonElement added = questions.get(section.get("chapter_section_id").getAsString());
                    if (added != null) {
                        if (!section.has("resources")) {
                            section.add("resources", new JsonArray());
                        }
                        for (JsonElement q : added.getAsJsonArray()) {
                            JsonObject question = q.getAsJsonObject();
                            JsonObject difficulty = filter(bank, "difficulties", question.get("difficulty_id"));
                            question.addProperty("resource_type", "question");
                            question.add("mark", filter(bank, "marks", question.get("mark_id")).get("value"));
                            question.add("difficulty_name", difficulty.get("name"));
                            question.add("difficulty_value", difficulty.get("resource_difficulty_value"));
                            // These paths are relative; ChapterRoutes.resources prefixes them with
                            // the call's Host.
                            question.addProperty("question_image_url", "/files/figure.png");
                            question.addProperty("answer_image_url", "/files/figure.png");
                            section.getAsJsonArray("resources").add(question);
                        }
                    }
                    // Every resource of the section and its subsections gets subject_id, not only
                    // the added questions. The subject key has to parse as an integer, or
                    // Integer.parseInt throws.
                    JsonArray parts = new JsonArray();
                    parts.add(section);
                    if (section.has("subsections")) {
                        parts.addAll(section.getAsJsonArray("subsections"));
                    }
                    for (JsonElement part : parts) {
                        for (JsonElement r : part.getAsJsonObject().has("resources") ? part.getAsJsonObject().getAsJsonArray("resources") : new JsonArray()) {
                            r.getAsJsonObject().addProperty("subject_id", Integer.parseInt(subject.getKey()));
                        }
                    }
                }
            }
        }
    }

    static void register(Backend backend) {
        JsonObject bank = backend.seed.getAsJsonObject("question_bank");
        seed(backend, bank);
        // Only the section's own resources are looked at; its subsections' resources add no marks
        // or difficulties.
        backend.route("GET", "/chapters/(\\d+)/sections/(\\d+)/filters", true, call -> {
            JsonObject section = ChapterRoutes.part(ChapterRoutes.chapter(backend, call.path.group(1)), "sections",
                    "chapter_section_id", call.path.group(2));
            JsonObject body = new JsonObject();
            body.add("marks", used(bank, "marks", section, "mark_id"));
            body.add("difficulties", used(bank, "difficulties", section, "difficulty_id"));
            return new Backend.Flat(body);
        });
        backend.route("GET", "/chapters/(\\d+)/sections/(\\d+)/resources/(\\d+)", true, call -> {
            JsonObject r = resource(backend, call);
            JsonArray images = new JsonArray();
            // Keyed by resource id as text; no entry gives an empty array.
            JsonElement paths = bank.getAsJsonObject("additional_images").get(r.get("id").getAsString());
            for (JsonElement path : paths == null ? new JsonArray() : paths.getAsJsonArray()) {
                JsonObject image = new JsonObject();
                image.addProperty("answer_image_url", "http://" + call.header("Host") + path.getAsString());
                images.add(image);
            }
            r.add("additional_images", images);
            return new Backend.Flat(r);
        });
        // Each lambda captures its own action, so one handler body serves both routes.
        for (String action : new String[]{"bookmark", "bookmark-delete"}) {
            backend.route("POST", "/chapters/(\\d+)/sections/(\\d+)/resources/(\\d+)/" + action, true, call -> {
                JsonObject r = resource(backend, call);
                call.need("course_id");
                // The resource's subject_id is compared as text with the one sent, so 5 matches
                // "5"; any other subject gives 422.
                if (!r.get("subject_id").getAsString().equals(call.need("subject_id"))) {
                    throw new Backend.ApiError(422, "The resource is not of that subject.");
                }
                if (action.equals("bookmark")) {
                    call.account.bookmarks.add(r.get("id").getAsInt());
                    return Backend.message("Bookmark added.");
                }
                call.account.bookmarks.remove(r.get("id").getAsInt());
                return Backend.message("Bookmark removed.");
            });
        }
    }
}
