/*
 * Plain holder for one profile page entry: an id, a title, a fragment type, a priority and a page
 * URL. It declares only the default constructor and no @SerializedName keys, so fields start at 0
 * or null until a setter runs.
 */
package unnamed;

public class ProfilePage {

    private int pageId;
    private String pageTitle;
    private int fragmentType;
    /**
     * Starts at 0 until setPriority is called.
     */
    private int priority;
    private String pageUrl;

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * Lists all five fields and quotes the two strings.
     */
    @Override
    public String toString() {
        return "ProfilePage{" +
                "mPageId=" + pageId +
                ", mPageTitle='" + pageTitle + '\'' +
                ", mFragmentType=" + fragmentType +
                ", mPriority=" + priority +
                ", mPageUrl='" + pageUrl + '\'' +
                '}';
    }
}
