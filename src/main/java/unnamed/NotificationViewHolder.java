/*
 * Caches the title, time and read-icon views of one notification row, so NotificationAdapter binds
 * them without repeated findViewById calls. Its itemView field hides the inherited one and holds
 * the same view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class NotificationViewHolder extends RecyclerView.ViewHolder {
    View itemView;
    TextView titleView, timeView;
    ImageView readIcon;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.tv_notification);
        timeView = (TextView) itemView.findViewById(R.id.tv_notification_time);
        readIcon = (ImageView) itemView.findViewById(R.id.img_readIcon);

    }
}
