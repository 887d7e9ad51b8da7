/*
 * Carries a P2P error as a numeric code in mNo with optional text in mDesc. The constants name the
 * known codes, the no-argument constructor sets code 0, and mDesc stays null unless the
 * two-argument constructor is used.
 */
package com.quarero.carnet.p2p.b;

public class P2PError {
	public static final int P2P_ER_NoERROR = 0;
	public static final int P2P_ER_CLOSE_BY_REMOTE = 1;		// 远端关闭
	public static final int P2P_ER_REMOTE_TIMEOUT_DISCONNECT = 2;	// 远端断开
	public static final int P2P_ER_INVALID_SID = 3;			// 无效SID
	public static final int P2P_ER_WRONG_ACCORPWD = 4; 		// 账号或密码错误
	public static final int P2P_ER_AV_START_FAIL = 5;		// 监控启动失败

	public P2PError() {
		mNo = P2P_ER_NoERROR;
	}
	
	public P2PError(int no) {
		mNo = no;
	}
	
	public P2PError(int no, String desc) {
		mNo = no;
		mDesc = desc;
	}

	public int mNo;
	public String mDesc;
}
