/*
 * Wraps a single VersionData holding the current version string, an update type, a title, remark
 * lines and an address.
 */
package com.jalleto.customer.bean;

/** 版本 (Other&version): type 0 无更新, 1 可选, 其他 强制. */
public class VersionInfoResponce extends BaseResponce {

	public static class VersionData {

		private String now;
		/**
		 * Read against the class comment: for example, 2 is neither 0 nor 1, so it falls under the
		 * forced case.
		 */
		private int type;
		private String title;
		/**
		 * An array of remark lines that stays null if never set.
		 */
		private String[] remark;
		private String address;

		public String getNow() {
			return now;
		}

		public void setNow(String now) {
			this.now = now;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String[] getRemark() {
			return remark;
		}

		public void setRemark(String[] remark) {
			this.remark = remark;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	private VersionData data;

	public VersionData getData() {
		return data;
	}

	public void setData(VersionData data) {
		this.data = data;
	}
}
