/*
 * Plain holder for an upload batch's counters and completion flag; it does no counting itself, so
 * callers update number, temp, total and flag.
 */
package com.braravik.util;

/** 一批上传的计数: 每完成 temp 张 (temp 不小于 total 时为 total 张) 置 flag */
public class UploadJudgement {
	private int number;
	private int temp;
	private int total;
	/**
	 * volatile, so a value set on one thread is seen by another reading isFlag without locking.
	 */
	private volatile boolean flag;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
