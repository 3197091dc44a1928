/*
 * Holds a subject icon row's root view and its icon image, which are looked up once when the
 * holder is created so binding code can reuse them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class SubjectIconViewHolder extends RecyclerView.ViewHolder {

    View rootView;
    ImageView subjectIcon;
    TextView label;

    public SubjectIconViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.subjectIcon = (ImageView) view.findViewById(R.id.img_subject_icon);
    }
}
