// Stand-in for OpenWeatherMap's current-weather service and its condition icons, which can't be
// reached from these machines. It answers on loopback the same request form that the app sends,
// GET /data/2.5/weather?q=CITY&units=imperial|metric, from a small table of observations: the
// temperature in the unit asked (Kelvin when none), sunrise and sunset of today computed from the
// city's coordinates, and "city not found" with 404 for a city that it doesn't hold. It serves
// GET /img/w/ICON.png as a small PNG, a solid disc whose colour tells the condition.
// Run: java stubs/weather/WeatherServer.java [port]   (port 0 picks a free one; it prints the port)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class WeatherServer {

	/** City, latitude, longitude, latest temperature in °C, condition, icon. */
	private static final Object[][] OBSERVATIONS = {
		{"London", 51.51, -0.13, 9.5, "Clouds", "04d"},
		{"Paris", 48.86, 2.35, 22.4, "Clear", "01d"},
		{"Berlin", 52.52, 13.40, 4.2, "Snow", "13d"},
		{"New York", 40.71, -74.01, -3.7, "Snow", "13d"},
		{"Tokyo", 35.68, 139.69, 12.6, "Rain", "10d"},
		{"Sydney", -33.87, 151.21, 26.1, "Clear", "01d"},
		{"Kolkata", 22.57, 88.36, 28.3, "Haze", "50d"},
		{"Kathmandu", 27.72, 85.32, 15.0, "Clouds", "03d"},
	};

	private static final Map<String, Color> ICON_COLORS = Map.of(
		"01d", new Color(0xFFC107), "03d", new Color(0x90A4AE), "04d", new Color(0x546E7A),
		"10d", new Color(0x1E88E5), "13d", new Color(0xE3F2FD), "50d", new Color(0xBCAAA4));

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/data/2.5/weather", WeatherServer::weather);
		server.createContext("/img/w/", WeatherServer::icon);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	private static void weather(HttpExchange exchange) throws IOException {
		String city = "", units = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (kv[0].equals("q")) city = value.split(",")[0].trim();
			if (kv[0].equals("units")) units = value;
		}
		for (Object[] o : OBSERVATIONS) {
			if (((String) o[0]).equalsIgnoreCase(city)) {
				double c = (Double) o[3];
				double temp = units.equals("metric") ? c : units.equals("imperial") ? c * 9 / 5 + 32 : c + 273.15;
				long[] sun = sunriseSunset((Double) o[1], (Double) o[2], System.currentTimeMillis());
				send(exchange, 200, "application/json", String.format(Locale.US,
					"{\"coord\":{\"lat\":%s,\"lon\":%s},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}],"
					+ "\"main\":{\"temp\":%.2f},\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
					o[1], o[2], o[4], o[5], temp, sun[0], sun[1], o[0]).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	private static void icon(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Color color = ICON_COLORS.get(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
		if (color == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillOval(5, 5, 40, 40);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	/**
	 * Today's sunrise and sunset in Unix seconds, by the sunrise equation: the solar transit of
	 * the day at that longitude, then the hour angle at which the sun's centre is 0.833° below the
	 * horizon at that latitude.
	 */
	static long[] sunriseSunset(double latitude, double longitude, long nowMillis) {
		double julianDay = Math.floor(nowMillis / 86400000.0) + 2440587.5;
		double jStar = Math.ceil(julianDay - 2451545.0 + 0.0008) - longitude / 360;
		double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
		double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + center + 180 + 102.9372) % 360);
		double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double declination = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.44)));
		double phi = Math.toRadians(latitude);
		double hourAngle = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.833))
			- Math.sin(phi) * Math.sin(declination)) / (Math.cos(phi) * Math.cos(declination))));
		return new long[] {
			Math.round((transit - hourAngle / 360 - 2440587.5) * 86400),
			Math.round((transit + hourAngle / 360 - 2440587.5) * 86400)};
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
