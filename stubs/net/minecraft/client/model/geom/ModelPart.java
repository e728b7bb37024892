// Stand-in for Minecraft's ModelPart: a named tree of posed parts holding real box geometry; drawing does nothing.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    /**
     * Minecraft's render skips a part whose visible is false and, with skipDraw set, draws only
     * its children; render here draws nothing, so neither flag has any effect.
     */
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x;
        this.y = pose.y;
        this.z = pose.z;
        this.xRot = pose.xRot;
        this.yRot = pose.yRot;
        this.zRot = pose.zRot;
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void offsetPos(Vector3f offset) {
        this.x += offset.x();
        this.y += offset.y();
        this.z += offset.z();
    }

    public void offsetRotation(Vector3f offset) {
        this.xRot += offset.x();
        this.yRot += offset.y();
        this.zRot += offset.z();
    }

    public void offsetScale(Vector3f offset) {
        this.xScale += offset.x();
        this.yScale += offset.y();
        this.zScale += offset.z();
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    /** This part and every descendant, parents first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** Moves to the part's pivot (model units are 1/16 block), then applies its rotation (Z, Y, X) and scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /** Drawing is not part of the stand-in: nothing is emitted. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
    }

    /** One box: six faces with their UVs on a texture of the given size. */
    public static class Cube {
        /**
         * Minecraft's Cube turns these faces into vertices when it is drawn, but this stub never
         * reads them after building.
         */
        private final Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + width;
            this.maxY = y + height;
            this.maxZ = z + depth;
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = maxX + growX, y1 = maxY + growY, z1 = maxZ + growZ;
            if (mirror) {
                float t = x0;
                x0 = x1;
                x1 = t;
            }
            // The eight corners: n = low z (north), s = high z (south); t = low y, b = high y.
            Vertex ntl = new Vertex(x0, y0, z0, 0, 0), ntr = new Vertex(x1, y0, z0, 0, 0);
            Vertex nbl = new Vertex(x0, y1, z0, 0, 0), nbr = new Vertex(x1, y1, z0, 0, 0);
            Vertex stl = new Vertex(x0, y0, z1, 0, 0), str = new Vertex(x1, y0, z1, 0, 0);
            Vertex sbl = new Vertex(x0, y1, z1, 0, 0), sbr = new Vertex(x1, y1, z1, 0, 0);
            // Box UV layout: a row of depth-tall top/bottom faces above a row of height-tall side faces.
            float u0 = texU, u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
            float v0 = texV, v1 = texV + depth, v2 = v1 + height;
            this.polygons = new Polygon[] {
                    new Polygon(new Vertex[] {str, stl, ntl, ntr}, u1, v0, u2, v1, texWidth, texHeight, mirror, 0, -1, 0),
                    new Polygon(new Vertex[] {nbr, nbl, sbl, sbr}, u2, v1, u3, v0, texWidth, texHeight, mirror, 0, 1, 0),
                    new Polygon(new Vertex[] {ntl, stl, sbl, nbl}, u0, v1, u1, v2, texWidth, texHeight, mirror, -1, 0, 0),
                    new Polygon(new Vertex[] {ntr, ntl, nbl, nbr}, u1, v1, u2, v2, texWidth, texHeight, mirror, 0, 0, -1),
                    new Polygon(new Vertex[] {str, ntr, nbr, sbr}, u2, v1, u4, v2, texWidth, texHeight, mirror, 1, 0, 0),
                    new Polygon(new Vertex[] {stl, str, sbr, sbl}, u4, v1, u5, v2, texWidth, texHeight, mirror, 0, 0, 1),
            };
        }
    }

    /** One face of a box: four vertices with UVs and the face normal. */
    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] corners, float uA, float vA, float uB, float vB, float texWidth, float texHeight,
                       boolean mirror, float nx, float ny, float nz) {
            float a = uA / texWidth, b = vA / texHeight, c = uB / texWidth, d = vB / texHeight;
            Vertex[] v = new Vertex[] {
                    corners[0].remap(c, b), corners[1].remap(a, b), corners[2].remap(a, d), corners[3].remap(c, d)};
            if (mirror) {
                for (int i = 0; i < v.length / 2; i++) {
                    Vertex t = v[i];
                    v[i] = v[v.length - 1 - i];
                    v[v.length - 1 - i] = t;
                }
                nx = -nx;
            }
            this.vertices = v;
            this.normal = new Vector3f(nx, ny, nz);
        }
    }

    /** A corner position in model units with its texture coordinates. */
    public static class Vertex {
        public final Vector3f pos;
        public final float u;
        public final float v;

        public Vertex(float x, float y, float z, float u, float v) {
            this(new Vector3f(x, y, z), u, v);
        }

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }

        public Vertex remap(float u, float v) {
            return new Vertex(pos, u, v);
        }
    }
}
