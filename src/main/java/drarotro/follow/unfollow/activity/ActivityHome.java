/*
 * Runs the home screen after log-in. It reads the account's following and followers lists one page
 * at a time on two background tasks and merges each page into maps keyed by username. Once both
 * scans are done, it splits them into mutual, non-follower and fan sets, which are stored on the
 * application object. Five option rows inflated into parentList show these counts and open
 * ActivityNonFollowers with a "screen" extra naming the list. The flags isFollowedByDataDone and
 * isFollowingDataDone gate the rows and the refresh menu. Started with the "back" extra, the
 * screen reuses the maps already on the application instead of scanning again.
 */
package drarotro.follow.unfollow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowingRequest;
import drarotro.follow.unfollow.requests.payload.InstagramCurrentUserResult;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

public class ActivityHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private InstagramUserSummary mCurrentUser;
    private MyPreferences mPrefs;
    /**
     * Filled from resources by setVarValues. Each string is a row label, the value of the "screen"
     * extra, and the key addView uses to pick a row's branch, so two equal strings would both take
     * the first matching branch.
     */
    String mutual_followers, fans, non_followers, whitelist, copyfollowers, myaccount;
    Context mContext;
    private Toolbar toolbar;
    /**
     * Kept as a string because the whitelist row's click compares it with "0" to choose between
     * opening the list and showing the no_whitelist toast.
     */
    String whiteListSize = "0";
    /**
     * The first back press sets this, and a Handler clears it 3 seconds later. A second press
     * inside that window leaves the app.
     */
    boolean exit = false;
    NavigationView navigationView = null;
    TextView tvUserEmail, tvUserName;
    ImageView ivUser;
    /**
     * Set when the followers scan reaches its last page, and read together with
     * isFollowingDataDone by populateUsers, the row clicks and the refresh menu.
     */
    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    /**
     * Keyed by username, so a user returned on two pages is stored once and the later entry
     * replaces the earlier. mapC is only created in setHashMapValues.
     */
    private Map<String, InstagramUserSummary> followersMap, followingMap, mapC;
    InstagramCurrentUserResult currentUser;
    /**
     * Non-follower and fan username sets, rebuilt by getFollowingCount and getFollowersCount and
     * handed to the application.
     */
    Set<String> retained_copy_followed, retained_copy_following;
    ImageView more_acc;
    TextView scanning_text,scanning_followers,scanning_following;
    CardView wheel,rate_us;
    Boolean isAutoLogin = false;
    private AlertDialog alertDialog;
    /**
     * Holds only the most recent page of each scan. populateUsers reads users from it, and the
     * retry path reads next_max_id from it.
     */
    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult followingResult;
    /**
     * Page counters and their thresholds. A counter goes up on every call and is checked only on
     * cursor pages. With followersReloginPages 20, the 21st call rebuilds the client and resets
     * the counter to 0, so the next rebuild comes 21 calls later.
     */
    int followersPages = 0;
    int followersReloginPages = 20;
    int followingPages = 0;
    int followingReloginPages = 30;
    /**
     * Taken from the application in onCreate. It is replaced when getFollowing, getFollowers or
     * Login builds a new client, and only Login also stores the new client back on the
     * application.
     */
    private Instagram4Android instagram4Android;
    /**
     * Set by getSelf or by Login, and passed to every following and followers request.
     */
    Long myuserid;
    /**
     * Row views kept by addView so that counts can later be written into their R.id.count
     * TextViews.
     */
    View NonFollowersView, MutualFollowersView, FansView, WhiteListView, CopyFollowersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_home_screen);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View viewHeader = navigationView.getHeaderView(0);
        tvUserEmail = (TextView) viewHeader.findViewById(R.id.tvUserEmail);
        tvUserName = (TextView) viewHeader.findViewById(R.id.tvUserName);
        ivUser = (ImageView) viewHeader.findViewById(R.id.ivUser);
        // The application context is kept because every AnalyticsApplication cast below depends on
        // it.
        mContext = getApplicationContext();
        mPrefs = MyPreferences.getInstance(mContext);
        Intent intent = getIntent();
      // Must run before addViews, since addView matches its argument against these strings.
      setVarValues();
        String isback = intent.getStringExtra("back");
        if (isback != null && isback.equals("back")) {
            MyLog.e(isback);
        } else {
            // Fresh empty maps are made only for a new scan. The "back" path takes its maps from
            // the application further down.
            setHashMapValues();
        }
        // The rows have to exist before getWhiteList and the count methods, which write into their
        // count views.
        addViews();
        instagram4Android = ((AnalyticsApplication) mContext).getInstagram4Android();
        wheel = (CardView) findViewById(R.id.pBar);
        scanning_text = (TextView) findViewById(R.id.scanning_text);
        scanning_followers = (TextView)findViewById(R.id.scanning_followers);
        scanning_following = (TextView)findViewById(R.id.scanning_following);
        if (isback != null && isback.equals("back")) {
            // Both flags are set so the rows open at once, because the stored maps already hold
            // finished scans.
            isFollowedByDataDone = true;
            isFollowingDataDone = true;
            followersMap = ((AnalyticsApplication) mContext).getFollowersMap();
            followingMap = ((AnalyticsApplication) mContext).getFollowingMap();
            // Without stored maps there is nothing to show. The user goes to MainActivity, and the
            // return skips the rest of the setup.
            if(followersMap == null || followingMap == null){
                gotoMainActivity();
                return;
            }
            hideWheel();
            try {
                // Recomputes the three counts from the stored maps instead of requesting the lists
                // again.
                getFollowingCount();
                getFollowersCount();
            } catch (Exception e) {
                gotoMainActivity();
            }
        } else {
            startScans();
        }
        rate_us = (CardView)findViewById(R.id.rate_us);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRateUs();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Depends on WhiteListView, which addViews set above.
        getWhiteList();
        refreshProfile();
        initFirstAcc();
    }
    private void initFirstAcc() {
        // Runs only when no account list is saved or the saved list is empty. In that case the
        // loop below finds no match and the current account is appended, so the saved list holds
        // this one account built from the stored preferences.
        if(mPrefs.getAccList() == null || mPrefs.getAccList().getMyAccounts().size()==0){
            MyAccount thisAccount = new MyAccount();
            thisAccount.setMyFullName(mPrefs.getUserFullName());
            thisAccount.setMyPicUrl(mPrefs.getUserProfileImg());
            thisAccount.setMyPassword(mPrefs.getPassword());
            thisAccount.setMyUserName(mPrefs.getUserName());
            AccountList myList = mPrefs.getAccList();
            if(myList == null){
                myList = new AccountList();
                List<MyAccount> tempList  = new ArrayList<>();
                tempList.add(thisAccount);
                myList.setMyAccounts(tempList);
            }else{
                List<MyAccount> tempList = myList.getMyAccounts();
                boolean found = false;
                for(int i=0;i<tempList.size();i++){
                    if(tempList.get(i).getMyUserName().equals(thisAccount.getMyUserName())){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    tempList.add(thisAccount);
                }
                myList.setMyAccounts(tempList);
            }
            mPrefs.setAccList(myList);
        }
    }

    private void getWhiteList() {
        try {
            // The whitelist is looked up by the user's full name. If the list is missing or its
            // summary list is null, the catch shows 0.
            WhiteList myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
            List<InstagramUserSummary> list = myList.getiSummary();
            TextView tvCount1 = (TextView) WhiteListView.findViewById(R.id.count);
            tvCount1.setText(String.valueOf(list.size()));
            // Kept in step with the displayed count so the whitelist row's click sees the same
            // value.
            whiteListSize = String.valueOf(list.size());
        }catch (Exception e){
            ((TextView) WhiteListView.findViewById(R.id.count)).setText("0");
            whiteListSize = "0";
        }
    }

    private void setVarValues() {
        non_followers = getResources().getString(R.string.non_followers);
        fans = getResources().getString(R.string.fans);
        whitelist = getResources().getString(R.string.whitelist);
        mutual_followers = getResources().getString(R.string.mutual_followers);
        copyfollowers = getResources().getString(R.string.copy_followers);
        myaccount = getResources().getString(R.string.myaccount);
    }

    private void setHashMapValues() {
        followersMap = new HashMap<String, InstagramUserSummary>();
        followingMap = new HashMap<String, InstagramUserSummary>();
        mapC = new HashMap<String, InstagramUserSummary>();
    }

    private void addViews() {
        addView(non_followers);
        addView(mutual_followers);
        addView(fans);
        addView(whitelist);
        addView(copyfollowers);
    }

    /**
     * Inflates one option row, fills it according to which label string was passed, keeps the row
     * in its field and appends it to parentList. Rows appear in the order addViews calls this
     * method.
     */
    private void addView(String string) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.parentList);
        View view1;
        // Inflated without a parent, and attached to parentList at the end of the method.
        view1 = li.inflate(R.layout.extra_home_screen_options, null);
        TextView optionName = (TextView) view1.findViewById(R.id.text1);
        TextView optionDesc = (TextView) view1.findViewById(R.id.text2);
        TextView optionCount = (TextView) view1.findViewById(R.id.count);
        ImageView optionThumb = (ImageView) view1.findViewById(R.id.thumb);
        if (string.equals(non_followers)) {
            optionName.setText(non_followers);
            optionDesc.setText(getResources().getString(R.string.non_followers_desc));
            optionCount.setBackground(getResources().getDrawable(R.drawable.bg_red));
            optionThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_nonfollowers));
            NonFollowersView = view1;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until both scans are done, the lists would be built from partial maps, so a
                    // toast is shown instead.
                    if (isFollowedByDataDone && isFollowingDataDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", non_followers);
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.still_loading));
                            }
                        });

                    }
                }
            });
        } else if (string.equals(mutual_followers)) {
            optionName.setText(mutual_followers);
            optionDesc.setText(getResources().getString(R.string.mutual_followers_desc));
            optionCount.setBackground(getResources().getDrawable(R.drawable.bg_blue));
            optionThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_mutual_followers));
            MutualFollowersView = view1;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFollowedByDataDone && isFollowingDataDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", mutual_followers);
                        startActivity(intent);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.still_loading));
                            }
                        });
                    }
                }
            });
        } else if (string.equals(fans)) {
            optionName.setText(fans);
            optionDesc.setText(getResources().getString(R.string.fans_desc));
            optionCount.setBackground(getResources().getDrawable(R.drawable.bg_green));
            optionThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_fans));
            FansView = view1;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFollowedByDataDone && isFollowingDataDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", fans);
                        startActivity(intent);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.still_loading));
                            }
                        });
                    }
                }
            });
        } else if (string.equals(whitelist)) {
            optionName.setText(whitelist);
            optionDesc.setText(getResources().getString(R.string.whitelist_desc));
            optionCount.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            optionThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_whitelist));
            WhiteListView = view1;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty whitelist gives the no_whitelist toast before the scan state is
                    // checked at all.
                    if (!whiteListSize.equals("0")) {
                        if (isFollowedByDataDone && isFollowingDataDone) {
                            Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                            intent.putExtra("screen", whitelist);
                            startActivity(intent);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.still_loading));
                                }
                            });
                        }
                    } else {
                        ((AnalyticsApplication) mContext).showShortToast(mContext , getResources().getString(R.string.no_whitelist));
                    }
                }
            });
        } else if (string.equals(copyfollowers)) {
            optionName.setText(copyfollowers);
            optionDesc.setText(getResources().getString(R.string.copy_followers_desc));
            // This row has no count, so its badge is hidden instead of being given a colour.
            optionCount.setVisibility(View.INVISIBLE);
            optionThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_copy));
            CopyFollowersView = view1;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // This row opens without waiting for the scans.
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", copyfollowers);
                        startActivity(intent);
                }
            });
        }
        ll.addView(view1);
    }

    /**
     * Clears the flags first so the rows and the refresh menu treat the data as loading. The maps
     * are emptied in place and their counts show "--". The count view updates go through
     * runOnUiThread.
     */
    public void clearMaps() {
        isFollowingDataDone = false;
        isFollowedByDataDone = false;
        followersMap.clear();
        followingMap.clear();
        mPrefs.setLastAdTime("1");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) NonFollowersView.findViewById(R.id.count)).setText("--");
                ((TextView) MutualFollowersView.findViewById(R.id.count)).setText("--");
                ((TextView) FansView.findViewById(R.id.count)).setText("--");
            }
        });
    }

    public void getSelf() {
        try {
            // pk is the numeric user id that the list requests take. If no logged-in user is
            // stored, this throws and the user goes to MainActivity.
            myuserid = ((AnalyticsApplication) mContext).getLogged_in_user().pk;
        } catch (Exception e) {
            gotoMainActivity();
        }
    }

    private void startScans() {
        // Hidden until the first followers page arrives, when getFollowers makes it visible.
        scanning_followers.setVisibility(View.GONE);
        showWheel();
        // Read from the intent that started this activity, so a refresh from the menu repeats the
        // same choice. With it set, Login("relogin") logs in first and then starts both scans
        // itself.
        isAutoLogin = getIntent().getBooleanExtra("loginagain",false);
        if(isAutoLogin){
            new Login().execute("relogin","");
        }else {
            getSelf();
            // The two scan tasks are started back to back, and each one sets its own done flag.
            new GetFollowing().execute("");
            new GetFollowed().execute("");
        }
    }


    /**
     * Reads the following list one page per call and recurses while big_list is set, passing
     * next_max_id as the cursor. The call depth grows with the page count. A null cursor requests
     * the first page. A failed page request goes to the caller as an IOException, and a failed
     * later page is retried from its cursor after a new log-in.
     */
    public void getFollowing(String next_max_id) throws IOException {
        // Counts every call, the first page included, and the relogin threshold is compared
        // against it.
        followingPages++;
        if (next_max_id == null) {
            followingResult = instagram4Android.sendRequest(new InstagramGetUserFollowingRequest(myuserid));
        } else {
            try {
                // log in again after a number of pages
                if(followingPages > followingReloginPages){
                    followingPages = 0;
                    // Builds a new client from the stored credentials. A failed login is ignored
                    // here, so the request below goes out on the new client and any failure
                    // surfaces from sendRequest.
                    instagram4Android = Instagram4Android.builder()
                            .username(mPrefs.getUserName())
                            .password(mPrefs.getPassword())
                            .build();
                    instagram4Android.setup();
                    try {
                        instagram4Android.login();
                    } catch (Exception e) {

                    }
                }
                followingResult = instagram4Android.sendRequest(new InstagramGetUserFollowingRequest(myuserid, next_max_id));
            }catch (Exception e){
                // Wraps every request failure as an IOException, so the caller one level up
                // catches it and starts a Login from this cursor.
                throw new IOException(e);
            }
        }
        try {
            // A null result throws here and is only printed. The big_list check below then sees
            // null and ends the scan.
            appendFollowingMap(followingResult.users);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count shown is the number of distinct usernames collected so far, not
                    // the number of pages.
                    scanning_following.setText(followingMap.size()+" "+getResources().getString(R.string.following) + " scanned");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        if (followingResult != null && followingResult.big_list) {
            try {
                // When the inner call fails at sendRequest, it throws before reassigning
                // followingResult. followingResult.next_max_id therefore still names the page that
                // failed, and Login resumes from that page.
                getFollowing(followingResult.next_max_id);
            }catch(Exception e){
                // This chain of calls returns here, and the scan goes on in Login.onPostExecute
                // after the new log-in.
                new Login().execute("following",followingResult.next_max_id);
            }
        } else {
            // The flag is set before populateUsers, so whichever of the two scans finishes second
            // does the merge.
            isFollowingDataDone = true;
            try {
                populateUsers();
            }catch (Exception e){
                gotoMainActivity();
            }
        }
    }

    /**
     * Does nothing until both flags are set. It re-inserts the last page of each scan under the
     * same usernames, which leaves the key sets unchanged. Then it publishes both maps on the
     * application for the list screens and the "back" path, and refreshes the counts. A null last
     * result throws here, and both callers send the user to MainActivity.
     */
    public void populateUsers() {
        if (isFollowedByDataDone && isFollowingDataDone) {
            for (InstagramUserSummary myuser : followersResult.users) {
                followersMap.put(myuser.username, myuser);
            }
            for (InstagramUserSummary myuser : followingResult.users) {
                followingMap.put(myuser.username, myuser);
            }
            MyLog.e("FollowersMap Size:"+ followersMap.size());
            MyLog.e("FollowingMap Size:"+ followingMap.size());
            ((AnalyticsApplication) mContext).setFollowersMap(followersMap);
            ((AnalyticsApplication) mContext).setFollowingMap(followingMap);
            getFollowingCount();
            getFollowersCount();
        }
    }

    /**
     * Splits the two scans by username. followingMap holds accounts this user follows and
     * followersMap holds accounts that follow this user. For example, following {a,b,c} and
     * followers {b,c,d} give mutual {b,c} and non-followers {a}. Both sets are copied from
     * keySet() first so retainAll/removeAll never change the maps.
     */
    private void getFollowingCount() {
        retained_copy_following = new HashSet<String>(followingMap.keySet());
        Set<String> retained = new HashSet<>(followingMap.keySet());
        retained.retainAll(followersMap.keySet());
        retained_copy_following.removeAll(retained);
        // the app's own account is never listed as a non-follower
        if (retained_copy_following.contains("unfollow_app")) {
            retained_copy_following.remove("unfollow_app");
        }
        ((AnalyticsApplication) mContext).setMutual_following(retained);
        ((AnalyticsApplication) mContext).setRetained_copy_following(retained_copy_following);
        // Posted to the UI thread because this method can run on a scan task's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvCount = (TextView) NonFollowersView.findViewById(R.id.count);
                tvCount.setText(String.valueOf(retained_copy_following.size()));
                TextView tvCount1 = (TextView) MutualFollowersView.findViewById(R.id.count);
                tvCount1.setText(String.valueOf(retained.size()));
            }
        });
    }
    /**
     * Computes fans as followers minus mutual users. For example, following {a,b,c} and followers
     * {b,c,d} give retained {b,c} and fans {d}. The key sets are copied first so the maps stay
     * untouched.
     */
    private void getFollowersCount() {
        retained_copy_followed = new HashSet<String>(followersMap.keySet());
        Set<String> retained = new HashSet<String>(followersMap.keySet());
        retained.retainAll(followingMap.keySet());
        retained_copy_followed.removeAll(retained);
        MyLog.e("Fans:"+ String.valueOf(retained_copy_followed.size()));
        ((AnalyticsApplication) mContext).setRetained_copy_followed(retained_copy_followed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvCount = (TextView) FansView.findViewById(R.id.count);
                tvCount.setText(String.valueOf(retained_copy_followed.size()));
                // The wheel is hidden here, after the fans count is posted. getFollowingCount
                // leaves it showing.
                hideWheel();
            }
        });

    }

    private void refreshProfile() {
        tvUserEmail.setText(mPrefs.getUserFullName());
        tvUserName.setText(mPrefs.getUserName());
        // Loads the stored profile picture into the drawer header at 100 by 100, with a
        // placeholder until it arrives.
        Picasso.with(this).load(mPrefs.getUserProfileImg()).resize(100, 100).placeholder(R.drawable.ic_placeholder).into(ivUser);
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        // Any error while hiding the progress views is swallowed.
        try {
            scanning_followers.setVisibility(View.GONE);
            wheel.setVisibility(View.GONE);
        }catch (Exception e){}
    }
    /**
     * Merges one page into the map. A null list throws, and the caller's catch prints the error.
     */
    private void appendFollowingMap(List<InstagramUserSummary> users){
        for (InstagramUserSummary myuser : users) {
            followingMap.put(myuser.username, myuser);
        }
    }
    private void appendFollowersMap(List<InstagramUserSummary> users){
        for (InstagramUserSummary myuser : users) {
            followersMap.put(myuser.username, myuser);
        }
    }

    /**
     * Same paging as getFollowing, for the followers list. Here the client is rebuilt after
     * followersReloginPages (20) calls instead of 30.
     */
    public void getFollowers(String next_max_id) throws IOException {
        followersPages++;
        if (next_max_id == null) {
           followersResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(myuserid));
        } else {
            try {
                // log in again after a number of pages
                if(followersPages > followersReloginPages){
                    followersPages = 0;
                    instagram4Android = Instagram4Android.builder()
                            .username(mPrefs.getUserName())
                            .password(mPrefs.getPassword())
                            .build();
                    instagram4Android.setup();
                    try {
                        instagram4Android.login();
                    } catch (Exception e) {

                    }
                }
                followersResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(myuserid, next_max_id));
            }catch (Exception e){
                throw new IOException(e);
            }
        }
        try {
            appendFollowersMap(followersResult.users);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Made visible on each followers page, after startScans hid it.
                    scanning_followers.setVisibility(View.VISIBLE);
                    scanning_followers.setText(followersMap.size()+" "+getResources().getString(R.string.followers) + " scanned");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        if (followersResult != null && followersResult.big_list) {
            try {
                getFollowers(followersResult.next_max_id);
            }catch(Exception e){
                // Logs the failure message to Crashlytics before starting the retry log-in from
                // the failed page's cursor.
                Crashlytics.log(e.getMessage());
                new Login().execute("followers",followersResult.next_max_id);
            }
        } else {
            // Set before populateUsers so the merge runs if the following scan is already done.
            isFollowedByDataDone = true;
            try {
                populateUsers();
            }catch (Exception e){
                gotoMainActivity();
            }
        }
    }

    private void tryReLoginAndRetry() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once both scans are done, a refresh clears the old results and starts a full scan again.
        // The page counters followersPages and followingPages are not reset here.
        if(item.getItemId() == R.id.menuRefresh && isFollowingDataDone && isFollowedByDataDone){
            clearMaps();
            // Reloads the user id before the new scan. startScans may then log in again, depending
            // on the original intent's "loginagain" extra.
            getSelf();
            startScans();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home is this screen, so nothing is started. The drawer still closes below.
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_myaccount) {
            goToMyAccount();
        } else if (id == R.id.nav_logout) {
            alertLogout();
        } else if (id == R.id.nav_twitter) {
            actionTwitter();
        } else if (id == R.id.nav_hashtags) {
            actionHashtags();
        } else if (id == R.id.nav_share) {
            actionShareUs();
        } else if (id == R.id.nav_rate) {
            actionRateUs();
        } else if (id == R.id.nav_follow) {
            actionFollowUs();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every item closes the drawer, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void alertLogout() {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.extra_dialog_logout, null);
        alertDialogBuilder1.setView(view);
        Button btnSave = (Button) view.findViewById(R.id.btnDialogOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnDialogCancel);
        // The listeners are made before the dialog exists. They only run after the click, by which
        // time alertDialog was assigned below.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.logged_out_message));
                // The logged-out flag is written inside gotoMainActivity.
                gotoMainActivity();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Stored in the field so that both button listeners can dismiss it.
        alertDialog = alertDialogBuilder1.create();
        alertDialog.show();
    }

    /**
     * Marks the user as logged out and passes isLogout to MainActivity. This activity is finished
     * so that back does not return to it. Once it is finishing, a second failure starts nothing.
     */
    private void gotoMainActivity() {
        if (isFinishing()) {
            return;
        }
        Intent i = new Intent(this, MainActivity.class);
        mPrefs.setLoggedOut(true);
        i.putExtra("isLogout",true);
        startActivity(i);
        finish();
    }

    private void goToMyAccount() {
        // Opens the account list only when a saved, non-empty account list exists. This activity
        // is finished after starting it.
        if(mPrefs.getAccList() != null  && mPrefs.getAccList().getMyAccounts().size()>0){
            Intent intent = new Intent(this, ActivityNonFollowers.class);
            intent.putExtra("screen", myaccount);
            startActivity(intent);
            finish();
        }else{
            ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.no_account));
        }
    }


    private void actionFollowUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/sample_app_account/"));
        startActivity(intent);
    }

    private void actionRateUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme together with this app's own package name opens its store page.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    private void actionTwitter() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=follow.unfollow.twitterfollow"));
        startActivity(intent);
    }
    private void actionHashtags() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://goo.gl/gUhPXh"));
        startActivity(intent);
    }
    private void actionShareUs() {
        // Shares plain text, with the app name as the subject and a store address built from this
        // package name as the body.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(sharingIntent);

    }

    @Override
    public void onBackPressed() {
        // A second press within the 3-second window starts the home screen, finishes this activity
        // and ends the process with System.exit(0).
        if(exit){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        }else {
            Toast.makeText(this, getResources().getString(R.string.press_back_exit), Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 3 * 1000 ms, so a single press followed by a later one shows
            // the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * Runs the whole followers paging chain off the UI thread, starting from the first page. A
     * failure on the first page reaches the catch and sends the user to MainActivity. The other
     * callbacks are empty.
     */
    private class GetFollowed extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                getFollowers(null);
            } catch (Exception e) {
                e.printStackTrace();
                gotoMainActivity();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result2) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Same as GetFollowed, for the following list.
     */
    private class GetFollowing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                getFollowing(null);
            } catch (Exception e) {
                e.printStackTrace();
                gotoMainActivity();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result2) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * params[0] is the action to take after login: "relogin", "followers" or "following".
     * params[1] is the page cursor to go on from. The new client and user are stored on the
     * application and in the preferences. A failed log-in or page sends the user back to
     * MainActivity.
     */
    public class Login extends AsyncTask<String, Void, Instagram4Android> {
        String action,followId;
        @Override
        protected Instagram4Android doInBackground(String... params) {
            // Both params are read, so callers have to pass two values. startScans passes "" as
            // the unused cursor for "relogin".
            action = params[0];
            followId = params[1];
            // Assigns the outer field directly, so the scans that run after this use the new
            // client.
            instagram4Android = Instagram4Android.builder()
                    .username(mPrefs.getUserName())
                    .password(mPrefs.getPassword())
                    .build();
            instagram4Android.setup();
            try {
                InstagramLoginResult loginResult = instagram4Android.login();
                ((AnalyticsApplication) mContext).setInstagram4Android(instagram4Android);
                ((AnalyticsApplication) mContext).setLogged_in_user(loginResult.getLogged_in_user());
                // The user id is refreshed from the new session before any scan is resumed.
                myuserid = ((AnalyticsApplication) mContext).getLogged_in_user().pk;
                mPrefs.setUserProfileImg(loginResult.getLogged_in_user().profile_pic_url);
                mPrefs.setUserFullName(loginResult.getLogged_in_user().full_name);
                mPrefs.setUserId(loginResult.getLogged_in_user().pk);
            }catch (Exception e){
                Log.e("error",e.toString());
                // A null result tells onPostExecute that the log-in failed.
                return null;
            }
            return instagram4Android;
        }

        @Override
        protected void onPostExecute(Instagram4Android result) {
            if(result == null){
                gotoMainActivity();
                return;
            }

            // "relogin" comes from startScans. "followers" and "following" come from the retry
            // catches in getFollowers and getFollowing.
            if(action.equals("relogin")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshProfile();
                    }
                });

                // Both scans start from their first pages with the new client.
                new GetFollowing().execute("");
                new GetFollowed().execute("");
            }else if(action.equals("followers")){
                try {
                    // Resumes from the saved cursor. The page counter is not reset here, so it
                    // keeps counting from where it was.
                    getFollowers(followId);
                } catch (IOException e) {
                    e.printStackTrace();
                    gotoMainActivity();
                }
            }else if(action.equals("following")){
                try {
                    getFollowing(followId);
                } catch (IOException e) {
                    e.printStackTrace();
                    gotoMainActivity();
                }
            }
        }

    }
}
