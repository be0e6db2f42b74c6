/*
 * Three push preference flags, fixed at construction; there are no setters.
 */
package com.synoto.icouch.bean;

public class PushSettings {

	private boolean isUpdate;

	private boolean isQuiz;

	private boolean isAll;

	public PushSettings(boolean isUpdate, boolean isQuiz, boolean isAll) {
		this.isUpdate = isUpdate;
		this.isQuiz = isQuiz;
		this.isAll = isAll;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public boolean isQuiz() {
		return isQuiz;
	}

	public boolean isAll() {
		return isAll;
	}
}
