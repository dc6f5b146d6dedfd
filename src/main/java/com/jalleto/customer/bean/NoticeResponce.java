/*
 * Notice reply with two optional parts: a text notice in Words and an image notice in Picture.
 * Both carry a noticeCode and the again flag. The picture adds an image URL with a type and a
 * linkId. Either part stays null when the reply leaves it out.
 */
package com.jalleto.customer.bean;

/** 公告 (Other&notice): 文字或图片; again "0" = 只显示一次. */
public class NoticeResponce extends BaseResponce {

	public static class Words {

		private String noticeCode;
		private String again;
		private String title;
		private String content;

		public String getNoticeCode() {
			return noticeCode;
		}

		public void setNoticeCode(String noticeCode) {
			this.noticeCode = noticeCode;
		}

		public String getAgain() {
			return again;
		}

		public void setAgain(String again) {
			this.again = again;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public static class Picture {

		/**
		 * Words and Picture are separate types that share the noticeCode and again fields; there
		 * is no common base.
		 */
		private String noticeCode;
		private String again;
		private String imgUrl;
		private int type;
		private String linkId;

		public String getNoticeCode() {
			return noticeCode;
		}

		public void setNoticeCode(String noticeCode) {
			this.noticeCode = noticeCode;
		}

		public String getAgain() {
			return again;
		}

		public void setAgain(String again) {
			this.again = again;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getLinkId() {
			return linkId;
		}

		public void setLinkId(String linkId) {
			this.linkId = linkId;
		}
	}

	/**
	 * Null when the reply has no text notice.
	 */
	private Words words;
	/**
	 * Null when the reply has no image notice.
	 */
	private Picture picture;

	public Words getWords() {
		return words;
	}

	public void setWords(Words words) {
		this.words = words;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}
}
