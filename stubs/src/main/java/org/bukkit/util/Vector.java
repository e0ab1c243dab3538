// Stand-in for the Paper server API.
package org.bukkit.util;

/** A mutable vector: the arithmetic methods change this vector and return it. */
public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector normalize() {
        double length = length();
        return multiply(1 / length);
    }

    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }

    @Override public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof Vector v && Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
    }

    /**
     * Hashes the coordinates rounded to five decimals, unlike Bukkit, which hashes their exact
     * double bits.
     */
    @Override public int hashCode() { return java.util.Objects.hash(Math.round(x * 1e5), Math.round(y * 1e5), Math.round(z * 1e5)); }
    @Override public String toString() { return x + "," + y + "," + z; }
}
