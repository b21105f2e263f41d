/*
 * Stand-in for the two outside weather services HomeGuard used to query, which no longer answer:
 * the forecast RSS feed (GET .../forecastrss/<CODE>_f.xml or _c.xml, read by WeatherFetchThread
 * and YahooWeatherParser) and the city-search service (POST ...?q=...where=<TERMS>...&format=json,
 * read by commonui.CitySearcher). It answers both from the cities in stubs/weather-server/cities.txt
 * (another file with -Dweatherstub.cities=<path>), using only the JDK's HTTP server.
 * Run: java stubs/weather-server/weatherstub/WeatherStubServer.java <port>
 * Point the app at it: -Dhomeguard.weather.url=http://127.0.0.1:<port>/forecastrss/
 * and -Dhomeguard.citysearch.url=http://127.0.0.1:<port>/v1/public/yql
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two kinds of HTTP request on the loopback address from a city list that start loads once,
 * before the server is created. A path ending in /forecastrss/<code>_f.xml or _c.xml gets an
 * RSS-style forecast for the first city whose code matches, ignoring case. Any other request with
 * a q parameter gets a JSON search result built from the where= value inside that parameter, and
 * everything else gets 404. load skips blank and # lines and splits each remaining line on | into
 * code, name, condition code, Fahrenheit temperature and five high/low/code days. A short or
 * non-numeric line throws, so the server never starts. Temperatures are kept in Fahrenheit and
 * converted only for the _c feed.
 */
public class WeatherStubServer {
	private static final Pattern FEED = Pattern.compile(".*/forecastrss/([^/]+)_([fc])\\.xml");
	private static final Pattern WHERE = Pattern.compile("[?&]where=([^\"&]*)");

	/** One line of the data file: code|name|condition code|temp F|high/low/code x5. */
	static class City {
		String code, name;
		int condition, temp;
		int[][] days = new int[5][];
	}

	public static HttpServer start(int port) throws IOException {
		List<City> cities = load(System.getProperty("weatherstub.cities", "stubs/weather-server/cities.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, cities));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	static List<City> load(String path) throws IOException {
		List<City> cities = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			City city = new City();
			city.code = f[0].trim();
			city.name = f[1].trim();
			city.condition = Integer.parseInt(f[2].trim());
			city.temp = Integer.parseInt(f[3].trim());
			String[] days = f[4].trim().split("\\s+");
			for (int i = 0; i < 5; i++) {
				String[] d = days[i].split("/");
				city.days[i] = new int[] { Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]) };
			}
			cities.add(city);
		}
		return cities;
	}

	static void handle(HttpExchange exchange, List<City> cities) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Matcher feed = FEED.matcher(exchange.getRequestURI().getPath());
		if (feed.matches()) {
			City city = find(cities, feed.group(1));
			reply(exchange, 200, "text/xml; charset=UTF-8", forecast(city, feed.group(2).equals("c")));
		} else if (query != null && param(query, "q") != null) {
			Matcher where = WHERE.matcher(URLDecoder.decode(param(query, "q"), StandardCharsets.UTF_8));
			String terms = where.find() ? URLDecoder.decode(where.group(1), StandardCharsets.UTF_8) : "";
			reply(exchange, 200, "application/json; charset=UTF-8", search(cities, terms));
		} else {
			reply(exchange, 404, "text/plain; charset=UTF-8", "Not found");
		}
	}

	static City find(List<City> cities, String code) {
		for (City city : cities) {
			if (city.code.equalsIgnoreCase(code)) {
				return city;
			}
		}
		return null;
	}

	/** The RSS feed; an unknown city gives a feed without yweather:location. */
	static String forecast(City city, boolean celsius) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n");
		if (city == null) {
			return sb.append("<title>Weather - Error</title>\n<item><title>City not found</title></item>\n"
					+ "</channel>\n</rss>\n").toString();
		}
		int comma = city.name.indexOf(", ");
		String place = comma > 0 ? city.name.substring(0, comma) : city.name;
		String country = comma > 0 ? city.name.substring(comma + 2) : "";
		Calendar cal = Calendar.getInstance();
		sb.append("<title>Weather - ").append(esc(city.name)).append("</title>\n");
		sb.append("<yweather:location city=\"").append(esc(place)).append("\" region=\"\" country=\"")
				.append(esc(country)).append("\"/>\n");
		sb.append("<yweather:units temperature=\"").append(celsius ? "C" : "F").append("\" distance=\"")
				.append(celsius ? "km" : "mi").append("\"/>\n<item>\n");
		sb.append("<yweather:condition text=\"").append(text(city.condition)).append("\" code=\"")
				.append(city.condition).append("\" temp=\"").append(temp(city.temp, celsius))
				.append("\" date=\"").append(format("E, dd MMM yyyy hh:mm a", cal)).append("\"/>\n");
		for (int[] day : city.days) {
			sb.append("<yweather:forecast day=\"").append(format("E", cal)).append("\" date=\"")
					.append(format("dd MMM yyyy", cal)).append("\" high=\"").append(temp(day[0], celsius))
					.append("\" low=\"").append(temp(day[1], celsius)).append("\" text=\"").append(text(day[2]))
					.append("\" code=\"").append(day[2]).append("\"/>\n");
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return sb.append("</item>\n</channel>\n</rss>\n").toString();
	}

	/** Cities whose name holds every space-separated term, ignoring case. */
	static String search(List<City> cities, String terms) {
		List<String> locs = new ArrayList<>();
		String[] words = terms.trim().toLowerCase(Locale.ROOT).split("\\s+");
		for (City city : cities) {
			boolean all = !terms.isBlank();
			for (String word : words) {
				all &= city.name.toLowerCase(Locale.ROOT).contains(word);
			}
			if (all) {
				locs.add("{\"id\":\"" + json(city.code) + "\",\"type\":\"1\",\"content\":\"" + json(city.name) + "\"}");
			}
		}
		String results = locs.isEmpty() ? ""
				: ",\"results\":{\"loc\":" + (locs.size() == 1 ? locs.get(0) : "[" + String.join(",", locs) + "]") + "}";
		return "{\"query\":{\"count\":" + locs.size() + results + "}}";
	}

	static String param(String rawQuery, String name) {
		for (String pair : rawQuery.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	static int temp(int fahrenheit, boolean celsius) {
		return celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
	}

	static String text(int code) {
		switch (code) {
			case 4: return "Thunderstorms";
			case 11: case 12: return "Showers";
			case 16: return "Snow";
			case 20: return "Foggy";
			case 26: return "Cloudy";
			case 28: return "Mostly Cloudy";
			case 30: return "Partly Cloudy";
			case 32: return "Sunny";
			case 34: return "Fair";
			default: return "Unknown";
		}
	}

	static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(cal.getTime());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
