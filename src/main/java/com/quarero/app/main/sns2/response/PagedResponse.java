/*
 * Page-number paging fields shared by list responses, public and unannotated.
 */
package com.quarero.app.main.sns2.response;

public class PagedResponse extends Response {
	public int current;
	public int pages;
	public int size;
	public int total;
}
