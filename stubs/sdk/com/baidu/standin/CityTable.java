/*
 * Stand-in support for the Baidu map and location SDKs: the small table of Chinese cities (with
 * coordinates) that the stand-in geocoder and location client answer from.
 */
package com.baidu.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CityTable {

	public static final class City {
		public final String province;
		public final String name;
		public final double latitude;
		public final double longitude;

		City(String province, String name, double latitude, double longitude) {
			this.province = province;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** e.g. "深圳" for "深圳市" */
		public String shortName() {
			return shorten(name);
		}

		public String provinceShortName() {
			return shorten(province);
		}

		/** Province and city, the city alone for the four municipalities. */
		public String fullName() {
			return province.equals(name) ? name : province + name;
		}
	}

	// province, city, latitude, longitude; the first city of a province stands for the province
	private static final String[] ROWS = { "北京市,北京市,39.9042,116.4074", "天津市,天津市,39.0842,117.2009",
			"上海市,上海市,31.2304,121.4737", "重庆市,重庆市,29.5630,106.5516", "河北省,石家庄市,38.0428,114.5149",
			"河北省,唐山市,39.6305,118.1802", "山西省,太原市,37.8706,112.5489", "内蒙古自治区,呼和浩特市,40.8414,111.7519",
			"辽宁省,沈阳市,41.8057,123.4315", "辽宁省,大连市,38.9140,121.6147", "吉林省,长春市,43.8171,125.3235",
			"黑龙江省,哈尔滨市,45.8038,126.5350", "江苏省,南京市,32.0603,118.7969", "江苏省,苏州市,31.2990,120.5853",
			"江苏省,无锡市,31.4912,120.3119", "浙江省,杭州市,30.2741,120.1551", "浙江省,宁波市,29.8683,121.5440",
			"浙江省,温州市,27.9939,120.6994", "安徽省,合肥市,31.8206,117.2272", "福建省,福州市,26.0745,119.2965",
			"福建省,厦门市,24.4798,118.0894", "江西省,南昌市,28.6820,115.8579", "山东省,济南市,36.6512,117.1201",
			"山东省,青岛市,36.0671,120.3826", "河南省,郑州市,34.7466,113.6254", "河南省,洛阳市,34.6197,112.4540",
			"湖北省,武汉市,30.5928,114.3055", "湖南省,长沙市,28.2282,112.9388", "广东省,广州市,23.1291,113.2644",
			"广东省,深圳市,22.5431,114.0579", "广东省,东莞市,23.0207,113.7518", "广东省,佛山市,23.0218,113.1219",
			"广西壮族自治区,南宁市,22.8170,108.3665", "海南省,海口市,20.0440,110.1999", "四川省,成都市,30.5728,104.0668",
			"贵州省,贵阳市,26.6470,106.6302", "云南省,昆明市,25.0389,102.7183", "西藏自治区,拉萨市,29.6500,91.1409",
			"陕西省,西安市,34.3416,108.9398", "甘肃省,兰州市,36.0611,103.8343", "青海省,西宁市,36.6171,101.7782",
			"宁夏回族自治区,银川市,38.4872,106.2309", "新疆维吾尔自治区,乌鲁木齐市,43.8256,87.6168" };

	private static final List<City> CITIES = new ArrayList<City>();
	static {
		for (String row : ROWS) {
			String[] f = row.split(",");
			CITIES.add(new City(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
		}
	}

	private CityTable() {
	}

	public static List<City> all() {
		return Collections.unmodifiableList(CITIES);
	}

	/**
	 * The city an address names (full or short name), else the first city of the province it
	 * names; null when it names neither. Addresses run from large to small, so the earliest name
	 * wins, and a province named before a city of another province wins over that city.
	 */
	public static City find(String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		City city = null;
		int cityPos = Integer.MAX_VALUE;
		String province = null;
		int provincePos = Integer.MAX_VALUE;
		for (City c : CITIES) {
			int pos = address.indexOf(c.shortName());
			if (pos >= 0 && pos < cityPos) {
				city = c;
				cityPos = pos;
			}
			pos = address.indexOf(c.provinceShortName());
			if (pos >= 0 && pos < provincePos) {
				province = c.province;
				provincePos = pos;
			}
		}
		if (province != null && (city == null || (provincePos < cityPos && !province.equals(city.province)))) {
			for (City c : CITIES) {
				if (c.province.equals(province)) {
					return c;
				}
			}
		}
		return city;
	}

	/** The city of the table nearest to a position. */
	public static City nearest(double latitude, double longitude) {
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		double cos = Math.cos(Math.toRadians(latitude));
		for (City c : CITIES) {
			double dLat = c.latitude - latitude;
			double dLng = (c.longitude - longitude) * cos;
			double d = dLat * dLat + dLng * dLng;
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		return best;
	}

	/** "广东省" -> "广东", "深圳市" -> "深圳", "内蒙古自治区" -> "内蒙古", "广西壮族自治区" -> "广西" */
	static String shorten(String full) {
		if (full.endsWith("自治区")) {
			return full.startsWith("内蒙古") ? "内蒙古" : full.substring(0, 2);
		}
		if (full.endsWith("省") || full.endsWith("市")) {
			return full.substring(0, full.length() - 1);
		}
		return full;
	}
}
