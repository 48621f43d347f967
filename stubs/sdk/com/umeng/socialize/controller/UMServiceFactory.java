package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Umeng social share SDK: hands out the share controller of a descriptor (the
 * same one for the same descriptor).
 */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(descriptor, service);
		}
		return service;
	}
}
