package com.special.iOximeter;

/**
 * Bounded FIFO of ints. HomeFragment pushes on the main thread while the drawing thread pops, so
 * every method holds the queue's lock. A full queue drops its oldest value.
 */
public class RQueue {
	private int[] m_data;
	private int m_head = 0;
	private int m_count = 0;

	public RQueue(int capacity) {
		m_data = new int[capacity];
	}

	public synchronized void Push(int value) {
		m_data[(m_head + m_count) % m_data.length] = value;
		if (m_count < m_data.length) {
			m_count++;
		} else {
			m_head = (m_head + 1) % m_data.length;
		}
	}

	// 队列为空时返回 0
	public synchronized int PopByte() {
		if (m_count == 0) {
			return 0;
		}
		int value = m_data[m_head];
		m_head = (m_head + 1) % m_data.length;
		m_count--;
		return value;
	}

	public synchronized int Count() {
		return m_count;
	}
}
