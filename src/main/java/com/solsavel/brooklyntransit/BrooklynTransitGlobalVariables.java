/*
 * Holds mutable state that a screen and the feed utilities it creates share by reference. The feed
 * address is static, so every instance shares it.
 */
package com.solsavel.brooklyntransit;

import java.util.ArrayList;

/**
 * Values shared between a screen and the feed utilities it creates: the message board's state and
 * the address of the transit feed.
 */
public class BrooklynTransitGlobalVariables {

	/**
	 * The transit feed. It points at the feed stand-in on this machine (stubs/feed).
	 */
	public static String FeedAddress = "http://127.0.0.1:8917/service/publicXMLFeed";

	/** 0 routes not loaded yet, 1 the message board cycles, 2 the message board stops. */
	public volatile int InitializeMessage = 0;

	/** The last route's message text, "" when the route has none. */
	public String MessageText = "";

	/** Titles of the stops that the last route's message names. */
	public ArrayList<String> messagestopslist = new ArrayList<String>();

	/**
	 * Always set together with messagestopslist to that list's size in MessagesRoutesWrapper.
	 */
	public int MessagesStopsListCount = 0;
}
