/*
 * Serves as the launcher screen and handles log-in. If an account is saved and was not logged out,
 * it goes straight to ActivityHome. Otherwise it shows the form, and a background Login task
 * builds a fresh client, calls setup() and then login(). On success it saves the credentials and
 * profile to MyPreferences, puts the client and user on AnalyticsApplication, and adds the account
 * to the saved list before opening ActivityHome.
 */
package drarotro.follow.unfollow;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * The launcher: the log-in form, or at once the home screen for a saved account that did not log
 * out.
 */
public class MainActivity extends AppCompatActivity {
    private MyPreferences mPrefs;
    private EditText etUserName, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance builds a new wrapper every time, but all of them read the same preferences
        // file.
        mPrefs = MyPreferences.getInstance(this);
        // ActivityHome's own Login task logs in again and scans.
        if (mPrefs.getUserName() != null && !mPrefs.isLoggedOut() && !getIntent().getBooleanExtra("isLogout", false)) {
            Intent intent = new Intent(this, ActivityHome.class);
            intent.putExtra("loginagain", true);
            startActivity(intent);
            finish();
            return;
        }
        // The form is reached on first launch, after a log-out, or when the intent carries
        // isLogout, which the log-out path and a failed scan both set.
        setContentView(R.layout.activity_main);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is not, so spaces inside or around a
                // password are sent unchanged.
                String userName = etUserName.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (userName.isEmpty() || password.isEmpty()) {
                    AnalyticsApplication.showShortToast(MainActivity.this, getString(R.string.empty_fields));
                } else {
                    new Login().execute(userName, password);
                }
            }
        });
    }

    /**
     * Adds the account to the saved ones unless its user name is there.
     */
    private void saveAccount(String userName, String password, InstagramUserSummary user) {
        // getAccList returns null when nothing has been saved yet, so the first account starts a
        // new, empty list.
        AccountList myList = mPrefs.getAccList();
        if (myList == null) {
            myList = new AccountList();
            myList.setMyAccounts(new ArrayList<MyAccount>());
        }
        List<MyAccount> accounts = myList.getMyAccounts();
        // If the user name is already saved, the method returns at once, so the existing entry
        // keeps its old password, name and picture even after a log-in with new ones.
        for (MyAccount account : accounts) {
            if (account.getMyUserName().equals(userName)) {
                return;
            }
        }
        MyAccount thisAccount = new MyAccount();
        thisAccount.setMyFullName(user.full_name);
        thisAccount.setMyPicUrl(user.profile_pic_url);
        thisAccount.setMyPassword(password);
        thisAccount.setMyUserName(userName);
        accounts.add(thisAccount);
        mPrefs.setAccList(myList);
    }

    /**
     * The task's fields carry the credentials and the built client from the background thread over
     * to onPostExecute.
     */
    private class Login extends AsyncTask<String, Void, InstagramLoginResult> {
        private String userName, password, error;
        private Instagram4Android instagram4Android;

        @Override
        protected InstagramLoginResult doInBackground(String... params) {
            userName = params[0];
            password = params[1];
            instagram4Android = Instagram4Android.builder().username(userName).password(password).build();
            instagram4Android.setup();
            try {
                return instagram4Android.login();
            } catch (IOException e) {
                // An I/O failure returns null. onPostExecute then shows this exception text
                // instead of a server message.
                error = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(InstagramLoginResult result) {
            // There are two failure cases: no answer at all, or a parsed answer without
            // logged_in_user, such as a refusal read from the error stream.
            if (result == null || result.getLogged_in_user() == null) {
                AnalyticsApplication.showShortToast(MainActivity.this, result == null ? error : result.message);
                return;
            }
            InstagramUserSummary user = result.getLogged_in_user();
            // These preference values are what a later launch and ActivityNonFollowers use,
            // including the full name that keys the whitelist.
            mPrefs.setUserName(userName);
            mPrefs.setPassword(password);
            mPrefs.setUserFullName(user.full_name);
            mPrefs.setUserProfileImg(user.profile_pic_url);
            mPrefs.setUserId(user.pk);
            // Clearing the flag lets the next launch skip the form and go straight to
            // ActivityHome.
            mPrefs.setLoggedOut(false);
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            // The logged-in client is stored here, and ActivityNonFollowers later fetches it for
            // its follow and lookup requests.
            application.setInstagram4Android(instagram4Android);
            application.setLogged_in_user(user);
            saveAccount(userName, password, user);
            startActivity(new Intent(MainActivity.this, ActivityHome.class));
            // Finishing this activity keeps Back on the home screen from returning to the log-in
            // form.
            finish();
        }
    }
}
