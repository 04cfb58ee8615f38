/*
 * Stand-in for the Baidu map SDK's MapPoi: a point of interest on the map. The stand-in map has
 * none; the type exists for BaiduMap.OnMapClickListener.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
