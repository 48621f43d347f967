/*
 * Serializable, cloneable note whose status is kept as a string code and exposed both as a boolean
 * published flag and as integer state constants. setNoteState and getNoteState convert between the
 * int constants and the strings, while setState and getState only distinguish published from
 * draft. Author details are read through the user object. A nested comparator orders notes by
 * creation time, newest first.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.Comparator;

public class BaseNote implements Serializable,  Cloneable 
{

	/**
	 * Integer codes 0 to 5 each pair with one status string below; setNoteState and getNoteState
	 * rely on this pairing.
	 */
	public static final int NOTE_SATE_EDIT = 0;//草稿

	public static final int NOTE_SATE_ACTD = 1;//已发布

	public static final int NOTE_SATE_UPLOADING = 2;//上传中

	public static final int NOTE_SATE_ERROR = 3;//上传错误

	public static final int NOTE_SATE_FROZ = 4;//待审核（被冻结）

	public static final int NOTE_SATE_HIDD = 5;//隐藏

	private final String NOTE_STATE_ACTD_STRING = "actd";

	private final String NOTE_STATE_EDIT_STRING = "edit";

	private final String NOTE_STATE_UPLOADING_STRING = "uploading";

	private final String NOTE_STATE_ERROR_STRING = "error";

	private final String NOTE_STATE_FROZEN_STRING = "froz";

	private final String NOTE_STATE_HIDDEN_STRING = "hidd";

	protected Boolean isSelected;

	protected int id;

	protected UserModel user;

	protected String status;

	protected String title;

	protected BaseImage cover;

	protected String type;
	
	/**
	 * Starts non-null, so getAddress has a value before setAddress is called.
	 */
	protected String address = "";
	
	protected int community_id;			//贴纸id
	
	protected int comment_count;

	protected int like_count;

	protected int read_count;

	protected long create_time;

	protected long update_time;
	
	private Boolean isHidden;	// 是否隐藏
	

	public BaseNote() {
		super();
		// New notes start as drafts, unselected and not hidden.
		status = "edit";
		isSelected = false;
		isHidden = false;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCover(BaseImage cover) {
		this.cover = cover;
	}

	public void setDate(long date) {
		// Writes update_time, the field getDate returns; create_time has its own accessors.
		this.update_time = date;
	}

	public void setCommentCount(int count) {
		this.comment_count = count;
	}

	public void setLikeCount(int count) {
		this.like_count = count;
	}

	public void setState(Boolean state) {
		// True stores "actd" and false stores "edit", overwriting codes such as uploading or
		// hidden.
		this.status = state ? NOTE_STATE_ACTD_STRING : NOTE_STATE_EDIT_STRING;
	}

	public void setSelected(Boolean selected) {
		this.isSelected = selected;
	}

	public Boolean getSelected() {
		return isSelected;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public UserModel getUser() {
		return user;
	}

	public int getUserId() {
		return user.getUrlId();
	}

	public String getUserNick() {
		return user.getNick();
	}

	public String getUserURL() {
		return user.getUrl();
	}

	public long getUpdate() {
		// Returns the author's update date, not this note's update_time.
		return user.getUpdateDate();
	}

	public BaseImage getCover() {
		return cover;
	}

	public long getDate() {
		return update_time;
	}

	public long getCreateDate()
	{
		return this.create_time;
	}
	
	public void setCreateDate(long time)
	{
	  this.create_time = time;
	}
	
	public int getCommentCount() {
		return comment_count;
	}

	public int getLikeCount() {
		return like_count;
	}

	public int getBrowseCount() {
		return read_count;
	}

	public Boolean getState() {
		// True only for "actd"; uploading, error, frozen and hidden notes all read false.
		return status.equals(NOTE_STATE_ACTD_STRING);
	}

	public String getUrlWithUpdateTime() {
		return user.getUrl();
	}

	public void setNoteState(int noteState) {
		// Codes outside 0 to 5 leave status unchanged.
		switch (noteState) {
		case NOTE_SATE_EDIT:
			status = NOTE_STATE_EDIT_STRING;
			break;
		case NOTE_SATE_ACTD:
			status = NOTE_STATE_ACTD_STRING;
			break;
		case NOTE_SATE_UPLOADING:
			status = NOTE_STATE_UPLOADING_STRING;
			break;
		case NOTE_SATE_ERROR:
			status = NOTE_STATE_ERROR_STRING;
			break;
		case NOTE_SATE_FROZ:
			status = NOTE_STATE_FROZEN_STRING;
			break;
		case NOTE_SATE_HIDD:
			status = NOTE_STATE_HIDDEN_STRING;
			break;
		}
	}

	public int getNoteState() {
		// Unknown status strings yield -1; status must be non-null.
		return status.equals(NOTE_STATE_EDIT_STRING) ? NOTE_SATE_EDIT
				: status.equals(NOTE_STATE_ACTD_STRING) ? NOTE_SATE_ACTD
						: status.equals(NOTE_STATE_UPLOADING_STRING) ? NOTE_SATE_UPLOADING
								: status.equals(NOTE_STATE_ERROR_STRING) ? NOTE_SATE_ERROR
										: status.equals(NOTE_STATE_FROZEN_STRING) ? NOTE_SATE_FROZ
												: status.equals(NOTE_STATE_HIDDEN_STRING) ? NOTE_SATE_HIDD
														: -1;
	}

	public void setType(int type) {
		// 0 stores "nm" and 1 stores "cv"; any other value leaves type as it was.
		switch (type) {
		case 0:
			this.type = "nm";
			break;
		case 1:
			this.type = "cv";
			break;
		default:
			break;

		}
	}

	public int getType() {
		// Only "cv" reads as 1; null and every other string read as 0.
		return (type == null || type.equals("") || type.equals("nm")) ? 0
				: type.equals("cv") ? 1 : 0;
	}

	public void setAddress(String address){
		this.address = address;
	}
	
	public String getAddress(){
		return address;
	}
	
	public void setCommunityId(int id){
		this.community_id = id;
	}
	
	public int getCommunityid(){
		return community_id;
	}

	/**
	 * isHidden is separate from status, so setting it does not change getNoteState.
	 */
	public void setHidden(Boolean isHidden) {
		this.isHidden = isHidden;
	}

	public Boolean getHidden() {
		return isHidden;
	}
	
	//复制对象
	@Override
	public Object clone() {
		Object o = null;
		try {
	        // Shallow copy: the clone shares its user and cover objects with this note.
	        o = super.clone();
	    }
		catch(CloneNotSupportedException e) {
			 
		}  
	    return o;  
	}
	


	/**
	 * 
	 * Description: 比较两个BaseNote对象的创建时间，便于对articlelist数据集按照创建时间降序排序
	 * 
	 */
	public static class BaseNoteComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {

			BaseNote a = ((BaseNote) lhs);
			BaseNote b = (BaseNote) rhs;
			// The arguments are swapped so that later create_time sorts first; times 100 and 200
			// come out as 200, then 100. Items that are not BaseNote objects cause a
			// ClassCastException.
			return Long.compare(b.create_time, a.create_time);		
		}

	}
}
