/*
 * Serializable user profile that combines its own fields with an optional WeixinUserModel. Nick,
 * gender and avatar URL fall back to the Weixin values only when weixin_info is set and the local
 * value is absent or, for the URL, no avatar is flagged. Permission checks scan permissions.list
 * for a named entry and turn it into an availability number, which getPermission exposes by
 * numeric type code. Getters recompute from the current fields on every call, so setters take
 * effect at once.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class UserModel implements Serializable {	
	
	/**
	 * Kept fixed so stored serialized instances still deserialize; changing it breaks reading them
	 * back.
	 */
	private static final long serialVersionUID = 4437674088536062662L;
	protected int id;
	protected String id_code;
	protected String name = "";
	protected String type = "mbs";
	/**
	 * Only the value "mbsa" makes isAdmin true.
	 */
	protected String extype = "mbs";
	protected String mobile = "";
	protected String email = "";
	protected String nick = "";
	protected int age;
	protected String sex;

	protected int score;
	protected String avatar;

	protected WeixinUserModel weixin_info;

	protected PermissionDetail permissions;
	protected int user_coupon_count;
	protected PointModel point;
	protected String signature = "";

	/**
	 * Used both as the "?r=" value in getUrl and as the result of getUpdateDate.
	 */
	protected long update_time;
	
	/**
	 * A boxed Boolean, so it may be null when it has never been set.
	 */
	private Boolean status;
	
	public String getIdCode() {
		return id_code;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	
	public void setPhone(String phone){
		this.mobile = phone;
	}
	
	public String getPhone() {
		return mobile;
	}
	
	public void setEmail(String email){
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setNick(String nick){
		this.nick = nick;
	}
	
	/**
	 * With weixin_info set, a null or empty nick falls back to the Weixin nickname. Without
	 * weixin_info, nick is returned as is, possibly null or empty.
	 */
	public String getNick() {
		return weixin_info != null ? ((nick == null || nick.equals("")) ? weixin_info.getNickName(): nick) : nick;
	}	
	
	public void setAge(int age){
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	/**
	 * "male" maps to Male, "fema" to Female, and any other non-null code to Unknow. Only a null
	 * sex falls back to the Weixin gender, so the empty string that setGender writes gives Unknow,
	 * not the Weixin value.
	 */
	public GenderType getGender() {
		return weixin_info != null ? 
				(sex == null ? weixin_info.getGender() : (sex.equals("male") ? GenderType.Male : (sex.equals("fema") ? GenderType.Female : GenderType.Unknow))) : 
				(sex == null ? GenderType.Unknow : (sex.equals("male") ? GenderType.Male : (sex.equals("fema") ? GenderType.Female : GenderType.Unknow)));
	}
	
	public void setGender(GenderType type){
		
		// A null type throws here, because switching on a null enum throws NullPointerException.
		switch (type) {
		case Male:
			this.sex = "male";
			break;
		case Female:
			this.sex = "fema";
			break;		
		case Unknow:
			this.sex = "";
			break;
		default:
			this.sex = "";
			break;
		}
	}
	
	public String getSex() {
		return sex;
	}

	public int getLevel() {
		return score;
	}

	/**
	 * Builds the path from type, id % 10 and id, and appends "?r=" plus update_time so a changed
	 * update_time yields a different URL. For example, type mbs, id 1234 and update_time 99 give
	 * avt/mbs/4/1234.jpg?r=99. The Weixin header URL is used only when weixin_info is set,
	 * getAvatar is false and that header URL is non-empty.
	 */
	public String getUrl() {						
		
		return weixin_info != null ? 
				(getAvatar() ? (String.format("http://dev.app.example/avt/%1$s/%2$d/%3$d.jpg", type, id % 10, id) + "?r=" +
						update_time) : 
					((weixin_info.getHeaderUrl() == null || weixin_info.getHeaderUrl().equals("") ? 
							 (String.format("http://dev.app.example/avt/%1$s/%2$d/%3$d.jpg", type, id % 10, id) + "?r=" + update_time) : weixin_info.getHeaderUrl())))
				: ((String.format("http://dev.app.example/avt/%1$s/%2$d/%3$d.jpg", type,
				id % 10, id) + "?r=" + update_time));
		
	}

	/**
	 * Sets the user id, which getUrl uses in the avatar path and getUrlId returns.
	 */
	public void setUrl(int id){
		this.id = id;
	}
	
	public int getUrlId(){
		return this.id;
	}
	
	public void setStatus(Boolean status){
		this.status = status;
	}
	
	public Boolean getStatus(){		
		return status;
	}
	
	/**
	 * True only when avatar is exactly "y"; null, empty or any other value gives false.
	 */
	public Boolean getAvatar(){
		return avatar == null || avatar.equals("") ? false : (this.avatar.equals("y") ? true : false);
	}
	
	public long getUpdateDate(){
		return update_time;
	}
	
	public void setSignature(String signature){
		this.signature = signature;
	}
	public String getSignature(){
		return this.signature;
	}
	
	public WeixinUserModel getWeinxinInfo(){
		return this.weixin_info;
	}
	
	public void setWeinxinInfo(WeixinUserModel info){
		this.weixin_info = info;
	}
	
	public int getCouponCount() {
		return user_coupon_count;
	}
	
	public PointModel getPiont(){
		return this.point;
	}
	
	/**
	 * A null extype throws here.
	 */
	public Boolean isAdmin(){
		return this.extype.equals("mbsa") ? true:false;
	}
	
	// @return：-2(未开通,或权限不足，默认false)，-1(不可用)，0(已用尽)，>0 (可用)
	private int checkPermission(String name) {
		// Stays -2 when there are no permissions, the list is empty, or no entry matches.
		int availNum = -2;
		if (permissions != null && permissions.list != null
				&& permissions.list.size() > 0) {
			for (PermissionModel model : permissions.list) {
				// An entry counts only if its name matches and its permission is "new" or "exam";
				// the first such entry ends the scan.
				if (model.name.equals(name)
						&& (model.permission.equals("new") || model.permission
								.equals("exam"))) {
					// A number_limit of zero gives -1; otherwise the entry's available count is
					// returned unchanged.
					availNum = model.number_limit == 0 ? -1 : model.available;
					break;
				}
			}
		}
		return availNum;
	}
	
	/**
	 * Type code 1 checks the "coupon" entry and 2 the "community" entry; any other code returns -2
	 * without scanning. For example, type 2 with a community entry of permission "new",
	 * number_limit 5 and available 3 returns 3.
	 */
	public int getPermission(int type) {
		int availNum = -2;
		switch (type) {
		case 1: {
			availNum = checkPermission("coupon");
			break;
		}
		case 2: {
			availNum = checkPermission("community");
			break;
		}
		default: {
			break;
		}
		}
		return availNum;
	}
	
	/**
	 * Returns 0 when permissions or its list is missing, and otherwise the stored count, not the
	 * list size, so the two can differ.
	 */
	public int checkSeller(){
		if (this.permissions == null || this.permissions.list == null) return 0;
		
		return this.permissions.count; 
	}

}
