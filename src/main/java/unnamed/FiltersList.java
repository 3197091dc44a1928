/*
 * Models a response that carries two lists, marks and difficulties, each filled by Gson from the
 * JSON key of the same name. The outer class is not Parcelable, but its nested Mark and Difficulty
 * types are, and MarkList and DifficultyList use them as their element types. Each nested type
 * writes a fixed subset of its fields in a set order and reads them back in that same order in its
 * Parcel constructor, so the write and read sides must change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FiltersList extends ApiResponse {

    @SerializedName("marks")
    private List<Mark> marks;

    @SerializedName("difficulties")
    private List<Difficulty> difficulties;

    public List<Mark> getMarks() {
        return marks;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }

    public List<Difficulty> getDifficulties() {
        return difficulties;
    }

    public void setDifficulties(List<Difficulty> difficulties) {
        this.difficulties = difficulties;
    }

    @Override
    public String toString() {
        return "QBFiltersListModel{" +
                "mMarkList=" + marks +
                ", mDifficultyList=" + difficulties +
                '}';
    }

    public static class Mark implements Parcelable {
        @SerializedName("id")
        private int markId;

        @SerializedName("name")
        private String markName;

        private int chapterId;

        /**
         * Boxed Boolean, so it stays null when the key is absent, while the int fields stay 0.
         */
        @SerializedName("active")
        private Boolean active;

        @SerializedName("priority")
        private int priority;

        public Mark() {
        }

        /**
         * Sets all five fields, including active and priority, which parcelling does not carry.
         */
        public Mark(int markId, String markName, int chapterId, Boolean active, int priority) {
            this.markId = markId;
            this.markName = markName;
            this.chapterId = chapterId;
            this.active = active;
            this.priority = priority;
        }

        public int getMarkId() {
            return markId;
        }

        public void setMarkId(int markId) {
            this.markId = markId;
        }

        public String getMarkName() {
            return markName;
        }

        public void setMarkName(String markName) {
            this.markName = markName;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public String toString() {
            return "QBMarkModel{" +
                    "mMarkId=" + markId +
                    ", mMarkName=" + markName +
                    ", mChapterId=" + chapterId +
                    ", mActive=" + active +
                    ", mPriority=" + priority +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes markId, markName and chapterId in that order; active and priority are not
         * written, so a copy read back through CREATOR has active null and priority 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(markId);
            dest.writeString(markName);
            dest.writeInt(chapterId);
        }

        /**
         * createFromParcel forwards to read and then to Mark(Parcel), and newArray forwards to
         * createArray; MarkList passes this CREATOR to readTypedList.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public Mark read(Parcel parcel) {
                return new Mark(parcel);
            }

            public Mark[] createArray(int size) {
                return new Mark[size];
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
         * Reads int, string, int in the exact order writeToParcel wrote them; reordering either
         * side would shift every value that follows.
         */
        public Mark(Parcel in) {
            this.markId = in.readInt();
            this.markName = in.readString();
            this.chapterId = in.readInt();
        }
    }

    public static class Difficulty implements Parcelable {

        @SerializedName("active")
        private Boolean active;

        @SerializedName("priority")
        private int priority;

        @SerializedName("id")
        private int difficultyId;

        @SerializedName("name")
        private String difficultyName;

        @SerializedName("resource_difficulty_value")
        private int difficultyValue;

        private int chapterId;

        /**
         * Mirrors writeToParcel: id, name, value, chapterId. The active and priority fields are
         * not read, so they come back as null and 0.
         */
        public Difficulty(Parcel in) {
            this.difficultyId = in.readInt();
            this.difficultyName = in.readString();
            this.difficultyValue = in.readInt();
            this.chapterId = in.readInt();
        }

        public int getDifficultyId() {
            return difficultyId;
        }

        public void setDifficultyId(int difficultyId) {
            this.difficultyId = difficultyId;
        }

        public String getDifficultyName() {
            return difficultyName;
        }

        public void setDifficultyName(String difficultyName) {
            this.difficultyName = difficultyName;
        }

        public int getDifficultyValue() {
            return difficultyValue;
        }

        public void setDifficultyValue(int difficultyValue) {
            this.difficultyValue = difficultyValue;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public String toString() {
            return "QBDifficultyListModel{" +
                    "mDifficultyTypeId=" + difficultyId +
                    ", mDifficultyName='" + difficultyName + '\'' +
                    ", mDifficultyValue='" + difficultyValue + '\'' +
                    ", mChapterId=" + chapterId +
                    ", mActive=" + active +
                    ", mPriority=" + priority +
                    '}';
        }

        /**
         * Same delegation as Mark.CREATOR: createFromParcel goes through read to the Parcel
         * constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public Difficulty read(Parcel parcel) {
                return new Difficulty(parcel);
            }

            public Difficulty[] createArray(int size) {
                return new Difficulty[size];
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

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order here must match Difficulty(Parcel); DifficultyList relies on it for every
         * element through writeTypedList and readTypedList.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.difficultyId);
            dest.writeString(this.difficultyName);
            dest.writeInt(this.difficultyValue);
            dest.writeInt(this.chapterId);
        }
    }
}
