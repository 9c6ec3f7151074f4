/*
 * Keeps a first-in, first-out queue of frame copies with running byte and frame totals; every
 * method synchronizes on the instance.
 */
package com.velvalia.app07;

import java.util.LinkedList;

public class FrameBuffer {
	int totalBytes = 0;
	int frameCount = 0;
	/**
	 * Holds only the type of the most recently pushed frame, not a type for each frame.
	 */
	int type = 0;

	LinkedList queue = new LinkedList();

	public synchronized int getFrameCount() {
		return frameCount;
	}

	public synchronized void push(int frameType, byte[] frame, int nSize) {
		type = frameType;
		totalBytes += nSize;
		frameCount++;
		byte[] nFrame = new byte[nSize];
		// Copies the first nSize bytes so the caller can reuse its buffer.
		System.arraycopy(frame, 0, nFrame, 0, nSize);
		queue.addLast(nFrame);
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	public synchronized byte[] pop() {
		if (queue.isEmpty())
			return null;
		byte[] frame = (byte[]) queue.removeFirst();
		totalBytes -= frame.length;
		frameCount--;
		return frame;
	}

	public synchronized void clear() {
		if (!queue.isEmpty()) {
			queue.clear();
		}

		totalBytes = 0;
		frameCount = 0;
	}
}
