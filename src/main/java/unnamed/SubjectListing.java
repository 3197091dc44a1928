/*
 * Lets the grid read items and paging meta without knowing which response class supplied them.
 */
package unnamed;

import java.util.List;

/**
 * A page of subject grid items with its paging meta.
 */
public interface SubjectListing {

    List<? extends SubjectItem> getItems();

    Meta getMeta();
}
