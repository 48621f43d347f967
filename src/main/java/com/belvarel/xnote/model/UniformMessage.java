/*
 * Flattens the comment, reply, like, chosen and system entries of a MessageContent into one list
 * of UniformMessage rows, each tagged with a MESSAGE_TYPE constant. Each constructor copies the
 * fields its source type shares; getUniformMessageList collects them group by group and
 * getSortedUniformMessageList then orders that list newest first.
 */
package com.belvarel.xnote.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UniformMessage {
	public static final int MESSAGE_TYPE_COMMENT = 0;
	public static final int MESSAGE_TYPE_LIKE = 1;
	public static final int MESSAGE_TYPE_REPLY = 2;
	public static final int MESSAGE_TYPE_CHOOSEN = 3;
	public static final int MESSAGE_TYPE_SYSTEM = 4;
	/**
	 * One of the MESSAGE_TYPE constants, set by the constructor that built the row.
	 */
	public int type;
	public BaseNote article;
	public int id;
	public UserModel user;
    public long create_time;
    public String content;
    public String title;
    
    /**
     * Comments and replies share BaseComment; only the flag chooses between REPLY and COMMENT.
     */
    public UniformMessage(BaseComment comment, Boolean isReply) {
    	type = isReply? MESSAGE_TYPE_REPLY : MESSAGE_TYPE_COMMENT;
    	article = comment.article;
	    id = comment.id;
	    user = comment.user;
	    create_time = comment.create_time;
	    content = comment.content;
    }

    /**
     * Likes carry no text, so content is null.
     */
    public UniformMessage(BaseLike like) {
    	type = MESSAGE_TYPE_LIKE;
    	article = like.article;
	    id = like.id;
	    user = like.user;
	    create_time = like.create_time;
	    content = null;
    }

    /**
     * Content and title stay null for this type.
     */
    public UniformMessage(BaseChoosen choosen) {
    	type = MESSAGE_TYPE_CHOOSEN;
    	article = choosen.article;
	    id = choosen.id;
	    user = choosen.user;
	    create_time = choosen.create_time;
    }

    /**
     * System rows have no article; the sender comes from from_user, and only this form sets title.
     */
    public UniformMessage(BaseMessage message) {
    	type = MESSAGE_TYPE_SYSTEM;
	    id = message.id;
	    user = message.from_user;
	    create_time = message.create_time;
	    title = message.title;
	    content = message.content;
    }

    /**
     * Returns null when no user is attached instead of calling through.
     */
    public String getHeader(){
    	if(user == null){
    		return null;
    	}
    	return user.getUrl();
    }
    
    /**
     * Reads user directly, so the row must have a user.
     */
    public int getUserId(){
    	return user.id;
    }
    
    public int getMessageId() {
    	return id;
    }

    /**
     * Sorts the freshly built list in place; a null MessageContent gives a null result, returned
     * unsorted.
     */
    public static ArrayList<UniformMessage> getSortedUniformMessageList(MessageContent message) {
    	ArrayList<UniformMessage> uniformList = getUniformMessageList(message);
    	MessageComparator comp = new MessageComparator();
    	if (uniformList != null) {
    		Collections.sort(uniformList, comp);
    	}
    	return uniformList;
    }
    
    public static ArrayList<UniformMessage> getUniformMessageList(MessageContent message) {
        // Returns null, not an empty list, when message is null; any null sublist is skipped.
        ArrayList<UniformMessage> uniformList = new ArrayList<UniformMessage>();
        if(message == null) {
        	uniformList = null;
        } else {
	        // Groups are appended as comments, replies, likes, chosen, then system;
	        // Collections.sort is stable, so rows with equal create_time keep this order after
	        // sorting.
	        List<BaseComment> commentList = message.getComments();
	        if (commentList != null) {
	            for(BaseComment tmp : commentList) {
	                UniformMessage uniformItem = new UniformMessage(tmp, false);
	                uniformList.add(uniformItem);
	            }
	        }
	        List<BaseComment> replyList = message.getReplys();
	        if (replyList != null) {
	            for(BaseComment tmp : replyList) {
	                UniformMessage uniformItem = new UniformMessage(tmp, true);
	                uniformList.add(uniformItem);
	            }
	        }
	        List<BaseLike> likeList = message.getLikes();
	        if (likeList != null) {
	            for(BaseLike tmp : likeList) {
	                UniformMessage uniformItem = new UniformMessage(tmp);
	                uniformList.add(uniformItem);
	            }
	        }
	        List<BaseChoosen> choosenList = message.getChoosens();
	        if (choosenList != null) {
	            for(BaseChoosen tmp : choosenList) {
	                UniformMessage uniformItem = new UniformMessage(tmp);
	                uniformList.add(uniformItem);
	            }
	        }
	        List<BaseMessage> systemList = message.getSystems();
	        if (systemList != null) {
	            for(BaseMessage tmp : systemList) {
	                UniformMessage uniformItem = new UniformMessage(tmp);
	                uniformList.add(uniformItem);
	            }
	        }
        }
        return uniformList;
    }
       
    // Orders messages newest first
    static class MessageComparator implements Comparator{
    	@Override
    	public int compare(Object lhs, Object rhs) {
    		UniformMessage a=(UniformMessage)lhs;
    		UniformMessage b=(UniformMessage)rhs;
    		// Swapping the arguments gives descending order: create_time 200 sorts before 100, and
    		// equal times return 0.
    		return Long.compare(b.create_time, a.create_time);
    	}
    }
}
