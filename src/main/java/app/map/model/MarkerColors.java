package app.map.model;

import android.graphics.Color;

/**
 * Maps between {@link MarkerColor} enum constants, their names,
 * adapter indices, and ARGB colors.
 */
public class MarkerColors {

    /**
     * Brightens (positive delta) or darkens (negative delta) an ARGB color
     * by adding delta to each channel, clamped to [0, 255].
     *
     * @param color the {@link MarkerColor} to adjust
     * @param delta amount to add to each channel
     * @return the adjusted ARGB color
     */
    public static int adjustBrightness(MarkerColor color, int delta) {
        // Each channel is clamped on its own, so a large delta saturates instead of wrapping; e.g.
        // red with delta 40 gives (255, 40, 40).
        int argb = toRgb(color);
        int r = Color.red(argb) + delta;
        if (r > 255) r = 255;
        if (r < 0) r = 0;
        int g = Color.green(argb) + delta;
        if (g > 255) g = 255;
        if (g < 0) g = 0;
        int b = Color.blue(argb) + delta;
        if (b > 255) b = 255;
        if (b < 0) b = 0;
        // The result is always fully opaque because Color.rgb sets alpha to 255.
        return Color.rgb(r, g, b);
    }

    /**
     * Converts a {@link MarkerColor} constant to an ARGB color int.
     *
     * @param color the color constant to convert
     * @return ARGB color int (e.g., {@code 0xFFFFFFFF} for white, {@code 0xFFFF0000} for red)
     */
    public static int toRgb(MarkerColor color) {
        switch (color) {
        case white:
            return Color.rgb(255, 255, 255);
        case blue:
            return Color.rgb(111, 113, 193);
        case gray:
            return Color.rgb(204, 204, 204);
        case black:
            return Color.rgb(0, 0, 0);
        case red:
            return Color.rgb(255, 0, 0);
        case green:
            return Color.rgb(152, 251, 152);
        case pink:
            return Color.rgb(255, 192, 203);
        }
        // Reached only by a constant with no case above; it falls back to the green value.
        return Color.rgb(152, 251, 152);
    }

    /**
     * Parses a string into a {@link MarkerColor} by name. Returns
     * {@link MarkerColor#red} for unrecognized input.
     */
    public static MarkerColor fromName(String text) {
        try {
            // Matching is case-sensitive, so "Blue" is not recognized and yields red.
            return MarkerColor.valueOf(text);
        } catch (IllegalArgumentException ex) {
            return MarkerColor.red;
        }
    }

    /**
     * Returns the {@link MarkerColor} for an adapter display index
     * (0=white, 1=gray, 2=black, 3=red, 4=blue, 5=green, 6=pink);
     * green for any other index.
     */
    public static MarkerColor fromIndex(int index) {
        // These indices equal the MarkerColor ordinals; keep them in step with indexOfName.
        switch (index) {
        case 0:
            return MarkerColor.white;
        case 1:
            return MarkerColor.gray;
        case 2:
            return MarkerColor.black;
        case 3:
            return MarkerColor.red;
        case 4:
            return MarkerColor.blue;
        case 5:
            return MarkerColor.green;
        case 6:
            return MarkerColor.pink;
        default:
            return MarkerColor.green;
        }
    }

    /**
     * Returns the adapter display index for a {@link MarkerColor} name
     * string (0=white, 1=gray, 2=black, 3=red, 4=blue, 5=green, 6=pink).
     *
     * @param name color constant name (e.g., {@code "red"}, {@code "blue"})
     * @return adapter display index; unknown names are treated as red
     */
    public static int indexOfName(String name) {
        // Inverse of fromIndex. Unknown names become red (3) through fromName, so the default
        // branch only fires for a constant that has no case here.
        switch (MarkerColors.fromName(name)) {
        case white:
        	return 0;
        case gray:
        	return 1;
        case black:
        	return 2;
        case red:
        	return 3;
        case blue:
        	return 4;
        case green:
        	return 5;
        case pink:
        	return 6;
        default:
        	return 5;
        }
    }
}
