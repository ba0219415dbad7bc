package com.valdador.client;

import com.valdador.pwfl.workflow.process.Process;

import java.util.Comparator;

/**
 * Orders processes by their created time, the earliest first.
 */
public class ProcessCreatedTimeComparator implements Comparator<Process> {

	@Override
	public int compare(Process first, Process second) {
		return first.getCreatedTime().compareTo(second.getCreatedTime());
	}
}
