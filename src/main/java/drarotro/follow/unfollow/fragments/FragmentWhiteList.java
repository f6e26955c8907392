/*
 * Shows the signed-in account's saved whitelist of user summaries in a RecyclerView and lets each
 * row remove its own entry. onAttach must run first, since it sets the context, preferences and
 * maps that onCreateView relies on. onCreateView loads the stored whitelist, keyed by the user's
 * full name, and binds it to an AdapterList whose click listener finds the row's user. Each
 * removal saves the updated list back to preferences, and emptying the list sends the user to
 * ActivityHome.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

public class FragmentWhiteList extends Fragment {
    EditText mText;
    String mAuthToken;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private ArrayList<InstagramUserSummary> mUsers;
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private RecyclerView mListView;
    private AdapterList mAdapter;
    private Context mContext;
    private SwipeRefreshLayout swipeView;
    private View viewAd;
    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    private Map<String, InstagramUserSummary> followersMap, followingMap, mapC;
    private ProgressDialog pDialog;
    private String mQuery;
    private MyPreferences mPrefs;
    private InstagramUserSummary mCurrentUser;
    private View viewMass;
    private Instagram4Android instagram4Android;
    private ArrayList<String> selected_ids;
    private Thread mThread;
    private View pBar;
    Button _cancelUnfollowButton;
    Button _unfollowAllButton;
    boolean refreshToggle;
    TextView tvEmpty;
    TextView tvEmpty1;
    CardView wheel;
    boolean isUnfollowed = false;
    SwipeController swipeController = null;
    Handler handler;
    List<InstagramUserSummary> list;
    WhiteList myList;
    Long myuserid;
    List<Picture> mPictures;
    private int unfollowedCount = 0;
    View.OnClickListener onRemoveListener;


    InstagramGetUserFollowersResult followersResult, followingResult;


    public FragmentWhiteList() {
    }

    /**
     * The token goes into the arguments bundle under "AUTH_TOKEN" rather than a field, so the
     * framework can hand it back if it recreates the fragment.
     */
    public static Fragment newInstance(String authToken) {
        Fragment f = new FragmentWhiteList();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", authToken);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {

        // Runs before onCreateView, so mPrefs and the maps created here are ready when
        // initWhiteList reads the preferences.
        super.onAttach(context);
        mContext = context;
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");
        mPrefs = MyPreferences.getInstance(mContext);

        refreshToggle = true;
        selected_ids = new ArrayList<>();
        followersMap = new HashMap<>();
        followingMap = new HashMap<>();
        mapC = new HashMap<>();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as mUsers and myList alive across configuration
        // changes instead of rebuilding the fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public void getSelf() {
        // Only the primary key of the logged-in user is kept, read from the application-wide
        // static holder.
        myuserid = AnalyticsApplication.getLogged_in_user().pk;


    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);

    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        wheel = (CardView) view.findViewById(R.id.pBar);
        // The same view is looked up as both wheel and pBar, so showWheel and hideWheel toggle the
        // bar that initWhiteList hides; it must be found before initWhiteList runs.
        pBar = view.findViewById(R.id.pBar);
        getSelf();
        initWhiteList();
        mListView = (RecyclerView) view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);

        // Setting list adapter
        if (mUsers == null) {
            // When no whitelist was stored, initWhiteList leaves mUsers unset, so the adapter gets
            // an empty list here rather than null.
            mUsers = new ArrayList<InstagramUserSummary>();
        }
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must tag each row with its position under the app_name key; a row
                // without that tag makes toString throw a NullPointerException.
                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                removeWhiteList(mCurrentUser);

            }
        };

        mAdapter = new AdapterList(mContext, mUsers,onRemoveListener);
        mListView.setAdapter(mAdapter);

        return view;
    }

    private void initWhiteList() {
        // A null result means nothing was saved for this user name, so a fresh WhiteList and empty
        // list are used and the loading bar stays visible.
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<>();

        } else {
            list = myList.getiSummary();
            // mUsers and list become the same list object here, so changes through one show in the
            // other.
            mUsers = (ArrayList<InstagramUserSummary>) list;

            pBar.setVisibility(View.GONE);

        }

    }

    private void removeWhiteList(InstagramUserSummary instagramUserSummary) {
        // Both lists are updated because they can be separate objects when no whitelist was
        // stored, and the adapter displays mUsers.
        list.remove(instagramUserSummary);
        mUsers.remove(instagramUserSummary);
        mAdapter.notifyDataSetChanged();

        // startActivity does not end this method, so the now-empty list is still saved and the
        // toast still shows after the switch to ActivityHome.
        if (mUsers.size() == 0) {
            Intent i = new Intent(getActivity(), ActivityHome.class);
            i.putExtra("back", "back");
            startActivity(i);
        }
        myList.setiSummary(list);
        // The whole WhiteList is written back under the user's full name, the same key
        // initWhiteList reads, so the removal survives restarts.
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.whitelist_remove) + instagramUserSummary.full_name);

    }

    /**
     * Linear scan over mUsers; it returns 0 both for a match at index 0 and when no user matches,
     * so callers cannot tell the two apart.
     */
    private int getPosition(String userId) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (userId.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (super.onOptionsItemSelected(item));

    }

    private void dismissProgressDialog() {
        // The null and isShowing checks make this safe to call whether or not the dialog was ever
        // shown.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

}
