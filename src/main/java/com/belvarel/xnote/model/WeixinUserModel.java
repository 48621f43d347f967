package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * The WeChat profile attached to a user. sex is WeChat's: 1 male, 2 female, else unknown.
 * oldPassword is true while the user still has no password of their own.
 */
public class WeixinUserModel implements Serializable {
	protected String openid;
	protected String unionid;
	protected String nickname;
	protected int sex;
	protected String headimgurl;
	protected boolean oldPassword;

	public String getOpenId() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickName() {
		return nickname;
	}

	public String getHeaderUrl() {
		return headimgurl;
	}

	public GenderType getGender() {
		return sex == 1 ? GenderType.Male : sex == 2 ? GenderType.Female : GenderType.Unknow;
	}

	public boolean getOldPassword() {
		return oldPassword;
	}
}
