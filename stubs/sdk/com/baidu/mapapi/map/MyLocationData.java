/*
 * Stand-in for the Baidu map SDK's MyLocationData: the device position shown on the map
 * (accuracy in metres, direction in degrees clockwise from north).
 */
package com.baidu.mapapi.map;

public class MyLocationData {
	final double mLatitude;
	final double mLongitude;
	final float mAccuracy;
	final float mDirection;

	MyLocationData(Builder b) {
		mLatitude = b.latitude;
		mLongitude = b.longitude;
		mAccuracy = b.accuracy;
		mDirection = b.direction;
	}

	public static class Builder {
		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
