/*
 * Stand-in for the transit feed, which cannot be reached here. A small HTTP server on the JDK
 * alone that answers the feed's XML commands (routeList, messages, routeConfig, schedule,
 * predictions, vehicleLocations) by computing them from brooklyn-feed.txt beside it: routes, stops,
 * the minutes from each direction's first stop to each stop, and per service class the first and
 * last trip and the headway. Predictions and vehicle positions follow the timetable of today's
 * service class, in Brooklyn's time zone. Tests and the start launch it with start().
 */
package feedstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransitFeedStandIn {

	public static final int PORT = 8917;
	static final ZoneId BROOKLYN = ZoneId.of("America/New_York");

	static class Stop { String tag, title, lat, lon; }
	static class Direction { String tag, title; List<Stop> stops = new ArrayList<>(); List<Integer> minutes = new ArrayList<>(); }
	static class Service { String direction, serviceClass; int first, last, headway; }
	static class Message { String text; List<Stop> stops = new ArrayList<>(); }
	static class Route {
		String tag, title;
		List<Direction> directions = new ArrayList<>();
		List<Service> services = new ArrayList<>();
		List<Message> messages = new ArrayList<>();
	}
	/** One trip of a direction: when it leaves the first stop, in epoch milliseconds. */
	static class Trip { Direction direction; int number; long start; }

	final Map<String, Stop> stops = new HashMap<>();
	final Map<String, Route> routes = new LinkedHashMap<>();
	String scheduleClass = "";

	private static HttpServer server;

	/** Starts the stand-in on 127.0.0.1:PORT unless it already runs. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		TransitFeedStandIn feed = new TransitFeedStandIn(Files.readAllLines(Paths.get(System.getProperty("feed.data", "stubs/feed/brooklyn-feed.txt"))));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", feed::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Transit feed stand-in on http://127.0.0.1:" + PORT + "/");
	}

	TransitFeedStandIn(List<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "scheduleclass": scheduleClass = f[1]; break;
			case "stop": {
				Stop s = new Stop();
				s.tag = f[1]; s.title = f[2]; s.lat = f[3]; s.lon = f[4];
				stops.put(s.tag, s);
				break;
			}
			case "route": {
				Route r = new Route();
				r.tag = f[1]; r.title = f[2];
				routes.put(r.tag, r);
				break;
			}
			case "direction": {
				Direction d = new Direction();
				d.tag = f[2]; d.title = f[3];
				for (String stopAndMinutes : f[4].split(" ")) {
					String[] p = stopAndMinutes.split(":");
					d.stops.add(stops.get(p[0]));
					d.minutes.add(Integer.parseInt(p[1]));
				}
				routes.get(f[1]).directions.add(d);
				break;
			}
			case "service": {
				Service s = new Service();
				s.direction = f[2]; s.serviceClass = f[3];
				s.first = minutesOfDay(f[4]); s.last = minutesOfDay(f[5]); s.headway = Integer.parseInt(f[6]);
				routes.get(f[1]).services.add(s);
				break;
			}
			case "message": {
				Message m = new Message();
				m.text = f[2];
				for (String tag : f[3].split(",")) if (!tag.isEmpty()) m.stops.add(stops.get(tag));
				routes.get(f[1]).messages.add(m);
				break;
			}
			default: throw new IllegalArgumentException("Unknown record: " + line);
			}
		}
	}

	static int minutesOfDay(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	static String serviceClassOf(LocalDate day) {
		DayOfWeek d = day.getDayOfWeek();
		return d == DayOfWeek.SATURDAY ? "sat" : d == DayOfWeek.SUNDAY ? "sun" : "wkd";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The first-stop departures of a direction under one service class, in minutes of the day. */
	static List<Integer> departures(Route r, Direction d, String serviceClass) {
		List<Integer> times = new ArrayList<>();
		for (Service s : r.services)
			if (s.serviceClass.equals(serviceClass) && (s.direction.equals("*") || s.direction.equals(d.tag)))
				for (int t = s.first; t <= s.last; t += s.headway) times.add(t);
		return times;
	}

	/** The trips of a route from yesterday to tomorrow, each day under its own service class. */
	static List<Trip> trips(Route r, ZonedDateTime now) {
		List<Trip> trips = new ArrayList<>();
		for (int day = -1; day <= 1; day++) {
			LocalDate date = now.toLocalDate().plusDays(day);
			long midnight = date.atStartOfDay(BROOKLYN).toInstant().toEpochMilli();
			for (Direction d : r.directions) {
				List<Integer> starts = departures(r, d, serviceClassOf(date));
				for (int i = 0; i < starts.size(); i++) {
					Trip t = new Trip();
					t.direction = d;
					t.number = i;
					t.start = midnight + starts.get(i) * 60000L;
					trips.add(t);
				}
			}
		}
		return trips;
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>\n");
		Route r = routes.get(q.get("r"));
		String command = q.getOrDefault("command", "");
		int status = 200;
		if (command.equals("routeList")) {
			for (Route each : routes.values())
				out.append("<route tag=\"").append(esc(each.tag)).append("\" title=\"").append(esc(each.title)).append("\"/>\n");
		} else if (r == null) {
			status = 400;
			out.append("<Error shouldRetry=\"false\">Unknown command or route</Error>\n");
		} else if (command.equals("messages")) {
			out.append("<route tag=\"").append(esc(r.tag)).append("\">\n");
			for (Message m : r.messages) {
				out.append("<message><text>").append(esc(m.text)).append("</text>\n");
				if (!m.stops.isEmpty()) {
					out.append("<routeConfiguredForMessage tag=\"").append(esc(r.tag)).append("\">\n");
					for (Stop s : m.stops)
						out.append("<stop tag=\"").append(s.tag).append("\" title=\"").append(esc(s.title)).append("\"/>\n");
					out.append("</routeConfiguredForMessage>\n");
				}
				out.append("</message>\n");
			}
			out.append("</route>\n");
		} else if (command.equals("routeConfig")) {
			routeConfig(r, q.containsKey("terse"), out);
		} else if (command.equals("schedule")) {
			schedule(r, out);
		} else if (command.equals("predictions") && stops.containsKey(q.get("s"))) {
			predictions(r, stops.get(q.get("s")), ZonedDateTime.now(BROOKLYN), out);
		} else if (command.equals("vehicleLocations")) {
			vehicleLocations(r, ZonedDateTime.now(BROOKLYN), out);
		} else {
			status = 400;
			out.append("<Error shouldRetry=\"false\">Unknown command or stop</Error>\n");
		}
		out.append("</body>\n");
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	void routeConfig(Route r, boolean terse, StringBuilder out) {
		out.append("<route tag=\"").append(esc(r.tag)).append("\" title=\"").append(esc(r.title)).append("\">\n");
		List<Stop> listed = new ArrayList<>();
		for (Direction d : r.directions)
			for (Stop s : d.stops)
				if (!listed.contains(s)) {
					listed.add(s);
					out.append("<stop tag=\"").append(s.tag).append("\" title=\"").append(esc(s.title)).append("\" lat=\"").append(s.lat)
							.append("\" lon=\"").append(s.lon).append("\" stopId=\"").append(s.tag).append("\"/>\n");
				}
		for (Direction d : r.directions) {
			out.append("<direction tag=\"").append(esc(d.tag)).append("\" title=\"").append(esc(d.title)).append("\">\n");
			for (Stop s : d.stops) out.append("<stop tag=\"").append(s.tag).append("\"/>\n");
			out.append("</direction>\n");
		}
		if (!terse)
			for (Direction d : r.directions) {
				out.append("<path>\n");
				for (Stop s : d.stops) out.append("<point lat=\"").append(s.lat).append("\" lon=\"").append(s.lon).append("\"/>\n");
				out.append("</path>\n");
			}
		out.append("</route>\n");
	}

	void schedule(Route r, StringBuilder out) {
		for (Direction d : r.directions)
			for (String serviceClass : new String[] {"wkd", "sat", "sun"}) {
				List<Integer> starts = departures(r, d, serviceClass);
				if (starts.isEmpty()) continue;
				out.append("<route tag=\"").append(esc(r.tag)).append("\" title=\"").append(esc(r.title)).append("\" scheduleClass=\"").append(esc(scheduleClass))
						.append("\" serviceClass=\"").append(serviceClass).append("\" direction=\"").append(esc(d.title)).append("\">\n<header>\n");
				for (Stop s : d.stops) out.append("<stop tag=\"").append(s.tag).append("\">").append(esc(s.title)).append("</stop>\n");
				out.append("</header>\n");
				for (int i = 0; i < starts.size(); i++) {
					out.append("<tr blockID=\"").append(i + 1).append("\">");
					for (int k = 0; k < d.stops.size(); k++) {
						int t = (starts.get(i) + d.minutes.get(k)) % (24 * 60);
						out.append("<stop tag=\"").append(d.stops.get(k).tag).append("\">").append(String.format(Locale.ROOT, "%02d:%02d", t / 60, t % 60)).append("</stop>");
					}
					out.append("</tr>\n");
				}
				out.append("</route>\n");
			}
	}

	/** The next five arrivals of each direction at the stop, counted from now. */
	void predictions(Route r, Stop stop, ZonedDateTime now, StringBuilder out) {
		long nowMillis = now.toInstant().toEpochMilli();
		out.append("<predictions routeTag=\"").append(esc(r.tag)).append("\" routeTitle=\"").append(esc(r.title)).append("\" stopTag=\"").append(stop.tag)
				.append("\" stopTitle=\"").append(esc(stop.title)).append("\">\n");
		List<Trip> trips = trips(r, now);
		for (Direction d : r.directions) {
			int at = d.stops.indexOf(stop);
			if (at < 0) continue;
			List<long[]> arrivals = new ArrayList<>();
			for (Trip t : trips) {
				long arrival = t.start + d.minutes.get(at) * 60000L;
				if (t.direction == d && arrival >= nowMillis) arrivals.add(new long[] {arrival, vehicleId(r, t)});
			}
			arrivals.sort((a, b) -> Long.compare(a[0], b[0]));
			out.append("<direction title=\"").append(esc(d.title)).append("\">\n");
			for (long[] a : arrivals.subList(0, Math.min(5, arrivals.size())))
				out.append("<prediction epochTime=\"").append(a[0]).append("\" seconds=\"").append((a[0] - nowMillis) / 1000)
						.append("\" minutes=\"").append((a[0] - nowMillis) / 60000).append("\" dirTag=\"").append(esc(d.tag)).append("\" vehicle=\"").append(a[1]).append("\"/>\n");
			out.append("</direction>\n");
		}
		out.append("</predictions>\n");
	}

	/** Each trip under way now, placed on the line between the last stop it passed and the next one. */
	void vehicleLocations(Route r, ZonedDateTime now, StringBuilder out) {
		long nowMillis = now.toInstant().toEpochMilli();
		for (Trip t : trips(r, now)) {
			Direction d = t.direction;
			double minutes = (nowMillis - t.start) / 60000.0;
			if (minutes < 0 || minutes > d.minutes.get(d.minutes.size() - 1)) continue;
			int k = 0;
			while (k < d.stops.size() - 2 && d.minutes.get(k + 1) <= minutes) k++;
			Stop from = d.stops.get(k), to = d.stops.get(k + 1);
			double share = (minutes - d.minutes.get(k)) / (d.minutes.get(k + 1) - d.minutes.get(k));
			double lat = Double.parseDouble(from.lat) + share * (Double.parseDouble(to.lat) - Double.parseDouble(from.lat));
			double lon = Double.parseDouble(from.lon) + share * (Double.parseDouble(to.lon) - Double.parseDouble(from.lon));
			// secsSinceReport is always 0 here, as if every vehicle had just reported, whereas the
			// live feed sends how long ago each vehicle actually reported.
			out.append("<vehicle id=\"").append(vehicleId(r, t)).append("\" routeTag=\"").append(esc(r.tag)).append("\" dirTag=\"").append(esc(d.tag))
					.append("\" lat=\"").append(String.format(Locale.ROOT, "%.5f", lat)).append("\" lon=\"").append(String.format(Locale.ROOT, "%.5f", lon)).append("\" secsSinceReport=\"0\"/>\n");
		}
	}

	/** A bus number for a trip: the route's place in the list, the direction and the trip's number. */
	long vehicleId(Route r, Trip t) {
		return 1000 + new ArrayList<>(routes.keySet()).indexOf(r.tag) * 1000L + r.directions.indexOf(t.direction) * 500L + t.number;
	}
}
