/*
 * A contract shared by subjects and mock tests, so the grid can show, style and favourite both
 * kinds through one type. getLevel tells the kinds apart.
 */
package unnamed;

/**
 * A tile of the subject grid: a subject (level 2) or a mock test group (level 1). Implementations
 * are Parcelable, as the tiles travel in fragment arguments.
 */
public interface SubjectItem {

    void setPriority(int priority);

    int getPriority();

    void setImage(String image);

    String getImage();

    void setTestImage(String testImage);

    String getTestImage();

    /**
     * Set on the client side, so it is null until the grid assigns one.
     */
    SubjectCardStyle getCardStyle();

    void setCardStyle(SubjectCardStyle cardStyle);

    void setId(int id);

    int getId();

    void setTitle(String title);

    String getTitle();

    void setSlug(String slug);

    String getSlug();

    void setActive(boolean isActive);

    boolean isActive();

    boolean isFavourited();

    void setFavourited(boolean favourited);

    int getLevel();
}
