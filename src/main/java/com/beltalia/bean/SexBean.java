/*
 * One gender choice as a list row: its label, an icon Drawable and whether it is checked, all
 * fixed at construction with no setters.
 */
package com.beltalia.bean;

import android.graphics.drawable.Drawable;

/**
 * 性别选项
 */
public class SexBean {
	private String name;
	private Drawable bp;
	private boolean checked;

	public SexBean(String name, Drawable bp, boolean checked) {
		this.name = name;
		this.bp = bp;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public Drawable getBp() {
		return bp;
	}

	public boolean isChecked() {
		return checked;
	}
}
