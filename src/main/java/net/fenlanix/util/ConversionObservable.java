package net.fenlanix.util;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.fenlanix.common.UpdateMessages;

/**
 * Observable that sends UpdateMessages and keeps its observers, so that they can be handed on to
 * the readers that do the work.
 */
public class ConversionObservable extends Observable {
	private ArrayList<Observer> observers = new ArrayList<Observer>();

	@Override
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
		if (o != null && !observers.contains(o)) {
			observers.add(o);
		}
	}

	public ArrayList<Observer> getObservers() {
		return observers;
	}

	/**
	 * Observable only notifies after setChanged, so it must come first.
	 */
	public void doNotify(UpdateMessages msg) {
		setChanged();
		notifyObservers(msg);
	}
}
