package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The text and type of one item comment.
 */
public class PVOItemComment {
	
	public PVOItemComment(){}
	
	public PVOItemComment(String comment, int commentType) {
		Comment = comment;
		CommentType = commentType;
	}

	/**
	 * The quick summary shows COMMENT_TYPE_LOADING comments as "Origin Comments" and
	 * COMMENT_TYPE_UNLOADING comments as "Delivery Comments".
	 */
	public static final int COMMENT_TYPE_LOADING = 0;
	public static final int COMMENT_TYPE_UNLOADING = 1;
	
	private String Comment;
	private int CommentType;
	
	/**
	 * @return the comment
	 */
	public String getComment() {
		return Comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		Comment = comment;
	}
	/**
	 * @return the commentType
	 */
	public int getCommentType() {
		return CommentType;
	}
	/**
	 * @param commentType the commentType to set
	 */
	public void setCommentType(int commentType) {
		CommentType = commentType;
	}
}
