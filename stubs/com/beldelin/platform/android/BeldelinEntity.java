/*
 * Stand-in for the platform SDK's account entity (not the platform): what a login reports.
 */
package com.beldelin.platform.android;

public class BeldelinEntity {
    private final String klsso;
    private final String klperson;
    private final String uname;
    private final String userId;
    private final boolean isNewUser;
    private final String thirdPartyData;

    BeldelinEntity(String klsso, String klperson, String uname, String userId, boolean isNewUser, String thirdPartyData) {
        this.klsso = klsso;
        this.klperson = klperson;
        this.uname = uname;
        this.userId = userId;
        this.isNewUser = isNewUser;
        this.thirdPartyData = thirdPartyData;
    }

    public String getKLSSO() {
        return klsso;
    }

    public String getKLPERSON() {
        return klperson;
    }

    public String getUname() {
        return uname;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getIsNewUser() {
        return isNewUser;
    }

    public String getThirdPartyData() {
        return thirdPartyData;
    }
}
