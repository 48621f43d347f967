/*
 * Keeps one lazily created LoadHandler whose Load method sets up the shared services in a fixed
 * order. Configuration comes first, then the crash handler, then the context for AppHandler and
 * the cache. Image loading, statistics and the map follow, and last comes the HTTP User-Agent
 * built from the context.
 */
package com.belvarel.xnote.handler;

import android.content.Context;

import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.provider.CacheHelper;
import com.belvarel.xnote.provider.HttpProvider;

/**
 * 全局加载处理
 * 
 */
public class LoadHandler {
	/** 单例化对象 */
	private static LoadHandler sInstance;

	/**
	 * 获取加载处理对象
	 * 
	 * @return 单例化对象
	 */
	public static LoadHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LoadHandler();
		}
		return sInstance;
	}

	/**
	 * 初始化全局处理函数
	 */
	public void Load(Context context) {

		// 配置文件
		AppConfig.getInstance().init();

		// 错误日志
		CrashHandler.getInstance().init(context);

		// 全局上下文
		AppHandler.getInstance().setContext(context);

		// 缓存管理
		CacheHelper.getInstance().setContext(context);

		// 图片处理
		AppHandler.getInstance().setImageLoader();

		// 统计同步
		AppHandler.getInstance().initUmengConfig();

		// 地图初始化
		AppHandler.getInstance().initMap();

		// User-Agent设置
		HttpProvider.setAgentString(AppHandler.getInstance().getAgentString(
				context));

	}
}
