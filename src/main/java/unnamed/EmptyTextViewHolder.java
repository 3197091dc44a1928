/*
 * Holds the tv_empty_text view of an inflated row, so an adapter can set it without searching the
 * row again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class EmptyTextViewHolder extends RecyclerView.ViewHolder {
    TextView emptyText;

    public EmptyTextViewHolder(View itemView) {
        super(itemView);
        emptyText = (TextView) itemView.findViewById(R.id.tv_empty_text);
    }
}
