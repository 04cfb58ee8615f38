package com.melmenia.ycb.module.coin;

/**
 * Coin balance and award amounts (hundredths), and whether the audit and share awards were
 * already received.
 */
public class CustomCoinStatus {
	private int count;
	private int registerAward;
	private int passAuditAward;
	private boolean passAuditAwarded;
	private int shareAward;
	private boolean shareAwarded;
	private int inviteFriendAward;

	public int getCount() {
		return count;
	}

	public int getRegisterAward() {
		return registerAward;
	}

	public int getPassAuditAward() {
		return passAuditAward;
	}

	public boolean isPassAuditAward() {
		return passAuditAwarded;
	}

	public int getShareAward() {
		return shareAward;
	}

	public boolean isShareAward() {
		return shareAwarded;
	}

	public int getInviteFriendAward() {
		return inviteFriendAward;
	}
}
