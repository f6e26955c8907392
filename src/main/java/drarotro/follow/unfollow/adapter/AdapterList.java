/*
 * Binds a shared list of users to rows, each with a picture, full name, user name and one action
 * button. The button's label and click listener are the same for every row. The row's position is
 * put on the button under the tag R.string.app_name, so one listener can tell which row was
 * clicked. The adapter keeps the caller's list itself, and getItemCount reads its current size.
 */
package drarotro.follow.unfollow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * A row a user: picture, full name, user name and a button. The button carries its row's position
 * under the tag R.string.app_name, for the given click listener to read.
 */
public class AdapterList extends RecyclerView.Adapter<AdapterList.Holder> {
    private final Context mContext;
    private final List<InstagramUserSummary> mUsers;
    private final View.OnClickListener mListener;
    private final String mAction;

    /**
     * A list whose button removes the row's user.
     */
    public AdapterList(Context context, List<InstagramUserSummary> users, View.OnClickListener listener) {
        // If no label is given, the button reads the remove string.
        this(context, users, listener, context.getString(R.string.remove));
    }

    public AdapterList(Context context, List<InstagramUserSummary> users, View.OnClickListener listener, String action) {
        mContext = context;
        // The reference is stored as given, so a caller that changes this list must call
        // notifyDataSetChanged for the rows to follow.
        mUsers = users;
        mListener = listener;
        mAction = action;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        InstagramUserSummary user = mUsers.get(position);
        holder.fullName.setText(user.full_name);
        holder.userName.setText(user.username);
        // The placeholder shows until the picture loads, and it stays if the picture fails to
        // load.
        Picasso.with(mContext).load(user.profile_pic_url).placeholder(R.drawable.ic_placeholder).into(holder.picture);
        holder.action.setText(mAction);
        // Because the tag is rewritten on each bind, a recycled row carries its new position, not
        // the one from its earlier use.
        holder.action.setTag(R.string.app_name, position);
        holder.action.setOnClickListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView fullName;
        final TextView userName;
        final Button action;

        Holder(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.ivPicture);
            fullName = (TextView) view.findViewById(R.id.tvFullName);
            userName = (TextView) view.findViewById(R.id.tvUserName);
            action = (Button) view.findViewById(R.id.btnAction);
        }
    }
}
