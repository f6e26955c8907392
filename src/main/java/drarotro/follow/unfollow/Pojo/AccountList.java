/*
 * Wraps the list of saved accounts so MyPreferences can store it as one JSON value under one key.
 */
package drarotro.follow.unfollow.Pojo;

import java.util.List;

public class AccountList {
    private List<MyAccount> myAccounts;

    public List<MyAccount> getMyAccounts() {
        return myAccounts;
    }

    public void setMyAccounts(List<MyAccount> myAccounts) {
        this.myAccounts = myAccounts;
    }
}
