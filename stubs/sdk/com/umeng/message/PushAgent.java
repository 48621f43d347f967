package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the Umeng push SDK (PushAgent). No push server here: it keeps the enabled and
 * registered state (enable() registers the device at once) and the aliases bound per alias type.
 * One agent per application; the alias calls may come from background threads.
 */
public class PushAgent {

	private static PushAgent sInstance;

	private final Context mAppContext;
	private boolean mEnabled;
	private boolean mRegistered;
	private final Map<String, Set<String>> mAliases = new HashMap<String, Set<String>>();

	private PushAgent(Context appContext) {
		mAppContext = appContext;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mAppContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	public void onAppStart() {
	}

	public synchronized void enable() {
		mEnabled = true;
		mRegistered = true;
	}

	public synchronized boolean isEnabled() {
		return mEnabled;
	}

	public synchronized boolean isRegistered() {
		return mRegistered;
	}

	/** Binds alias under aliasType; false when the device is not registered. */
	public synchronized boolean addAlias(String alias, String aliasType) throws Exception {
		if (!mRegistered || alias == null || aliasType == null) {
			return false;
		}
		Set<String> set = mAliases.get(aliasType);
		if (set == null) {
			set = new HashSet<String>();
			mAliases.put(aliasType, set);
		}
		set.add(alias);
		return true;
	}

	/** Unbinds alias; false when it was not bound. */
	public synchronized boolean removeAlias(String alias, String aliasType) throws Exception {
		Set<String> set = mAliases.get(aliasType);
		return mRegistered && set != null && set.remove(alias);
	}
}
