/*
 * Prints the stack trace of an exception carried by an UpdateMessages, otherwise prints the
 * message key; other message types are ignored.
 */
package net.fenlanix.util;

import java.util.Observable;
import java.util.Observer;

import net.fenlanix.common.UpdateMessages;

/**
 * Observer implementation, which dumps all incoming messages
 */
public class TransformationObserver implements Observer {
	@Override
	public void update(Observable source, Object message) {
		if(message instanceof UpdateMessages) {
			UpdateMessages msg = (UpdateMessages) message;
			Object data = msg.getData();
			if(data != null && data instanceof Exception) {
				((Exception) data).printStackTrace();
			}
			else {
				System.out.println("received message " + msg.getKey());
			}
		}
	}
}
