package com.welrirel.viplugineclipse.viimplementation.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys recorded under one macro name, in the order they were typed.
 */
public class Macro implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final List<ViKeyEvent> events = new ArrayList<ViKeyEvent>();

	public Macro(String key) {
		this.key = key;
	}

	public void add(ViKeyEvent event) {
		events.add(event);
	}

	public String getKey() {
		return key;
	}

	public List<ViKeyEvent> getEvents() {
		return events;
	}
}
