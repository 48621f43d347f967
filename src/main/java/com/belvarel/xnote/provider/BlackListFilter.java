/*
 * Drops comments, likes and messages whose user id matches a shielded user. Each public method
 * reads the shield list from AppHandler with getNativeShields(false), then checks every entry's
 * user id against each user's getUrlId() through idInUserList. The comment and like filters build
 * a new list of kept entries. The message filter instead removes matches from the message list it
 * is given and returns that same list.
 */
package com.belvarel.xnote.provider;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseMessage;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.MessageDetails;
import com.belvarel.xnote.model.MessageType;
import com.belvarel.xnote.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class BlackListFilter {

	public static List<BaseComment> CommentFilter(CommentContent comments)
	{
		List<UserModel> nativeShields = AppHandler.getInstance().getNativeShields(false);
		List<BaseComment> result;
		// With no shield list, the list from getComments() is returned as it is, so nothing is
		// filtered.
		if(null == nativeShields) result = comments.getComments();
		else
		{
			result = new ArrayList<BaseComment>();
			for(BaseComment comment : comments.getComments()) {
				if(!idInUserList(comment.getUserId(), nativeShields))
					result.add(comment);
			}
		}
		return result;
	}

	public static List<BaseLike> LikeFilter(List<BaseLike> likes) {
		// A null or empty input is returned unchanged, which skips the shield lookup.
		if(null == likes || likes.size() == 0)
			return likes;

		List<UserModel> nativeShields = AppHandler.getInstance().getNativeShields(false);
		if(null == nativeShields) return likes;
		else
		{
			List<BaseLike> attrs = new ArrayList<BaseLike>();
			for(BaseLike attr : likes) {
				if(!idInUserList(attr.getUserId(), nativeShields))
					attrs.add(attr);
			}
			return attrs;
		}
	}

	public static List<BaseMessage> MessageFilter(MessageDetails msgDetail, boolean firstTime, boolean shieldMine) {
		List<UserModel> nativeShields = AppHandler.getInstance().getNativeShields(false);
		// An empty list stands in for a missing one so that the current user can still be added
		// when shieldMine is set.
		if(null == nativeShields)
			nativeShields = new ArrayList<UserModel>();

		if(shieldMine) {
			UserModel me = AppHandler.getInstance().getUserInfo();
			if(me != null) nativeShields.add(me);
		}

		int length = msgDetail.getCount();
		for(int i = 0; i < length; i ++)
		{
			BaseMessage msg = msgDetail.getMessages().get(i);
			// ArtHot and System messages are always kept, whatever their sender.
			if(msg.getType() == MessageType.ArtHot || msg.getType()== MessageType.System)
				continue;
			if(idInUserList(msg.getSender().getUrlId(), nativeShields)) {
				msgDetail.getMessages().remove(msg);
				// After a removal the next message shifts into index i, so length and i both drop.
				// For example, with [a, b, c] and b shielded at i = 1, length becomes 2 and i
				// returns to 1 to check c.
				-- length;
				-- i;
			}
		}

		return msgDetail.getMessages();
	}
	
	/**
	 * Linear scan; a null list matches nothing.
	 */
	private static boolean idInUserList(int urlId, List<UserModel> users)
	{
		if(null != users) {
			for(UserModel user : users) {
				if(urlId == user.getUrlId())
					return true;
			}
		}
		return false;
	}
}
