/*
 * API response that Gson fills from the user_tests JSON array and that can travel in a Parcel.
 * writeToParcel writes only the list with writeTypedList, and the Parcel constructor reads it back
 * with TestAnswerModel.CREATOR, so the two must keep the same order and element type; fields
 * inherited from ApiResponse are not parcelled.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserTests extends ApiResponse implements Parcelable {

	public final static Parcelable.Creator<UserTests> CREATOR = new Creator<UserTests>() {


		@SuppressWarnings({
			"unchecked"
		})
		public UserTests createFromParcel(Parcel in) {
			return new UserTests(in);
		}

		public UserTests[] newArray(int size) {
			return (new UserTests[size]);
		}

	}
	;
	@SerializedName("user_tests")
	private List<TestAnswerModel> userTests = null;

	/**
	 * No args constructor for use in serialization
	 * 
	 */
	public UserTests() {
	}

	public UserTests(Parcel in) {
		this.userTests = in.createTypedArrayList(TestAnswerModel.CREATOR);
	}

	/**
	 * 
	 * @return
	 * The userTests
	 */
	public List<TestAnswerModel> getUserTests() {
		return userTests;
	}

	/**
	 * 
	 * @param userTests
	 * The user_tests
	 */
	public void setUserTests(List<TestAnswerModel> userTests) {
		this.userTests = userTests;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(userTests);
	}

}
