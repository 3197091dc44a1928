/*
 * Drives a mixed list of question rows, header rows and empty-state rows, where each model picks
 * its own view type through getDynamicViewType. Rows arrive in bulk through addQuestions, which
 * also stores the filter and paging values handed to QuestionSwipeFragment, or one at a time
 * through the add, insert and remove methods. Tapping a question opens a swipe dialog over only
 * the question rows. The menu button opens QBMenuFragment with this adapter as its bookmark
 * listener, and a long press opens QBDetailsFragment over the full list. Favourite flags live on
 * the stored models and are changed in place by updateFavorite and refreshFavorite.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.fragments.QBDetailsFragment;
import com.vallenix.deekshapal.fragments.QBMenuFragment;
import com.vallenix.deekshapal.fragments.QuestionSwipeFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter implements QBMenuFragment.BookmarkListener {

	public static final int TYPE_QUESTION = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_EMPTY = 3;

	/**
	 * Holds every row in display order, headers and empty rows included, so indexes here are
	 * adapter positions.
	 */
	private List<ResourceModel> questions = new ArrayList<>();
	/**
	 * These values come from the last addQuestions call and are passed unchanged to
	 * QuestionSwipeFragment on every tap.
	 */
	boolean favourited;
    boolean paginationRequest;
    int chapterId;
    int sectionId;
    int resourcePageNo;
    int markId;
    int difficultyId;
    private int currentPage;
    private int totalPages;

	private Context context;

	public ResourceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// TYPE_QUESTION shares the default branch, so any view type other than header or empty
		// gets a question row.
		switch (viewType) {
			case TYPE_QUESTION:
			default:
				holder = new ResourceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false));
				break;

			case TYPE_HEADER:
				holder = new ResourceHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_header, parent, false));
				break;

			case TYPE_EMPTY:
				holder = new ResourceEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_empty, parent, false));
				break;
		}

		return holder;
	}
@Override
	public int getItemViewType(int position) {
		ResourceModel question = questions.get(position);
		// A null entry is treated as a question row here, but onBindViewHolder skips binding it.
		return question != null ? question.getDynamicViewType() : TYPE_QUESTION;
	}



	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ResourceModel question = questions.get(position);

		if (question != null && holder != null) {
			// isQuestionsRow is checked before the view type, so a model's view type must agree
			// with it, or the cast to ResourceViewHolder fails.
			if (question.isQuestionsRow()) {
				bindQuestion(question, (ResourceViewHolder) holder, position);
			} else if(question.getDynamicViewType()==TYPE_HEADER){
				bindHeader(question, (ResourceHeaderViewHolder) holder, position);
			} else{
				bindEmpty(question,(ResourceEmptyViewHolder)holder,position);
			}
		}
	}

    /**
     * Neither addItem nor appendItem notifies the RecyclerView; the caller must call a notify
     * method afterwards for the row to appear.
     */
    public void addItem(ResourceModel question) {
		if(questions !=null){
			questions.add(question);
		}
    }

	/**
	 * Behaves exactly like addItem.
	 */
	public void appendItem(ResourceModel resource){
		if (questions != null) {
			questions.add(resource);
		}
	}

    private void bindEmpty(ResourceModel question, ResourceEmptyViewHolder holder, int position) {
		// Empty rows have nothing to bind
	}

	private void bindHeader(ResourceModel question, ResourceHeaderViewHolder holder, int position) {
		// Concatenation turns the header name into a String, so a null name is shown as the text
		// null instead of throwing.
		holder.headerName.setText(""+question.getHeaderName());
	}

	private void bindQuestion(ResourceModel question, ResourceViewHolder holder, int position) {
		if (question.getQuestionImageUrl() != null && !question.getQuestionImageUrl().trim().isEmpty()) {
			Picasso.with(DeekshapalApplication.getAppContext())
					.load(question.getQuestionImageUrl())
					.transform(new MaxHeightTransformation(2048, 2048))
					.into(holder.image);
		} else {
			// Clears what a recycled holder showed for an earlier question.
			holder.image.setImageResource(0);
		}
		holder.number.setText("Q." + question.getQuestionNo());
		if (question.isFavourited()) {
			holder.root.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
		} else {
			holder.root.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
		}
		// Listeners are reattached on every bind and look up the position when they fire, so the
		// holder stores no position of its own.
		setQuestionClickListeners(holder);
		setQuestionLongClickListener(holder);
	}

	@Override
	public int getItemCount() {
		return questions == null ? 0 : questions.size();
	}

	/**
	 * The listeners read the row's position at tap time, so a row moved by an insertion above it
	 * still opens its own question.
	 */
	private void setQuestionClickListeners(final ResourceViewHolder holder) {
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = holder.getAdapterPosition();
				// NO_POSITION means the row is being removed or the adapter data is changing, so
				// the tap is ignored.
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				// The dialog receives only the question rows, plus the tapped row's index among
				// them and the stored filter and paging values.
				QuestionSwipeFragment dialog = QuestionSwipeFragment.newInstance(buildSwipeParams(position).getQuestions(), buildSwipeParams(position).getIndex(), 1, favourited, paginationRequest, chapterId, sectionId, resourcePageNo, markId, difficultyId, currentPage, totalPages);
				dialog.show(((QuestionBankActivity) context).getSupportFragmentManager(), "dialog");
			}
		});

		holder.root.findViewById(R.id.img_menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					showMenu(position, questions.get(position));
				}
			}
		});
	}

	/**
	 * Example: rows header, q, q, header, q tapped at position 4 give three questions and index 4
	 * - 2 = 2. If position is not a question row, the index stays 0.
	 */
	private QuestionSwipeParams buildSwipeParams(int position) {
		List<ResourceModel> filteredQuestions = new ArrayList<>();
		QuestionSwipeParams params = new QuestionSwipeParams();
		int headerCount = 0;
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).isQuestionsRow()) {
				filteredQuestions.add(questions.get(i));

				if (position == i) {
					params.setIndex(i - headerCount);
				}
			} else {
				headerCount++;
			}
		}

		params.setQuestions(filteredQuestions);

		return params;
	}


    private void setQuestionLongClickListener(final ResourceViewHolder holder) {
		holder.root.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return false;
				}
				// Unlike the tap, the long press passes the full list, headers included, together
				// with the raw adapter position.
				QBDetailsFragment dialog = QBDetailsFragment.newInstance(questions, false, position);
				dialog.show(((QuestionBankActivity) context).getSupportFragmentManager(), "dialog");
				return true;
			}
		});
    }

	/**
	 * This adapter becomes the menu's listener, and the menu's answer returns through
	 * onQuestionChanged with the position captured here.
	 */
	private void showMenu(final int position, ResourceModel question) {
		final QBMenuFragment dialog = QBMenuFragment.newInstance(questions.get(position), position);
		dialog.show(((QuestionBankActivity) context).getSupportFragmentManager(), "menudialog");
		dialog.setListener(this);
	}

    /**
     * Appends rather than replaces, so starting a fresh list needs clearItems first. The paging
     * and filter values are overwritten on every call and then apply to all rows, old and new.
     */
    public void addQuestions(List<ResourceModel> questions, boolean favourited, boolean paginationRequest, int chapterId, int sectionId, int resourcePageNo, int markId, int difficultyId, int currentPage,int totalPages) {
		if (ResourceAdapter.this.questions != null) {
			ResourceAdapter.this.questions.addAll(questions);
            this.favourited=  favourited;
            this.paginationRequest = paginationRequest;
            this.chapterId = chapterId;
            this.sectionId = sectionId;
            this.resourcePageNo = resourcePageNo;
            this.markId = markId;
            this.difficultyId = difficultyId;
            this.currentPage = currentPage;
            this.totalPages = totalPages;
            notifyDataSetChanged();
		}
    }

	/**
	 * Only the rows are cleared; the stored filter and paging values stay until the next
	 * addQuestions.
	 */
	public void clearItems() {
		if (questions != null) {
			questions.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Creates the list if it is missing; position must lie between 0 and the current size.
	 */
	public void insertItem(ResourceModel question, int position) {
		if (questions == null) {
			questions = new ArrayList<>();
		}
		questions.add(position, question);
		notifyItemInserted(position);
	}

	/**
	 * Copies only the favourite flag from the given model onto the stored one at position, then
	 * rebinds that row; position must be a valid index.
	 */
	public void updateFavorite(ResourceModel question, int position) {
		if (questions != null) {
			ResourceModel resource = questions.get(position);
			resource.setFavourited(question.isFavourited());
			notifyItemChanged(position);
		}
	}
	/**
	 * Finds the first row whose item id, compared as text, matches the given model's id, copies
	 * its favourite flag, then rebinds the index where the loop stopped.
	 */
	public void refreshFavorite(ResourceModel question){
		if(questions!=null && question!=null){
			int i;
			for (i = 0; i < questions.size(); i++) {
				if((""+questions.get(i).getItemId()).equals(""+ question.getItemId())){
					questions.get(i).setFavourited(question.isFavourited());
					break;
				}
			}
			notifyItemChanged(i);
			}
			}
			/**
			 * Pairs the filtered question list with the tapped question's index in it, as built by
			 * buildSwipeParams.
			 */
			public static class QuestionSwipeParams {
			List<ResourceModel> questions;
			int index;

	public List<ResourceModel> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ResourceModel> questions) {
		this.questions = questions;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}

	/**
	 * indexOf relies on ResourceModel equality; the row at the found index is removed and the
	 * removal is animated.
	 */
	public void removeItem(ResourceModel question) {
		int i = questions.indexOf(question);
		questions.remove(i);
		notifyItemRemoved(i);
	}

	@Override
	public void onQuestionChanged(ResourceModel question, int position) {
		updateFavorite(question, position);
	}
		}
