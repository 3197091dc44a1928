/*
 * Caches the question image, number label and question container of an inflated question card,
 * together with its root view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class ResourceCardViewHolder extends RecyclerView.ViewHolder {
    View root;
    ImageView image;
    TextView number;
    RelativeLayout container;

    public ResourceCardViewHolder(View rootView) {
        super(rootView);
        // root is kept so that further children can be looked up on it later.
        root = rootView;
        image = (ImageView) rootView.findViewById(R.id.img_question);
        number = (TextView) rootView.findViewById(R.id.tv_resource_no);
        container = (RelativeLayout) rootView.findViewById(R.id.rel_question_container);
    }
}
