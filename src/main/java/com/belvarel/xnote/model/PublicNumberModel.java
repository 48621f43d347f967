/*
 * Public-account entry whose string fields default to empty. Its status string is exposed as a
 * Boolean that maps to the string "actd".
 */
package com.belvarel.xnote.model;

public class PublicNumberModel {
	protected int id;
	protected String status = "";
	protected String nick_name = "";
	protected String user_name = "";
	protected String head_img = "";
	protected String alias = "";
	protected int service_type_info;
	protected int verify_type_info;
	protected String qrcode_url = "";
	protected String func_info = "";
	
	public int getId(){
		return id;
	}
	public Boolean getStatus(){
		// Returns true only for the exact string "actd"; null, empty or any other status gives
		// false.
		return status != null && status.equals("actd") ? true : false;
	}
	public void setStatus(Boolean state){
		// Passing null throws when it is unboxed. true stores "actd" and false stores the empty
		// string, so any other status string is lost after a round trip.
		if(state)
			status = "actd";
		else
			status = "";
	}
	public String getNick(){
		return nick_name;
	}
	public String getHeadUrl(){
		return head_img;
	}
}
