/*
 * Lists user-made quizzes and, in edit mode, lets the user pick some for deletion. All rows share
 * the adapter itself as their click listener, and each row carries its NavigationItemAsset as the
 * view tag so a click can find it. Outside edit mode a click opens the quiz through
 * FragmentFactory. In edit mode it toggles the quiz in a pending-deletion list and flips its
 * checkbox. deleteQuizzes then removes each pending quiz through UserHelper and from the shown
 * list, logs one analytics event per quiz and empties the pending list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomQuizAdapter extends RecyclerView.Adapter<CustomQuizAdapter.CustomQuizViewHolder> implements View.OnClickListener
{
    private Context mContext;
    /**
     * Holds the list passed to setData itself, so removals made by deleteQuizzes also change the
     * caller's list.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets = new ArrayList<>();
    /**
     * Quizzes ticked in edit mode. The list survives switching edit mode off and on, and only
     * deleteQuizzes empties it as a whole.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssetsToDelete = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private boolean mEditMode = false;
    private NavigationItemAsset mNavigationItemAsset;

    public CustomQuizAdapter(Context context, NavigationItemAsset navigationItemAsset)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    private void onItemClick(@NonNull View view)
    {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();

        if(mEditMode)
        {
            CheckBox checkBox = view.findViewById(R.id.checkbox);

            // The checkbox's current state decides the toggle: an unchecked box adds the quiz and
            // ticks it, a checked one removes the quiz and unticks it.
            if(!checkBox.isChecked())
            {
                mNavigationUserQuizAssetsToDelete.add(navigationItemAsset);
                checkBox.setChecked(true);
            }
            else
            {
                mNavigationUserQuizAssetsToDelete.remove(navigationItemAsset);
                checkBox.setChecked(false);
            }
        }
        else
        {
            // mContext must be an Activity for this cast.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    /**
     * Deletes any selected quizzes
     */
    public void deleteQuizzes()
    {
        Debug.v();

        for(NavigationItemAsset navigationItemAsset: mNavigationUserQuizAssetsToDelete)
        {
            // The lookup uses equals on NavigationItemAsset. A pending quiz that is no longer in
            // the shown list is skipped, with no delete and no event.
            int index = mNavigationUserQuizAssets.indexOf(navigationItemAsset);

            if(index != -1)
            {
                UserHelper.deleteUserQuiz(mContext, navigationItemAsset.getId());
                // Removing by index drops the first matching entry. The loop walks the pending
                // list, so changing this list does not disturb the iteration.
                mNavigationUserQuizAssets.remove(index);

                final HashMap<String, String> properties = new HashMap<>();

                properties.put(mContext.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());

                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_deleted_custom_quiz, properties);
            }
        }

        // The pending list is cleared only after the loop, because removing from it while
        // iterating would make the iterator throw.
        mNavigationUserQuizAssetsToDelete.clear();
    }

    @Override
    public int getItemCount()
    {
        return mNavigationUserQuizAssets.size();
    }

    @Override
    public void onClick(View view)
    {
        Debug.v();
        // Only clicks on a view with id subcategory_cell are passed on; others are ignored.
        if(view.getId() == R.id.subcategory_cell)
        {
            onItemClick(view);
        }
    }

    /**
     * Sets the data for the adapter
     *
     * @param navigationUserQuizAssets The data for the adapter
     */
    public void setData(@NonNull ArrayList<NavigationItemAsset> navigationUserQuizAssets)
    {
        Debug.v();
        mNavigationUserQuizAssets = navigationUserQuizAssets;
        notifyDataSetChanged();
    }

    /**
     * Sets the edit mode for the list, which
     * allows for selecting items to be deleted
     *
     * @param editmode The edit mode for the list
     */
    public void setEditMode(boolean editmode)
    {
        Debug.v("editMode: %b", editmode);
        mEditMode = editmode;
        // Rebinding every row shows or hides all the checkboxes at once.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CustomQuizViewHolder holder, int position)
    {
        Debug.v("position: %d", position);

        NavigationItemAsset navigationItemAsset = mNavigationUserQuizAssets.get(position);

        // Quizzes not marked purchased show the lock icon.
        int lockVisibility = navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE;

        holder.lock.setVisibility(lockVisibility);
        holder.title.setText(navigationItemAsset.getName());
        holder.status.setText(navigationItemAsset.getExtraString());

        int checkboxVisibility = mEditMode ? View.VISIBLE : View.GONE;

        holder.checkbox.setVisibility(checkboxVisibility);
        // The checked state is restored from the pending list on every bind, because a recycled
        // row may still show the tick of a different quiz.
        holder.checkbox.setChecked(mNavigationUserQuizAssetsToDelete.contains(navigationItemAsset));
        // The row position is formatted into the checkbox_x string, so each checkbox gets its own
        // accessibility label.
        holder.checkbox.setContentDescription(mContext.getString(R.string.checkbox_x, position));
        // onItemClick reads this tag to learn which quiz was clicked.
        holder.itemView.setTag(navigationItemAsset);
    }

    @Override
    public CustomQuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.category_row, parent, false);

        return new CustomQuizViewHolder(view);
    }

    class CustomQuizViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView status;
        CheckBox checkbox;
        ImageView lock;

        CustomQuizViewHolder(View itemView)
        {
            super(itemView);

            final View bar = itemView.findViewById(R.id.bar);
            // The bar is hidden once per view holder, and this adapter never shows it again.
            bar.setVisibility(View.GONE);

            title = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            checkbox = itemView.findViewById(R.id.checkbox);
            lock = itemView.findViewById(R.id.btn_lock);
            // Stays hidden until onBindViewHolder sets it from the quiz's purchase state.
            lock.setVisibility(View.GONE);

            // One listener is shared by all rows, and onItemClick tells the rows apart by the view
            // tag.
            itemView.setOnClickListener(CustomQuizAdapter.this);
        }
    }
}
