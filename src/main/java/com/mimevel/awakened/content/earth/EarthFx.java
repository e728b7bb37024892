package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared particle and sound helpers for the Earth abilities — all pure {@link Fx}, no retained state, so the effects
 * can be tuned here in one place.
 */
public final class EarthFx {
    private EarthFx() {}

    /** The rock leaving the hand: a small debris puff and the material's place sound. */
    static void rockThrow(ServerLevel l, Vec3 hand, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), hand, 8, 0.25, 0.04);
        Fx.sound(l, hand, mat.state().getSoundType().getPlaceSound(), SoundSource.PLAYERS, 0.9f, 0.8f);
    }

    /** The rock shattering at {@code p}. */
    static void rockImpact(ServerLevel l, Vec3 p, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), p, 22, 0.55, 0.12);
        Fx.burst(l, ParticleTypes.POOF, p, 6, 0.4, 0.02);
        Fx.sound(l, p, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.1f, 0.7f);
    }

    /** A ground stamp at {@code at}. */
    static void rockStamp(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at.add(0, 0.1, 0), 12, 0.4, 0.1);
        Fx.sound(l, at, mat.state().getSoundType().getPlaceSound(), SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    /** A light debris puff and hit sound as a rock is flung from {@code at}. */
    static void rockFling(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at, 6, 0.2, 0.05);
        Fx.sound(l, at, mat.state().getSoundType().getHitSound(), SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    /** Material-specific extra impact: a ground ring for stone, a sand cloud for sand, nothing for the rest. */
    static void materialImpact(ServerLevel l, Vec3 p, EarthMaterial mat) {
        switch (mat) {
            case STONE -> Fx.groundImpact(l, p, 2.5, true);
            case SAND -> {
                // The blast cloud: a soft roll of sand, not a generic poof.
                Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), p, 60, 1.4, 0.02);
                Fx.burst(l, ParticleTypes.POOF, p, 22, 1.2, 0.01);
            }
            default -> {}
        }
    }

    /** A rock crumbling at {@code at}. */
    static void rockCrumble(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at, 16, 0.45, 0.08);
        Fx.burst(l, ParticleTypes.POOF, at, 5, 0.35, 0.02);
        Fx.sound(l, at, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 0.9f, 0.6f);
    }

    /**
     * The ground erupting upward from {@code base}: surface debris, debris thrown higher, a dust puff, place and break
     * sounds, a ground ring and a screen shake.
     */
    static void upheave(ServerLevel l, Vec3 base, EarthMaterial mat) {
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        Fx.burst(l, debris, base.add(0, 0.2, 0), 24, 0.6, 0.18); // the heave breaks the surface
        Fx.burst(l, debris, base.add(0, 1.2, 0), 10, 0.5, 0.12); // thrown upward
        Fx.burst(l, ParticleTypes.POOF, base, 8, 0.7, 0.02);
        Fx.sound(l, base, mat.state().getSoundType().getPlaceSound(), SoundSource.PLAYERS, 1.2f, 0.5f);
        Fx.sound(l, base, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.0f, 0.6f);
        Fx.groundImpact(l, base, 2.0, false);
        Fx.shake(l, base, 14, 0.16f, 0, 8);
    }

    /**
     * A crack at the top of an upheaval column: debris, dust, a sharp break sound and a shake — no ground ring, so it
     * reads differently from {@link #upheave}.
     */
    static void upheaveCrack(ServerLevel l, Vec3 top, EarthMaterial mat) {
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        Fx.burst(l, debris, top, 18, 0.5, 0.22);
        Fx.burst(l, ParticleTypes.POOF, top, 8, 0.6, 0.03);
        Fx.sound(l, top, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.3f, 0.45f);
        Fx.shake(l, top, 16, 0.22f, 2, 10);
    }

    /**
     * One growth step of a column from {@code base} up to {@code topY}: small debris bursts every half block, spreading
     * wider with height, plus dust at the top and the base.
     */
    static void upheaveColumn(ServerLevel l, Vec3 base, double topY, EarthMaterial mat, int age) {
        double height = Math.max(1.0, topY - base.y + 0.5);
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        for (double y = 0; y <= height; y += 0.5) {
            double spread = 0.18 + y * 0.03; // wider up high
            Fx.burst(l, debris, base.add(0, y, 0), 2, spread, 0.05);
        }
        Fx.burst(l, ParticleTypes.POOF, base.add(0, height, 0), 3, 0.3, 0.02);
        Fx.burst(l, ParticleTypes.POOF, base, 4, 0.5, 0.02);
    }

    /** Fault line: the stomp at {@code at} that starts the strike. */
    static void faultStomp(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at.add(0, 0.1, 0), 14, 0.7, 0.05);
        Fx.sound(l, at, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.3f, 0.5f);
        Fx.groundImpact(l, at, 2.2, false);
        Fx.shake(l, at, 16, 0.16f, 0, 9);
    }

    /** Fault line: one spike erupting at {@code at} — deliberately lighter than {@link #upheave}. */
    static void faultSpike(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at, 6, 0.3, 0.14);
        Fx.sound(l, at, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 0.8f, 0.7f);
        Fx.shake(l, at, 12, 0.08f, 0, 6);
    }

    /** Fault line: a faint ground-hugging dust stripe along the segment from {@code from} to {@code to}. */
    static void faultTear(ServerLevel l, Vec3 from, Vec3 to, EarthMaterial mat) {
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        int steps = 4;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 p = from.add(to.subtract(from).scale(t)).add(0, 0.1, 0);
            Fx.burst(l, debris, p, 2, 0.18, 0.02);
            Fx.burst(l, ParticleTypes.POOF, p, 1, 0.2, 0.01);
        }
    }

    /** Fault line: the heavy crown at the end of the line — big debris, a double boom, a ground ring and a strong shake. */
    static void faultCrown(ServerLevel l, Vec3 c, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), c.add(0, 0.4, 0), 46, 1.4, 0.26);
        Fx.burst(l, ParticleTypes.POOF, c.add(0, 0.3, 0), 16, 1.3, 0.04);
        Fx.sound(l, c, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.5f, 0.4f); // the deep boom
        Fx.groundImpact(l, c, 3.0, true);
        Fx.sound(l, c, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.2f, 0.6f); // the echo
        Fx.shake(l, c, 24, 0.35f, 4, 16);
    }

    /** The maul forming: debris at the foe's feet and around the maul head's centre, with place and hit sounds. */
    static void maulForge(ServerLevel l, Vec3 foeFeet, Vec3 headCenter, EarthMaterial mat) {
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        Fx.burst(l, debris, foeFeet.add(0, 0.1, 0), 24, 1.1, 0.05);
        Fx.burst(l, ParticleTypes.POOF, foeFeet, 10, 0.8, 0.02);
        Fx.burst(l, debris, headCenter, 32, 2.1, 0.04);
        Fx.burst(l, ParticleTypes.POOF, headCenter, 12, 1.7, 0.02);
        Fx.sound(l, headCenter, mat.state().getSoundType().getPlaceSound(), SoundSource.PLAYERS, 1.4f, 0.45f);
        Fx.sound(l, foeFeet, mat.state().getSoundType().getHitSound(), SoundSource.PLAYERS, 1.2f, 0.35f);
    }

    /** A light trickle of debris and dust under the hovering maul head ({@code headBottom}). */
    static void maulLoom(ServerLevel l, Vec3 headBottom, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), headBottom, 3, 1.5, 0.01);
        Fx.burst(l, ParticleTypes.POOF, headBottom.add(0, -0.2, 0), 2, 1.1, 0.0);
    }

    /** A heavier burst of debris under the maul head with a low hit sound, telegraphing the slam. */
    static void maulTell(ServerLevel l, Vec3 headBottom, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), headBottom, 10, 1.6, 0.02);
        Fx.burst(l, ParticleTypes.POOF, headBottom.add(0, -0.2, 0), 5, 1.2, 0.0);
        Fx.sound(l, headBottom, mat.state().getSoundType().getHitSound(), SoundSource.PLAYERS, 1.1f, 0.3f);
    }

    /** Debris trailing from under the falling maul head ({@code headBottom}). */
    static void maulFall(ServerLevel l, Vec3 headBottom, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), headBottom, 4, 0.5, 0.06);
        Fx.burst(l, ParticleTypes.POOF, headBottom.add(0, 0.1, 0), 2, 0.4, 0.02);
    }

    /** A round of dust and a little debris as the maul settles at {@code at}. */
    static void maulSettle(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, ParticleTypes.POOF, at.add(0, 0.1, 0), 10, 1.0, 0.01);
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at.add(0, 0.1, 0), 6, 0.8, 0.03);
    }

    /** The maul's slam at {@code impact}: heavy debris, dust, smoke, a double boom, a ground ring and a strong shake. */
    static void maulSlam(ServerLevel l, Vec3 impact, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), impact, 64, 1.7, 0.34);
        Fx.burst(l, ParticleTypes.POOF, impact, 20, 1.5, 0.06);
        Fx.burst(l, ParticleTypes.LARGE_SMOKE, impact.add(0, 0.4, 0), 14, 1.3, 0.03);
        Fx.sound(l, impact, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.6f, 0.3f);
        Fx.groundImpact(l, impact, 4.0, true);
        Fx.sound(l, impact, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.3f, 0.5f);
        Fx.shake(l, impact, 30, 0.46f, 6, 18);
    }

    /** The material's own extra effect at a maul impact: a ground ring for stone, clouds or debris for the rest. */
    static void maulMaterial(ServerLevel l, Vec3 at, EarthMaterial mat) {
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, mat.state());
        switch (mat) {
            case STONE -> Fx.groundImpact(l, at, 3.0, false);
            case SAND -> {
                Fx.burst(l, debris, at, 70, 1.6, 0.02);
                Fx.burst(l, ParticleTypes.POOF, at, 26, 1.5, 0.01);
            }
            case GRAVEL -> Fx.burst(l, debris, at.add(0, 0.3, 0), 70, 2.4, 0.18);
            case DIRT -> Fx.burst(l, debris, at.add(0, 0.2, 0), 20, 1.0, 0.08);
            default -> {}
        }
    }

    /** A quiet puff, sometimes with debris, and a low hit sound while the maul presses down at {@code at}. */
    static void maulPress(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, ParticleTypes.POOF, at.add(0, 0.2, 0), 8, 0.7, 0.02);
        if (l.random.nextInt(2) == 0) {
            Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at.add(0, 0.2, 0), 10, 0.6, 0.05);
        }
        Fx.sound(l, at, mat.state().getSoundType().getHitSound(), SoundSource.PLAYERS, 0.9f, 0.4f);
    }

    /** The maul crumbling back to rubble around {@code at}. */
    static void maulCrumble(ServerLevel l, Vec3 at, EarthMaterial mat) {
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, mat.state()), at.add(0, 0.6, 0), 54, 1.6, 0.16);
        Fx.burst(l, ParticleTypes.POOF, at.add(0, 0.6, 0), 20, 1.4, 0.04);
        Fx.sound(l, at, mat.state().getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.5f, 0.45f);
    }

    static void mechAssemble(ServerLevel l, Vec3 at) {
        BlockState stone = Blocks.STONE.defaultBlockState();
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, stone), at.add(0, 1.0, 0), 30, 1.0, 0.1);
        Fx.burst(l, ParticleTypes.POOF, at.add(0, 1.0, 0), 14, 1.0, 0.05);
        Fx.sound(l, at, stone.getSoundType().getPlaceSound(), SoundSource.PLAYERS, 1.5f, 0.4f);
    }

    static void mechHit(ServerLevel l, Vec3 at) {
        BlockState stone = Blocks.STONE.defaultBlockState();
        Vec3 mid = at.add(0, 1.6, 0);
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, stone), mid, 10, 0.6, 0.08);
        Fx.sound(l, at, stone.getSoundType().getHitSound(), SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    static void mechCrumble(ServerLevel l, Vec3 at) {
        BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
        Fx.burst(l, new BlockParticleOption(ParticleTypes.BLOCK, cobble), at.add(0, 1.0, 0), 44, 1.3, 0.15);
        Fx.burst(l, ParticleTypes.POOF, at.add(0, 1.0, 0), 16, 1.2, 0.04);
        Fx.sound(l, at, cobble.getSoundType().getBreakSound(), SoundSource.PLAYERS, 1.5f, 0.5f);
    }
}
