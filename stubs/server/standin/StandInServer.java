/*
 * Stand-in for the web services the app calls, which cannot be reached here: the app's own
 * services (place search, placemarks, nearby users, route search, training and placemark upload,
 * registration, crash reports), the route planner, live tracking, geonames' nearby Wikipedia
 * search, the GPSies and Outdooractive route searches, the OSM trace upload, the map tile
 * servers, the Fensanex sign-in and activity upload, and the cloud store (the PUT of the cloud
 * library's interpreter stand-in). One server on 127.0.0.1, http on port 80 and https on port
 * 443; the test JVM maps the hosts of stubs/hosts to it (-Djdk.net.hosts.file) and trusts its
 * certificate, which keytool makes at run time (javax.net.ssl.trustStore). Test scope only.
 *
 * It does the work from each request: it keeps what is uploaded (users, positions, placemarks,
 * routes, files, crash reports) in memory, and answers searches from what it holds and from the
 * area, name or language of the request, in the formats the app parses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final String PASS = "standin";
	static boolean started;

	static class User { String name, pwd, email; boolean newsletter; double lat, lon, alt; long time; String msg = ""; }
	static class Place { int id; String owner, title, desc, url, kind; double lat, lon; boolean pub; }
	static class Route { int id; String title, desc, sport; List<double[]> pts = new ArrayList<>(); double length; }

	static final Map<String, User> users = new LinkedHashMap<>();
	static final List<Place> places = new ArrayList<>();
	static final List<Route> routes = new ArrayList<>();
	static final List<String[]> reports = new ArrayList<>();
	static int nextId = 1;
	static File dir;

	/** Starts the server once per JVM; waits while another run still holds the ports. */
	public static synchronized void start() throws Exception {
		if (started || System.getProperty("standin.started") != null) return;
		dir = new File(System.getProperty("standin.dir", "target/standin"));
		new File(dir, "uploads").mkdirs();
		SSLContext ssl = makeCertificates();
		HttpServer http = null;
		HttpsServer https = null;
		for (int i = 0; https == null; i++) {
			try {
				if (http == null) http = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 80), 50);
				https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 50);
			} catch (BindException e) {
				if (i > 240) throw e;
				Thread.sleep(500);
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StandInServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
			s.start();
		}
		started = true;
		System.setProperty("standin.started", "true");
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	/** A key pair for every host of the hosts file, and a trust store holding its certificate. */
	static SSLContext makeCertificates() throws Exception {
		File keys = new File(dir, "server.p12"), cert = new File(dir, "server.cer");
		String trustPath = System.getProperty("javax.net.ssl.trustStore");
		if (trustPath == null) {
			trustPath = new File(dir, "trust.p12").getPath();
			System.setProperty("javax.net.ssl.trustStore", trustPath);
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		}
		File trust = new File(trustPath);
		File hostsFile = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		// made again when the hosts file has changed since, so the certificate names every host
		if (!keys.exists() || !trust.exists() || hostsFile.lastModified() > keys.lastModified()) {
			keys.delete();
			trust.delete();
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			String hosts = new String(Files.readAllBytes(hostsFile.toPath()));
			for (String line : hosts.split("\n")) {
				if (line.startsWith("#")) continue;
				String[] t = line.trim().split("\\s+");
				for (int i = 1; i < t.length; i++) san.append(",dns:").append(t[i]);
			}
			keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=standin", "-ext", san.toString(), "-keystore", keys.getPath(), "-storetype", "PKCS12");
			keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
					"-keystore", trust.getPath(), "-storetype", "PKCS12");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// The JDK's TLS server reads its curves once, through the first provider of EC parameters.
		// Under Robolectric that is Conscrypt, which fails on some, so they are read without it.
		Provider conscrypt = Security.getProvider("Conscrypt");
		Security.removeProvider("Conscrypt");
		try {
			ctx.createSSLEngine();
		} finally {
			if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
		}
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.addAll(List.of(args));
		cmd.addAll(List.of("-storepass", PASS, "-keypass", PASS));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
	}

	// ---- requests ----

	static void handle(HttpExchange ex) {
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.ISO_8859_1);
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> q = new HashMap<>();
			if (type != null && type.startsWith("multipart/form-data")) {
				reply(ex, "text/plain", upload(path, q, body, type.substring(type.indexOf("boundary=") + 9)));
				return;
			}
			params(q, ex.getRequestURI().getRawQuery());
			params(q, body);
			if (path.endsWith("/oauth2/authenticate")) {
				signIn(ex, q.get("redirect_uri"));
				return;
			}
			Matcher tile = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);
			String answer;
			synchronized (StandInServer.class) {
				if (tile.matches()) {
					reply(ex, "image/png", tile(Integer.parseInt(tile.group(1)), Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3))));
					return;
				} else if (path.endsWith("/geoname/search.jsp")) answer = searchPlaces(b64(q.get("name")));
				else if (path.endsWith("/geoname/findPlaces.jsp")) answer = placesInBox(q);
				else if (path.endsWith("/findUsersV1.jsp")) answer = usersInBox(q);
				else if (path.endsWith("/findNearbyWikipedia")) answer = articles(q);
				else if (path.endsWith("/uploadPlacemarkFromAppV1.jsp")) answer = addPlace(q);
				else if (path.endsWith("/routeV3.jsp")) answer = planRoute(q);
				else if (path.endsWith("/findClosebyRoutes.jsp"))
					answer = findRoutes(ex, d(q.get("lat")), d(q.get("lng")), 100000, q.get("max"), q.get("sport"));
				else if (path.endsWith("/api.do"))
					answer = findRoutes(ex, d(q.get("lat")), d(q.get("lon")), d(q.get("perimeter")) * 1000, q.get("limit"), null);
				else if (path.endsWith("/nearby/tour")) {
					String[] at = q.getOrDefault("location", "0,0").split(",");
					answer = findRoutes(ex, d(at[0]), d(at[1]), d(q.get("radius")), q.get("limit"), null);
				} else if (path.startsWith("/routes/")) answer = routeKml(path);
				else if (path.endsWith("/registerV1.jsp")) answer = register(q);
				else if (path.endsWith("/ping.jsp")) answer = ping(q);
				else if (path.endsWith("/logAppError.jsp")) answer = crashReport(ex, body);
				else if (path.endsWith("/loginV1.jsp")) answer = login(q) != null ? "<SUCCESS/>" : "<NOTAUTHENTICATED/>";
				else if (path.endsWith("/syncFileV1.jsp")) answer = syncFile(q);
				else if (path.startsWith("/v1/auth/"))
					answer = tokens.contains(path.substring(9)) ? "{\"token\":\"" + path.substring(9) + "\"}" : "{\"error\":\"unknown token\"}";
				else if (path.equals("/v1/my/activities"))
					answer = tokens.contains(q.get("access_token")) ? "{\"activityIds\":[" + keep("activity.tcx", raw) + "]}" : "{\"error\":\"not signed in\"}";
				else if (path.equals("/upload") && "PUT".equals(ex.getRequestMethod()))
					answer = "OK " + keep(new File(ex.getRequestHeaders().getFirst("Cloud-Path")).getName(), raw);
				else answer = null;
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
			} else reply(ex, answer.startsWith("<") ? "text/xml" : "text/plain", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, "text/plain", ("ERROR: " + e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e2) {
				ex.close();
			}
		}
	}

	static void reply(HttpExchange ex, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/** Form values; only %XX is decoded, so the raw Base64 values keep their '+'. */
	static void params(Map<String, String> q, String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), unescape(pair.substring(i + 1)));
		}
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).trim().matches("[0-9a-fA-F]+")) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3).trim(), 16));
				i += 2;
			} else sb.append(c);
		}
		return sb.toString();
	}

	static String b64(String s) {
		if (s == null) return "";
		s = s.replaceAll("=+$", "");
		return new String(Base64.getDecoder().decode(s + "==".substring(0, (4 - s.length() % 4) % 4)), StandardCharsets.UTF_8);
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static User login(Map<String, String> q) {
		User u = users.get(b64(q.get("usr")));
		return u != null && u.pwd.equals(b64(q.get("pwd"))) ? u : null;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371007 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** BBOX as the app sends it: longitudes at 0 and 2, latitudes at 1 and 3, either order. */
	static boolean inBox(String bbox, double lat, double lon) {
		String[] b = bbox == null ? new String[0] : bbox.split(",");
		if (b.length < 4) return false;
		return lon >= Math.min(d(b[0]), d(b[2])) && lon <= Math.max(d(b[0]), d(b[2]))
				&& lat >= Math.min(d(b[1]), d(b[3])) && lat <= Math.max(d(b[1]), d(b[3]));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	// ---- places and articles ----

	static String addPlace(Map<String, String> q) {
		User u = login(q);
		if (u == null) return "<NOTAUTHENTICATED/>";
		Place p = new Place();
		p.id = nextId++;
		p.owner = u.name;
		p.title = q.getOrDefault("title", "");
		p.desc = q.getOrDefault("description", "");
		p.url = q.getOrDefault("url", "");
		p.kind = q.getOrDefault("placemarkSubType", "GEN");
		p.lat = d(q.get("lat"));
		p.lon = d(q.get("lng"));
		p.pub = "true".equals(q.get("isPublic"));
		places.add(p);
		return "<SUCCESS/>";
	}

	/** Public places whose title holds the query; the description is the address line. */
	static String searchPlaces(String name) {
		StringBuilder sb = new StringBuilder("<geonames>");
		for (Place p : places) {
			if (p.pub && name.length() > 0 && p.title.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
				sb.append("<geoname>").append(el("name", p.title)).append(el("countryName", p.desc))
						.append(el("lat", p.lat)).append(el("lng", p.lon)).append("</geoname>");
		}
		return sb.append("</geonames>").toString();
	}

	/** Public places and the caller's own in the box, as placemarks of class GSU. */
	static String placesInBox(Map<String, String> q) {
		User u = login(q);
		StringBuilder sb = new StringBuilder("<geonames>");
		for (Place p : places) {
			if ((p.pub || u != null && u.name.equals(p.owner)) && inBox(q.get("BBOX"), p.lat, p.lon))
				sb.append("<geoname>").append(el("name", p.title)).append(el("fcl", "GSU")).append(el("fcode", p.kind))
						.append(el("geonameId", p.id)).append(el("lat", p.lat)).append(el("lng", p.lon)).append("</geoname>");
		}
		return sb.append("</geonames>").toString();
	}

	/** Public places with a Wikipedia link of the language asked for, within radius km, nearest first. */
	static String articles(Map<String, String> q) {
		// The username parameter is ignored here, though geonames requires it on every web service
		// call, so a request without one is answered here but refused by geonames.
		double lat = d(q.get("lat")), lon = d(q.get("lng")), radius = d(q.get("radius")) * 1000;
		String host = q.getOrDefault("lang", "en") + ".wikipedia.";
		List<Place> found = new ArrayList<>();
		for (Place p : places) {
			String url = p.url.replaceFirst("^https?://", "");
			if (p.pub && url.startsWith(host) && distance(lat, lon, p.lat, p.lon) <= radius) found.add(p);
		}
		found.sort(Comparator.comparingDouble(p -> distance(lat, lon, p.lat, p.lon)));
		StringBuilder sb = new StringBuilder("<geonames>");
		int max = (int) d(q.getOrDefault("maxRows", "10"));
		for (Place p : found.subList(0, Math.min(max, found.size())))
			sb.append("<entry>").append(el("lang", q.get("lang"))).append(el("title", p.title)).append(el("summary", p.desc))
					.append(el("feature", p.kind)).append(el("wikipediaUrl", p.url.replaceFirst("^https?://", "")))
					.append(el("lat", p.lat)).append(el("lng", p.lon))
					.append(el("distance", String.format(Locale.ROOT, "%.4f", distance(lat, lon, p.lat, p.lon) / 1000))).append("</entry>");
		return sb.append("</geonames>").toString();
	}

	// ---- users, live tracking ----

	/** [2] new account made, [1] account exists and the password fits, [3] name taken, [0] bad request. */
	static String register(Map<String, String> q) {
		String name = b64(q.get("usr")), pwd = b64(q.get("pwd"));
		if (name.isEmpty() || pwd.isEmpty() || q.get("m") == null) return "[0]";
		User u = users.get(name);
		if (u != null) return u.pwd.equals(pwd) ? "[1]" : "[3]";
		u = new User();
		u.name = name;
		u.pwd = pwd;
		u.email = b64(q.get("email"));
		u.newsletter = "true".equals(q.get("newsletter"));
		users.put(name, u);
		return "[2]";
	}

	/** Keeps the position; answers with the other users within 50 km when friends are asked for. */
	static String ping(Map<String, String> q) {
		User me = login(q);
		if (me == null) return "<NOTAUTHENTICATED/>";
		me.lat = d(q.get("lat"));
		me.lon = d(q.get("lng"));
		me.alt = d(q.get("alt"));
		me.time = System.currentTimeMillis();
		me.msg = (q.getOrDefault("sport", "").replaceFirst("^[+-]", "") + " " + q.getOrDefault("title", "")).trim();
		List<User> near = new ArrayList<>();
		for (User u : users.values())
			if (u != me && u.time > 0 && distance(me.lat, me.lon, u.lat, u.lon) <= 50000) near.add(u);
		StringBuilder sb = new StringBuilder("<OK/>You are near " + near.size() + " users\n");
		if ("true".equals(q.get("friends")))
			for (User u : near)
				sb.append(u.name).append(' ').append(u.lat).append(' ').append(u.lon).append(' ').append(u.time).append(' ').append(u.msg.isEmpty() ? "-" : u.msg).append('\n');
		return sb.toString();
	}

	/** user|lat|lon|time|altitude|0 for users seen in the box within maxAgeOfRecordMin minutes. */
	static String usersInBox(Map<String, String> q) {
		long since = System.currentTimeMillis() - (long) (d(q.get("maxAgeOfRecordMin")) * 60000);
		StringBuilder sb = new StringBuilder();
		for (User u : users.values())
			if (u.time > 0 && u.time >= since && inBox(q.get("BBOX"), u.lat, u.lon))
				sb.append(u.name).append('|').append(u.lat).append('|').append(u.lon).append('|').append(u.time).append('|').append((int) u.alt).append("|0\n");
		return sb.toString();
	}

	// ---- routes ----

	/** Straight legs from the start to the destination, a point about every 50 m. */
	static String planRoute(Map<String, String> q) {
		if (q.get("flat") == null || q.get("tlat") == null) return "ERROR: no start or destination";
		double flat = d(q.get("flat")), flon = d(q.get("flon")), tlat = d(q.get("tlat")), tlon = d(q.get("tlon"));
		int n = Math.max(2, (int) Math.ceil(distance(flat, flon, tlat, tlon) / 50));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= n; i++)
			sb.append(String.format(Locale.ROOT, "%.7f,%.7f,%d,0\n", flat + (tlat - flat) * i / n, flon + (tlon - flon) * i / n, i == 0 || i == n ? 3 : 2));
		return sb.toString();
	}

	/** Routes starting within radius metres, nearest first, as the track list all three sources give. */
	static String findRoutes(HttpExchange ex, double lat, double lon, double radius, String max, String sport) {
		List<Route> found = new ArrayList<>();
		for (Route r : routes)
			if (distance(lat, lon, r.pts.get(0)[0], r.pts.get(0)[1]) <= radius
					&& (sport == null || sport.isEmpty() || r.sport.isEmpty() || r.sport.equalsIgnoreCase(sport))) found.add(r);
		found.sort(Comparator.comparingDouble(r -> distance(lat, lon, r.pts.get(0)[0], r.pts.get(0)[1])));
		String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
		StringBuilder sb = new StringBuilder("<trackList><tracks>");
		for (Route r : found.subList(0, Math.min(max == null ? 100 : (int) d(max), found.size())))
			sb.append("<track>").append(el("title", r.title)).append(el("description", r.desc))
					.append(el("downloadLink", base + "/routes/" + r.id + ".kml")).append(el("startPointLat", r.pts.get(0)[0]))
					.append(el("startPointLon", r.pts.get(0)[1])).append(el("trackLengthM", (int) r.length)).append("</track>");
		return sb.append("</tracks></trackList>").toString();
	}

	static String routeKml(String path) {
		for (Route r : routes) {
			if (!path.equals("/routes/" + r.id + ".kml")) continue;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>")
					.append(el("name", r.title)).append(el("description", r.desc)).append("<Placemark>").append(el("name", r.title))
					.append("<LineString><coordinates>");
			for (double[] p : r.pts) sb.append(String.format(Locale.ROOT, "%.7f,%.7f,%.1f ", p[1], p[0], p[2]));
			return sb.append("</coordinates></LineString></Placemark></Document></kml>").toString();
		}
		return null;
	}

	/** Keeps an uploaded file; every GPX or KML in it (also inside a ZIP) becomes a route. */
	static byte[] upload(String path, Map<String, String> q, String body, String boundary) throws Exception {
		String fileName = null;
		byte[] data = null;
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part.substring(0, head));
			if (!name.find()) continue;
			String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			if (name.group(3) != null) {
				fileName = new File(name.group(3)).getName();
				data = value.getBytes(StandardCharsets.ISO_8859_1);
			} else q.put(name.group(1), value);
		}
		if (data == null) return "ERROR: no file".getBytes();
		int count = 0;
		synchronized (StandInServer.class) {
			int id = nextId++;
			try (FileOutputStream out = new FileOutputStream(new File(dir, "uploads/" + id + "_" + fileName))) {
				out.write(data);
			}
			if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
				for (ZipEntry e; (e = zip.getNextEntry()) != null;)
					if (addRoute(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8), q.get("description"))) count++;
			} else if (addRoute(fileName, new String(data, StandardCharsets.UTF_8), q.get("description"))) count++;
			// This stub answers the OSM trace upload with the id alone, as the OSM API does, but
			// without the authentication that the OSM API demands for gpx/create.
			String answer = path.endsWith("/gpx/create") ? String.valueOf(id) : "SUCCESS routes: " + count + " " + id;
			return answer.getBytes(StandardCharsets.UTF_8);
		}
	}

	static boolean addRoute(String fileName, String text, String description) {
		String lower = fileName.toLowerCase(Locale.ROOT);
		Route r = new Route();
		if (lower.endsWith(".gpx")) {
			Matcher m = Pattern.compile("<(trkpt|rtept)\\s([^>]*)>(\\s*<ele>([^<]*)</ele>)?").matcher(text);
			while (m.find()) {
				Matcher lat = Pattern.compile("lat=\"([^\"]*)\"").matcher(m.group(2)), lon = Pattern.compile("lon=\"([^\"]*)\"").matcher(m.group(2));
				if (lat.find() && lon.find()) r.pts.add(new double[] { d(lat.group(1)), d(lon.group(1)), d(m.group(4)) });
			}
		} else if (lower.endsWith(".kml")) {
			Matcher m = Pattern.compile("<coordinates>([^<]*)</coordinates>").matcher(text);
			while (m.find())
				for (String c : m.group(1).trim().split("\\s+")) {
					String[] v = c.split(",");
					if (v.length >= 2) r.pts.add(new double[] { d(v[1]), d(v[0]), v.length > 2 ? d(v[2]) : 0 });
				}
		}
		if (r.pts.isEmpty()) return false;
		Matcher m = Pattern.compile("<name>([^<]*)</name>").matcher(text);
		r.title = m.find() ? m.group(1).trim() : new File(fileName).getName().replaceFirst("\\.[^.]*$", "");
		m = Pattern.compile("<type>([^<]*)</type>").matcher(text);
		r.sport = m.find() ? m.group(1).trim() : "";
		r.desc = description == null ? "" : description;
		for (int i = 1; i < r.pts.size(); i++)
			r.length += distance(r.pts.get(i - 1)[0], r.pts.get(i - 1)[1], r.pts.get(i)[0], r.pts.get(i)[1]);
		r.id = nextId++;
		routes.add(r);
		return true;
	}

	// ---- sign-in, account files, uploads kept as sent ----

	static final List<String> tokens = new ArrayList<>();
	static final Map<String, Object[]> accountFiles = new HashMap<>();

	/** The sign-in page of the training site signs in at once: back to the app with a new token. */
	static void signIn(HttpExchange ex, String redirect) throws Exception {
		String token = "token" + System.nanoTime();
		synchronized (StandInServer.class) {
			tokens.add(token);
		}
		// Unlike an OAuth 2.0 implicit-grant answer, this fragment carries no token_type and does
		// not echo back any state parameter the request sent.
		ex.getResponseHeaders().set("Location", redirect + "#access_token=" + token + "&expires_in=3600");
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	/** Keeps the newer of the account's copy of the file and the one sent (by time) and answers it. */
	static String syncFile(Map<String, String> q) {
		User u = login(q);
		if (u == null) return "<NOTAUTHENTICATED/>";
		String key = u.name + "/" + q.get("name");
		byte[] data = Base64.getDecoder().decode(q.getOrDefault("data", ""));
		Object[] kept = accountFiles.get(key);
		if (data.length > 0 && (kept == null || (long) d(q.get("modified")) > (Long) kept[0]))
			accountFiles.put(key, kept = new Object[] { (long) d(q.get("modified")), data });
		return kept == null ? "ERROR: no file to sync" : new String((byte[]) kept[1], StandardCharsets.UTF_8);
	}

	/** Writes an upload to uploads/<id>_<name>; gives the id. */
	static int keep(String name, byte[] data) throws Exception {
		int id = nextId++;
		try (FileOutputStream out = new FileOutputStream(new File(dir, "uploads/" + id + "_" + name))) {
			out.write(data);
		}
		return id;
	}

	// ---- crash reports, tiles ----

	/** POST keeps a report (title, text); GET lists the kept titles, one a line. */
	static String crashReport(HttpExchange ex, String body) throws Exception {
		if ("GET".equals(ex.getRequestMethod())) {
			StringBuilder sb = new StringBuilder();
			for (String[] r : reports) sb.append(r[0]).append('\n');
			return sb.toString();
		}
		Map<String, String> q = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		if (q.get("text") == null) return "ERROR: no report";
		reports.add(new String[] { q.getOrDefault("title", ""), q.get("text") });
		return "OK";
	}

	/** A plain 256 px tile: a colour from z/x/y with a dark one-pixel edge. */
	static byte[] tile(int z, int x, int y) throws Exception {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		int rgb = 0xa0c0a0 ^ ((x * 37 + y * 91 + z * 53) & 0x1f1f1f);
		for (int i = 0; i < 256; i++)
			for (int j = 0; j < 256; j++)
				img.setRGB(i, j, i == 0 || j == 0 ? 0x404040 : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
