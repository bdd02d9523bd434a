/*
 * Shows saved users as rows of a username and a delete button, for use in a list or in a drop-down
 * with text completion. Typed text goes to the name filter, whose results replace the rows shown.
 * Picking a suggestion inserts that user's username. The delete button reports the row position to
 * a ButtonClickListener, which must be set before the rows are first built.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for quick-login usernames. The list passed in is held as given, not copied, and the
 * filter matches against it. getCount and getItem read ArrayAdapter's own list, which starts as
 * all users and into which the filter publishes through clear and add.
 */
public class UserListAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Full user list that the filter always searches, whatever rows are currently shown.
     */
    private List<User> userList;
    /**
     * Read only when a ViewHolder is created, so setting it later leaves rows already built
     * without a click handler.
     */
    private ButtonClickListener mButtonClickListener;

    public UserListAdapter(Context context, List<User> userList) {
        super(context, R.layout.item_quick_login_user_list);
        this.context = context;
        this.userList = userList;
        addAll(userList);
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.mButtonClickListener = listener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Uses the user's own ID as the row ID, taken from the rows currently shown.
        return ((User) getItem(position)).getId();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the same layout and binding as normal rows.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the holder is kept as the tag so recycled views skip the
            // view lookups.
            convertView = View.inflate(context, R.layout.item_quick_login_user_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The delete click reports the position the view now shows, also when it was recycled.
        holder.position = position;
        User data = (User) getItem(position);
        holder.setData(data);
        return convertView;
    }

    class ViewHolder {
        AppCompatTextView userNameView;
        ImageView deleteBtn;
        int position;

        ViewHolder(View itemView) {
            userNameView = itemView.findViewById(R.id.tv_itemQuickLogin_username);
            deleteBtn = itemView.findViewById(R.id.bt_itemQuickLogin_delete);
            if (mButtonClickListener != null) {
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time, which the last getView set.
                        mButtonClickListener.onButtonClick(v, position);
                    }
                });
            }
        }

        public void setData(User user) {
            userNameView.setText(user.getUsername());
        }
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Choosing a suggestion puts the username into the text field, not the object's
            // toString.
            return ((User)resultValue).getUsername();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on a worker thread and matches username prefixes without regard to case. A null
            // constraint (text shorter than the threshold) gives every user.
            if (charSequence != null) {
                List<User> userList = new ArrayList<>();
                // Searches the kept full list, not the rows now shown, so typing more narrows and
                // deleting text widens again; Al matches alice and ALBERT.
                for (User user : UserListAdapter.this.userList) {
                    if (user.getUsername().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        userList.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = userList;
                filterResults.count = userList.size();
                return filterResults;
            }
            else {
                FilterResults filterResults = new FilterResults();
                // Gives a copy of the full list, with its size as the count.
                filterResults.values = new ArrayList<>(UserListAdapter.this.userList);
                filterResults.count = UserListAdapter.this.userList.size();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<User> list = (ArrayList<User>)filterResults.values;
            // A result with no matches is ignored, so the rows shown before stay in place instead
            // of the list going empty.
            if (filterResults.count > 0) {
                UserListAdapter.this.clear();
                for (User user : list) {
                    UserListAdapter.this.add(user);
                }
                UserListAdapter.this.notifyDataSetChanged();
            }
        }
    };
}
