/*
 * Holds the tv_header_name view of an inflated header row, so an adapter can set its text without
 * another lookup.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class HeaderTextViewHolder extends RecyclerView.ViewHolder {
    TextView headerName;

    public HeaderTextViewHolder(View itemView) {
        super(itemView);
        headerName= (TextView) itemView.findViewById(R.id.tv_header_name);
    }
}
