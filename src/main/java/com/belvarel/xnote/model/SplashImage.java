/*
 * Image record whose URL puts id % 10 before the id, so id 1234 gives ".../4/1234.jpg"; it also
 * exposes its update time.
 */
package com.belvarel.xnote.model;

public class SplashImage {
	protected int id;
	protected String type;
	protected long update_time;
	
	public String getUrl() {
		String strUrl = String.format("http://dev.notes.example/img/%1$d/%2$d.jpg", id % 10, id);
		return strUrl;
	}
	
	public long getTime() {
		return update_time;
	}
}
