/*
 * Item-move callbacks and view-type codes; NONE and HEADER both equal 0.
 */
package unnamed;

public interface ItemMoveCallback {
    int VIEW_TYPE_NONE = 0;
    int VIEW_TYPE_HEADER = 0;
    int VIEW_TYPE_ITEM = 1;

    void onItemMove(int fromPosition, int toPosition);
    public int getMovedPosition(int fromPosition);

}
