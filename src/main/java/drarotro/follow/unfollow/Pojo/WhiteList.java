/*
 * Wraps one account's list of kept-aside users so MyPreferences can store it as JSON under that
 * account's full name. ActivityNonFollowers adds to it and skips users whose user name is already
 * listed.
 */
package drarotro.follow.unfollow.Pojo;

import java.util.List;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * The users one account keeps aside.
 */
public class WhiteList {
    private List<InstagramUserSummary> iSummary;

    public List<InstagramUserSummary> getiSummary() {
        return iSummary;
    }

    public void setiSummary(List<InstagramUserSummary> iSummary) {
        this.iSummary = iSummary;
    }
}
