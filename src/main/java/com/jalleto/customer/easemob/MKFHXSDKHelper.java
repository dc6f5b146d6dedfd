/*
 * Wraps ChatService for customer-service chat, using the chat name and password stored in
 * SharedSetting as the account. onInit must run first: it keeps the application context and
 * attempts a login. sendText and getMessages each call login again, so they act for whichever
 * account is stored at that moment, and they return false or an empty list when none is stored.
 * Message listeners and logout are passed straight through to ChatService.
 */
package com.jalleto.customer.easemob;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.ChatService;
import com.jalleto.customer.util.SharedSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信客服聊天：账号为登录时保存的 SharedSetting 聊天用户名/密码
 */
public class MKFHXSDKHelper {

	/**
	 * Set by the constructor, so getInstance returns null until a helper has been constructed, and
	 * the most recently constructed one after that.
	 */
	private static MKFHXSDKHelper instance;
	private Context appContext;

	public MKFHXSDKHelper() {
		instance = this;
	}

	public static MKFHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		appContext = context.getApplicationContext();
		login();
	}

	/** 是否有聊天账号（登录后由服务端下发） */
	public boolean hasChatAccount() {
		// A null appContext, meaning onInit has not run yet, counts the same as having no account.
		return appContext != null && !TextUtils.isEmpty(SharedSetting.getUserChatName(appContext))
				&& !TextUtils.isEmpty(SharedSetting.getUserChatPsw(appContext));
	}

	/** 以当前保存的聊天账号登录聊天服务（账号变了则切换） */
	private boolean login() {
		if (!hasChatAccount())
			return false;
		// The callback is null, so the outcome of the login is never reported here; returning true
		// only means an account was present.
		ChatService.getInstance().login(SharedSetting.getUserChatName(appContext),
				SharedSetting.getUserChatPsw(appContext), null);
		return true;
	}

	/** 给 toUser 发文字消息；无聊天账号或内容为空时返回false */
	public boolean sendText(String toUser, String text) {
		if (TextUtils.isEmpty(toUser) || TextUtils.isEmpty(text) || !login())
			return false;
		// Success means ChatService handed back a non-null message.
		return ChatService.getInstance().sendText(toUser, text) != null;
	}

	/** 与 user 的会话消息，旧的在前；无聊天账号时为空 */
	public List<ChatService.Message> getMessages(String user) {
		if (!login())
			return new ArrayList<ChatService.Message>();
		return ChatService.getInstance().getConversation(user);
	}

	/** 新消息（含自己发出的）监听，在添加消息的线程回调 */
	public void addMessageListener(ChatService.MessageListener listener) {
		ChatService.getInstance().addMessageListener(listener);
	}

	public void removeMessageListener(ChatService.MessageListener listener) {
		ChatService.getInstance().removeMessageListener(listener);
	}

	public void logout(ChatService.CallBack callback) {
		ChatService.getInstance().logout(callback);
	}
}
