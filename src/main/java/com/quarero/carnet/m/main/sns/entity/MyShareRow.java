package com.quarero.carnet.m.main.sns.entity;

/**
 * Base for share rows, holding only an isImage flag that the caller sets.
 */
public class MyShareRow {
	private boolean isImage;

	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}
}
