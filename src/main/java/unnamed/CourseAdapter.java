/*
 * Binds TextBundle pairs as course rows in a RecyclerView: first is the course id and second is
 * the label shown. The row whose id equals selectedCourseId gets the white colour, and every other
 * row gets a separate non-selected colour. The entry with id "0" uses the 16dp text size, and all
 * others use 20dp. Only one view type is created and bound.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter {
    private List<TextBundle> courses;
    /**
     * Screen density, cached so dimension pixel sizes can be turned back into the unscaled values
     * setTextSize takes.
     */
    private float density;
    private Resources resources;
    private String selectedCourseId;

    public CourseAdapter(List<TextBundle> courses, String selectedCourseId) {
        this.courses = courses;
        this.selectedCourseId = selectedCourseId;
        // Resources come from the application context, so the adapter needs no Activity.
        resources = DeekshapalApplication.getAppContext().getResources();
        density = resources.getDisplayMetrics().density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is not used.
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((CourseHeaderHolder) holder, position);
    }

    public CourseHeaderHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header_courses, parent, false);
        return new CourseHeaderHolder(itemView);
    }

    public void bindHeader(CourseHeaderHolder viewHolder, int position) {
        TextBundle course = courses.get(position);
        viewHolder.nameView.setText(course.getSecond());
        // equals is called on the course id, so that id must not be null. A null selectedCourseId
        // matches no row.
        if (course.getFirst().equals(selectedCourseId)) {
            viewHolder.nameView.setTextColor(resources.getColor(R.color.white));
        } else {
            viewHolder.nameView.setTextColor(resources.getColor(R.color.NonSelectedWhite));
        }
        if(course.getFirst().equals("0")){
            // setTextSize reads its argument as sp by default, so the pixel size is divided by
            // density. For example, 32 px at density 2.0 gives 16.
            viewHolder.nameView.setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_16dp)/density);
        }else {
            viewHolder.nameView.setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_20dp)/density);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public class CourseHeaderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView label;

        public CourseHeaderHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.itemHeaderProgramName);
        }
    }


}
