/*
 * Shows subjects as square image tiles, each half the screen width, loading each subject image
 * with Picasso and showing a favourite mark where one is set. Tile size is measured once in the
 * constructor, so the context must be an Activity. Taps call ProgramActivity.showChapterList, so
 * for taps to work the context must also be a ProgramActivity. A tile slides in only the first
 * time its position is reached while scrolling forward.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubjectGridAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<SubjectItem> subjects;
	private int height = 0;
	private int width = 0;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate.
	 */
	private int lastAnimatedPosition = -1;

	public SubjectGridAdapter(Context context) {
		this.context = context;
		computeTileSize();
	}

	private void computeTileSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// Example: a screen 1080 pixels wide gives tiles of 540 by 540.
		this.width = width / 2;
		this.height = this.width;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSubjectViewHolder(parent, viewType);
	}

	public SubjectIconViewHolder createSubjectViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		ImageView img = (ImageView) v.findViewById(R.id.img_subject_icon);
		// The icon is sized once here, not on each bind, so every holder from this adapter has the
		// same square icon.
		img.setLayoutParams(params);
		return new SubjectIconViewHolder(v);
	}



	/**
	 * The list is stored as given, not copied, so later addSubject and removeSubject calls also
	 * change the caller's list.
	 */
	public void setSubjects(List<SubjectItem> subjects) {
		this.subjects = subjects;

		notifyDataSetChanged();
	}

	/**
	 * Creates the list if none was set; position must lie between 0 and the current size.
	 */
	public void addSubject(SubjectItem subject, int position) {
		if (subjects == null) {
			subjects = new ArrayList<>();
		}

		subjects.add(position, subject);
		notifyItemInserted(position);
	}

	public void removeSubject(SubjectsModel subject) {
		int i = subjects.indexOf(subject);
		subjects.remove(i);
		notifyItemRemoved(i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindSubject((SubjectIconViewHolder) holder, position);
	}

	public void bindSubject(final SubjectIconViewHolder holder, final int position) {
		SubjectItem subject = subjects.get(position);

		if (subject.getImage() != null) {
			// The image is resized to the tile size, and a failed load shows the error drawable
			// instead.
			Picasso.with(DeekshapalApplication.getAppContext())
					.load(subject.getImage())
					.resize(width, height)
					.error(R.drawable.com_facebook_close)
					.into(holder.subjectIcon);
		}

		if (subject.isFavourited()) {
			holder.rootView.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
		} else {
			holder.rootView.findViewById(R.id.img_fav_icon).setVisibility(View.GONE);
		}

		setSubjectClickListener(holder);
		animateIn(holder.rootView, position);
	}

	private void animateIn(View v, int position) {
		// Only a position beyond the highest one already animated starts the animation, so
		// scrolling back does not replay it.
		if (position > lastAnimatedPosition) {
			v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.side_in_top));
			lastAnimatedPosition = position;
		}
	}

	@Override
	public int getItemCount() {
		return subjects == null ? 0 : subjects.size();
	}

	/**
	 * The position is read at tap time, so a tile moved by a removal before it still opens its own
	 * subject.
	 */
	private void setSubjectClickListener(final RecyclerView.ViewHolder holder) {
		((SubjectIconViewHolder)holder).rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					((ProgramActivity) context).showChapterList(subjects.get(position), false);
				}
			}
		});
	}
}
