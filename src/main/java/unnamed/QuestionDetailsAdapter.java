/*
 * Shows one question as a RecyclerView list. Row 0 is the question image with its number and
 * favourite mark, row 1 is the main answer image, and each later row is one of the model's
 * additional answer images. setQuestion stores the model and the numbering choice and triggers a
 * full rebind; until it is called the list is empty. getItemViewType and onBindViewHolder both key
 * on position, so row 0 always gets a QuestionViewHolder and every other row gets an
 * AnswerViewHolder. Tapping a row that shows an image opens it in a zoom dialog on the host
 * activity.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.fragments.ImageZoomingFragment;
import com.squareup.picasso.Picasso;

public class QuestionDetailsAdapter extends RecyclerView.Adapter{

    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_ANSWER = 1;
    public static final int TYPE_OTHER = 2;

    /**
     * questionNumber is shown only when useCustomNumber is true; otherwise the model's own
     * question number is used.
     */
    private ResourceModel question;
	private boolean useCustomNumber;
	private int questionNumber;

	private Context context;

	public QuestionDetailsAdapter(Context context) {
		this.context = context;

	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each layout is inflated with attachToRoot false, because RecyclerView attaches the row
		// itself.
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case TYPE_QUESTION:
				holder = new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qbdetails_question, parent, false));
				break;

			case TYPE_ANSWER:
				holder = new AnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qbdetails_answer, parent, false));
				break;

			default:
				holder = new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false));
				break;
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Only two types are ever returned: row 0 is the question, and every other row, additional
		// images included, uses the answer layout.
		return position == 0 ? TYPE_QUESTION : TYPE_ANSWER;
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Nothing is bound until setQuestion has stored a model; until then getItemCount reports
		// 0.
		if (question != null && holder != null) {
			// The casts rely on getItemViewType, which created position 0 as a QuestionViewHolder
			// and every other position as an AnswerViewHolder.
			if (position == 0) {
				bindQuestion(question, (QuestionViewHolder) holder, position);
			} else {
				bindAnswer(question, (AnswerViewHolder) holder, position);
			}
		}
	}
	private void bindAnswer(ResourceModel question, AnswerViewHolder holder, int position) {
		// Row 1 shows the model's main answer; rows from 2 on read the additional image at index
		// position - 2, so row 2 shows the first extra image.
		if (position == 1) {
			if (question.getAnswerImageUrl() != null && !question.getAnswerImageUrl().isEmpty()) {
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText("A");
				// For row 1, adjustMargins keeps the label's existing top margin.
				adjustMargins(holder, position);
				Picasso.with(DeekshapalApplication.getAppContext())
						.load(question.getAnswerImageUrl())
						.into(holder.image);
				holder.image.setVisibility(View.VISIBLE);
				setAnswerZoomListener(holder, question.getAnswerImageUrl());
			} else {
				// Clears the image and its zoom so a recycled holder does not keep showing an earlier
				// answer.
				holder.image.setImageResource(0);
				holder.container.setOnClickListener(null);
			}
		} else {
			if (question.getAdditionalImages() != null && question.getAdditionalImages().size() > 0) {
				// Example: with three additional images getItemCount is 5, and rows 2 to 4 read
				// indexes 0 to 2.
				AnswerImage answer = question.getAdditionalImages().get(position - 2);
				if (answer != null && answer.getAnswerImageUrl() != null && !answer.getAnswerImageUrl().trim().isEmpty()) {
					// INVISIBLE hides the label but keeps its space in the layout. The GONE used
					// below for a row with no image collapses both views instead.
					holder.label.setVisibility(View.INVISIBLE);
					holder.image.setVisibility(View.VISIBLE);
					adjustMargins(holder, position);
					Picasso.with(DeekshapalApplication.getAppContext())
							.load(answer.getAnswerImageUrl())
							.into(holder.image);
					setAnswerZoomListener(holder, answer.getAnswerImageUrl());
				} else {
					holder.label.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reads the label's current left and top margins and writes them back, keeping the top margin
	 * for row 1 and setting it to 0 for later rows; right and bottom become 0. The label's parent
	 * must be a RelativeLayout, or the cast throws.
	 */
	private void adjustMargins(AnswerViewHolder holder, int position) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.label.getLayoutParams();
        int top = ((RelativeLayout.LayoutParams) params).topMargin;
        int left = ((RelativeLayout.LayoutParams) params).leftMargin;

		if (position == 1) {
            ((RelativeLayout.LayoutParams) params).setMargins(left, top, 0, 0);
		} else {
            ((RelativeLayout.LayoutParams) params).setMargins(left, 0, 0, 0);
		}
	}

	private void bindQuestion(ResourceModel question, QuestionViewHolder holder, int position) {
		if (question.getQuestionImageUrl() != null && !question.getQuestionImageUrl().isEmpty()) {
			Picasso.with(DeekshapalApplication.getAppContext())
					.load(question.getQuestionImageUrl())
					.into(holder.image);
			setQuestionZoomListener(holder, question.getQuestionImageUrl());
		} else {
			// Clears what a recycled holder showed and zoomed for an earlier question.
			holder.image.setImageResource(0);
			holder.container.setOnClickListener(null);
		}
		// Example: with useCustomNumber true and questionNo 7, the label reads Q.7 whatever number
		// the model carries.
		if (useCustomNumber) {
			holder.number.setText("Q." + questionNumber);
		} else {
			holder.number.setText("Q." + question.getQuestionNo());
		}

		// Reads the flag from the stored model, which is the same object onBindViewHolder passed
		// in.
		if (this.question.isFavourited()) {
			holder.container.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
		} else {
			holder.container.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
		}
	}

    /**
     * The listener covers the whole row and captures the URL at bind time. If the dialog cannot be
     * shown, including when the context is not a QuestionBankActivity, the exception is printed
     * and the tap does nothing.
     */
    private void setAnswerZoomListener(AnswerViewHolder holder, final String imageUrl) {
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ImageZoomingFragment imageZoomingFragment = ImageZoomingFragment.newInstance(imageUrl);
					imageZoomingFragment.show(((QuestionBankActivity) context).getSupportFragmentManager(), "zoomingDialog");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

	/**
	 * Works like setAnswerZoomListener, but for the question row's holder type.
	 */
	private void setQuestionZoomListener(QuestionViewHolder holder, final String imageUrl) {
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ImageZoomingFragment imageZoomingFragment = ImageZoomingFragment.newInstance(imageUrl);
					imageZoomingFragment.show(((QuestionBankActivity) context).getSupportFragmentManager(), "zoomingDialog");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Example: a null model gives 0 rows, a model without an additional image list gives 2,
		// and one with three extra images gives 5.
		return question == null ? 0 : (question.getAdditionalImages() == null ? 2 : (question.getAdditionalImages().size() + 2));
	}

	/**
	 * A null model is ignored, so once a question is set the adapter cannot be emptied through
	 * this method. The number and flag are stored together with the model before the full rebind.
	 */
	public void setQuestion(ResourceModel question, int questionNo, boolean useCustomNumber) {
		if (question != null) {
			this.question = question;
			this.questionNumber = questionNo;
			this.useCustomNumber = useCustomNumber;
			notifyDataSetChanged();
		}
	}

    class QuestionViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView favIcon;
		TextView number;
		/**
		 * container is the row's root view; the zoom click listener is attached to it.
		 */
		View container;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            image = (ImageView) itemView.findViewById(R.id.img_question);
            favIcon = (ImageView) itemView.findViewById(R.id.img_fav_icon);
            number = (TextView) itemView.findViewById(R.id.tv_resource_no);
        }
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView label;
		View container;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            image = (ImageView) itemView.findViewById(R.id.img_answers);
            // label uses the same tv_resource_no id that the question row uses for its number.
            label = (TextView) itemView.findViewById(R.id.tv_resource_no);
        }
    }
}
