package com.jalleto.customer.bean;

/**
 * 接口返回的公共部分: result 和 message.
 */
public class BaseResponce {

	/**
	 * Kept as a string because success() parses it.
	 */
	private String result;
	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 成功: result 为正整数. 通常是 1; Favorites&add 成功时 result 是新收藏的 id,
	 * 失败码为 0 或负数 (如 -604 已收藏).
	 */
	public boolean success() {
		try {
			// Surrounding spaces are trimmed. "1" and "57" succeed, while "0", "-604", "" and
			// "abc" fail.
			return result != null && Integer.parseInt(result.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
