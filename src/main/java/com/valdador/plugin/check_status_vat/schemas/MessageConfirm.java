/*
 * A bean holding a message, a title, a comment text and a flag saying whether that comment is to
 * be added.
 */
package com.valdador.plugin.check_status_vat.schemas;

public class MessageConfirm {
	private String msg;
	private String title;
	private String commentMsg;
	/**
	 * Starts as false rather than null, so getAddComment returns false before any setter call;
	 * setAddComment can still store null.
	 */
	private Boolean addComment = false;
	
	public String getMsg() {
		return msg;
	}

	public String getTitle() {
		return title;
	}

	public String getCommentMsg() {
		return commentMsg;
	}

	public Boolean getAddComment() {
		return addComment;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCommentMsg(String commentMsg) {
		this.commentMsg = commentMsg;
	}

	public void setAddComment(Boolean addComment) {
		this.addComment = addComment;
	}
}
