/* Backend replacement (see Backend.java): the endpoints of chapters, sections, subsections, resources and the files they name (PDF, video, image). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the chapter tree of backend.seed: a subject's chapters, a section or subsection with
 * optional paged includes, and the files under /files. Lookups walk data.json's "chapters" by id
 * compared as text, and throw ApiError 404 when nothing matches. Resource lists come from
 * resources, which deep-copies each resource, drops those the query filters out, makes relative
 * file paths absolute with the call's Host, and adds the account's favourited flag. Includes are
 * parsed by include and cut by page, which wraps them in data and meta.pagination. register loads
 * the seeded bookmarks and every file before adding its routes.
 */
final class ChapterRoutes {
    /** Chapters in one page of a subject's chapter list: more than its sheet shows, so that scrolling asks for the next. */
    static final int CHAPTERS_PER_PAGE = 10;
    /**
     * Matches entries such as section:page(5|2), read as name section, 5 per page, page 2. The
     * include value can hold several entries.
     */
    private static final Pattern INCLUDE = Pattern.compile("(\\w+):page\\((\\d+)\\|(\\d+)\\)");
    /**
     * Only values starting with "/" are rewritten, so absolute URLs stay as given.
     */
    private static final String[] URL_KEYS = {"resource_media", "resource_video_image", "resource_pdf_url",
            "question_image_url", "answer_image_url"};

    private ChapterRoutes() {
    }

    /** The chapter of data.json's "chapters" with this id, whichever subject holds it; 404 when there is none. */
    static JsonObject chapter(Backend backend, String id) {
        // Every subject is searched, and the first chapter whose id reads as the same text wins.
        for (Map.Entry<String, JsonElement> subject : backend.seed.getAsJsonObject("chapters").entrySet()) {
            for (JsonElement c : subject.getValue().getAsJsonArray()) {
                if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        throw new Backend.ApiError(404, "No such chapter.");
    }

    /** A section, or a subsection of one, by id among the given list ("sections" or "subsections"); 404 when absent. */
    static JsonObject part(JsonObject parent, String key, String idKey, String id) {
        if (parent.has(key)) {
            for (JsonElement s : parent.getAsJsonArray(key)) {
                if (s.getAsJsonObject().get(idKey).getAsString().equals(id)) {
                    return s.getAsJsonObject();
                }
            }
        }
        // The message drops the key's last letter, so "sections" gives "No such section."
        throw new Backend.ApiError(404, "No such " + key.substring(0, key.length() - 1) + ".");
    }

    /** Whether the account bookmarked a resource anywhere in the chapter. */
    static boolean favourite(Backend.Account account, JsonObject chapter) {
        // Subsections are checked too, so a bookmark in either marks the chapter.
        for (JsonElement s : chapter.getAsJsonArray("sections")) {
            JsonArray parts = new JsonArray();
            parts.add(s);
            if (s.getAsJsonObject().has("subsections")) {
                parts.addAll(s.getAsJsonObject().getAsJsonArray("subsections"));
            }
            for (JsonElement part : parts) {
                if (part.getAsJsonObject().has("resources")) {
                    for (JsonElement r : part.getAsJsonObject().getAsJsonArray("resources")) {
                        if (account.bookmarks.contains(r.getAsJsonObject().get("id").getAsInt())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The (per page, page) of the include named, as include=name:page(per|page) asks; null when not included. */
    static int[] include(Backend.Call call, String name) {
        // A missing include becomes the text "null", which matches nothing, so the result is null.
        Matcher m = INCLUDE.matcher(String.valueOf(call.query("include")));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                // Both numbers are raised to at least 1, so page never divides by zero; page(0|0)
                // reads as 1 per page, page 1. Digits beyond int range make parseInt throw.
                return new int[]{Math.max(1, Integer.parseInt(m.group(2))), Math.max(1, Integer.parseInt(m.group(3)))};
            }
        }
        return null;
    }

    /** One page of items as {"data":[...],"meta":{"pagination":{...}}}. */
    static JsonObject page(JsonArray items, int perPage, int page) {
        JsonArray data = new JsonArray();
        // Indices run from (page - 1) * perPage up to page * perPage. With 23 items, 10 per page
        // and page 3, that is items 20 to 22, giving count 3. A page past the end gives empty data
        // but still echoes current_page.
        for (int i = (page - 1) * perPage; i >= 0 && i < items.size() && i < page * perPage; i++) {
            data.add(items.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("count", data.size());
        pagination.addProperty("total_count", items.size());
        pagination.addProperty("current_page", page);
        // Rounds up, so 23 items at 10 per page give 3 pages, and an empty list still reports 1.
        pagination.addProperty("total_pages", Math.max(1, (items.size() + perPage - 1) / perPage));
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("meta", meta);
        return body;
    }

    /** The resources of a section or subsection as the app's ResourceModel reads them, file paths made absolute. */
    static JsonArray resources(Backend.Call call, JsonObject chapter, JsonObject section, JsonObject part) {
        JsonArray list = new JsonArray();
        boolean bookmarkedOnly = "1".equals(call.query("bookmark"));
        for (JsonElement element : part.has("resources") ? part.getAsJsonArray("resources") : new JsonArray()) {
            // The copy keeps the URL rewriting and added fields out of the seed.
            JsonObject r = element.getAsJsonObject().deepCopy();
            boolean favourited = call.account.bookmarks.contains(r.get("id").getAsInt());
            // Reads as (bookmarkedOnly && !favourited) || !matches. bookmark=1 keeps only the
            // account's bookmarks, and the marks and difficulties filters apply in every case.
            if (bookmarkedOnly && !favourited || !BankRoutes.matches(call, r)) {
                continue;
            }
            for (String key : URL_KEYS) {
                if (r.has(key) && r.get(key).getAsString().startsWith("/")) {
                    r.addProperty(key, "http://" + call.header("Host") + r.get(key).getAsString());
                }
            }
            r.addProperty("favourited", favourited);
            r.addProperty("active", true);
            // For a subsection, the section fields still name its parent section.
            r.add("chapter_id", chapter.get("id"));
            r.add("chapter_name", chapter.get("chapter_name"));
            r.add("chapter_section_id", section.get("chapter_section_id"));
            r.add("chapter_section_name", section.get("chapter_section_name"));
            list.add(r);
        }
        return list;
    }

    /** A page of a subject's chapters, each with its sections included, as ChaptersNetworkModel reads it. */
    private static Backend.Flat chapters(Backend backend, Backend.Call call, boolean favouritesOnly) {
        String subjectId = call.path.group(1);
        boolean known = false;
        // Every subject is checked, and an id missing from "subjects" gives 404 even if "chapters"
        // has a list under it.
        for (JsonElement s : backend.seed.getAsJsonArray("subjects")) {
            known |= s.getAsJsonObject().get("id").getAsString().equals(subjectId);
        }
        if (!known) {
            throw new Backend.ApiError(404, "No such subject.");
        }
        JsonElement all = backend.seed.getAsJsonObject("chapters").get(subjectId);
        int[] sections = include(call, "section");
        JsonArray list = new JsonArray();
        for (JsonElement element : all == null ? new JsonArray() : all.getAsJsonArray()) {
            JsonObject c = element.getAsJsonObject();
            boolean favourited = favourite(call.account, c);
            if (favouritesOnly && !favourited) {
                continue;
            }
            JsonObject chapter = new JsonObject();
            // Only these keys are copied. Sections appear only when the section include asks for
            // them, and then without their resources and subsections.
            for (String key : new String[]{"id", "chapter_name", "priority", "description", "slug"}) {
                chapter.add(key, c.get(key));
            }
            chapter.addProperty("favourited", favourited);
            if (sections != null) {
                JsonArray items = new JsonArray();
                for (JsonElement s : c.getAsJsonArray("sections")) {
                    JsonObject section = s.getAsJsonObject().deepCopy();
                    section.remove("resources");
                    section.remove("subsections");
                    items.add(section);
                }
                chapter.add("section", page(items, sections[0], sections[1]));
            }
            list.add(chapter);
        }
        String page = call.query("page");
        // Carries ContentRoutes.subscribed for the account and the programid header.
        call.exchange.getResponseHeaders().set("Enrolled",
                String.valueOf(ContentRoutes.subscribed(call.account, call.header("programid"))));
        // The favourites tab asks for its first page only: it holds them all.
        int perPage = favouritesOnly ? Math.max(1, list.size()) : CHAPTERS_PER_PAGE;
        // A missing page means page 1 and one below 1 is raised to 1; a non-numeric page makes
        // parseInt throw.
        return new Backend.Flat(page(list, perPage, page == null ? 1 : Math.max(1, Integer.parseInt(page))));
    }

    static void register(Backend backend) {
        // Each key of data.json's "bookmarks" names an account, whose ids are added before any
        // route runs.
        for (Map.Entry<String, JsonElement> e : backend.seed.getAsJsonObject("bookmarks").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                backend.accountOf(e.getKey()).bookmarks.add(id.getAsInt());
            }
        }
        // The folder is looked for under the working directory first, then beside the data file
        // named by the backend.data property (data.json by default).
        Path dir = Paths.get("stubs/server/files");
        if (!Files.isDirectory(dir)) {
            dir = Paths.get(System.getProperty("backend.data", "data.json")).toAbsolutePath().resolveSibling("files");
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                // Only .pdf and .mp4 get their own type; every other file is served as image/png.
                String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4" : "image/png";
                // Each file is read whole into memory here; a read error becomes
                // UncheckedIOException and stops register.
                backend.file("/files/" + name, type, Files.readAllBytes(f));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.route("GET", "/subjects/(\\d+)/chapters", true, call -> chapters(backend, call, false));
        backend.route("GET", "/subjects/(\\d+)/chapters/bookmark", true, call -> chapters(backend, call, true));
        backend.route("GET", "/chapters/(\\d+)/sections/(\\d+)", true, call -> {
            JsonObject chapter = chapter(backend, call.path.group(1));
            JsonObject section = part(chapter, "sections", "chapter_section_id", call.path.group(2));
            JsonObject body = new JsonObject();
            for (String key : new String[]{"chapter_section_id", "chapter_section_name", "slug"}) {
                body.add(key, section.get(key));
            }
            // Only these three keys are sent, with active always true.
            body.addProperty("active", true);
            int[] subsections = include(call, "subsection");
            if (subsections != null) {
                JsonArray items = new JsonArray();
                for (JsonElement s : section.has("subsections") ? section.getAsJsonArray("subsections") : new JsonArray()) {
                    JsonObject sub = s.getAsJsonObject().deepCopy();
                    sub.remove("resources");
                    items.add(sub);
                }
                body.add("subsection", page(items, subsections[0], subsections[1]));
            }
            int[] resources = include(call, "resource");
            // This include lists the section's own resources only; subsection resources come from
            // the subsection route.
            if (resources != null) {
                body.add("resource", page(resources(call, chapter, section, section), resources[0], resources[1]));
            }
            return new Backend.Flat(body);
        });
        backend.route("GET", "/chapters/(\\d+)/sections/(\\d+)/subsections/(\\d+)", true, call -> {
            JsonObject chapter = chapter(backend, call.path.group(1));
            JsonObject section = part(chapter, "sections", "chapter_section_id", call.path.group(2));
            JsonObject sub = part(section, "subsections", "sub_section_id", call.path.group(3));
            JsonObject body = new JsonObject();
            // getAsString makes the reply carry the id as a JSON string, even when data.json holds
            // a number.
            body.addProperty("sub_section_id", sub.get("sub_section_id").getAsString());
            body.add("sub_section_name", sub.get("sub_section_name"));
            int[] resources = include(call, "resource");
            if (resources != null) {
                body.add("resource", page(resources(call, chapter, section, sub), resources[0], resources[1]));
            }
            return new Backend.Flat(body);
        });
    }
}
