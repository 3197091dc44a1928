/*
 * Course row model used by Gson parsing, list adapters and Parcelable transfer. It holds five
 * server fields plus tutors and selection state kept on the device, which are carried only in the
 * parcel. equals compares course ids only, so List.contains or indexOf finds a course by id even
 * when its other fields differ.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One program (course) from the course list. checked is the state of the row's "Enroll" box,
 * selected marks a program that is already paid or subscribed; selectedId holds the paid amount
 * and tag the enrolment time for the price label. Two courses are equal when their ids are.
 */
public class Course extends ApiResponse implements Parcelable {

    /**
     * A string, not an int, so equality compares text: "07" and "7" are different courses.
     */
    @SerializedName("id")
    private String courseId;

    @SerializedName("name")
    private String courseName;

    @SerializedName("price")
    private String price;

    @SerializedName("subscription")
    private String subscription;

    @SerializedName("exam_type")
    private String examType;

    /**
     * Not annotated, so Gson fills it only from a tutors key; otherwise it is set through
     * setTutors.
     */
    private List<StudyItemModel> tutors;
    private boolean checked;
    private boolean selected;
    private String selectedId;
    private String tag;

    public Course() {
    }

    /**
     * Builds a course holding only its id, which is enough for equals to find the matching course
     * in a list.
     */
    public Course(String courseId) {
        this.courseId = courseId;
    }

    protected Course(Parcel in) {
        courseId = in.readString();
        courseName = in.readString();
        price = in.readString();
        subscription = in.readString();
        examType = in.readString();
        // Tutors are rebuilt with StudyItemModel.CREATOR; a null list written out comes back null.
        tutors = in.createTypedArrayList(StudyItemModel.CREATOR);
        checked = in.readByte() != 0;
        selected = in.readByte() != 0;
        selectedId = in.readString();
        tag = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public List<StudyItemModel> getTutors() {
        return tutors;
    }

    public void setTutors(List<StudyItemModel> tutors) {
        this.tutors = tutors;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        // Example: new Course("7") equals any course with id "7"; a course with a null id equals
        // nothing, not even itself, and objects of other types are never equal.
        return obj instanceof Course && courseId != null && courseId.equals(((Course) obj).courseId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(price);
        dest.writeString(subscription);
        dest.writeString(examType);
        // writeTypedList writes the tutor count before the items, matching createTypedArrayList in
        // the constructor.
        dest.writeTypedList(tutors);
        // checked and selected go as one byte each, 1 for true.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(selectedId);
        dest.writeString(tag);
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
