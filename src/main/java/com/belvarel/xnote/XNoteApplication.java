/*
 * Runs app-wide setup once per process, before any activity starts, by passing the application
 * context to the shared LoadHandler.
 */
package com.belvarel.xnote;

import android.app.Application;

import com.belvarel.xnote.handler.LoadHandler;

/**
 * 应用启动: 全局初始化
 */
public class XNoteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LoadHandler.getInstance().Load(this);
	}
}
