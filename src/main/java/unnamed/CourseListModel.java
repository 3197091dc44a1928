/*
 * Gson maps the courses key to this list, which stays null when the reply lacks it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The course (program) list answered by the courses endpoint.
 */
public class CourseListModel extends ApiResponse {

    @SerializedName("courses")
    private List<Course> courses;

    public List<Course> getCourses() {
        return courses;
    }
}
