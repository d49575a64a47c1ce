/*
 * Each public wrapper sends one command to the feed and walks the parsed XML with children(). It
 * turns the elements it needs into ContentValues and passes the whole list to replaceRows. A
 * route's rows in a table therefore change only after the fetch and parse have fully succeeded.
 * Any network, parse or number error is thrown before the database is touched.
 * MessagesRoutesWrapper writes to the shared global variables instead of the database, and
 * Preparehtmlschedule reads back what the four-argument RoutesScheduleWrapper stored.
 */
package com.solsavel.brooklyntransit;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the transit feed (XML over HTTP, one command a request) and stores what it reads in the
 * database, or for the message board in the global variables, where the screens read it.
 */
public class BrooklynTransitFeedUtilities {

	/**
	 * Shared with the caller; every method here opens and closes it, so a call must not fall
	 * inside the caller's own open()/close() read.
	 */
	private BrooklynTransitDbUtilities dbobj;
	private BrooklynTransitGlobalVariables gvref;

	public BrooklynTransitFeedUtilities(BrooklynTransitDbUtilities dbobj, BrooklynTransitGlobalVariables gvref) {
		this.dbobj = dbobj;
		this.gvref = gvref;
	}

	/** Fetches one command, such as "routeConfig&r=B41", and returns the answer's root element. */
	private Element fetch(String command) throws Exception {
		// The command goes into the query string exactly as given, so callers pass each value
		// through enc first; route tag B41, for example, ends the request with
		// ?command=routeConfig&r=B41.
		HttpURLConnection conn = (HttpURLConnection) new URL(BrooklynTransitGlobalVariables.FeedAddress + "?command=" + command).openConnection();
		try {
			// An HTTP error status makes getInputStream throw, and the exception reaches the
			// wrapper's caller.
			InputStream in = conn.getInputStream();
			// The whole document is parsed before the finally block disconnects, so the returned
			// element no longer needs the connection.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			conn.disconnect();
		}
	}

	private static String enc(String value) throws Exception {
		// Percent-encodes one value for the query string; a space becomes + and & becomes %26, so
		// a value cannot split the command.
		return URLEncoder.encode(value, "UTF-8");
	}

	/** The child elements of parent named name, in document order. */
	private static List<Element> children(Element parent, String name) {
		// Only direct children are collected, unlike getElementsByTagName, so a stop inside a
		// direction is never mixed up with a stop directly under the route.
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				found.add((Element) n);
		return found;
	}

	/** Replaces the stored routes with the feed's route list. Every caller passes null: all routes. */
	public void RoutesWrapper(String routeTag) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Element route : children(fetch("routeList"), "route")) {
			ContentValues cv = new ContentValues();
			cv.put("routename", route.getAttribute("title"));
			cv.put("routetag", route.getAttribute("tag"));
			rows.add(cv);
		}
		// A null where deletes every route. Autoincrement gives the new rows ids above all earlier
		// ones, so routes the feed has dropped disappear.
		dbobj.replaceRows("routes", null, null, rows);
	}

	/** Sets the message board's text and affected stops to those of the route's messages. */
	public void MessagesRoutesWrapper(String routeTag) throws Exception {
		// Cleared before the fetch, so when the fetch throws, the board holds no message instead
		// of the previous route's.
		gvref.MessageText = "";
		gvref.messagestopslist = new ArrayList<String>();
		gvref.MessagesStopsListCount = 0;
		String text = "";
		ArrayList<String> stops = new ArrayList<String>();
		for (Element route : children(fetch("messages&r=" + enc(routeTag)), "route"))
			for (Element message : children(route, "message")) {
				for (Element t : children(message, "text"))
					text += (text.equals("") ? "" : "\n\n") + t.getTextContent();
				// A stop named by several messages is added once per message.
				for (Element configured : children(message, "routeConfiguredForMessage"))
					for (Element stop : children(configured, "stop"))
						stops.add(stop.getAttribute("title"));
			}
		// The list and its count are set together at the end, so they always agree.
		gvref.messagestopslist = stops;
		gvref.MessagesStopsListCount = stops.size();
		gvref.MessageText = text;
	}

	/** Stores the route's stops with the title of each direction they lie in. */
	public void RouteConfigWrapperTerse(String routeTag) throws Exception {
		RouteConfig(routeTag, true, false);
	}

	/** Stores the route's stops and the points of its paths. */
	public void RouteConfigWrapper(String routeTag) throws Exception {
		RouteConfig(routeTag, true, true);
	}

	/** Stores the points of the route's paths only. */
	public void RouteConfigWrapperOnlyPoint(String routeTag) throws Exception {
		RouteConfig(routeTag, false, true);
	}

	private void RouteConfig(String routeTag, boolean storeStops, boolean storePoints) throws Exception {
		// Without points, the command asks for the terse answer. get(0) throws
		// IndexOutOfBoundsException when the answer has no route element, before anything is
		// stored.
		Element route = children(fetch("routeConfig&r=" + enc(routeTag) + (storePoints ? "" : "&terse")), "route").get(0);
		if (storeStops) {
			// Stop details sit in the route-level stop elements, and a direction refers to its
			// stops only by tag, so the details are indexed by tag first.
			Map<String, Element> stops = new HashMap<String, Element>();
			for (Element stop : children(route, "stop"))
				stops.put(stop.getAttribute("tag"), stop);
			List<ContentValues> rows = new ArrayList<ContentValues>();
			// One row is made per stop per direction, in the feed's direction order and stop
			// order; getrouteDirections and getrouteConfigDetail depend on that order through _id.
			for (Element direction : children(route, "direction"))
				for (Element ref : children(direction, "stop")) {
					Element stop = stops.get(ref.getAttribute("tag"));
					ContentValues cv = new ContentValues();
					cv.put("routetag", routeTag);
					cv.put("directiontitle", direction.getAttribute("title"));
					cv.put("stoptag", stop.getAttribute("tag"));
					cv.put("stoptitle", stop.getAttribute("title"));
					cv.put("stopid", stop.getAttribute("stopId"));
					cv.put("latitude", Float.parseFloat(stop.getAttribute("lat")));
					cv.put("longitude", Float.parseFloat(stop.getAttribute("lon")));
					rows.add(cv);
				}
			// Only this route's rows are replaced; other routes' stops stay stored.
			dbobj.replaceRows("routeconfig", "routetag = ?", new String[] {routeTag}, rows);
		}
		if (storePoints) {
			List<ContentValues> rows = new ArrayList<ContentValues>();
			List<Element> paths = children(route, "path");
			// p numbers the paths 0, 1, 2 in feed order, and the route map starts a new line
			// whenever p changes.
			for (int p = 0; p < paths.size(); p++)
				for (Element point : children(paths.get(p), "point")) {
					ContentValues cv = new ContentValues();
					cv.put("routetag", routeTag);
					cv.put("pathindex", p);
					cv.put("latitude", Float.parseFloat(point.getAttribute("lat")));
					cv.put("longitude", Float.parseFloat(point.getAttribute("lon")));
					rows.add(cv);
				}
			dbobj.replaceRows("routepoints", "routetag = ?", new String[] {routeTag}, rows);
		}
	}

	/** Stores the route's timetables: the direction, service class and schedule class of each. */
	public void RoutesScheduleWrapper(String routeTag) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// Each route element in the schedule answer is one timetable; only the three attributes
		// that identify it are stored here.
		for (Element timetable : children(fetch("schedule&r=" + enc(routeTag)), "route")) {
			ContentValues cv = new ContentValues();
			cv.put("routetag", routeTag);
			cv.put("direction", timetable.getAttribute("direction"));
			cv.put("serviceclass", timetable.getAttribute("serviceClass"));
			cv.put("scheduleclass", timetable.getAttribute("scheduleClass"));
			rows.add(cv);
		}
		dbobj.replaceRows("routeschedule", "routetag = ?", new String[] {routeTag}, rows);
	}

	/** Stores the times of one of the route's timetables, trip by trip. */
	public void RoutesScheduleWrapper(String routeTag, String direction, String serviceClass, String scheduleClass) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Element timetable : children(fetch("schedule&r=" + enc(routeTag)), "route")) {
			// A timetable is kept only when all three attributes match exactly; every other
			// timetable is skipped.
			if (!(timetable.getAttribute("direction").equals(direction) && timetable.getAttribute("serviceClass").equals(serviceClass)
					&& timetable.getAttribute("scheduleClass").equals(scheduleClass)))
				continue;
			// The header maps each stop tag to its title, so every stored time can carry a
			// readable stop title.
			Map<String, String> titles = new HashMap<String, String>();
			for (Element header : children(timetable, "header"))
				for (Element stop : children(header, "stop"))
					titles.put(stop.getAttribute("tag"), stop.getTextContent());
			List<Element> trips = children(timetable, "tr");
			// trip counts tr elements from 0 within the matching timetable, and
			// Preparehtmlschedule starts a new table row whenever it changes.
			for (int trip = 0; trip < trips.size(); trip++)
				for (Element stop : children(trips.get(trip), "stop")) {
					ContentValues cv = new ContentValues();
					cv.put("routetag", routeTag);
					cv.put("direction", direction);
					cv.put("serviceclass", serviceClass);
					cv.put("scheduleclass", scheduleClass);
					cv.put("tripindex", trip);
					// A time whose tag is missing from the header is stored with a null title.
					cv.put("stoptitle", titles.get(stop.getAttribute("tag")));
					cv.put("time", stop.getTextContent());
					rows.add(cv);
				}
		}
		// Deletes every stored time of the route, not just this timetable's, so only the last
		// timetable fetched for a route is kept.
		dbobj.replaceRows("scheduletimes", "routetag = ?", new String[] {routeTag}, rows);
	}

	/** An HTML page of the stored timetable: a column per stop and a row per trip. */
	public String Preparehtmlschedule(String routeName, String routeTag, String direction, String serviceClass, String scheduleClass) {
		StringBuilder header = new StringBuilder("<tr>");
		StringBuilder trips = new StringBuilder();
		dbobj.open();
		Cursor cur = dbobj.getScheduleTimes(routeTag, direction, serviceClass, scheduleClass);
		// Starting at -1, which no tripindex equals, makes the first row open a <tr> without
		// closing one; each later change of trip closes the previous row and opens the next.
		int trip = -1;
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			if (cur.getInt(0) != trip) {
				trips.append(trip < 0 ? "<tr>" : "</tr>\n<tr>");
				trip = cur.getInt(0);
			}
			// Header cells come from trip 0 alone. Other trips add only data cells, so the columns
			// line up only when every trip lists the same stops in the same order.
			if (trip == 0)
				header.append("<th>").append(TextUtils.htmlEncode(cur.getString(1))).append("</th>");
			trips.append("<td>").append(TextUtils.htmlEncode(cur.getString(2))).append("</td>");
		}
		cur.close();
		dbobj.close();
		// When nothing is stored, trip is still -1 and the table holds only the empty header row,
		// with no unmatched </tr>.
		return "<html><body><h3>Route : " + TextUtils.htmlEncode(routeName) + "</h3><p>Direction : " + TextUtils.htmlEncode(direction)
				+ "<br/>Service Class : " + TextUtils.htmlEncode(serviceClass) + "<br/>Schedule Class : " + TextUtils.htmlEncode(scheduleClass)
				+ "</p>\n<table border=\"1\">\n" + header + "</tr>\n" + trips + (trip < 0 ? "" : "</tr>") + "\n</table></body></html>";
	}

	/** Replaces the stored predictions of the stop with the feed's. */
	public void PredictionsWrapper(String routeTag, String stopTag, String routeName, String stopTitle) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// The answer can hold several predictions elements, each with direction children that hold
		// prediction elements; all of them are flattened into rows.
		for (Element predictions : children(fetch("predictions&r=" + enc(routeTag) + "&s=" + enc(stopTag)), "predictions"))
			for (Element direction : children(predictions, "direction"))
				for (Element prediction : children(direction, "prediction")) {
					ContentValues cv = new ContentValues();
					cv.put("routetag", routeTag);
					cv.put("stoptag", stopTag);
					cv.put("routename", routeName);
					cv.put("stoptitle", stopTitle);
					cv.put("directiontitle", direction.getAttribute("title"));
					// parseInt throws on a missing or non-numeric minutes attribute, which leaves
					// the stored predictions unchanged.
					cv.put("minutes", Integer.parseInt(prediction.getAttribute("minutes")));
					cv.put("vehicle", prediction.getAttribute("vehicle"));
					rows.add(cv);
				}
		// The replacement is keyed on both tags, so other stops' predictions stay stored.
		dbobj.replaceRows("predictions", "routetag = ? AND stoptag = ?", new String[] {routeTag, stopTag}, rows);
	}

	/** Replaces the stored positions of the route's vehicles with the feed's. */
	public void VehicleLocationsWrapper(String routeTag) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Element vehicle : children(fetch("vehicleLocations&r=" + enc(routeTag) + "&t=0"), "vehicle")) {
			ContentValues cv = new ContentValues();
			cv.put("routetag", routeTag);
			cv.put("vehicleid", vehicle.getAttribute("id"));
			cv.put("latitude", Float.parseFloat(vehicle.getAttribute("lat")));
			cv.put("longitude", Float.parseFloat(vehicle.getAttribute("lon")));
			rows.add(cv);
		}
		// Only this route's vehicles are replaced, so a vehicle that left the feed disappears from
		// the map's next read.
		dbobj.replaceRows("vehicles", "routetag = ?", new String[] {routeTag}, rows);
	}
}
