package com.belvarel.xnote.model;

/**
 * System messages come first, then article and community events.
 */
public enum MessageType {
	System, // 系统消息
	ArtLike, // 文章赞
	ArtComment, //文章留言
	ArtReply, //文章回复
	ArtHot, //文章热门
	ComLike, // 小区赞
	ComComment, //小区留言
	ComReply; //小区回复
}
