// Stand-in for Minecraft's Vec3i: an integer 3D vector with real arithmetic (mutable only through subclasses).
package net.minecraft.core;

public class Vec3i implements Comparable<net.minecraft.core.Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    protected Vec3i setX(int x) { this.x = x; return this; }
    protected Vec3i setY(int y) { this.y = y; return this; }
    protected Vec3i setZ(int z) { this.z = z; return this; }

    public Vec3i offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
    public Vec3i offset(Vec3i o) { return offset(o.getX(), o.getY(), o.getZ()); }
    public Vec3i subtract(Vec3i o) { return offset(-o.getX(), -o.getY(), -o.getZ()); }
    /**
     * This always returns a new vector, whereas Minecraft's multiply returns this for a factor of
     * 1 and ZERO for 0, so results match only by equals, not identity.
     */
    public Vec3i multiply(int f) { return new Vec3i(x * f, y * f, z * f); }
    public Vec3i above() { return above(1); }
    public Vec3i above(int n) { return relative(Direction.UP, n); }
    public Vec3i below() { return below(1); }
    public Vec3i below(int n) { return relative(Direction.DOWN, n); }
    public Vec3i relative(Direction d) { return relative(d, 1); }
    public Vec3i relative(Direction d, int n) { return n == 0 ? this : new Vec3i(x + d.getStepX() * n, y + d.getStepY() * n, z + d.getStepZ() * n); }
    public Vec3i cross(Vec3i o) { return new Vec3i(y * o.getZ() - z * o.getY(), z * o.getX() - x * o.getZ(), x * o.getY() - y * o.getX()); }

    public int get(Direction.Axis axis) { return axis.choose(x, y, z); }

    @Override public int compareTo(Vec3i o) {
        if (y != o.getY()) return Integer.compare(y, o.getY());
        if (z != o.getZ()) return Integer.compare(z, o.getZ());
        return Integer.compare(x, o.getX());
    }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3i v)) return false;
        return x == v.getX() && y == v.getY() && z == v.getZ();
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    public String toShortString() { return x + ", " + y + ", " + z; }
}
