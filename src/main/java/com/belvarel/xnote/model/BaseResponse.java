package com.belvarel.xnote.model;

/**
 * Every backend answer: {"code":0, "time":..., "data":{...}}. The subclasses declare their data.
 */
public class BaseResponse {
	protected int code = -1;
	protected long time;

	public boolean isDone() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getTime() {
		return time;
	}
}
