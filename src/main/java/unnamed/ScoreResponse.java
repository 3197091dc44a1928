/*
 * A Gson model that reads the "score" string on top of the fields ApiResponse maps.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the highest and average score requests of a test. The score is text holding a number,
 * or null when the server has none.
 */
public class ScoreResponse extends ApiResponse {

    @SerializedName("score")
    private String score;

    public String getScore() {
        return score;
    }
}
