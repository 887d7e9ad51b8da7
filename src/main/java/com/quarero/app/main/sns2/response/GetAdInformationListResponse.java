/*
 * Carries a list of AdInformationBean entries plus Response's status fields.
 */
package com.quarero.app.main.sns2.response;

import java.util.List;

public class GetAdInformationListResponse extends Response {
	public List<AdInformationBean> list;
}
