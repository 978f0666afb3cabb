/*
 * Converts and formats geographic values for display and parses coordinates back. The shared
 * static settings distanceUnit, heightUnit and coordFormat are read at each call. Distances in
 * kilometers scale by 0.621371 for miles, heights in meters scale by 3.280948 for feet, and each
 * unit gets a matching symbol. Text from formatCoordinate in any of its three styles reads back
 * through parseCoordinate. The remaining methods are standalone helpers for time spans, .NET
 * ticks, dates and string handling.
 */
package app.geo.units;

import app.text.Strings;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class GeoFormat
{
	public static DistanceUnit distanceUnit  = DistanceUnit.METERS;
	public static HeightUnit heightUnit = HeightUnit.METERS;
	
	public static double distanceFactor()
 	{
 		switch( distanceUnit )
 		{
 			case METERS: return 1;
 			case MILES: return 0.621371;
 		}
 		
 		return 0;
 	}
	
	public static double heightFactor()
	{
		switch( heightUnit )
		{
			case METERS: return 1;
			case FEET: return 3.280948;
		}
		
		return 0;
	}
	
	/**
	 * Only preciseFormat pins English symbols, so it always writes '.' as the decimal point; the
	 * other three follow the default locale and may write a comma, which parseCoordinate accepts.
	 */
	static final DecimalFormat preciseFormat = new DecimalFormat("0.000000000", new DecimalFormatSymbols(Locale.ENGLISH));
	static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	static final DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000");
	
	public static String heightUnitSymbol()
	{
		switch( heightUnit )
		{
			case FEET:	   return "ft";
			case METERS:   return "m";
		}
		
		return "";
	}
	
	
	/**
	 * METERS yields "km" because the distance formatters take kilometers and leave them unscaled
	 * in that mode.
	 */
	public static String distanceUnitSymbol()
	{
		switch( distanceUnit )
		{
			case METERS: return "km";
			case MILES: return "mi";
		}
		
		return "";
	}
	
	public static String speedUnitSymbol()
	{
		switch( distanceUnit )
		{
			case METERS: return "km/h";
			case MILES: return "mph";
		}
		
		return "";
	}
		
	/**
	 * The input is in meters, and the int cast truncates toward zero: for example, 100 in FEET
	 * gives 328.0948, returned as "328".
	 */
	public static String heightWhole( double feetOrMeters)
	{
		switch( heightUnit )
		{
			case FEET: 		feetOrMeters *= 3.280948; break;
			case METERS: 	break;
		}
		
		return String.valueOf( (int)feetOrMeters );
	}
	
	public static String formatPrecise( double coord )
	{
		return preciseFormat.format( coord );
	}
		
    /**
     * Any value below 10 gets a leading zero, so 7 gives "07"; larger values pass through
     * unchanged.
     */
    public static String pad2( int val )
    {
        return val < 10 ? "0" + String.valueOf( val ) : String.valueOf( val );
    }
	
	/**
	 * MILES scales by 0.621371 before rounding to two places, so 10 gives "6.21".
	 */
	public static String formatDistance( double distance )
	{
		switch( distanceUnit )
    	{
	        case METERS: 
	        		return formatTwoDecimal(distance);
	        	
	        case MILES: 
	        		return formatTwoDecimal(distance*0.621371);        	
    	}
    	
        return "";        
	}

	
	public static String formatDistanceOneDecimal( double distance )
	{
		switch( distanceUnit )
		{
			case METERS: 
					return oneDecimalFormat.format(distance);
				
			case MILES: 
					return oneDecimalFormat.format(distance*0.621371);
		
		}
	
		return "";        
	}


	public static String formatTwoDecimal( double val )
	{
		return twoDecimalFormat.format( val );
	}
	
	/**
	 * Ticks are 100 ns, so milliseconds are multiplied by 10000, then the constant and the default
	 * zone's offset at that instant are added; for example, in a UTC+1 zone the offset adds
	 * 36000000000 ticks.
	 */
	public static long toDotNetTicks(long javaMillis)
	{
	    return javaMillis * 10000L + 621355968000000000L + TimeZone.getDefault().getOffset(javaMillis) * 10000L;
	}

	public static long fromDotNetTicks(long dotNetTicks)
	{
		long m = (dotNetTicks - 621355968000000000L)/10000L;
		return m - TimeZone.getDefault().getOffset(m);
	}
	
	public static String formatDate( long millis )
	{
		return String.format("%1$td-%1$tb-%1$tY", new Date(millis) );
	}

	public static String formatDateTime( long millis, boolean withSeconds)
	{
		Date date = new Date(millis);
		return withSeconds ? String.format("%1$td-%1$tb-%1$tY %1$tT", date ) : String.format("%1$td-%1$tb-%1$tY %1$tR", date );
	}

	
	public static CoordinateFormat coordFormat = CoordinateFormat.DECIMAL;
	static final char CoordinateSeparatorChar = '\u00b0';	
	
	public static String formatCoordinateShort( double value )
	{
		return formatCoordinate( value, coordFormat, false );
	}

	public static String formatCoordinateLong( double value )
	{
		return formatCoordinate( value, coordFormat, true );
	}

	/**
	 * Turns minutes per kilometer into whole seconds per chosen unit: for MILES, 5.0 gives
	 * 300/0.621371 ≈ 482.8, rounded to 483 and shown as "8:03".
	 */
	public static String formatPace( double minutesPerUnit )
	{
		return Double.isInfinite( minutesPerUnit ) ? "--:--" : formatHms( (int)Math.round(distanceUnit == DistanceUnit.METERS ? minutesPerUnit*60.0 : minutesPerUnit*60.0/0.621371 ) );
	}
	
	/**
	 * The sign is split off first so the divisions see a non-negative count, and hours show only
	 * when nonzero; for example, -3725 gives "-1:02:05" and 125 gives "2:05".
	 */
	public static String formatHms( int seconds)
	{
		String sign = "";
		
		if( seconds < 0 )
		{
			sign = "-";
			seconds = -seconds;
		}
		
		int hr  = seconds / 3600;
		seconds -= hr * 3600;
		
		int min = seconds / 60;
		seconds -= min * 60;
		
		if( hr > 0 )
			return sign + hr + ":" + pad2(Math.abs(min)) + ":" +  pad2(Math.abs(seconds));
		
		return sign + min + ":" + pad2(Math.abs(seconds));
	}
	
	/**
	 * Truncates to whole seconds, and days appear with a dot only when positive; for example,
	 * 90061000 ms gives "1.1:01:01".
	 */
	public static String formatElapsed( long timeMilliseconds )
	{
		int sec = (int)(timeMilliseconds/1000L);
		
		int days = sec/86400;
		sec -= 86400*days;

		int hr = sec/3600;
		sec -= hr * 3600;
		
		int min = sec / 60;
		sec -= min * 60;

		return (days > 0 ? days + "." : "") + hr + ":" +  pad2(Math.abs(min)) + ":" + pad2(Math.abs(sec));
	}
	
	
	/**
	 * Any failure, null input included, returns 0, so bad input reads as a real zero.
	 */
	public static double parseDoubleOrZero( String val )
	{
		try
		{
			return Double.parseDouble(val);
		}
		catch( Exception ignored )
		{}
		
		return 0;
	}
	
	// Parses decimal, deg°min or deg°min'sec forms; returns +Infinity when a part is not a number
	public static double parseCoordinate( String coord )
	{
		// W, S or a leading minus sets the sign before every such letter and every minus is
		// removed; lowercase hemisphere letters stay and lead to +Infinity.
		boolean negative = false;
		if(coord.indexOf('W') >= 0 || coord.indexOf('S') >= 0 || coord.startsWith("-") )
			negative = true;


		coord = coord.replace("E", "");
		coord = coord.replace("N", "");
		coord = coord.replace("W", "");
		coord = coord.replace("S", "");
		coord = coord.replace("-", "");
		coord = coord.replace(',', '.');
		coord = coord.replace(" ", "");
		
		int n = coord.indexOf( CoordinateSeparatorChar );
		
		String degrees = null;
		String minutes = null;
		String seconds = null;

		if( n >= 0 )
		{
			degrees = coord.substring(0,n);
			coord = coord.substring(n+1);
		}
		else
		{
			degrees = coord;
			coord = null;
		}
		
		if( coord != null )
		{
			// Seconds are cut at a double quote or a second apostrophe, so both 36" and the 36''
			// that formatCoordinate writes read as 36.
			n = coord.indexOf('\'');
			
			if( n >= 0 )
			{
				minutes = coord.substring(0,n);
				coord = coord.substring(n+1);

				if( coord.length() > 0 )
					seconds = coord;

				if( seconds != null )
				{
					n = seconds.indexOf('\"');
					if( n >= 0 )
						seconds = seconds.substring(0,n);

					n = seconds.indexOf('\'');
					if( n >= 0 )
						seconds = seconds.substring(0,n);
				}

			}
			else
				minutes = coord;
		}
		
		double value;
		
		try
		{
			// Empty parts count as 0, so an empty string returns 0; for example, 12°30'36''W gives
			// 12 + 30/60 + 36/3600 = 12.51, negated to -12.51.
			value = degrees != null && degrees.length() > 0 ? Double.parseDouble( degrees ) : 0;
		
			value += (minutes != null && minutes.length() > 0 ? Double.parseDouble( minutes ) : 0)/60.0;
			value += (seconds != null && seconds.length() > 0 ? Double.parseDouble( seconds ) : 0)/3600.0;
	
			if( negative )
				value = -value;
			
			if( value < -180 )
				value = -180;
				
			if( value > 180 )
				value = 180;
		}
		catch( Exception e )
		{
			// This is set after the clamp, so the failure result stays +Infinity.
			value = Double.POSITIVE_INFINITY;
		}

		return value;
	}
	
	
	public static String formatCoordinate( double coord, CoordinateFormat format, boolean longitude )
	{
		double abs;
		int deg;
		double frac;
		// Zero counts as N or E; DECIMAL ignores the letter and keeps the sign in the number.
		char hemisphere = longitude ? (coord >= 0.0 ? 'E' : 'W') : (coord >= 0.0 ? 'N' : 'S');
		
		switch( format )
		{
			case DECIMAL: 
				return sixDecimalFormat.format( coord ) + CoordinateSeparatorChar;
		
			case DEGMINSEC:
				// Using the absolute value keeps all parts non-negative: longitude 12.51 gives 12,
				// 30 and 36.00, written 12°30'36.00''E.
				abs = Math.abs( coord );
				deg = (int)abs;
				frac = (abs - deg) * 60.0;

				int min = (int)frac;
				double sec = (frac - min) * 60.0;
				
				return String.format( "%d" + CoordinateSeparatorChar + "%2d'%2.2f''", deg, min, sec ) + hemisphere;
				
			case DEGMIN:
				abs = Math.abs( coord );
				deg = (int)abs;
				frac = (abs - deg) * 60.0;
				
				// Minutes keep four decimals, so 12.51 gives 12°30.6000 plus the letter.
				return String.format( "%d" + CoordinateSeparatorChar + "%2.4f", deg, frac ) + hemisphere;
		}
		
		return null;
	}
	
	
	public static String coordFormatLabel()
	{
	    // Any other coordFormat, null included, leaves id at 0 and returns an empty string.
	    int id = 0;
	    
	    if( coordFormat == CoordinateFormat.DECIMAL )
	    	id = 0x14;
	    else if( coordFormat == CoordinateFormat.DEGMINSEC )
	    	id = 0x15;
	    else if( coordFormat == CoordinateFormat.DEGMIN )
	    	id = 0x21c;

	    return id != 0 ? Strings.d( id ) : "";
	}
	

	/**
	 * There is no trimming: "a,,b," gives a, empty, b, empty, and input without a separator gives
	 * one element.
	 */
	public static String[] splitString(String source, char separator)
	{
		Vector<String> items = new Vector<String>();
		
		while( true )
		{
			int n = source.indexOf(separator);
			if( n < 0 )
				break;
			
			items.add(source.substring(0, n));
			source = source.substring(n+1);
		}
		
		items.add(source);
		
		return items.toArray(new String[0]);
	}
	
	/**
	 * Only ASCII letters and digits pass through; space becomes %20 and every other char becomes %
	 * plus its lowercase hex code, so "a b/" gives "a%20b%2f".
	 */
	public static String urlEncode( String st )
	{
		if( st == null )
			return "";
		
		String ret = "";
		for( int i = 0; i < st.length(); i++ )
		{
			char ch = st.charAt( i );
		
			if( ch == ' ' )
				ret += "%20";
			else
			if( ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' )
				ret += ch;
			else
				ret += "%" + String.format("%02x", (int)ch);
		}
		
		return ret;
	}
	
	
	public  static String stripHtml( String val)
	{
		if( val == null )
			return "";
		
		// Entities are decoded before tags are removed, so an encoded tag like &lt;b&gt; is
		// stripped too. &amp; goes last so &amp;lt; survives as "&lt;" and is dropped below.
		val = val.replace( "&lt;", "<");
		val = val.replace( "&gt;", ">");
		val = val.replace( "&#39;", "'");
		val = val.replace( "&quot;", "\"");
		val = val.replace( "&amp;", "&");
		
    	while( true )
    	{
    		int n = val.indexOf('<');
    		if( n < 0 )
    			break;

    		int n1 = val.indexOf('>', n);
    		if( n1 < 0 )
    			break;

    		val = val.substring(0, n) + val.substring(n1+1);
    	}

    	while( true )
    	{
    		// Each remaining '&' through the next ';' is removed along with any text between them,
    		// so "a & b; c" becomes "a  c".
    		int n = val.indexOf('&');
    		if( n < 0 )
    			break;

    		int n1 = val.indexOf(';', n);
    		if( n1 < 0 )
    			break;

    		val = val.substring(0, n) + val.substring(n1+1);
    	}
        
        return val;
	}
	
	
	public static String joinString(String[] values, char separator)
	{
		if( values.length == 0 )
			return "";
		
		StringBuilder builder = new StringBuilder();
		for( String value : values )
		{
			builder.append(value);
			builder.append(separator);
		}
		
		// A separator follows every value and the last one is cut off; null elements appear as
		// "null".
		return builder.toString().substring(0, builder.length()-1);
	}

	/**
	 * Each char that is not a letter, digit or '-' becomes '_', keeping the length, so "My
	 * Track.gpx" gives "My_Track_gpx"; non-ASCII letters are kept.
	 */
	public static String toSafeName( String title )
	{
		String legalName = "";
		
		int n = title.length();
		for( int i = 0; i < n; i++ )
		{
			char ch = title.charAt(i);
			
			if( Character.isLetterOrDigit(ch) || ch == '-' )
				legalName += ch;
			else
				legalName += "_";
		}
		
		return legalName;
	}

	// placeholder key bytes
	public static byte[] dataKeyA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	public static byte[] dataKeyB = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

}
