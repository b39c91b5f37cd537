/*
 * A mutable holder that JSONOpenWeatherMapParser fills part by part. Each of its three parts is
 * created along with the Weather, so callers can set and read them without first checking the part
 * itself for null.
 */
package com.dravavia.worldtime.model;

import android.graphics.Bitmap;

/**
 * A city's current weather: its condition and icon, temperature, sunrise and sunset (Unix
 * seconds, null when absent) and the icon's image.
 */
public class Weather {
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();
	public Astronomy astronomy = new Astronomy();
	public Bitmap iconData;

	public Bitmap getIconData() {
		return iconData;
	}

	public void setIconData(Bitmap iconData) {
		this.iconData = iconData;
	}

	/**
	 * These are inner classes, not static ones, so each instance belongs to an enclosing Weather
	 * and is created through it, as the field initialisers do.
	 */
	public class CurrentCondition {
		private String condition;
		private String icon;

		public String getCondition() {
			return condition;
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	public class Temperature {
		/**
		 * This is a primitive, so a temperature that was never set reads 0, not null; the parser
		 * leaves it that way when the answer has no main object.
		 */
		private float temp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}

	public class Astronomy {
		private Long sunrise;
		private Long sunset;

		public Long getSunrise() {
			return sunrise;
		}

		public void setSunrise(Long sunrise) {
			this.sunrise = sunrise;
		}

		public Long getSunset() {
			return sunset;
		}

		public void setSunset(Long sunset) {
			this.sunset = sunset;
		}
	}
}
