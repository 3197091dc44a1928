/* Backend replacement (see Backend.java): the endpoints of programs, enrolment, subjects and mocks. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ContentRoutes {
    private ContentRoutes() {
    }

    /** The program of data.json's "programs" with this id; 404 when there is none. */
    static JsonObject program(Backend backend, String id) {
        for (JsonElement p : backend.seed.getAsJsonArray("programs")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(404, "No such program.");
    }

    /**
     * Enrols an account in a program, or records what it paid: amount "0" for a free program,
     * "-1" for a paid one not paid yet, else the price paid.
     */
    static void enrol(Backend backend, Backend.Account account, String programId, boolean paid) {
        JsonObject program = program(backend, programId);
        JsonObject enrolment = account.enrolments.get(programId);
        if (enrolment == null || paid) {
            enrolment = new JsonObject();
            enrolment.addProperty("program_id", programId);
            enrolment.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
            int price = program.get("price").getAsInt();
            enrolment.addProperty("amount", price == 0 ? "0" : paid ? String.valueOf(price) : "-1");
            account.enrolments.put(programId, enrolment);
        }
    }

    /** Whether the account may use the program in full: free and enrolled, or paid for. */
    static boolean subscribed(Backend.Account account, String programId) {
        JsonObject enrolment = programId == null ? null : account.enrolments.get(programId);
        return enrolment != null && !enrolment.get("amount").getAsString().equals("-1");
    }

    /** The subjects (or mocks) of a program as the app's SubjectsModel reads them; a favourite holds a bookmarked chapter. */
    private static JsonArray items(Backend backend, Backend.Account account, String key, String programId) {
        program(backend, programId);
        JsonArray items = new JsonArray();
        for (JsonElement element : backend.seed.getAsJsonArray(key)) {
            JsonObject s = element.getAsJsonObject();
            if (s.get("program_id").getAsString().equals(programId)) {
                JsonObject item = new JsonObject();
                item.add("subject_id", s.get("id"));
                item.add("subject_name", s.get("name"));
                item.add("slug", s.get("slug"));
                item.addProperty("priority", items.size() + 1);
                item.addProperty("active", true);
                JsonElement chapters = backend.seed.has("chapters") ? backend.seed.getAsJsonObject("chapters").get(s.get("id").getAsString()) : null;
                boolean favourited = false;
                for (JsonElement c : chapters == null || key.equals("mocks") ? new JsonArray() : chapters.getAsJsonArray()) {
                    favourited |= ChapterRoutes.favourite(account, c.getAsJsonObject());
                }
                item.addProperty("favourited", favourited);
                items.add(item);
            }
        }
        return items;
    }

    private static Backend.Flat flat(String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        return new Backend.Flat(body);
    }

    static void register(Backend backend) {
        backend.route("GET", "/courses", true, call -> {
            JsonArray courses = new JsonArray();
            for (JsonElement element : backend.seed.getAsJsonArray("programs")) {
                JsonObject p = element.getAsJsonObject();
                JsonObject course = new JsonObject();
                course.addProperty("id", p.get("id").getAsString());
                course.addProperty("name", p.get("name").getAsString());
                course.addProperty("price", p.get("price").getAsString());
                course.addProperty("subscription", String.valueOf(p.get("price").getAsInt() > 0));
                course.addProperty("exam_type", p.get("exam_type").getAsString());
                courses.add(course);
            }
            return flat("courses", courses);
        });
        backend.route("GET", "/enrolledprograms/user", true, call ->
                flat("subscribed", backend.gson.toJsonTree(call.account.enrolments.values())));
        backend.route("POST", "/enroll", true, call -> {
            JsonArray ids;
            try {
                ids = JsonParser.parseString(call.need("program_id")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Backend.ApiError(422, "The program id must be a list of program ids.");
            }
            if (ids.size() == 0) {
                throw new Backend.ApiError(422, "The program id field is required.");
            }
            for (JsonElement id : ids) {
                program(backend, id.getAsString());
            }
            for (JsonElement id : ids) {
                enrol(backend, call.account, id.getAsString(), false);
            }
            return Backend.message("Enrolled.");
        });
        backend.route("GET", "/courses/([^/]+)/subjects", true, call -> {
            JsonArray subjects = items(backend, call.account, "subjects", call.path.group(1));
            call.exchange.getResponseHeaders().set("Enrolled",
                    String.valueOf(subscribed(call.account, call.path.group(1))));
            backend.minAppHeaders(call);
            return flat("subjects", subjects);
        });
        backend.route("GET", "/courses/([^/]+)/mocks", true, call -> flat("mocks", items(backend, call.account, "mocks", call.path.group(1))));
        backend.route("GET", "/offline-subscription-status", true, call -> {
            JsonObject body = new JsonObject();
            body.addProperty("subscribed", subscribed(call.account, call.header("programid")));
            return new Backend.Flat(body);
        });
        backend.route("GET", "/user/notifications/count", true, call -> {
            int unread = 0;
            for (ProfileRoutes.Notification notification : call.account.notifications) {
                unread += notification.read ? 0 : 1;
            }
            JsonObject count = new JsonObject();
            count.addProperty("count", unread);
            return count;
        });
    }
}
