/*
 * Caches the tv_header_name view of a header row; ResourceAdapter fills it with the model's header
 * name on each bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class ResourceHeaderViewHolder extends RecyclerView.ViewHolder {
TextView headerName;

public ResourceHeaderViewHolder(View itemView) {
        super(itemView);
        headerName= (TextView) itemView.findViewById(R.id.tv_header_name);
        }
        }
