package com.valtazo.home.ParseTools.ParseObjects;

/**
 * One row of the companions list, built by ParseApi.getMainListData from an invitation.
 * Status is the invitation's: 0 connected, 1 received, 2 rejected or removed, 3 sent,
 * 4 invited by e-mail.
 */
public class WiserListEntry {

    private final int mStatus;
    private final String mUserName;
    private final String mWiserId;
    private final String mInvitationId;

    public WiserListEntry(int status, String userName, String wiserId, String invitationId) {
        mStatus = status;
        mUserName = userName;
        mWiserId = wiserId;
        mInvitationId = invitationId;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getWiserId() {
        return mWiserId;
    }

    public String getInvitationId() {
        return mInvitationId;
    }
}
