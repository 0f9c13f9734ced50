/*
 * Holds the one comment in progress for the whole process in static fields. setEvent and
 * setLoginType store the target and the login, setMessage and setAlsoPostToWall store the content,
 * and post hands all of them to the social controller. Only reset, post, setEvent and setLoginType
 * notify listeners; the message and flag setters are silent. The listener list is guarded by its
 * own lock, the other fields are not.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import java.util.ArrayList;

/**
 * Static container for the comment being written: the event, the message, the login to post it
 * with and whether it goes to the wall too. The comment dialog, the comment row and the login
 * dialogs share it, so a comment waiting for a login is posted once the login is done.
 */
public class CommentSession {

	public interface ICommentSessionListener {
		void commentSessionChanged();
	}

	private static final ArrayList<ICommentSessionListener> listeners = new ArrayList<ICommentSessionListener>();
	private static IPushEvent event;
	private static String message;
	private static byte loginType;
	private static boolean alsoPostToWall;
	private static boolean readyToSubmit;
	private static boolean submitted;

	/**
	 * Forgets the event, the message and the flags; listeners stay.
	 */
	public static void reset() {
		event = null;
		message = null;
		// Zero is the login type of a fresh session.
		loginType = 0;
		alsoPostToWall = false;
		readyToSubmit = false;
		submitted = false;
		notifyListeners();
	}

	/**
	 * Posts the message on the event with the chosen login, then marks the session submitted.
	 */
	public static void post() {
		// Sends whatever is stored at call time; nothing here checks that an event or a message
		// was set.
		PushPluginController.instance().getSocialController()
				.postComment(event, message, alsoPostToWall, loginType);
		// readyToSubmit is cleared before the listeners are told, so in their callback
		// isReadyToSubmit reads false and isSubmitted true.
		readyToSubmit = false;
		submitted = true;
		notifyListeners();
	}

	public static IPushEvent getEvent() {
		return event;
	}

	public static void setEvent(IPushEvent nuEvent) {
		event = nuEvent;
		notifyListeners();
	}

	public static byte getLoginType() {
		return loginType;
	}

	public static void setLoginType(byte nuLoginType) {
		loginType = nuLoginType;
		notifyListeners();
	}

	public static void setMessage(String nuMessage) {
		// Does not notify; listeners see the new message only with the next notifying change.
		message = nuMessage;
	}

	public static void setAlsoPostToWall(boolean postToWall) {
		alsoPostToWall = postToWall;
	}

	public static boolean isReadyToSubmit() {
		return readyToSubmit;
	}

	public static void setReadyToSubmit(boolean ready) {
		readyToSubmit = ready;
	}

	public static boolean isSubmitted() {
		return submitted;
	}

	public static void addListener(ICommentSessionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeListener(ICommentSessionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private static void notifyListeners() {
		ICommentSessionListener[] copy;
		synchronized (listeners) {
			// The list is copied under the lock and the listeners are called outside it, so a
			// listener may add or remove listeners during its callback without a concurrent
			// modification error and without holding the lock.
			copy = listeners.toArray(new ICommentSessionListener[listeners.size()]);
		}
		for (int i = 0; i < copy.length; i++) {
			copy[i].commentSessionChanged();
		}
	}
}
