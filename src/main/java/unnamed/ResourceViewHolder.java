/*
 * Caches the views of a question row for ResourceAdapter, which loads the question image into
 * image and writes Q. plus the number into number.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class ResourceViewHolder extends RecyclerView.ViewHolder {
    View root;
    ImageView image;
    TextView number;
    RelativeLayout container;

    public ResourceViewHolder(View rootView) {
        super(rootView);
        // ResourceAdapter looks up the favourite icon and the menu button through root and
        // attaches its click listeners to it.
        root = rootView;
        image = (ImageView) rootView.findViewById(R.id.img_question);
        number = (TextView) rootView.findViewById(R.id.tv_resource_no);
        container = (RelativeLayout) rootView.findViewById(R.id.rel_question_container);
    }
}
