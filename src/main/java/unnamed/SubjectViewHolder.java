/*
 * Caches the views of a subject row: its root, triangle view, favourite icon, subject icon,
 * container and name. Each is looked up once in the constructor, so code that binds rows can set
 * them directly without searching the layout again each time a row is reused.
 */
package unnamed;

import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.customViews.DeekshaTriangleView;

class SubjectViewHolder extends RecyclerView.ViewHolder {

    View rootView;
    DeekshaTriangleView triangleView;
    ImageView favIcon;
    ImageView subjectIcon;
    RelativeLayout subjectContainer;
    TextView subjectName;
    /**
     * Created empty for every holder, so each row has its own drawable instance rather than
     * sharing one.
     */
    StateListDrawable backgroundDrawable=new StateListDrawable();


    public SubjectViewHolder(final View view) {
        super(view);
        this.rootView = view;

        this.triangleView = (DeekshaTriangleView) view.findViewById(R.id.deeksha_triangle_view);
        this.favIcon = (ImageView) view.findViewById(R.id.img_fav_icon);
        this.subjectIcon = (ImageView) view.findViewById(R.id.img_subject_icon);
        this.subjectContainer = (RelativeLayout) view.findViewById(R.id.rel_subject_container);
        this.subjectName = (TextView) view.findViewById(R.id.tv_subjectname_text);
    }
}
