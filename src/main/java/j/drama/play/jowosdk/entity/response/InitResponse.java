/*
 * What a successful init reports: the user id that the server gave this device.
 */
package j.drama.play.jowosdk.entity.response;

public class InitResponse {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
