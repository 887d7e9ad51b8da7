/*
 * Holds cursor-based paging data from a response. It keeps the cursor position, whether more data
 * follows, the page size and the total count, each bound to a JSON key.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class PagedCussorResponse extends Response {
	@SerializedName("cursor")
	private long cursor;
	@SerializedName("next")
	private boolean next;
	@SerializedName("size")
	private int size;
	@SerializedName("total")
	private long total;

	public long getCursor() {
		return cursor;
	}

	/**
	 * Named getNext rather than isNext; it returns the next flag as read.
	 */
	public boolean getNext() {
		return next;
	}

	public int getSize() {
		return size;
	}

	public long getTotal() {
		return total;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
