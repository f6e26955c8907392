/*
 * The password is kept in plain form next to the user name so that useAccount can switch to this
 * account and log in again without the form. MainActivity adds an entry only if its user name is
 * not already saved.
 */
package drarotro.follow.unfollow.Pojo;

/**
 * A saved account that the user can switch to.
 */
public class MyAccount {
    private String myUserName;
    private String myPassword;
    private String myFullName;
    private String myPicUrl;

    public String getMyUserName() {
        return myUserName;
    }

    public void setMyUserName(String myUserName) {
        this.myUserName = myUserName;
    }

    public String getMyPassword() {
        return myPassword;
    }

    public void setMyPassword(String myPassword) {
        this.myPassword = myPassword;
    }

    public String getMyFullName() {
        return myFullName;
    }

    public void setMyFullName(String myFullName) {
        this.myFullName = myFullName;
    }

    public String getMyPicUrl() {
        return myPicUrl;
    }

    public void setMyPicUrl(String myPicUrl) {
        this.myPicUrl = myPicUrl;
    }
}
