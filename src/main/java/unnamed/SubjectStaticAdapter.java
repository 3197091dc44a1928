/*
 * Shows subjects as colored square tiles, half the screen wide, each with a rotated title and
 * icon, a corner triangle and an optional favourite mark, all chosen by the tile's position.
 * setSubjects keeps the first subject for each id and stores that new list, and filterMode decides
 * whether favourite marks can show at all. Background colors cycle through four entries by
 * position, and from position 2 on the triangle takes the background color of the tile two
 * positions earlier. Taps call ProgramActivity.showChapterList with the fromFavorites flag, and
 * tile measuring casts the context to Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.customViews.DeekshaTriangleView;

import java.util.ArrayList;
import java.util.List;

public class SubjectStaticAdapter extends RecyclerView.Adapter {

	private static int[] COLORS = {R.color.color_physics, R.color.color_chemistry, R.color.color_chemistry, R.color.color_biology};
	private static int[] TRIANGLE_TYPES = {DeekshaTriangleView.TOP_LEFT, DeekshaTriangleView.TOP_RIGHT};
	private Context context;
	private List<SubjectItem> subjects;
	private int filterMode;
	private boolean fromFavorites;
	private int height = 0;
	private int width = 0;
	private int lastAnimatedPosition = -1;

	public SubjectStaticAdapter(Context context) {
		this.context = context;
		computeTileSize();
	}

	/**
	 * Returns a color resource id for the triangle. Positions 0 and 1 use their own entry; later
	 * positions use the entry of position - 2. Example: position 5 gives COLORS[3], the background
	 * of tile 3.
	 */
	public static int colorFor(int position) {
		if (position <= 1) {
			return COLORS[position % 4];
		} else {
			return COLORS[(position - 2) % 4];
		}
	}

	/**
	 * The first two tiles get no triangle; after that, even positions get 3 and odd
	 * positions get 4.
	 */
	public static int triangleTypeFor(int position) {
		if (position <= 1) {
			return 0;
		} else {
			return TRIANGLE_TYPES[position % 2];
		}
	}

	/**
	 * Returns the color resource id itself, unresolved, at the same index the background uses.
	 */
	public static int rawColorFor(int position) {
		return COLORS[position % 4];
	}

	private void computeTileSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		this.width = width / 2;
		this.height = this.width;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSubjectViewHolder(parent, viewType);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		// Detach handling lives in releaseViewHolder, which also calls the superclass method.
		releaseViewHolder((SubjectViewHolder) holder);
	}

	public SubjectViewHolder createSubjectViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_static_layout, parent, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Unlike SubjectGridAdapter, the whole row view is sized here to a square tile.
		v.setLayoutParams(params);
		return new SubjectViewHolder(v);
	}



	/**
	 * type is stored as filterMode; only 0 lets bindSubject show favourite marks. Because
	 * removeDuplicates builds a new list, later adds and removes leave the caller's list
	 * unchanged.
	 */
	public void setSubjects(List<SubjectItem> subjects, int type) {
		this.filterMode = type;
		this.subjects = subjects;
		removeDuplicates();
		notifyDataSetChanged();
	}

	public void setFavoritesOnly(boolean val) {
		this.fromFavorites = val;
	}

	/**
	 * Keeps the first subject for each id in the original order, checking every item against all
	 * the kept ones. Example: ids 3, 5, 3 become 3, 5. A null list stays null.
	 */
	private void removeDuplicates() {
		if (subjects != null) {
			List<SubjectItem> uniqueSubjects = new ArrayList<>();

			for (SubjectItem subject : subjects) {
				boolean found = false;
				for (SubjectItem kept : uniqueSubjects) {
					found |= (subject.getId() == kept.getId());
				}

				if (!found) {
					uniqueSubjects.add(subject);
				}
			}
			subjects = uniqueSubjects;
		}
	}

	public void addSubject(SubjectItem subject, int position, int type) {
		if (subjects == null) {
			subjects = new ArrayList<>();
		}
		// Changing filterMode here affects every bind from now on, not just the inserted tile;
		// position must lie between 0 and the current size.
		this.filterMode = type;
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
		bindSubject((SubjectViewHolder) holder, position);
	}

	public void bindSubject(final SubjectViewHolder holder, final int position) {
		SubjectItem subject = subjects.get(position);

		if (filterMode == 0 && subject.isFavourited()) {
			holder.favIcon.setVisibility(View.VISIBLE);
		} else {
			holder.favIcon.setVisibility(View.GONE);
		}

		// Example: positions 0 to 3 get the four entries in turn, and position 4 starts again at
		// COLORS[0].
		holder.subjectContainer.setBackgroundColor(ContextCompat.getColor(context, COLORS[position % 4]));
		applyTriangle(position, holder.triangleView);

		if (!subject.getTitle().isEmpty()) {
			holder.subjectName.setText(subject.getTitle().toUpperCase());
		}

		// Even positions tilt left and odd ones tilt right, each with the matching favourite icon.
		// Only odd positions from 3 on push that icon down by triangle_top_padding.
		if (position % 2 == 0) {
			holder.subjectName.setRotation(-4);
			holder.subjectIcon.setRotation(-4);
			holder.favIcon.setImageResource(R.drawable.fav_lt);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.favIcon.getLayoutParams();
			params.setMargins(0, 0, 0, 0);

		} else {
			holder.subjectName.setRotation(4);
			holder.subjectIcon.setRotation(4);
			holder.favIcon.setImageResource(R.drawable.fav_rt);
			if (position == 1) {
				((RelativeLayout.LayoutParams)holder.favIcon.getLayoutParams()).setMargins(0, 0, 0, 0);
			} else {
				((RelativeLayout.LayoutParams)holder.favIcon.getLayoutParams()).setMargins(0, (int) context.getResources().getDimension(R.dimen.triangle_top_padding), 0, 0);
			}
		}
		// This comes after the rotation branch, so the first two tiles always get this icon in
		// place of the one set above.
		if (position < 2) {
			holder.favIcon.setImageResource(R.drawable.subject_fav_up);
		}
		Log.d("Subjectadapter", subject.getCardStyle() + " : " + subject.getId());
		// A subject without a card style or with id -1 is shown blank and cannot be tapped; only
		// the others get the icon, the click listener and the slide-in.
		if (subject.getCardStyle() != null && subject.getId() != -1) {
			holder.subjectIcon.setImageResource(subject.getCardStyle().getIconRes());
			setClickListener(holder.subjectContainer, holder);
			animateIn(holder.rootView, position);
		} else {
			holder.subjectIcon.setImageResource(0);
			holder.subjectName.setText("");
			holder.subjectContainer.setOnClickListener(null);
		}

	}

	/**
	 * Clearing the animation here stops a slide-in that is still running when the tile is
	 * detached.
	 */
	public void releaseViewHolder(SubjectViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder.rootView != null) {
			holder.rootView.clearAnimation();
		}
	}

	private void applyTriangle(int position, DeekshaTriangleView triangleView) {
		triangleView.setTriangle(triangleTypeFor(position), ContextCompat.getColor(context, colorFor(position)), rawColorFor(position));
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
	private void setClickListener(View v, final RecyclerView.ViewHolder holder) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					((ProgramActivity) context).showChapterList(subjects.get(position), fromFavorites);
				}
			}
		});
	}
}
