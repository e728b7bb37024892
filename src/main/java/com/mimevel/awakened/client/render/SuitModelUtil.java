package com.mimevel.awakened.client.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3fc;

/**
 * Suit-model UV tuning: swaps the texture zones of a cube's top and bottom
 * faces on an already baked {@link ModelPart}, reaching into its private
 * cube/polygon/vertex internals by reflection.
 */
public final class SuitModelUtil {
    public static final boolean THRUSTER_FACES_TO_UNDERSIDE = true;

    private SuitModelUtil() {}

    /**
     * Swaps the up/down face UVs of the first cube of both gauntlets and both
     * boots of the given root.
     */
    public static void applyThrusterUnderside(ModelPart root) {
        // Applying this twice to the same root swaps the faces back, because each call mutates the
        // baked part.
        ModelPart gauntlets = root.getChild("Gauntlets");
        swapUpDownFaceUv(gauntlets.getChild("LeftGauntlet"), 0);
        swapUpDownFaceUv(gauntlets.getChild("RightGauntlet"), 0);
        swapUpDownFaceUv(root.getChild("LeftBoot"), 0);
        swapUpDownFaceUv(root.getChild("RightBoot"), 0);
    }

    /**
     * Swaps the UV zones of a cube's top and bottom faces. The faces are found
     * by their normal's y component; each vertex takes the other face's
     * coordinate at the same index.
     *
     * @throws IllegalArgumentException if the cube index is out of range
     * @throws IllegalStateException if the cube lacks an up or down face, or
     *         the reflective access fails
     */
    public static void swapUpDownFaceUv(ModelPart part, int cube) {
        try {
            List<?> cubes = cubes(part);
            if (cube < 0 || cube >= cubes.size())
                throw new IllegalArgumentException("cube index " + cube + " out of range (" + cubes.size() + ")");
            Object[] polys = polygons(cubes.get(cube));
            Object top = null, bottom = null;
            for (Object poly : polys) {
                float ny = normalY(poly);
                // Box side normals have y = 0, so the ±0.5 threshold picks only the top and bottom
                // faces. If several faces match, the last one wins.
                if (ny > 0.5f) top = poly;
                else if (ny < -0.5f) bottom = poly;
            }
            if (top == null || bottom == null)
                throw new IllegalStateException("cube is missing an UP or DOWN face — cannot swap");
            swapPolygonUv(top, bottom);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "SuitModelUtil: failed to swap up/down face UVs (ModelPart layout changed?)", e);
        }
    }

    private static void swapPolygonUv(Object top, Object bottom) throws ReflectiveOperationException {
        Object[] tVerts = vertices(top);
        Object[] bVerts = vertices(bottom);
        int n = Math.min(tVerts.length, bVerts.length); // always 4 for boxes; min() is belt-and-suspenders
        for (int i = 0; i < n; i++) {
            // All four coordinates are read before either vertex is replaced, so neither side's UV
            // is lost.
            float tu = u(tVerts[i]), tv = v(tVerts[i]);
            float bu = u(bVerts[i]), bv = v(bVerts[i]);
            Object newTop = remap(tVerts[i], bu, bv);
            Object newBot = remap(bVerts[i], tu, tv);
            // The remapped vertices are written back into the polygon's own arrays, so the part
            // renders with the swapped UVs from now on.
            tVerts[i] = newTop;
            bVerts[i] = newBot;
        }
    }

    // ModelPart's nested cube, polygon and vertex types are not public, so
    // everything is handled as plain Object and reached through declared
    // fields/methods looked up once and cached.
    private static List<?> cubes(ModelPart p) throws ReflectiveOperationException {
        // The first class seen is cached in these static fields. Every later cube, polygon and
        // vertex is assumed to be of that same class.
        Field f = cubesField != null ? cubesField : (cubesField = ModelPart.class.getDeclaredField("cubes"));
        if (!f.isAccessible()) f.setAccessible(true);
        return (List<?>) f.get(p);
    }

    private static Object[] polygons(Object cube) throws ReflectiveOperationException {
        Field f = polygonsField != null ? polygonsField : (polygonsField = cube.getClass().getDeclaredField("polygons"));
        if (!f.isAccessible()) f.setAccessible(true);
        return (Object[]) f.get(cube);
    }

    private static Object[] vertices(Object poly) throws ReflectiveOperationException {
        Field f = verticesField != null ? verticesField : (verticesField = poly.getClass().getDeclaredField("vertices"));
        if (!f.isAccessible()) f.setAccessible(true);
        return (Object[]) f.get(poly);
    }

    private static float normalY(Object poly) throws ReflectiveOperationException {
        Field f = normalField != null ? normalField : (normalField = poly.getClass().getDeclaredField("normal"));
        if (!f.isAccessible()) f.setAccessible(true);
        return ((Vector3fc) f.get(poly)).y();
    }

    private static float u(Object vert) throws ReflectiveOperationException {
        Field f = uField != null ? uField : (uField = vert.getClass().getDeclaredField("u"));
        if (!f.isAccessible()) f.setAccessible(true);
        return f.getFloat(vert);
    }

    private static float v(Object vert) throws ReflectiveOperationException {
        Field f = vField != null ? vField : (vField = vert.getClass().getDeclaredField("v"));
        if (!f.isAccessible()) f.setAccessible(true);
        return f.getFloat(vert);
    }

    private static Object remap(Object vert, float u, float v) throws ReflectiveOperationException {
        Method m = remapMethod != null ? remapMethod : (remapMethod = vert.getClass().getDeclaredMethod("remap", float.class, float.class));
        if (!m.isAccessible()) m.setAccessible(true);
        return m.invoke(vert, u, v);
    }

    private static Field cubesField;
    private static Field polygonsField;
    private static Field verticesField;
    private static Field normalField;
    private static Field uField;
    private static Field vField;
    private static Method remapMethod;
}
