/*
 * Names the keys for local cache entries, from user config and messages to note, user, community
 * and beacon lists.
 */
package com.belvarel.xnote.finals;

public class CacheFinals {

	/* 本地缓存项 begin */
	public final static String USER_CONFIG = "user_config";

	public final static String USER_MESSAGE = "message_list";

	public static final String NATIVE_NOTES = "native_notes";

	/**
	 * CHOOSEN, LASTED, USER and BEACON each get an _ids and a _list key; every value must stay
	 * distinct, since two constants with one string would read and write the same entry.
	 */
	public static final String CHOOSEN_IDS = "choosen_ids";

	public static final String CHOOSEN_LIST = "choosen_list";

	public static final String LASTED_IDS = "lasted_ids";

	public static final String LASTED_LIST = "lasted_list";

	public static final String BROWSE_ADDRESS_LIST = "browse_address_list";

	public static final String BANNER_DETAIL = "banner_detail";

	public static final String SHIELD_LIST = "shield_list";

	public static final String USER_IDS = "user_ids";

	public static final String USER_LIST = "user_list";

	public static final String BUSINESS_LIST = "business_list";

	public static final String COMMUNITY_LIST = "community_list";

	public static final String SIGN_BEACON_LIST = "sign_beacon_list";

	public static final String SIGNED_BEACON_LIST = "signed_beacon_list";

	public static final String BEACON_LIST = "beacon_list";

	public static final String BEACON_IDS = "beacon_ids";
	/* 本地缓存项 end */
}
