// Stand-in for the Paper server API.
package org.bukkit;

public final class Color {
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) throw new IllegalArgumentException("colour out of range");
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
    public int asRGB() { return red << 16 | green << 8 | blue; }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.asRGB() == asRGB(); }
    @Override public int hashCode() { return asRGB(); }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]"; }
}
