package com.jalrono.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * DistanceHelper can be used to calculate distances between two coordinates
 * and to get the formatted distance with units conversion based on the unit preference set.
 *
 */
public class DistanceHelper {
	
	/**
	 * One process-wide instance. getInstance creates it once, and only refreshInstance replaces
	 * it, so a new unit preference takes effect only after refreshInstance.
	 */
	private static DistanceHelper helper;
	
	public static final String TAG = DistanceHelper.class.getSimpleName();
	public static String DISTANCE_DISPLAY_FORMAT = "###0.0"; 
	
	private SharedPreferences preferences;
	private String km;
	private String mi;
	private String unitSymbol;
	
	public static DistanceHelper getInstance(Context context) {
		if(helper == null) {
			helper = new DistanceHelper(context);
		}
		return helper;
	}
	
	public static void refreshInstance(Context context) {
		helper = new DistanceHelper(context);
	}
	
	private DistanceHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		km = context.getResources().getString(R.string.km);
		mi = context.getResources().getString(R.string.mi);
		// The unit comes from the default shared preferences under the prefUnitSys key. It falls
		// back to the km string.
		unitSymbol = preferences.getString(context.getResources().getString(
				R.string.prefUnitSys),
				km);
	}
	
	/**
	 * Gets the unit symbol.
	 *
	 * @return the unit symbol
	 */
	public String getUnitSymbol() {
		return unitSymbol;
	}
	
	/**
	 * Gets the unit multiplier.
	 *
	 * @return the unit multiplier
	 */
	public float getUnitMultiplier() {
		// 1 / 1.60934 (kilometres to miles) applies only when the stored unit equals mi, ignoring
		// case. Any other value gives 1.0.
		if(!km.equalsIgnoreCase(getUnitSymbol()) && mi.equalsIgnoreCase(getUnitSymbol())) {
			return 1 / 1.60934f;
		} else {
			return 1.0f;
		}
	}
	
	/**
	 * Gets the distance between two coordinates.
	 *
	 * @param lat1 the lat1
	 * @param lon1 the lon1
	 * @param lat2 the lat2
	 * @param lon2 the lon2
	 * @return the distance
	 */
	public double getDistanceBetweenCoordinates(double lat1, double lon1, double lat2, double lon2) {
		
		double earthRadius; //constant radius of the earth in kilometers
		double dLat, dLng;
		double a,c;
		
		// Haversine formula on a sphere of radius 6371 km. For example, 100 km with the mi unit
		// gives about 62.14.
		earthRadius = 6371.0;
		
		dLat = deg2rad(lat2) - deg2rad(lat1);
		dLng = deg2rad(lon2) - deg2rad(lon1);
		
		a = Math.sin(dLat / 2) *
			Math.sin(dLat / 2) +
			Math.cos(deg2rad(lat1)) *
			Math.cos(deg2rad(lat2)) *
			Math.sin(dLng / 2) *
			Math.sin(dLng / 2);
		
		c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance = earthRadius * c;
		return distance * getUnitMultiplier();
	}
	
	/**
	 * Formats the given distance with the display pattern in the default locale.
	 *
	 * @param distance the distance
	 * @return the formatted distance
	 */
	public String getFormattedDistance(double distance) {
		// The pattern always prints one decimal, e.g. 12.345 becomes "12.3". The decimal separator
		// follows the default locale.
		DecimalFormat f = (DecimalFormat)NumberFormat.getNumberInstance((Locale.getDefault()));
		f.applyPattern(DISTANCE_DISPLAY_FORMAT);
		return f.format(distance);
	}
	
	/**
	 * Deg2rad.
	 *
	 * @param deg the deg
	 * @return the double
	 */
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

}
