package com.belvarel.xnote.provider;

import com.google.gson.Gson;

/**
 * Maps the backend's JSON onto the model classes, whose field names are the JSON keys.
 */
public class JsonProvider {
	private static final Gson gson = new Gson();

	public static <T> T parseJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
