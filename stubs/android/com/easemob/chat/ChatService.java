// Stand-in for the Easemob (环信) instant-messaging service, which is not rebuilt: it keeps the
// conversations of the signed-in chat user in memory while the process lives. Nothing leaves the
// device and no other party ever answers.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatService {

	public static class Message {
		public final String from;
		public final String to;
		public final String text;
		public final long time;
		/** sent by the signed-in user */
		public final boolean outgoing;

		Message(String from, String to, String text, boolean outgoing) {
			this.from = from;
			this.to = to;
			this.text = text;
			this.outgoing = outgoing;
			this.time = System.currentTimeMillis();
		}
	}

	public interface MessageListener {
		/** called on the thread that added the message */
		void onMessage(Message msg);
	}

	public interface CallBack {
		void onSuccess();

		void onError(int code, String message);
	}

	private static final ChatService instance = new ChatService();

	private String user;
	private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	public static ChatService getInstance() {
		return instance;
	}

	/** no server checks the password: any non-empty user signs in; another user starts empty */
	public void login(String name, String password, CallBack cb) {
		boolean ok;
		synchronized (this) {
			ok = name != null && name.length() > 0;
			if (ok && !name.equals(user)) {
				user = name;
				conversations.clear();
			}
		}
		if (cb != null) {
			if (ok)
				cb.onSuccess();
			else
				cb.onError(1, "no chat user");
		}
	}

	public void logout(CallBack cb) {
		synchronized (this) {
			user = null;
			conversations.clear();
		}
		if (cb != null)
			cb.onSuccess();
	}

	/** null when nobody is signed in */
	public Message sendText(String to, String text) {
		Message msg;
		synchronized (this) {
			if (user == null)
				return null;
			msg = new Message(user, to, text, true);
			add(to, msg);
		}
		notifyListeners(msg);
		return msg;
	}

	/** the messages exchanged with another user, oldest first */
	public synchronized List<Message> getConversation(String other) {
		List<Message> list = conversations.get(other);
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	public void addMessageListener(MessageListener l) {
		listeners.add(l);
	}

	public void removeMessageListener(MessageListener l) {
		listeners.remove(l);
	}

	private void add(String other, Message msg) {
		List<Message> list = conversations.get(other);
		if (list == null) {
			list = new ArrayList<Message>();
			conversations.put(other, list);
		}
		list.add(msg);
	}

	private void notifyListeners(Message msg) {
		for (MessageListener l : listeners)
			l.onMessage(msg);
	}
}
