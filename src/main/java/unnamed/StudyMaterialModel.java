/*
 * Holds one study material entry: its id, title, difficulty type, mark category, and image and
 * video URLs. Setters fill it, and it moves between Android components as a Parcelable, with the
 * six values written and read back in one fixed order. The only constructor takes a Parcel, so
 * code building a new instance needs a Parcel to read from.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyMaterialModel implements Parcelable {

    private int id;
    private String title;
    private int difficultyType;
    private int markCategory;
    private String imageUrl;
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getMarkCategory() {
        return markCategory;
    }

    public void setMarkCategory(int markCategory) {
        this.markCategory = markCategory;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDifficultyType() {
        return difficultyType;
    }

    public void setDifficultyType(int difficultyType) {
        this.difficultyType = difficultyType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Quotes every string except the image URL, so a null image prints as mImageUrl=null and a
     * null video prints as mVideoUrl='null'.
     */
    @Override
    public String toString() {
        return "StudyMaterialModel{" +
                "mId=" + id +
                ", mTitle='" + title + '\'' +
                ", mDifficultyType=" + difficultyType +
                ", mMarkCategory=" + markCategory +
                ", mImageUrl=" + imageUrl +
                ", mVideoUrl='" + videoUrl + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is id, title, difficulty, mark category, image, video, and it is the order
     * the Parcel constructor reads; swapping two ints or two strings in only one place would
     * silently exchange their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(difficultyType);
        dest.writeInt(markCategory);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
    }

    public StudyMaterialModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        difficultyType = in.readInt();
        markCategory = in.readInt();
        imageUrl = in.readString();
        videoUrl = in.readString();
    }

    /**
     * The framework rebuilds materials from a Parcel through this Creator.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public StudyMaterialModel createFromParcel(Parcel in) {
            return new StudyMaterialModel(in);
        }

        @Override
        public StudyMaterialModel[] newArray(int size) {
            return new StudyMaterialModel[size];
        }
    };
}
