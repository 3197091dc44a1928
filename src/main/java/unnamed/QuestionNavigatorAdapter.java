/*
 * Binds a TestModel's question list to a RecyclerView grid of numbered cells, building each cell
 * in code rather than from a layout. onCreateViewHolder makes a SquareNavigationLayout holding one
 * centred TextView. onBindViewHolder fills that TextView for a position. It picks a colour
 * resource from the answer status in solution mode, or from the question status otherwise, and
 * wires a tap back to the listener with that position. The test and the mode are fixed at
 * construction, so a change of question state shows only after the grid is told its data changed.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.customViews.SquareNavigationLayout;
import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

/**
 * Grid of question numbers. A cell is coloured by the question's state: answered, flagged or
 * skipped while the test runs, correct, incorrect or skipped in solution mode. A tap reports the
 * question's position.
 */
public class QuestionNavigatorAdapter extends RecyclerView.Adapter<QuestionNavigatorAdapter.CellViewHolder> {

    /**
     * Read on every bind. getItemCount copes with a null test or question list, but
     * onBindViewHolder does not, and it is only called for positions below that count.
     */
    private TestModel test;
    /**
     * Chosen once for the adapter's life: true colours cells by answer status (correct or
     * incorrect), false by question status (flagged or answered).
     */
    private boolean solutionMode;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnQuestionClickListener listener;

    public QuestionNavigatorAdapter(TestModel test, boolean solutionMode, OnQuestionClickListener listener) {
        this.test = test;
        this.solutionMode = solutionMode;
        this.listener = listener;
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareNavigationLayout cell = new SquareNavigationLayout(parent.getContext());
        // Width fills the grid column and height wraps its content.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView number = new TextView(parent.getContext());
        number.setGravity(Gravity.CENTER);
        // The number fills the whole cell, so its background covers the cell.
        cell.addView(number, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new CellViewHolder(cell, number);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, final int position) {
        QuestionModel question = test.getQuestions().get(position);
        // Labels are one-based: position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        // 0 means no colour was chosen. Android resource ids are never 0, so the check below can
        // tell the cases apart.
        int color = 0;
        if (solutionMode) {
            QuestionModel.AnswerStaus status = question.getAnswerStatus();
            if (status == QuestionModel.AnswerStaus.CORRECT) {
                color = R.color.test_correct_indicator;
            } else if (status == QuestionModel.AnswerStaus.INCORRECT) {
                color = R.color.test_incorrect_indicator;
            }
        } else {
            QuestionModel.QuestionStatus status = question.getQuestionStatus();
            if (status == QuestionModel.QuestionStatus.FLAGGED) {
                color = R.color.test_review_indicator;
            } else if (status == QuestionModel.QuestionStatus.ANSWERED) {
                color = R.color.test_answer_indicator;
            }
        }
        // Skipped and unseen questions take the skip square of the legend.
        if (color == 0) {
            holder.number.setBackgroundResource(R.drawable.skip_indicator_square_drawable);
            holder.number.setTextColor(Color.BLACK);
        } else {
            // The value is a resource id, so it is resolved to an ARGB colour against the cell's
            // context before use.
            holder.number.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), color));
            holder.number.setTextColor(Color.WHITE);
        }
        // A new listener is set on every bind because cells are recycled. It captures the position
        // of this bind, so it reports the right question only as long as the cell is rebound after
        // the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Gives 0 when either the test or its question list is null, so an adapter made before the
        // data arrives shows an empty grid.
        return test == null || test.getQuestions() == null ? 0 : test.getQuestions().size();
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(int position);
    }

    /**
     * Keeps the number view directly, so a bind never has to search the cell for it.
     */
    static class CellViewHolder extends RecyclerView.ViewHolder {
        TextView number;

        CellViewHolder(View itemView, TextView number) {
            super(itemView);
            this.number = number;
        }
    }
}
