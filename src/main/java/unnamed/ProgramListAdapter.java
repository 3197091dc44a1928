/*
 * Lists Course programs with enroll checkboxes and keeps a continue layout and a close button,
 * both owned by the caller, in step with them. setData stores the programs, reads a cached JSON
 * course-name list from preferences, marks each program found in the enrollments list, then
 * refreshes. A program with a paid or subscribed enrollment shows as selected, with a status line
 * in place of its checkbox. Ticking any checkbox shows the continue layout when allowed, and
 * clearing all of them hides it. The state lives on the Course objects, so getPrograms returns
 * them with the user's choices.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenix.deekshapal.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists programs with their enrollment state. continueLayout and closeButton are views passed in by the
 * caller and toggled from here.
 */
public class ProgramListAdapter  extends RecyclerView.Adapter{
    private Context context;
    private List<Course> programs;
    /**
     * Parsed from the cached course list. Only whether it is null is read here, to set the close
     * button.
     */
    List<TextBundle> courseNames;
    RelativeLayout continueLayout;
    ImageView closeButton;
    /**
     * Must not be null, because updateEnrollments calls isEmpty on it.
     */
    List<TransactionModel> enrollments;
    /**
     * Gates showLayout only. When false, this adapter never makes the continue layout visible,
     * though hideLayout can still hide it.
     */
    private boolean showContinueLayout;

    public ProgramListAdapter(Context context) {
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_program_list, parent, false);

        return new ProgramViewHolder(itemView);
    }

    public void setData(List<Course> programs,RelativeLayout continueLayout,ImageView closeButton,List<TransactionModel> enrollments,boolean showContinueLayout){
        // Stored as given. updateEnrollments and the checkboxes change flags on these same Course
        // objects, so the caller's list sees the changes.
        this.programs=programs;
        // courseNames, continueLayout, closeButton, enrollments and showContinueLayout are all read by
        // updateEnrollments, so they must be set before it runs.
        courseNames=loadCourses();
        this.continueLayout=continueLayout;
        this.closeButton=closeButton;
        this.enrollments=enrollments;
        this.showContinueLayout=showContinueLayout;
        updateEnrollments();
        notifyDataSetChanged();
    }

    private void updateEnrollments() {
        // Any enrollment shows the layout, even one that matches no program. An empty list hides
        // it.
        if (!enrollments.isEmpty()){
            showLayout();
            for(int i=0;i<enrollments.size();i++){
                TransactionModel enrollment=enrollments.get(i);
                // indexOf compares with Course.equals, so a match needs equals to accept a Course
                // built from the program id alone. Enrollments with no match are skipped.
                int position=programs.indexOf(new Course(enrollment.getProgramId()));
                if(position!=-1){
                    // An amount of "-1" marks the program checked but not selected, so it keeps
                    // its checkbox. Any other amount marks it enrolled, storing the amount in
                    // selectedId and createdAt in tag for the status line. For example, "0" later
                    // shows "Subscribed".
                    if(!enrollment.getAmount().equals("-1")){
                        programs.get(position).setChecked(true);
                        programs.get(position).setSelected(true);
                        programs.get(position).setSelectedId(enrollment.getAmount());
                        programs.get(position).setTag(enrollment.getCreatedAt());
                    }else{
                        programs.get(position).setChecked(true);
                        programs.get(position).setSelected(false);
                    }
                }
            }
        }else{
            hideLayout();
        }
        // The close button shows only when the cached course list parsed to a non-null list.
        if(courseNames!=null) {
            closeButton.setVisibility(View.VISIBLE);
        }else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void showLayout(){
        // When showContinueLayout is false the layout is left as it is, not hidden.
        if(showContinueLayout) {
            continueLayout.setVisibility(View.VISIBLE);
        }
    }



    private void hideLayout(){
        continueLayout.setVisibility(View.GONE);
    }

    private List<TextBundle> loadCourses(){
        // Stays null when reading or parsing throws, and the exception is swallowed so setData
        // still completes.
        List<TextBundle> courseList=null;
        try{
            String jsonArray=AppUtils.getPreference(context,"COURSE_NAME_LIST_TAG");
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            gsonBuilder.create();
            // The TypeToken keeps the generic ArrayList<TextBundle> type, so Gson builds
            // TextBundle elements instead of generic maps.
            Type courseListType = new TypeToken<ArrayList<TextBundle>>() {
            }.getType();
            courseList=  new Gson().fromJson(jsonArray, courseListType);
        }catch (Exception e){

        }
        return courseList;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProgramViewHolder) holder).programName.setText(programs.get(position).getCourseName());
        Course program= programs.get(position);
        // Selected programs hide the checkbox and show the enrolled icon and status line.
        // Unselected ones reverse this and clear the status text, since rows are recycled.
        if(program.isSelected()){
            ((ProgramViewHolder) holder).enrollCheckBox.setVisibility(View.GONE);
            ((ProgramViewHolder) holder).enrollIcon.setVisibility(View.VISIBLE);
            ((ProgramViewHolder) holder).priceView.setVisibility(View.VISIBLE);
            String paymentStatus=program.getSelectedId();
            String status="";
            // "0" means a subscription. Any other value is shown as a paid amount followed by a
            // date: tag is parsed as a number and multiplied by AppConstants.ONE_SECOND_MILLIS
            // before formatting.
            if(paymentStatus.equals("0")){
                status="Subscribed";
            }else{
                status= "Paid "+context.getString(R.string.Rs)+paymentStatus+", "+ AppUtils.formatDate(AppUtils.parseLong(program.getTag()) * AppConstants.ONE_SECOND_MILLIS);
            }
            ((ProgramViewHolder) holder).priceView.setText(status);
        }else{
            ((ProgramViewHolder) holder).enrollCheckBox.setVisibility(View.VISIBLE);
            ((ProgramViewHolder) holder).enrollIcon.setVisibility(View.INVISIBLE);
            ((ProgramViewHolder) holder).priceView.setVisibility(View.INVISIBLE);
            ((ProgramViewHolder) holder).priceView.setText("");
        }
        bindEnrollCheckbox(holder,position);
    }

    @Override
    public int getItemCount() {
        // programs is null before setData, which gives an empty list.
        return programs==null?0:programs.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindEnrollCheckbox(RecyclerView.ViewHolder viewHolder, final int position){
        CheckBox checkBox= ((ProgramViewHolder) viewHolder).enrollCheckBox;
        // The old listener is removed first. Otherwise setChecked on a recycled box would fire it
        // and change the previous row's program.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(programs.get(position).isChecked());
        checkBox.setText(programs.get(position).isChecked()?"":"Enroll");
        // The row's Course is kept as the tag, so the listener updates the object bound to this
        // box rather than depending on the captured position.
        checkBox.setTag(programs.get(position));
        ((ProgramViewHolder) viewHolder).enrollCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Course program=(Course)buttonView.getTag();
                program.setChecked(isChecked);
                // Same rule as the bind: empty text when checked, "Enroll" when not.
                buttonView.setText(isChecked?"":"Enroll");
                updateContinueLayout();
            }
        });
    }

    public List<Course> getPrograms(){
        return  programs;
    }



    /**
     * Any checked program shows continueLayout, but only if showContinueLayout is set. When none is
     * checked, the layout is hidden.
     */
    private void updateContinueLayout() {
        boolean anyChecked=false;
        // Stops at the first checked program.
        for(int i=0;i<programs.size();i++){
            if(programs.get(i).isChecked()){
                anyChecked=true;
                break;
            }
        }
        if(anyChecked){
            showLayout();
        }else{
            hideLayout();
        }

    }

}
