/*
 * Caches the tv_empty_text view of an empty-state row; ResourceAdapter creates it for TYPE_EMPTY
 * rows and binds nothing to it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class ResourceEmptyViewHolder extends RecyclerView.ViewHolder {
    TextView emptyText;

    public ResourceEmptyViewHolder(View itemView) {
        super(itemView);
        emptyText = (TextView) itemView.findViewById(R.id.tv_empty_text);
    }
}
