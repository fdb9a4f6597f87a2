/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.administration.user;

public class UserInfo {
    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
