package com.belvarel.xnote.finals;

/** 闪屏页图层结构解析常量 */
public class MagazineFinals {

	/* 整体结构 相对于默认尺寸： begin */
	public static final int DEFAULT_WIDTH = 1080;
	public static final int DEFAULT_HEIGHT = 1920;
	/* 整体结构 相对于默认尺寸： end */

	/* 1.主内容界面 begin */

	/** 主页图片 在整体中的上边线位置 */
	public static final int IMAGE_MARGIN_TOP = 1386;

	/** 主页图片 的右边线位置 */
	public static final int IMAGE_MARGIN_RIGHT = 480;

	/** 主页图片 的左边线位置 */
	public static final int IMAGE_MARGIN_LEFT = 600;

	/** 主页图片 的下边线位置 */
	public static final int IMAGE_MARGIN_BOTTOM = 534;

	/* 主页图片 结构 end */

	/* 主页文字 结构 begin */

	/** 文字 的上边线位置 */
	public static final int TEXT_MARGIN_TOP = 688;

	/** 文字 在整体中 的右边线位置 */
	public static final int TEXT_MARGIN_RIGHT = 112;

	/** 文字 高度 */
	public static final int TEXT_HEIGHT = 60;

	/** 文字 字体 */
	public static final int TEXT_SIZE = 50;

	/* 主页文字 结构 end */

	/* 主页时间 结构 begin */

	/** 时间 的上边线位置 */
	public static final int TIME_MARGIN_TOP = 515;

	/** 时间 占用的左边线位置 */
	public static final int TIME_MARGIN_LEFT = 24;

	/** 时间 高度 */
	public static final int TIME_HEIGHT = 95;

	/** 时间 字体 */
	public static final int TIME_SIZE = 75;

	/* 主页时间 结构 end */

	/* 主页图片 内边距 begin */

	/** 主页大图 距离容器边缘的保留宽线 */
	public static final int IMAGE_CONTENT_MARGIN = 18;

	public static final int IMAGE_WIDTH = 770;
	public static final int IMAGE_HEIGHT = 862;
	/* 内边距 end */

	/* 1.主内容界面 end */

	/* 2.文章内容界面 begin */

	/* 图片 begin */

	/** 文章页图片 在整体中的上边线位置 */
	public static final int CONTENT_IMAGE_MARGIN_TOP = 104;

	/** 文章页图片 的左边线位置 */
	public static final int CONTENT_IMAGE_MARGIN_LEFT = 24;

	/** 文章页图片 的右边线位置 */
	public static final int CONTENT_IMAGE_MARGIN_RIGHT = 24;

	/** 文章页图片 高度 */
	public static final int CONTENT_IMAGE_HEIGHT = 1328;

	/* 图片 end */

	/* 文字 begin */

	/** 每行文字 尺寸 */
	public static final int CONTENT_TEXT_LINE_WIDTH = 6;

	/** 每行文字 高度 */
	public static final int CONTENT_TEXT_LINE_HEIGHT = 200;

	/** 文章页左边文字 的左边线位置 */
	public static final int CONTENT_TEXT_MARGIN_LEFT = 72;

	/** 文章页右边文字 的右边线位置 */
	public static final int CONTENT_TEXT_MARGIN_RIGHT = 24;

	/** 文章页左边文字 字体 */
	public static final int CONTENT_LEFT_TEXT_SIZE = 108;
	
	/** 文章页右边文字 字体 */
	public static final int CONTENT_RIGHT_TEXT_SIZE = 48;
	
	/* 文字 end */

	/* 日期 begin */

	/** 日期 的右边线位置 */
	public static final int CONTENT_TIME_MARGIN_RIGHT = 24;

	/** 日期 的上边线位置 */
	public static final int CONTENT_TIME_MARGIN_TOP = 14;

	/** 日期 高度 */
	public static final int CONTENT_TIME_HEIGHT = 26;

	/** 日期 字体 */
	public static final int CONTENT_TIME_SIZE = 21;

	/* 日期 end */

	/* 作者 begin */

	/** 作者 的右边线位置 */
	public static final int CONTENT_AUTHOR_MARGIN_RIGHT = 24;

	/** 作者 的上边线位置 */
	public static final int CONTENT_AUTHOR_MARGIN_TOP = 54;

	/** 作者 高度 */
	public static final int CONTENT_AUTHOR_HEIGHT = 26;

	/** 作者 字体 */
	public static final int CONTENT_AUTHOR_SIZE = 21;

	/* 作者 end */

	/* 地址 begin */

	/** 地址 的上边线位置 */
	public static final int CONTENT_ADDRESS_MARGIN_TOP = 1432;

	/** 地址 的左边线位置 */
	public static final int CONTENT_ADDRESS_MARGIN_LEFT = 24;

	/** 地址 高度 */
	public static final int CONTENT_ADDRESS_HEIGHT = 45;

	/** 地址 字体 */
	public static final int CONTENT_ADDRESS_SIZE = 36;

	/* 地址 end */

	/* 页码 begin */

	/** 页码 的下边线位置 */
	public static final int CONTENT_PAGENUM_MARGIN_BOTTOM = 24;

	/** 页码 的右边线位置 */
	public static final int CONTENT_PAGENUM_MARGIN_RIGHT = 24;

	/** 页码 高度 */
	public static final int CONTENT_PAGENUM_HEIGHT = 25;

	/** 页码 字体 */
	public static final int CONTENT_PAGENUM_SIZE = 20;

	/* 页码 end */

	/* 2.文章内容界面 end */

	/* 3.预览界面 begin */

	/* 地址 begin */

	/** 地址 的右边线位置 */
	public static final int ADDRESS_MARGIN_RIGHT = 112;

	/** 地址 的高度 */
	public static final int ADDRESS_HEIGHT = 41;

	/** 地址 的上边线位置 */
	public static final int ADDRESS_MARGIN_TOP = 747;

	/** 地址 的字体 */
	public static final int ADDRESS_SIZE = 31;

	/* 地址 end */

	/* 3.预览界面 end */
}
