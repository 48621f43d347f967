package com.belvarel.xnote.model;

import java.util.LinkedList;

/**
 * push, pop, isEmpty, size and Clear hold the lock; Last reads its field without it.
 */
public class Queue {
	private LinkedList<Object> list = new LinkedList<Object>();
	private Object _lastObject = null;
	String flag = "use";
	public void push(Object v) {
		synchronized (flag) {
			list.addLast(v);
			_lastObject = v;
		}
	}

	public Object pop() {
		synchronized (flag) {
			// Throws NoSuchElementException when the queue is empty.
			return list.removeFirst();
		}
	}

	public boolean isEmpty() {
		synchronized (flag) {
			return list.isEmpty();
		}
	}
	
	public int size(){
		synchronized (flag) {
			return list.size();
		}
	}
	
	/**
	 * Returns the last pushed value even after it is popped or the queue cleared.
	 */
	public Object Last(){
		return this._lastObject;
	}
	
	public void Clear(){
		synchronized (flag) {
			list.clear();
		}
	}
}
