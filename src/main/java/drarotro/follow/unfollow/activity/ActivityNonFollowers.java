/*
 * Shows one list screen, chosen by the "screen" extra, which is also used as the title. The
 * whitelist screen hands over to FragmentWhiteList. The other screens fill mUsers and give
 * AdapterList a button label and a click listener; the listener finds its user by the row position
 * stored on the button. The copy screen fills the list by fetching another account's followers,
 * and its button follows the chosen user. The my-account screen lists the saved accounts, and its
 * button switches to one. The scan screens list names from AnalyticsApplication, and their button
 * adds a user to the whitelist.
 */
package drarotro.follow.unfollow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.fragments.FragmentWhiteList;
import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramSearchUsernameRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramSearchUsernameResult;
import drarotro.follow.unfollow.requests.payload.InstagramStatusResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * The detail screen of each home card and of my account, chosen by the extra "screen": a list of
 * users whose row button whitelists, follows or switches to that user, or the whitelist fragment.
 */
public class ActivityNonFollowers extends AppCompatActivity {
    private MyPreferences mPrefs;
    private AnalyticsApplication mApplication;
    /**
     * This list is shared with the adapter, not copied, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private final List<InstagramUserSummary> mUsers = new ArrayList<>();
    /**
     * mAccounts is set only on the my-account screen, and its indices match mUsers because both
     * are filled in the same order.
     */
    private List<MyAccount> mAccounts;
    private AdapterList mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_followers);
        mPrefs = MyPreferences.getInstance(this);
        mApplication = (AnalyticsApplication) getApplication();
        String screen = getIntent().getStringExtra("screen");
        setTitle(screen);
        RecyclerView listView = (RecyclerView) findViewById(R.id.listUser);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // This branch returns before the adapter is created, so mAdapter stays null on the
        // whitelist screen.
        if (screen.equals(getString(R.string.whitelist))) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentWhiteList.newInstance(null)).commit();
            return;
        }
        View.OnClickListener listener;
        String action;
        if (screen.equals(getString(R.string.copy_followers))) {
            findViewById(R.id.copyBar).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userName = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
                    if (userName.isEmpty()) {
                        AnalyticsApplication.showShortToast(ActivityNonFollowers.this, getString(R.string.empty_user_name));
                    } else {
                        new CopyFollowers().execute(userName);
                    }
                }
            });
            action = getString(R.string.follow);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Follow().execute(mUsers.get(position(v)));
                }
            };
        } else if (screen.equals(getString(R.string.myaccount))) {
            // The rows are built from saved accounts, so pk is left at 0. That is fine because
            // this screen only uses the row position, never the pk.
            mAccounts = mPrefs.getAccList().getMyAccounts();
            for (MyAccount account : mAccounts) {
                InstagramUserSummary user = new InstagramUserSummary();
                user.username = account.getMyUserName();
                user.full_name = account.getMyFullName();
                user.profile_pic_url = account.getMyPicUrl();
                mUsers.add(user);
            }
            action = getString(R.string.use);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useAccount(mAccounts.get(position(v)));
                }
            };
        } else {
            // Non-followers and mutual followers are accounts this user follows; fans follow this
            // user.
            Set<String> names = mApplication.getRetained_copy_followed();
            // By default the names come from retained_copy_followed and the followers map. The two
            // checks below switch to the following map.
            Map<String, InstagramUserSummary> map = mApplication.getFollowersMap();
            if (screen.equals(getString(R.string.non_followers))) {
                names = mApplication.getRetained_copy_following();
                map = mApplication.getFollowingMap();
            } else if (screen.equals(getString(R.string.mutual_followers))) {
                names = mApplication.getMutual_following();
                map = mApplication.getFollowingMap();
            }
            // Each name must be a key in the chosen map; otherwise the list gets a null entry,
            // which the adapter would then fail on when binding that row.
            for (String name : names) {
                mUsers.add(map.get(name));
            }
            action = getString(R.string.add_whitelist);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWhiteList(mUsers.get(position(v)));
                }
            };
        }
        mAdapter = new AdapterList(this, mUsers, listener, action);
        listView.setAdapter(mAdapter);
    }

    /**
     * Reads the position that AdapterList put on the button at bind time. Its toString() form is
     * parsed back, so a tag of 3 gives index 3.
     */
    private static int position(View v) {
        return Integer.valueOf(v.getTag(R.string.app_name).toString());
    }

    /**
     * The whitelist of the current account, keyed by its full name as FragmentWhiteList reads it.
     */
    private void addWhiteList(InstagramUserSummary user) {
        // Reads and writes under the current full name, so after useAccount switches accounts, a
        // different whitelist is used.
        WhiteList myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            myList.setiSummary(new ArrayList<InstagramUserSummary>());
        }
        // The check is by user name, and a duplicate returns before saving and without a toast.
        for (InstagramUserSummary listed : myList.getiSummary()) {
            if (listed.username.equals(user.username)) {
                return;
            }
        }
        myList.getiSummary().add(user);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
        AnalyticsApplication.showShortToast(this, getString(R.string.whitelist_add) + user.full_name);
    }

    /**
     * Switches to a saved account: ActivityHome logs in as it and scans.
     */
    private void useAccount(MyAccount account) {
        // Only the saved fields are overwritten here. The logged-out flag and user id are left as
        // they are for ActivityHome's new log-in to handle.
        mPrefs.setUserName(account.getMyUserName());
        mPrefs.setPassword(account.getMyPassword());
        mPrefs.setUserFullName(account.getMyFullName());
        mPrefs.setUserProfileImg(account.getMyPicUrl());
        Intent intent = new Intent(this, ActivityHome.class);
        intent.putExtra("loginagain", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ActivityHome with the "back" extra instead of returning through the
        // task stack.
        Intent intent = new Intent(this, ActivityHome.class);
        intent.putExtra("back", "back");
        startActivity(intent);
        finish();
    }

    /**
     * Looks the account up by user name and reads all pages of its followers; null when it is
     * unknown.
     */
    private class CopyFollowers extends AsyncTask<String, Void, List<InstagramUserSummary>> {
        @Override
        protected List<InstagramUserSummary> doInBackground(String... params) {
            // This uses the client stored at log-in, so the session cookie from that log-in comes
            // with these requests.
            Instagram4Android instagram4Android = mApplication.getInstagram4Android();
            try {
                InstagramSearchUsernameResult found = instagram4Android.sendRequest(new InstagramSearchUsernameRequest(params[0]));
                // An unknown name gives an answer without a user, and the method returns null for
                // it just as it does for an I/O failure.
                if (found.user == null) {
                    return null;
                }
                List<InstagramUserSummary> users = new ArrayList<>();
                String maxId = null;
                // The first request has no max_id. Each following request passes the last
                // next_max_id, and the loop stops once big_list is false or no id comes back. For
                // example, a first page with big_list true and next_max_id "x" leads to a second
                // request with ?max_id=x. If that page has big_list false, the loop ends with both
                // pages' users combined.
                do {
                    InstagramGetUserFollowersResult page = instagram4Android.sendRequest(
                            new InstagramGetUserFollowersRequest(found.user.pk, maxId));
                    users.addAll(page.users);
                    maxId = page.big_list ? page.next_max_id : null;
                } while (maxId != null);
                return users;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<InstagramUserSummary> users) {
            // A null result covers both an unknown user and a failed request, so both show the
            // same user-not-found toast.
            if (users == null) {
                AnalyticsApplication.showShortToast(ActivityNonFollowers.this, getString(R.string.user_not_found));
                return;
            }
            // The fetched followers replace the current rows instead of being added to them.
            mUsers.clear();
            mUsers.addAll(users);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Follow extends AsyncTask<InstagramUserSummary, Void, InstagramStatusResult> {
        private InstagramUserSummary user;

        @Override
        protected InstagramStatusResult doInBackground(InstagramUserSummary... params) {
            user = params[0];
            try {
                return mApplication.getInstagram4Android().sendRequest(new InstagramFollowRequest(user.pk));
            } catch (IOException e) {
                // A failure becomes a result with a null status and the exception text, so
                // onPostExecute shows that text instead of the success toast.
                InstagramStatusResult failed = new InstagramStatusResult();
                failed.message = e.toString();
                return failed;
            }
        }

        @Override
        protected void onPostExecute(InstagramStatusResult result) {
            // Only the status "ok" counts as success; any other answer shows the server's message.
            AnalyticsApplication.showShortToast(ActivityNonFollowers.this,
                    "ok".equals(result.status) ? getString(R.string.followed) + user.full_name : result.message);
        }
    }
}
