/*
 * Replacement of the classifieds server that the app talks to (utilities/NetworkService.java),
 * which can't be had here. Plain JDK HTTP server with in-memory state, seeded from seed.xml
 * beside this file. It answers each endpoint with the XML that utilities/XmlWrapper.java reads.
 * Start: java -cp target/classes classifieds.ClassifiedsServer [port] (80 by default), with
 * stubs/hosts given to the app's JVM as -Djdk.net.hosts.file so that the server's name points
 * at this machine.
 */
package classifieds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassifiedsServer {

	public static final String SEED = "stubs/classifieds/seed.xml";

	private static ClassifiedsServer running;

	private final Element mSeed;
	private final Map<String, Element> mMarkets = new LinkedHashMap<String, Element>();
	private final List<Map<String, String>> mUsers = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> mAds = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> mWatches = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> mContacts = new ArrayList<Map<String, String>>();
	private final Map<Integer, byte[]> mMedia = new HashMap<Integer, byte[]>();
	private final Map<Integer, String> mMediaTypes = new HashMap<Integer, String>();
	private final List<String> mSearches = new ArrayList<String>();
	private int mNextId = 1000;

	/** Starts the server once per process on 127.0.0.1 and the given port. */
	public static synchronized ClassifiedsServer start(int port) throws Exception {
		if (running == null) {
			running = new ClassifiedsServer(port, new File(SEED));
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("Classifieds server replacement listening on 127.0.0.1");
	}

	ClassifiedsServer(int port, File seed) throws Exception {
		mSeed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
		for (Element market : children(mSeed, "market")) {
			mMarkets.put(market.getAttribute("code"), market);
			for (Element ad : children(market, "ad")) {
				Map<String, String> item = attributes(ad);
				item.put("l", market.getAttribute("code"));
				item.put("text", ad.getTextContent().trim());
				mAds.add(item);
			}
		}
		for (Element user : children(mSeed, "user")) {
			mUsers.add(attributes(user));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		String type = "text/xml; charset=UTF-8";
		synchronized (this) {
			if (path.startsWith("/mobile/media/")) {
				int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
				answer = mMedia.get(id);
				type = mMediaTypes.get(id);
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
			} else {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				parseForm(exchange.getRequestURI().getRawQuery(), p);
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("multipart/form-data")) {
					parseMultipart(body, contentType, p, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), p);
				}
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
				answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + answer(name, p, files, base))
						.getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private String answer(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
		Element market = mMarkets.containsKey(p.get("l")) ? mMarkets.get(p.get("l"))
				: mMarkets.values().iterator().next();
		switch (name) {
		case "requestMarketList":
			return marketList();
		case "requestLocationList":
			return list(market, "place_list", "place");
		case "requestCategoryListByID":
			return list(market, "category_list", "category");
		case "requestCurrencyList":
			return list(market, "currency_list", "currency");
		case "requestConditionList":
			return list(market, "condition_list", "condition");
		case "requestCategoryID":
			return "<category id=\"" + market.getAttribute("all_categories") + "\"/>";
		case "registerUser":
			return registerUser(p);
		case "login":
			Map<String, String> user = user(p);
			return user == null ? error(401) : element("user", user, "id", "email", "first_name", "last_name", "phone_number");
		case "placeAd":
			return placeAd(p);
		case "editAd":
			return editAd(p);
		case "removeAd":
			return removeAd(ownAd(p));
		case "requestMyAds":
			return myAds(p, market, base);
		case "searchForAds":
			return search(p, market, base);
		case "requestContact":
			return contact(p);
		case "placeImage":
			return placeMedia(p, files.get("image"), "image/jpeg", "pictures");
		case "placeVideo":
			return placeMedia(p, files.get("video"), "video/mp4", "video");
		case "removeImage":
			return removeMedia(p, "pictures", p.get("image"));
		case "removeVideo":
			Map<String, String> ad = ownAd(p);
			return removeMedia(p, "video", ad == null ? null : ad.get("video"));
		case "requestAdPicturesList":
			return pictures(ad(p.get("ad")), base);
		case "placeWatch":
			return placeWatch(p, market);
		case "watchList":
			return watchList(p, market);
		case "editWatch":
			return editWatch(p);
		case "removeWatch":
			Map<String, String> watch = ownWatch(p);
			return watch == null || !mWatches.remove(watch) ? error(400) : "<success/>";
		case "requestSearchList":
			return searchList("1".equals(p.get("recent")));
		default:
			return error(404);
		}
	}

	/* ---- reference lists ---- */

	private String marketList() {
		StringBuilder xml = new StringBuilder("<markets>");
		for (Element market : mMarkets.values()) {
			xml.append(element("market", attributes(market), "name", "code"));
		}
		for (String list : new String[] { "category_list", "place_list", "condition_list", "currency_list" }) {
			xml.append("<list name=\"").append(list).append("\" value=\"").append(mSeed.getAttribute(list))
					.append("\"/>");
		}
		return xml.append("</markets>").toString();
	}

	private String list(Element market, String listName, String itemName) {
		StringBuilder xml = new StringBuilder("<" + listName + " last_modified=\"" + mSeed.getAttribute(listName) + "\">");
		for (Element item : children(market, itemName)) {
			appendTree(xml, item);
		}
		return xml.append("</").append(listName).append(">").toString();
	}

	private void appendTree(StringBuilder xml, Element item) {
		Map<String, String> attributes = attributes(item);
		xml.append("<").append(item.getTagName());
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			xml.append(" ").append(a.getKey()).append("=\"").append(escape(a.getValue())).append("\"");
		}
		xml.append(">");
		for (Element child : children(item, "subcategory")) {
			appendTree(xml, child);
		}
		xml.append("</").append(item.getTagName()).append(">");
	}

	/* ---- accounts ---- */

	private String registerUser(Map<String, String> p) {
		if (empty(p.get("email")) || empty(p.get("pass"))) {
			return error(400);
		}
		for (Map<String, String> user : mUsers) {
			if (user.get("email").equalsIgnoreCase(p.get("email"))) {
				return error(409);
			}
		}
		Map<String, String> user = new HashMap<String, String>();
		for (String key : new String[] { "email", "pass", "first_name", "last_name", "phone_number" }) {
			user.put(key, p.get(key) == null ? "" : p.get(key));
		}
		user.put("id", String.valueOf(mNextId++));
		mUsers.add(user);
		return "<user id=\"" + user.get("id") + "\"/>";
	}

	/** The user whose e-mail and password hash match the request's, or null. */
	private Map<String, String> user(Map<String, String> p) {
		for (Map<String, String> user : mUsers) {
			if (user.get("email").equalsIgnoreCase(String.valueOf(p.get("email")))
					&& user.get("pass").equals(p.get("pass"))) {
				return user;
			}
		}
		return null;
	}

	private Map<String, String> userById(String id) {
		for (Map<String, String> user : mUsers) {
			if (user.get("id").equals(id)) {
				return user;
			}
		}
		return null;
	}

	/* ---- ads ---- */

	private static final String[] AD_FIELDS = { "category", "title", "text", "type", "location", "price",
			"currency", "cond", "latitude", "longitude" };

	private String placeAd(Map<String, String> p) {
		if (userById(p.get("user")) == null || empty(p.get("title")) || empty(p.get("category"))) {
			return error(400);
		}
		Map<String, String> ad = new HashMap<String, String>();
		copyAd(p, ad);
		ad.put("id", String.valueOf(mNextId++));
		ad.put("user", p.get("user"));
		ad.put("l", p.get("l") != null ? p.get("l") : mMarkets.keySet().iterator().next());
		ad.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		ad.put("pictures", "");
		mAds.add(ad);
		return "<ad id=\"" + ad.get("id") + "\"/>";
	}

	private void copyAd(Map<String, String> p, Map<String, String> ad) {
		for (String key : AD_FIELDS) {
			if (p.get(key) != null) {
				ad.put(key, p.get(key));
			}
		}
		ad.put("negotiable", "1".equals(p.get("price_negotiable")) ? "1" : "0");
	}

	private Map<String, String> ad(String id) {
		for (Map<String, String> ad : mAds) {
			if (ad.get("id").equals(id)) {
				return ad;
			}
		}
		return null;
	}

	/** The request's ad when the request's e-mail and password are its owner's, or null. */
	private Map<String, String> ownAd(Map<String, String> p) {
		Map<String, String> user = user(p);
		Map<String, String> ad = ad(p.get("ad"));
		return user == null || ad == null || !user.get("id").equals(ad.get("user")) ? null : ad;
	}

	private String editAd(Map<String, String> p) {
		Map<String, String> ad = ownAd(p);
		if (ad == null) {
			return error(400);
		}
		copyAd(p, ad);
		return "<success/>";
	}

	private String removeAd(Map<String, String> ad) {
		if (ad == null) {
			return error(400);
		}
		mAds.remove(ad);
		for (String media : (ad.get("pictures") + "," + ad.get("video")).split(",")) {
			if (!empty(media) && !"null".equals(media)) {
				mMedia.remove(Integer.valueOf(media));
			}
		}
		return "<success/>";
	}

	private String myAds(Map<String, String> p, Element market, String base) {
		Map<String, String> user = user(p);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> ad : mAds) {
			if (user != null && user.get("id").equals(ad.get("user")) && market.getAttribute("code").equals(ad.get("l"))) {
				found.add(ad);
			}
		}
		return adList(found, p, base);
	}

	private String search(Map<String, String> p, Element market, String base) {
		String query = p.get("q") == null ? "" : p.get("q").trim().toLowerCase();
		if (!query.isEmpty()) {
			mSearches.add(p.get("q").trim());
		}
		List<String> categories = null;
		if (p.get("cat") != null && !p.get("cat").equals(market.getAttribute("all_categories"))) {
			categories = new ArrayList<String>();
			for (Element category : descendants(market, "category", "subcategory")) {
				if (category.getAttribute("id").equals(p.get("cat"))) {
					for (Element sub : descendants(category, "subcategory")) {
						categories.add(sub.getAttribute("id"));
					}
					categories.add(p.get("cat"));
				}
			}
		}
		Element place = place(market, p.get("loc"));
		boolean allPlaces = p.get("loc") == null || (place != null && "1".equals(place.getAttribute("all")));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> ad : mAds) {
			if (!market.getAttribute("code").equals(ad.get("l"))
					|| (categories != null && !categories.contains(ad.get("category")))
					|| (!allPlaces && !String.valueOf(p.get("loc")).equals(ad.get("location")))
					|| (!query.isEmpty() && !(ad.get("title") + " " + ad.get("text")).toLowerCase().contains(query))) {
				continue;
			}
			if (p.get("distance") != null) {
				double[] at = position(market, ad);
				if (at == null || km(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")), at[0],
						at[1]) > Double.parseDouble(p.get("distance"))) {
					continue;
				}
			}
			found.add(ad);
		}
		found.sort(Comparator.comparing((Map<String, String> ad) -> ad.get("created"))
				.thenComparingDouble(ad -> number(ad.get("id"))).reversed());
		return adList(found, p, base);
	}

	private static Element place(Element market, String code) {
		for (Element place : children(market, "place")) {
			if (place.getAttribute("code").equals(code)) {
				return place;
			}
		}
		return null;
	}

	/** The ad's own coordinates, else its place's, else null. */
	private static double[] position(Element market, Map<String, String> ad) {
		if (!empty(ad.get("latitude")) && !empty(ad.get("longitude"))) {
			return new double[] { number(ad.get("latitude")), number(ad.get("longitude")) };
		}
		Element place = place(market, ad.get("location"));
		if (place == null || place.getAttribute("latitude").isEmpty()) {
			return null;
		}
		return new double[] { number(place.getAttribute("latitude")), number(place.getAttribute("longitude")) };
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Ads from..to, 1-based and inclusive, with the total count. */
	private String adList(List<Map<String, String>> ads, Map<String, String> p, String base) {
		int from = Math.max(1, (int) number(p.get("from") == null ? "1" : p.get("from")));
		int to = Math.min(ads.size(), (int) number(p.get("to") == null ? String.valueOf(ads.size()) : p.get("to")));
		StringBuilder xml = new StringBuilder("<ad_list tot_nbr_of_ads=\"" + ads.size() + "\">");
		for (int i = from - 1; i < to; i++) {
			Map<String, String> ad = ads.get(i);
			String[] pictures = ad.get("pictures").split(",");
			xml.append("<ads code=\"").append(ad.get("id")).append("\" title=\"").append(escape(ad.get("title")))
					.append("\" price=\"").append(escape(ad.get("price"))).append("\" category_id=\"")
					.append(ad.get("category")).append("\" location_id=\"").append(value(ad.get("location")))
					.append("\" created=\"").append(ad.get("created")).append("\" currency_id=\"")
					.append(value(ad.get("currency"))).append("\" cond_id=\"").append(value(ad.get("cond")))
					.append("\" negotiable=\"").append(ad.get("negotiable")).append("\" type=\"")
					.append(escape(value(ad.get("type")))).append("\" image_id=\"").append(pictures[0])
					.append("\" picture=\"").append(pictures[0].isEmpty() ? "" : base + "/mobile/media/" + pictures[0])
					.append("\" video=\"").append(empty(ad.get("video")) ? "" : base + "/mobile/media/" + ad.get("video"))
					.append("\">").append(escape(value(ad.get("text")))).append("</ads>");
		}
		return xml.append("</ad_list>").toString();
	}

	private String contact(Map<String, String> p) {
		if (ad(p.get("ad")) == null) {
			return error(404);
		}
		mContacts.add(new HashMap<String, String>(p));
		return "<success/>";
	}

	/** The contact requests that the ad's seller received. */
	public synchronized List<Map<String, String>> contacts(String adId) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> contact : mContacts) {
			if (contact.get("ad").equals(adId)) {
				found.add(contact);
			}
		}
		return found;
	}

	/* ---- media ---- */

	private String placeMedia(Map<String, String> p, byte[] data, String type, String field) {
		Map<String, String> ad = ownAd(p);
		if (ad == null || data == null) {
			return error(400);
		}
		int id = mNextId++;
		mMedia.put(id, data);
		mMediaTypes.put(id, type);
		if (field.equals("video")) {
			if (!empty(ad.get("video"))) {
				mMedia.remove(Integer.valueOf(ad.get("video")));
			}
			ad.put("video", String.valueOf(id));
		} else {
			ad.put("pictures", empty(ad.get("pictures")) ? String.valueOf(id) : ad.get("pictures") + "," + id);
		}
		return "<success/>";
	}

	private String removeMedia(Map<String, String> p, String field, String mediaId) {
		Map<String, String> ad = ownAd(p);
		if (ad == null || empty(mediaId) || !("," + ad.get(field) + ",").contains("," + mediaId + ",")) {
			return error(400);
		}
		mMedia.remove(Integer.valueOf(mediaId));
		List<String> left = new ArrayList<String>();
		for (String id : ad.get(field).split(",")) {
			if (!id.equals(mediaId)) {
				left.add(id);
			}
		}
		ad.put(field, String.join(",", left));
		return "<success/>";
	}

	private String pictures(Map<String, String> ad, String base) {
		StringBuilder xml = new StringBuilder("<pictures>");
		if (ad != null) {
			for (String id : ad.get("pictures").split(",")) {
				if (!id.isEmpty()) {
					String url = base + "/mobile/media/" + id;
					xml.append("<picture code=\"").append(id).append("\" name=\"").append(url)
							.append("\" thname=\"").append(url).append("\" last_modified=\"")
							.append(ad.get("created")).append("\"/>");
				}
			}
		}
		return xml.append("</pictures>").toString();
	}

	/* ---- watchlist ---- */

	private static final String[] WATCH_FIELDS = { "watch", "price_from", "price_to", "duration", "currency" };

	/** A watch keeps the market whose currency it names (the app sends no market with it). */
	private String placeWatch(Map<String, String> p, Element market) {
		if (userById(p.get("user")) == null || empty(p.get("watch"))) {
			return error(400);
		}
		Map<String, String> watch = new HashMap<String, String>();
		for (String key : WATCH_FIELDS) {
			watch.put(key, value(p.get(key)));
		}
		watch.put("id", String.valueOf(mNextId++));
		watch.put("user", p.get("user"));
		watch.put("l", market.getAttribute("code"));
		for (Element each : mMarkets.values()) {
			for (Element currency : children(each, "currency")) {
				if (currency.getAttribute("code").equals(p.get("currency"))) {
					watch.put("l", each.getAttribute("code"));
				}
			}
		}
		watch.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mWatches.add(watch);
		return "<watch id=\"" + watch.get("id") + "\"/>";
	}

	private String watchList(Map<String, String> p, Element market) {
		Map<String, String> user = user(p);
		if (user == null) {
			return error(401);
		}
		StringBuilder xml = new StringBuilder("<watch_list>");
		for (Map<String, String> watch : mWatches) {
			if (watch.get("user").equals(user.get("id")) && market.getAttribute("code").equals(watch.get("l"))) {
				Map<String, String> shown = new HashMap<String, String>(watch);
				shown.put("value", watch.get("watch"));
				xml.append(element("watch", shown, "id", "value", "price_from", "price_to", "duration", "date", "currency"));
			}
		}
		return xml.append("</watch_list>").toString();
	}

	private Map<String, String> ownWatch(Map<String, String> p) {
		Map<String, String> user = user(p);
		for (Map<String, String> watch : mWatches) {
			if (user != null && watch.get("id").equals(p.get("id")) && watch.get("user").equals(user.get("id"))) {
				return watch;
			}
		}
		return null;
	}

	private String editWatch(Map<String, String> p) {
		Map<String, String> watch = ownWatch(p);
		if (watch == null) {
			return error(400);
		}
		for (String key : WATCH_FIELDS) {
			if (p.get(key) != null) {
				watch.put(key, p.get(key));
			}
		}
		return "<success/>";
	}

	/* ---- searches ---- */

	private String searchList(boolean recent) {
		List<String> names = new ArrayList<String>();
		if (recent) {
			for (int i = mSearches.size() - 1; i >= 0; i--) {
				if (!names.contains(mSearches.get(i))) {
					names.add(mSearches.get(i));
				}
			}
		} else {
			final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (String search : mSearches) {
				counts.merge(search, 1, Integer::sum);
			}
			names.addAll(counts.keySet());
			names.sort((a, b) -> counts.get(b) - counts.get(a));
		}
		StringBuilder xml = new StringBuilder("<searches>");
		for (String name : names) {
			xml.append("<search name=\"").append(escape(name)).append("\"/>");
		}
		return xml.append("</searches>").toString();
	}

	/* ---- helpers ---- */

	private static String error(int code) {
		return "<error code=\"" + code + "\"/>";
	}

	private static String element(String name, Map<String, String> values, String... keys) {
		StringBuilder xml = new StringBuilder("<" + name);
		for (String key : keys) {
			xml.append(" ").append(key).append("=\"").append(escape(value(values.get(key)))).append("\"");
		}
		return xml.append("/>").toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String escape(String s) {
		return value(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				found.add((Element) node);
			}
		}
		return found;
	}

	private static List<Element> descendants(Element parent, String... names) {
		List<Element> found = new ArrayList<Element>();
		for (String name : names) {
			NodeList nodes = parent.getElementsByTagName(name);
			for (int i = 0; i < nodes.getLength(); i++) {
				found.add((Element) nodes.item(i));
			}
		}
		return found;
	}

	private static Map<String, String> attributes(Element element) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node a = element.getAttributes().item(i);
			values.put(a.getNodeName(), a.getNodeValue());
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (empty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, String contentType, Map<String, String> p,
			Map<String, byte[]> files) {
		String name = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		byte[] boundary = ("--" + name.replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"") + 6;
			name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			if (headers.contains("filename=")) {
				files.put(name, data);
			} else {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
