/*
 * Gson model of one resource item with question and answer image URLs, PDF URLs, media fields,
 * extra images and subject, chapter, section, difficulty and mark data. A few fields have no JSON
 * key and hold values set through setters: a header name, a row flag, a view-type number and a
 * question number. The object is also Parcelable; writeToParcel writes most fields in a fixed
 * order that the Parcel constructor reads back. The favourite getter can consult bookmark storage,
 * so it may do more than return a field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.deekshapal.models.BookmarkModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses and stores the values of a resource returned by the API.
 */
public class ResourceModel extends ApiResponse implements Parcelable {

    private String headerName;

    /**
     * Defaults to true, and Gson parsing keeps that value unless the JSON has a matching key,
     * because Gson runs the no-arg constructor and its field initializers.
     */
    private boolean questionsRow = true;

    /**
     * Starts at 0 and is the second value written to a Parcel, right after questionNo.
     */
    private int dynamicViewType = 0;


    /**
     * Starts as an empty list, so getAdditionalImages returns non-null for JSON without the key,
     * and the Parcel constructor has a list to fill.
     */
    @SerializedName("additional_images")
    private List<AnswerImage> additionalImages=new ArrayList<>();

    /**
     * questionNo has no JSON key and is the first value written to a Parcel.
     */
    private int questionNo;
    @SerializedName("id")
    private int itemId;
    @SerializedName("question_image_url")
    private String questionImageUrl;
    @SerializedName("answer_image_url")
    private String answerImageUrl;

    /**
     * Neither PDF URL field is written by writeToParcel, so an unparcelled copy has both set to
     * null.
     */
    @SerializedName("resource_pdf_url")
    private String resourcePdfUrl;
    @SerializedName("resource_pdf_url_secure")
    private String resourcePdfUrlSecure;

    @SerializedName("mark")
    private int mark;
    @SerializedName("mark_id")
    private int markId;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("resource_id")
    private int resourceId;
    @SerializedName("resource_media")
    private String resourceMedia;
    @SerializedName("resource_video_image")
    private String resourceVideoImage;
    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("subject_id")
    private int subjectId;
    @SerializedName("chapter_name")
    private String chapterName;
    @SerializedName("chapter_id")
    private int chapterId;
    @SerializedName("chapter_section_name")
    private String chapterSectionName;
    @SerializedName("chapter_section_id")
    private int chapterSectionId;
    @SerializedName("difficulty_name")
    private String difficultyName;
    @SerializedName("difficulty_id")
    private int difficultyId;
    @SerializedName("difficulty_value")
    private int difficultyValue;
    /**
     * Raw server flag; isFavourited may still return true when this is false.
     */
    @SerializedName("favourited")
    private boolean favourited;
    @SerializedName("active")
    private boolean active;
    @SerializedName("priority")
    private int priority;

    @SerializedName("resource_media_unique_id")
    private String resourceMediaUniqueId;


    public ResourceModel() {
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    public void setQuestionImageUrl(String questionImageUrl) {
        this.questionImageUrl = questionImageUrl;
    }

    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public void setAnswerImageUrl(String answerImageUrl) {
        this.answerImageUrl = answerImageUrl;
    }

    public String getResourcePdfUrl() {
        return resourcePdfUrl;
    }

    public void setResourcePdfUrl(String resourcePdfUrl) {
        this.resourcePdfUrl = resourcePdfUrl;
    }

    public String getResourcePdfUrlSecure() {
        return resourcePdfUrlSecure;
    }

    public void setResourcePdfUrlSecure(String resourcePdfUrlSecure) {
        this.resourcePdfUrlSecure = resourcePdfUrlSecure;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceMedia() {
        return resourceMedia;
    }

    public void setResourceMedia(String resourceMedia) {
        this.resourceMedia = resourceMedia;
    }

    public String getResourceVideoImage() {
        return resourceVideoImage;
    }

    public void setResourceVideoImage(String resourceVideoImage) {
        this.resourceVideoImage = resourceVideoImage;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterSectionName() {
        return chapterSectionName;
    }

    public void setChapterSectionName(String chapterSectionName) {
        this.chapterSectionName = chapterSectionName;
    }

    public int getChapterSectionId() {
        return chapterSectionId;
    }

    public void setChapterSectionId(int chapterSectionId) {
        this.chapterSectionId = chapterSectionId;
    }

    public String getDifficultyName() {
        return difficultyName;
    }

    public void setDifficultyName(String difficultyName) {
        this.difficultyName = difficultyName;
    }

    public int getDifficultyId() {
        return difficultyId;
    }

    public void setDifficultyId(int difficultyId) {
        this.difficultyId = difficultyId;
    }

    public int getDifficultyValue() {
        return difficultyValue;
    }

    public void setDifficultyValue(int difficultyValue) {
        this.difficultyValue = difficultyValue;
    }

    /**
     * When the flag is false, the bookmark lookup runs on every call, keyed by subjectId,
     * chapterId, chapterSectionId and itemId in that order. If that lookup returns true, so does
     * this method, and setFavourited(false) cannot change that.
     */
    public boolean isFavourited() {
        // falls back to the locally stored bookmarks when the server flag is not set
        return favourited ? favourited : BookmarkModel.existsForResource(subjectId, chapterId, chapterSectionId, itemId);
    }

    /**
     * Only sets the raw flag; see isFavourited for how the reported value is derived.
     */
    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    /**
     * Returns the field itself, not a copy, so the caller's changes to the list show in this
     * object.
     */
    public List<AnswerImage> getAdditionalImages() {
        return additionalImages;
    }

    /**
     * Replaces the list reference, so passing null removes the non-null default.
     */
    public void setAdditionalImages(List<AnswerImage> additionalImages) {
        this.additionalImages = additionalImages;
    }

    public String getResourceMediaUniqueId() {
        return resourceMediaUniqueId;
    }

    public void setResourceMediaUniqueId(String resourceMediaUniqueId) {
        this.resourceMediaUniqueId = resourceMediaUniqueId;
    }

    public boolean isQuestionsRow() {
        return questionsRow;
    }

    public void setQuestionsRow(boolean questionsRow) {
        this.questionsRow = questionsRow;
    }

    public int getDynamicViewType() {
        return dynamicViewType;
    }

    public void setDynamicViewType(int dynamicViewType) {
        this.dynamicViewType = dynamicViewType;
    }

    /**
     * Prints the raw favourited field, not isFavourited, so logging never triggers the bookmark
     * lookup.
     */
    @Override
    public String toString() {
        return "ResourceModel{" +
                "mQuestionNo=" + questionNo +
                ", mItemId=" + itemId +
                ", mQuestionImageUrl='" + questionImageUrl + '\'' +
                ", mAnswerImageUrl='" + answerImageUrl + '\'' +
                ", resourcePDFUrl='" + resourcePdfUrl + '\'' +
                ", resourcePDFUrlSecure='" + resourcePdfUrlSecure + '\'' +
                ", mMark=" + mark +
                ", mMarkId=" + markId +
                ", mResourceType='" + resourceType + '\'' +
                ", mResourceId=" + resourceId +
                ", mResourceMedia='" + resourceMedia + '\'' +
                ", mResourceVideoImage='" + resourceVideoImage + '\'' +
                ", mSubjectName='" + subjectName + '\'' +
                ", mSubjectId=" + subjectId +
                ", mChapterName='" + chapterName + '\'' +
                ", mChapterId=" + chapterId +
                ", mChapterSectionName='" + chapterSectionName + '\'' +
                ", mChapterSectionId=" + chapterSectionId +
                ", mDifficultyName='" + difficultyName + '\'' +
                ", mDifficultyId=" + difficultyId +
                ", mDifficultyValue=" + difficultyValue +
                ", mIsFavourited=" + favourited +
                ", mActive=" + active +
                ", mPriority=" + priority +
                ", mAdditionalImagesList=" + additionalImages +
                ", mResourceMediaUniqueId='" + resourceMediaUniqueId + '\'' +
                ", isQuestionsRow=" + questionsRow +
                ", mDynamicViewType=" + dynamicViewType +
                ", mHeaderName='" + headerName + '\'' +
                '}';
    }

    /**
     * createFromParcel forwards to read and then to ResourceModel(Parcel); ResourceResponse passes
     * this CREATOR to readTypedList for its list.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ResourceModel read(Parcel parcel) {
            return new ResourceModel(parcel);
        }

        public ResourceModel[] createArray(int size) {
            return new ResourceModel[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.read(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them: ints with readInt, strings with
     * readString and each boolean as one byte, where a nonzero byte means true. headerName and
     * both PDF URLs are not read, so they stay null.
     */
    public ResourceModel(Parcel in) {
        // Field initializers have run by this point, so additionalImages is an empty list ready
        // for the readTypedList call at the end.
        this();
        this.questionNo = in.readInt();
        this.dynamicViewType = in.readInt();
        // One byte per boolean; any nonzero byte reads back as true.
        this.questionsRow = in.readByte() != 0;
        this.itemId = in.readInt();
        this.questionImageUrl = in.readString();
        this.answerImageUrl = in.readString();
        this.mark = in.readInt();
        this.markId = in.readInt();
        this.resourceType = in.readString();
        this.resourceId = in.readInt();
        this.resourceMedia = in.readString();
        this.resourceVideoImage = in.readString();
        this.subjectName = in.readString();
        this.subjectId = in.readInt();
        this.chapterName = in.readString();
        this.chapterId = in.readInt();
        this.chapterSectionName = in.readString();
        this.chapterSectionId = in.readInt();
        this.difficultyName = in.readString();
        this.difficultyId = in.readInt();
        this.difficultyValue = in.readInt();
        this.favourited = in.readByte() != 0;
        this.active = in.readByte() != 0;
        this.priority = in.readInt();
        this.resourceMediaUniqueId = in.readString();
        // Appends elements to the list made by the field initializer; this read must stay last
        // because writeTypedList is the last write.
        in.readTypedList(additionalImages, AnswerImage.CREATOR);
    }

    /**
     * Any field added, removed or reordered here must be changed the same way in
     * ResourceModel(Parcel), or every value after the change is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionNo);
        dest.writeInt(this.dynamicViewType);
        // Encodes the boolean as byte 1 or 0, matching the readByte() != 0 test on the read side.
        dest.writeByte((byte) (this.questionsRow ? 1 : 0));
        dest.writeInt(this.itemId);
        dest.writeString(this.questionImageUrl);
        dest.writeString(this.answerImageUrl);
        dest.writeInt(this.mark);
        dest.writeInt(this.markId);
        dest.writeString(this.resourceType);
        dest.writeInt(this.resourceId);
        dest.writeString(this.resourceMedia);
        dest.writeString(this.resourceVideoImage);
        dest.writeString(this.subjectName);
        dest.writeInt(this.subjectId);
        dest.writeString(this.chapterName);
        dest.writeInt(this.chapterId);
        dest.writeString(this.chapterSectionName);
        dest.writeInt(this.chapterSectionId);
        dest.writeString(this.difficultyName);
        dest.writeInt(this.difficultyId);
        dest.writeInt(this.difficultyValue);
        dest.writeByte((byte) (this.favourited ? 1 : 0));
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeInt(this.priority);
        dest.writeString(this.resourceMediaUniqueId);
        // Written last; each AnswerImage writes itself, and the reader rebuilds them with
        // AnswerImage.CREATOR.
        dest.writeTypedList(additionalImages);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
