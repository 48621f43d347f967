package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * Stand-in for the data behind AMap's search server, shared by the AMap stand-ins (search, geocode,
 * district, route, location): the places of places.tsv, read once from the class path next to this
 * class (the file lives in stubs/sdk-data), real (haversine) distances, and delivery of results on
 * the main thread as the real asynchronous calls do.
 */
public final class PlaceData {

	/** A point farther than this (metres) from every place lies outside the data. */
	public static final double COVERAGE = 50000;

	private static List<PoiItem> sPlaces;

	private PlaceData() {
	}

	public static synchronized List<PoiItem> places() {
		if (sPlaces == null) {
			sPlaces = Collections.unmodifiableList(load());
		}
		return sPlaces;
	}

	private static List<PoiItem> load() {
		List<PoiItem> list = new ArrayList<PoiItem>();
		InputStream in = PlaceData.class.getResourceAsStream("places.tsv");
		if (in == null) {
			throw new IllegalStateException("places.tsv is not on the class path");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				// name category province city district adcode citycode address lat lon
				String[] f = line.split("\t");
				LatLonPoint point = new LatLonPoint(Double.parseDouble(f[8]), Double.parseDouble(f[9]));
				list.add(new PoiItem(point, f[0], f[7], f[1], f[2], f[3], f[4], f[5], f[6]));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The places within radius metres of center, nearest first. */
	public static List<PoiItem> within(final LatLonPoint center, double radius) {
		List<PoiItem> list = new ArrayList<PoiItem>();
		for (PoiItem poi : places()) {
			if (distance(center, poi.getLatLonPoint()) <= radius) {
				list.add(poi);
			}
		}
		Collections.sort(list, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return Double.compare(distance(center, a.getLatLonPoint()), distance(center, b.getLatLonPoint()));
			}
		});
		return list;
	}

	/** The nearest place, or null when the point lies outside the data. */
	public static PoiItem nearest(LatLonPoint point) {
		List<PoiItem> list = within(point, COVERAGE);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs r later on the main thread. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
