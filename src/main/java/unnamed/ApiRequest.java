package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One backend call and its outcome. ApiClient sends it with getScore() as the Volley method,
 * getDescription() as the URL and getExtras() as the JSON body, parses the answer into the class
 * of getCurrentQuestion(), and records the status with setQuestionCount (0 parsed, 1 request
 * error, 2 parse failure, 3 offline), the message with setType and the response headers with
 * setMetadata. getMaxAttempts() is the version in the Accept header.
 */
public class ApiRequest {

    private int score;
    private String description;
    private Map<String, String> extras;
    private int maxAttempts;
    private ApiResponse currentQuestion;
    private ApiResponse firstQuestion;
    private List<DataItem> questions;
    private boolean submitted;
    private ApiClient.RequestCallback callback;
    private int questionCount;
    private String type;
    private Map<String, String> metadata;
    private String title;
    private boolean requiresAuth;
    private boolean refreshed;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public ApiResponse getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * The first model set is kept, so that a resend after a token refresh parses into it again.
     */
    public void setCurrentQuestion(ApiResponse currentQuestion) {
        if (firstQuestion == null) {
            firstQuestion = currentQuestion;
        }
        this.currentQuestion = currentQuestion;
    }

    public ApiResponse getFirstQuestion() {
        return firstQuestion;
    }

    public List<DataItem> getQuestions() {
        return questions;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public ApiClient.RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(ApiClient.RequestCallback callback) {
        this.callback = callback;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequiresAuth(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    /**
     * True once a token refresh has been tried for this request (or it is the refresh itself), so
     * that ApiClient reports a further 410 instead of refreshing again.
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
