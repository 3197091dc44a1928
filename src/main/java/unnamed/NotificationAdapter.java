/*
 * Shows notifications in a RecyclerView and acts on taps. Binding fills the message, a relative
 * time parsed from the created-at string, and the read styling. Each tap looks up the notification
 * at the row's current adapter position, assigns a sort index if it is still -1, and acts on that
 * index: 1 only marks the item read, and 2 opens its link first. Marking read posts to the
 * notification's update URL; on the response it sets the read flag and redraws the list.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.vallenix.deekshapal.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * Null until setNotifications or addNotification runs. getItemCount treats null as empty.
     */
    private List<Notification> notifications;
    private Context context;

    public NotificationAdapter(Context context) {
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NotificationViewHolder) holder, position);
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(itemView);
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public Notification getNotification(int position) {
        // Returns null for a null or empty list. A position past the end of a non-empty list still
        // throws, as List.get does.
        return notifications != null && notifications.size() > 0 ? notifications.get(position) : null;
    }



    public void bindHolder(NotificationViewHolder viewHolder, int position) {
        bindNotification(viewHolder, position);
    }

    private void bindNotification(NotificationViewHolder viewHolder, int position) {
        Notification notification = getNotification(position);
        if (notification != null) {
            // The "" + concatenation turns a null message into the text "null" instead of
            // throwing.
            viewHolder.titleView.setText("" + notification.getMessage());
            // createdAt holds a number as a string. Long.parseLong throws NumberFormatException on
            // null or non-numeric text.
            viewHolder.timeView.setText("" + DeviceUtils.formatTimeAgo(Long.parseLong(notification.getCreatedAt())));
            setReadState(viewHolder.readIcon, viewHolder.itemView, notification.isRead());
            // Each bind sets a new listener, replacing the one left from the row's previous item.
            setClickListener(viewHolder);
        }
    }

    /**
     * Both branches set the icon and the background, because recycled rows carry the previous
     * item's styling. INVISIBLE keeps the icon's space, so the text does not shift.
     */
    private void setReadState(ImageView readIcon, View itemView, boolean read) {
        if (read) {
            readIcon.setVisibility(View.INVISIBLE);
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            readIcon.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.notification_unread_state));
        }
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    /**
     * The position is read at tap time, so a row that an insertion above has moved still opens its
     * own item.
     */
    private void setClickListener(final RecyclerView.ViewHolder holder) {
        ((NotificationViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    handleNotification(getNotification(position));
                }
            }
        });
    }

    private void assignSortIndex(Notification notification) {
        // -1 means no index yet. The computed index is stored on the notification, so later taps
        // reuse it unless it is still -1.
        if (notification != null && notification.getSortIndex() == -1) {
            notification.setSortIndex(DeviceUtils.getItemType(notification));
        }

    }

    /**
     * position must be from 0 to the current size, as List.add requires. notifyItemInserted
     * updates only the new row instead of redrawing everything.
     */
    public void addNotification(Notification notification, int position) {
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        notifications.add(position, notification);
        notifyItemInserted(position);
    }

    private void handleNotification(Notification notification) {
        if (notification != null) {
            assignSortIndex(notification);
            // Indexes other than 1 and 2 do nothing on tap. Index 2 opens the link even when the
            // item is already read, but the read request is sent only for unread items.
            switch (notification.getSortIndex()) {
                case 1:
                    if (!notification.isRead()) {
                        markAsRead(notification);
                    }
                    break;
                case 2:
                    AppUtils.openLink(context, notification.getLink());
                    if (!notification.isRead()) {
                        markAsRead(notification);
                    }
                    break;
            }
        }

    }

    private void markAsRead(final Notification notification) {
        if (notification != null && notification.getId() != null) {
            // Local state changes only inside onResponse, so the row stays unread until this
            // callback runs.
            DeviceUtils.sendRequest(ApiUrls.notificationUpdateUrl(notification.getId()), Request.Method.POST, new DeviceUtils.ResponseListener() {

                public void onResponse(ApiRequest request) {
                    if (NotificationAdapter.this != null) {
                        notification.setRead(true);
                        // notifyDataSetChanged redraws every row, so the notification's current
                        // position does not need to be found.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
