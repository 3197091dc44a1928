/*
 * Binds chapter bookmark groups to rows of the chapter-listing layout. Each row shows the question
 * count as "N Q", the chapter name and the favourite icon, and a click starts TestBookMarkActivity
 * with that chapter. setBookmarks swaps in a new list and redraws every row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestBookMarkActivity;

import java.util.List;

/**
 * One row per chapter with bookmarked test questions; a tap opens that chapter's bookmarks.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    private Context context;
    /**
     * Kept as given, not copied. It may be null, which getItemCount treats as empty.
     */
    private List<BookmarkChapterModel> bookmarks;

    public BookmarkAdapter(Context context, List<BookmarkChapterModel> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    public void setBookmarks(List<BookmarkChapterModel> bookmarks) {
        this.bookmarks = bookmarks;
        // Rebinds all rows, since no finer change tracking is done.
        notifyDataSetChanged();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chapterlisting, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Final so the click listener below opens the chapter bound at this moment.
        final BookmarkChapterModel chapter = bookmarks.get(position);
        // A chapter with a null list shows "0 Q"; one with three bookmarks shows "3 Q".
        int count = chapter.getBookmarks() == null ? 0 : chapter.getBookmarks().size();
        holder.title.setText(count + " Q");
        holder.name.setText(chapter.getChapterName());
        // Set on every bind because holders are reused from other rows.
        holder.favIcon.setVisibility(View.VISIBLE);
        // A new listener on each bind replaces the recycled holder's old one, so the tap opens
        // this row's chapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(TestBookMarkActivity.createIntent(context, chapter));
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    /**
     * Looks up the three views once per holder, so binding does no findViewById calls.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView name;
        View favIcon;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_grouptext);
            name = (TextView) itemView.findViewById(R.id.tv_desc);
            favIcon = itemView.findViewById(R.id.img_fav_icon);
        }
    }
}
