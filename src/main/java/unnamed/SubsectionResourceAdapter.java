/*
 * Shows a list in which each ResourceModel picks its own row type: a question card, header text,
 * or an empty placeholder. Pages are appended through addItems, which also records the chapter,
 * section and subsection ids and page counters that are handed on when a card is tapped. A tap
 * opens a swipe dialog over the whole list, a long press opens a detail dialog, and the menu
 * button opens a menu fragment. That menu reports back through onQuestionAction to update the
 * favourite flag. Favourites can also be updated by position or by id.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.fragments.QBSubSectionDetailFragment;
import com.vallenix.deekshapal.fragments.QBSubSectionMenuFragment;
import com.vallenix.deekshapal.fragments.QuestionSwipeFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubsectionResourceAdapter extends RecyclerView.Adapter implements QBSubSectionMenuFragment.OnQuestionActionListener {

    /**
     * Each ResourceModel reports one of these through getDynamicViewType; onCreateViewHolder picks
     * a layout from it, and any other value gets a resource card.
     */
    public static final int TYPE_RESOURCE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_EMPTY = 3;

    boolean favourite;

    private Context context;

    private List<ResourceModel> items = new ArrayList<>();

    /**
     * Values from the most recent addItems call, forwarded with the whole list to the swipe dialog
     * when a card is tapped.
     */
    private int chapterId;
    private int sectionId;
    private int subSectionId;
    private int currentPage;
    private int totalPages;

    /**
     * The context must be a SynopsisActivity, since every dialog opened here casts it to get the
     * fragment manager.
     */
    public SubsectionResourceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_RESOURCE:
                holder = new ResourceCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false));
                break;
            case TYPE_HEADER:
                holder = new HeaderTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_resource_header, parent, false));
                break;
            case TYPE_EMPTY:
                holder =new EmptyTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_resource_empty, parent, false));
                break;
            default:
                holder = new ResourceCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        ResourceModel item = items.get(position);
        // A null entry gets a card layout, but onBindViewHolder then returns early and leaves it
        // unbound.
        return item != null ? item.getDynamicViewType() : TYPE_RESOURCE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResourceModel item = items.get(position);
        if (item == null || holder == null) return;

        // Question rows are bound as cards whatever their view type, so a question row must report
        // TYPE_RESOURCE for the cast to hold; other rows are headers when they report TYPE_HEADER
        // and empty placeholders otherwise.
        if (item.isQuestionsRow()){
            bindQuestion(item, (ResourceCardViewHolder) holder, position);
        } else {
            if (item.getDynamicViewType() == TYPE_HEADER)
                bindHeader(item, (HeaderTextViewHolder) holder, position);
            else
                bindEmpty(item, (EmptyTextViewHolder) holder, position);

        }
    }

    /**
     * Appends without notifying the RecyclerView, so the new row appears only after a later notify
     * call, such as the one in addItems.
     */
    public void addQuestion(ResourceModel item) {
        if (items != null) {
            items.add(item);
        }
    }

    public void addItem(ResourceModel item) {
        if (items != null) {
            items.add(item);
        }
    }

    private void bindEmpty(ResourceModel item, final EmptyTextViewHolder emptyHolder, int position) {

    }

    private void bindHeader(ResourceModel item, final HeaderTextViewHolder headerHolder, int position) {
        headerHolder.headerName.setText("" + item.getHeaderName());
    }

    private void bindQuestion(ResourceModel item, final ResourceCardViewHolder cardHolder, int position) {

        // Trimming means a URL made only of spaces counts as missing and clears the image.
        if (item.getQuestionImageUrl() != null && !item.getQuestionImageUrl().trim().isEmpty()) {
            Picasso.with(DeekshapalApplication.getAppContext()).load(item.getQuestionImageUrl()).into(cardHolder.image);
        } else {
            // Clears what a recycled holder showed for an earlier question.
            cardHolder.image.setImageResource(0);
        }
        Log.d("TAG_QUESTION_NO", "subsectionResourceAdapter " + item.getQuestionNo());
        cardHolder.number.setText("Q." + item.getQuestionNo());

        if (item.isFavourited()) {
            cardHolder.root.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
        } else {
            cardHolder.root.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
        }
        // The listeners read the row's position at tap time, so a row moved by an insertion above
        // it still opens its own question.
        setQuestionClickListeners(cardHolder);

        setQuestionLongClickListener(cardHolder);


    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void setQuestionClickListeners(final ResourceCardViewHolder cardHolder) {

        cardHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns NO_POSITION while the holder is being removed or has
                // no current position in the adapter; the tap is then ignored.
                int position = cardHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // The dialog receives the whole list and the tapped index, together with the ids
                // and page counters stored by addItems.
                QuestionSwipeFragment.newInstanceForSubsection(items, position, 2, chapterId,
                        sectionId, subSectionId, currentPage, totalPages).show(((SynopsisActivity) context).getSupportFragmentManager(), "dialog");
            }
        });

        cardHolder.root.findViewById(R.id.img_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = cardHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    showMenu(position, items.get(position));
                }
            }
        });
    }

    private void setQuestionLongClickListener(final ResourceCardViewHolder cardHolder) {
        cardHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = cardHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                QBSubSectionDetailFragment.newInstance(items, false, position).show(((SynopsisActivity) context).getSupportFragmentManager(), "dialog");
                return true;
            }
        });
    }


    /**
     * Registers this adapter as the menu's listener, so a menu action comes back through
     * onQuestionAction with the same position.
     */
    private void showMenu(final int position, ResourceModel item) {
        QBSubSectionMenuFragment fragment = QBSubSectionMenuFragment.newInstance(items.get(position), position);
        fragment.show(((SynopsisActivity) context).getSupportFragmentManager(), "menudialog");
        fragment.setListener(this);
    }

    /**
     * Appends the list and then overwrites the stored ids and favourite with this call's values. It
     * redraws all rows.
     */
    public void addItems(List<ResourceModel> list, boolean favourite, int chapterId, int sectionId, int subSectionId, int currentPage, int totalPages) {

        if (items != null) {
            items.addAll(list);
            this.favourite = favourite;
            this.chapterId = chapterId;
            this.sectionId = sectionId;
            this.subSectionId = subSectionId;
            this.currentPage = currentPage;
            this.totalPages = totalPages;
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts and notifies only that index, so later rows shift down by one without a full redraw;
     * position must lie between 0 and the current size.
     */
    public void insertQuestion(ResourceModel item, int position) {
        if (items == null)
            items = new ArrayList<>();
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Copies only the favourited flag from item onto the entry already stored at position, then
     * redraws that one row.
     */
    public void setFavourite(ResourceModel item, int position) {
        if (items != null) {
            items.get(position).setFavourited(item.isFavourited());
            notifyItemChanged(position);
        }
    }

    public void updateFavouriteById(ResourceModel item) {
        if (items == null || item == null) return;

        // Ids are compared as strings; the first match is updated, and break leaves i at that
        // index for the notify call.
        int i = 0;
        for (i = 0; i < items.size(); i++) {
            if (("" + items.get(i).getItemId()).equals("" + item.getItemId())) {
                items.get(i).setFavourited(item.isFavourited());
                break;
            }

        }
        notifyItemChanged(i);
    }

    /**
     * Removes the first entry equal to item and animates only that row out.
     */
    public void removeItem(ResourceModel item) {
        int index = items.indexOf(item);
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Called by the menu fragment opened in showMenu, with the position the menu was created for.
     */
    @Override
    public void onQuestionAction(ResourceModel item, int position) {
        setFavourite(item, position);
    }
}
