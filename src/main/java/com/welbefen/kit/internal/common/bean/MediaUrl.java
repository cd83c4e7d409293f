/*
 * Serializable description of one media file: its name, size, thumbnail, preview and source URLs,
 * and the message, conversation and file it belongs to. The ids default to -1 until they are set,
 * and hashString derives a key from the two URLs.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MediaUrl implements Serializable {
	private static final long serialVersionUID = 5839486274937821776L;

	private String fileName;
	private long contentLength;
	/** Thumbnail URL */
	private String thumbnailUrl;

	/** Preview URL */
	private String previewUrl;

	/** Source URL */
	private String sourceUrl;

	/** Message ID */
	private int messageId = -1;

	/** Conversation ID **/
	private int conversationId = -1;

	/** File ID */
	private int fileId = -1;

	/** Uploaded by the current user */
	private boolean isMyUpload = false;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public boolean isMyUpload() {
		return isMyUpload;
	}

	public void setMyUpload(boolean uploadMe) {
		this.isMyUpload = uploadMe;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public int getConversationId() {
		return this.conversationId;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getContentLength() {
		return this.contentLength;
	}

	/**
	 * Combines the previewUrl and sourceUrl hashes with prime 31 and counts a null as 1. With both
	 * null the result is 31*(31*1+1)+1 = 993, giving "993". The int arithmetic wraps, so the
	 * string may be negative, and the other fields do not change it.
	 */
	public String hashString() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((previewUrl == null) ? 1 : previewUrl.hashCode());
		result = prime * result + ((sourceUrl == null) ? 1 : sourceUrl.hashCode());
		return Integer.toString(result);
	}
}
