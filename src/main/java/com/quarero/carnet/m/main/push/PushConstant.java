/*
 * String keys shared by push handling: ModuleKey values are matched against a payload's
 * "moduleKey", and AdLocation and AdStatus against an ad's location and status before it is shown.
 */
package com.quarero.carnet.m.main.push;

public class PushConstant {
	
	public static final String OP_TYPE = "operationtype";
	
	public static final String FROMWITCH = "fromWitch";
	
	// Message模块
	public static class ModuleKey {
		public static final String ACTIVIES = "activites";
		public static final String ADINFO = "adinfo";
		
		public static final String MONITORINFO = "monitorInfo";
		public static final String ABNORMAL = "deviceExceptionInfo";
		public static final String ON_THE_WAY = "onTheWay";
	}
	
	// 广告位置参数
	public static class AdLocation {
		public static final String BANNER_PAGE = "BANNER_PAGE";
		public static final String START_PAGE = "START_PAGE";
		public static final String MESSAGE_CENTER = "MESSAGE_CENTER";
	}
	
	/**
	 * Only ACTIVE and PREVIEW ads in MESSAGE_CENTER produce a notification; INACTIVE ones are
	 * still stored.
	 */
	public static class AdStatus {
		public static final String INACTIVE = "INACTIVE";
		public static final String ACTIVE = "ACTIVE";
		public static final String PREVIEW = "PREVIEW";
	}
}
