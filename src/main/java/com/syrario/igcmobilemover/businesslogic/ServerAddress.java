package com.syrario.igcmobilemover.businesslogic;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * The one setting that points every server the app calls at another address. The system property
 * "server.base" (for example "http://host:port") replaces the scheme, host and port of each URL;
 * path and query stay. Without the property the code's own addresses are used.
 */
public class ServerAddress {

	public static final String PROPERTY = "server.base";

	public static String of(String url) {
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0 || url == null)
			return url;
		int start = url.indexOf("://");
		if (start < 0)
			return url;
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
			end++;
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring(end);
	}

	public static InetSocketAddress of(InetSocketAddress address) {
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0)
			return address;
		URI uri = URI.create(base);
		return new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
	}
}
