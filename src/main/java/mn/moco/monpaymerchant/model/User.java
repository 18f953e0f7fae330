/*
 * Holds the session: the access token plus the branch's login name, display name, account number
 * and phone, each with a getter and setter. Because it is a RealmObject, a stored instance may be
 * changed only inside a Realm transaction, as LoginTest does when it swaps the token.
 */
package mn.moco.monpaymerchant.model;

import io.realm.RealmObject;

/**
 * The logged-in branch, stored in Realm by LoginActivity and deleted by Util.logout.
 */
public class User extends RealmObject {

    private String accessToken;
    private String userName;
    private String firstName;
    private String accountNo;
    private String phoneNumber;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
