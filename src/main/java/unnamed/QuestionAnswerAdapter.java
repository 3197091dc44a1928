/*
 * Shows one question as a scrolling list. Row 0 holds the question image, its "Q." number and a
 * favourite marker. Row 1 holds the main answer image, and each later row holds one of the
 * question's additional answer images. Nothing appears until setQuestion supplies the model and
 * number. getItemViewType chooses the holder type by position alone, and onBindViewHolder casts by
 * the same rule, so the two must stay in step. Tapping a row that has an image opens a zoom dialog
 * on the hosting activity.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.fragments.ImageZoomingFragment;
import com.squareup.picasso.Picasso;

public class QuestionAnswerAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns TYPE_QUESTION for position 0 and TYPE_ANSWER for every other
     * position.
     */
    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_ANSWER = 1;
    public static final int TYPE_RESOURCE = 2;
    /**
     * The question being shown and its display number, both set together by setQuestion; while
     * question is null the list has no rows.
     */
    private ResourceModel question;

    private Context context;
    private int questionNumber;

    /**
     * The context must be a SynopsisActivity, because the zoom listeners cast it to reach its
     * fragment manager.
     */
    public QuestionAnswerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_QUESTION:
                holder = new QuestionViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_qbdetails_question, parent, false));
                break;
            case TYPE_ANSWER:
                holder = new AnswerViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_qbdetails_answer, parent, false));
                break;
            default:
                holder = new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_QUESTION : TYPE_ANSWER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (question == null || holder == null) return;

        // These casts rely on getItemViewType: position 0 was created as a QuestionViewHolder and
        // every other position as an AnswerViewHolder.
        if (position == 0)
            bindQuestion(question, (QuestionViewHolder) holder, position);
        else
            bindAnswer(question, (AnswerViewHolder) holder, position);


    }


    private void bindAnswer(final ResourceModel item, final AnswerViewHolder answerHolder, final int position) {
        // Every answer row, whether main or additional, is labelled "A".
        answerHolder.resourceNumber.setText("A");
        // Row 1 shows the model's own answer image; rows 2 and up fall to the additional-image
        // branch.
        if (position == 1) {

            if (item.getAnswerImageUrl() != null && !item.getAnswerImageUrl().isEmpty()) {
                Picasso.with(DeekshapalApplication.getAppContext()).load(item.getAnswerImageUrl()).into(answerHolder.answerImage);
                answerHolder.answerImage.setVisibility(View.VISIBLE);
                final String answerUrl = item.getAnswerImageUrl();
                Log.d("image", "answer url : " + answerUrl);
                setAnswerZoomListener(answerHolder, answerUrl);
            } else {
                // With no answer URL, the image is cleared and collapsed and the zoom listener is
                // dropped, so a recycled holder keeps neither the old picture nor its tap target.
                answerHolder.answerImage.setImageResource(0);
                answerHolder.answerImage.setVisibility(View.GONE);
                answerHolder.rootView.setOnClickListener(null);
            }


        } else if (item.getAdditionalImages() != null && item.getAdditionalImages().size() > 0) {
            // rows after the question and the main answer show the additional images
            AnswerImage image = item.getAdditionalImages().get(position - 2);
            // Position maps to list index by subtracting the two fixed rows: with three additional
            // images the count is 5, and position 4 reads index 2.
            if (image != null && image.getAnswerImageUrl() != null && !image.getAnswerImageUrl().isEmpty()) {

                Picasso.with(DeekshapalApplication.getAppContext()).load(image.getAnswerImageUrl()).into(answerHolder.answerImage);
                // A holder recycled from row 1 may have been hidden there.
                answerHolder.answerImage.setVisibility(View.VISIBLE);
                setAnswerZoomListener(answerHolder, image.getAnswerImageUrl());
            } else {
                // Clears whatever a recycled row showed and zoomed before, since this row has no URL
                // to load.
                answerHolder.answerImage.setImageResource(0);
                answerHolder.rootView.setOnClickListener(null);
            }
        }

    }

    private void bindQuestion(final ResourceModel item, final QuestionViewHolder questionHolder, final int position) {
        if (item.getQuestionImageUrl() != null && !item.getQuestionImageUrl().isEmpty()) {
            Log.d("image", "question url : " + item.getQuestionImageUrl());
            Picasso.with(DeekshapalApplication.getAppContext()).load(item.getQuestionImageUrl()).into(questionHolder.questionImage);
            setQuestionZoomListener(questionHolder, item.getQuestionImageUrl());
        } else {
            // Clears what a recycled holder showed and zoomed for an earlier question.
            questionHolder.questionImage.setImageResource(0);
            questionHolder.rootView.setOnClickListener(null);
        }
        // Uses the number given to setQuestion, so setQuestion(model, 7) shows "Q.7".
        questionHolder.questionNumber.setText("Q." + questionNumber);
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift when
        // the favourite state changes.
        if (question.isFavourited()) {
            questionHolder.rootView.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
        } else {

            questionHolder.rootView.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
        }


    }

    /**
     * The URL is captured as final, so each listener zooms the image that was bound along with it.
     */
    private void setAnswerZoomListener(AnswerViewHolder answerHolder, final String url) {
        answerHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageZoomingFragment.newInstance(url).show(((SynopsisActivity) context).getSupportFragmentManager(), "zoomingDialog");
            }
        });
    }

    private void setQuestionZoomListener(QuestionViewHolder questionHolder, final String url) {
        questionHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageZoomingFragment.newInstance(url).show(((SynopsisActivity) context).getSupportFragmentManager(), "zoomingDialog");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is 0 before setQuestion, 2 (question plus main answer) when the additional
        // list is null, and otherwise its size plus 2; an empty list also gives 2.
        return question == null ? 0 : question.getAdditionalImages() == null?2:question.getAdditionalImages().size() + 2;
    }

    /**
     * Replaces the question and number together and redraws every row, since the row count and all
     * contents depend on the model.
     */
    public void setQuestion(ResourceModel question, int questionNumber) {
        this.question = question;
        this.questionNumber = questionNumber;
        notifyDataSetChanged();
    }


    class QuestionViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView questionImage;
        ImageView favIcon;
        TextView questionNumber;

        public QuestionViewHolder(View view) {
            super(view);
            this.rootView = view;

            this.questionImage = (ImageView) view.findViewById(R.id.img_question);
            this.favIcon = (ImageView) view.findViewById(R.id.img_fav_icon);
            this.questionNumber = (TextView) view.findViewById(R.id.tv_resource_no);

        }

    }

    /**
     * The same holder type serves the main answer row and every additional-image row.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView answerImage;
        TextView resourceNumber;

        public AnswerViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.answerImage = (ImageView) view.findViewById(R.id.img_answers);
            this.resourceNumber = (TextView) view.findViewById(R.id.tv_resource_no);
        }

    }
}
