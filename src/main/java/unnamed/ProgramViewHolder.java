/*
 * Holds the views of one program row — name, price or status text, enroll checkbox, enrolled icon
 * and a continue text — looked up once so ProgramListAdapter can bind them directly. Its itemView
 * field hides the inherited one and holds the same view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

class ProgramViewHolder extends RecyclerView.ViewHolder {
    TextView programName, priceView, continueView;
    ImageView  enrollIcon;
    CheckBox enrollCheckBox;
    View itemView;
    public ProgramViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        programName = (TextView) itemView.findViewById(R.id.tvprogramName);
        priceView = (TextView) itemView.findViewById(R.id.tvprogramPrice);
        enrollCheckBox=(CheckBox)itemView.findViewById(R.id.cbEnrollProgram);
        enrollIcon=(ImageView)itemView.findViewById(R.id.ivEnrollProgram);
        continueView=(TextView)itemView.findViewById(R.id.tv_continue);

    }
}
