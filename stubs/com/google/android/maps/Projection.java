/*
 * Stand-in for Google Maps v1: Web-Mercator arithmetic between screen pixels and points, around
 * the map's centre at its zoom level (256 pixel tiles).
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * In this stub Projection is a concrete class built from a centre, zoom and view size, unlike
 * Google Maps v1, where Projection is an interface that MapView.getProjection() returns.
 */
public class Projection {

	private static final double EQUATOR_METERS = 40075016.686;

	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;
	private final int mHalfWidth;
	private final int mHalfHeight;

	Projection(GeoPoint center, int zoom, int width, int height) {
		mWorldSize = 256.0 * Math.pow(2, zoom);
		mCenterX = worldX(center.getLongitudeE6() / 1E6);
		mCenterY = worldY(center.getLatitudeE6() / 1E6);
		mHalfWidth = width / 2;
		mHalfHeight = height / 2;
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * mWorldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = mCenterX + (x - mHalfWidth);
		double wy = mCenterY + (y - mHalfHeight);
		double longitude = wx / mWorldSize * 360.0 - 180.0;
		double n = Math.PI * (1 - 2 * wy / mWorldSize);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(point.getLongitudeE6() / 1E6) - mCenterX + mHalfWidth);
		out.y = (int) Math.round(worldY(point.getLatitudeE6() / 1E6) - mCenterY + mHalfHeight);
		return out;
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * mWorldSize / EQUATOR_METERS);
	}
}
