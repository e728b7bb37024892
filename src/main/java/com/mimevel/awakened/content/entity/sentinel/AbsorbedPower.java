/*
 * Describes each power the sentinel can absorb: an id, a short key, an aura color, an icon ability
 * id, a mask bit and a set of moves. Each constant passes a supplier that builds its moves from
 * the private helpers (proj, push, pull, erupt, domain, beam, slam, pounce). Each helper returns
 * an anonymous SentinelMove that captures its arguments for timing, range and weight. Its strike
 * then calls SentinelMoves, ThreatMoves and Fx, scaling damage through the sentinel's scaleDamage.
 * moves() builds that list once and then reuses it, and the static BY_ID map, filled after all
 * constants exist, backs lookup by id.
 */
package com.mimevel.awakened.content.entity.sentinel;

import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.core.Fx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Catalogo de los poderes-tema absorbibles por el centinela: cada constante
 * tiene su id {@link #powerId()}, una clave corta, su color de aura
 * {@link #glowColor()} y un moveset (una lista de {@link SentinelMove}) que se
 * construye la primera vez que se pide.
 */
public enum AbsorbedPower {

    /**
     * The arguments after the action are windup 16, recover 18, range 8 to 30 and weight 12,
     * followed by the helper's own values; for proj these are one prismarine shard, impact 9, aoe
     * 3, radius 2, kb 0.3, speed 2.4, then flash, burn 0, slow 4, owedAura 0.0 and the cast sound.
     */
    HYDROKINETIC("hydrokinetic", "water", 0xFF2E8DFF,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 16, 18, 8, 30, 12,
                            Items.PRISMARINE_SHARD, 1, 9, 3f, 2f, 0.3f, 2.4f, 0.0,
                            dust(0xFF2E8DFF), 0, 4, 0.0, SoundEvents.PLAYER_ATTACK_SWEEP),
                    push(SentinelAction.CAST_PUSH, 20, 22, 0, 10, 9,
                            9.0, 12f, 1.8, 0.5, ParticleTypes.SPLASH, 3, 0, SoundEvents.AXOLOTL_SPLASH),
                    pull(SentinelAction.CAST_PULL, 18, 18, 6, 20, 8,
                            14.0, 9f, 1.1, true, dust(0xFF2E8DFF))
            )),

    /**
     * The slam here takes only damage 10 and a particle, while the erupt takes radius 3.5, damage
     * 10 and upward push 0.6, aimed at the target's feet.
     */
    KINETIC_CHARGER("kinetic_charger", "kinetic", 0xFFEAB8FF,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 16, 16, 8, 32, 12,
                            Items.IRON_INGOT, 1, 11, 4f, 2.5f, 0.7f, 2.6f, 0.0,
                            dust(0xFFEAB8FF), 0, 0, 0.0, SoundEvents.PLAYER_ATTACK_CRIT),
                    slam(SentinelAction.CAST_SLAM, 16, 18, 0, 10, 9,
                            10.0f, dust(0xFFEAB8FF)),
                    erupt(SentinelAction.CAST_LOB, 22, 20, 8, 26, 8,
                            3.5, 10f, 0.6, dust(0xFFEAB8FF))
            )),

    /**
     * The domain move's damage and radius go into the same SentinelMoves.pull call as the pull
     * move's, but with a fixed strength of 0.05 instead of this pull's 0.9.
     */
    POCKET("pocket", "pocket", 0xFF8A4FFF,
            () -> List.of(
                    pull(SentinelAction.CAST_PULL, 18, 18, 6, 24, 11,
                            16.0, 12f, 0.9, true, dust(0xFF8A4FFF)),
                    domain(SentinelAction.CAST_BEAM, 24, 26, 0, 18, 8,
                            10.0, 8f, dust(0xFF8A4FFF))
            )),

    /**
     * Both projectile moves fire fire charges, but the second passes count 5, so strike sends five
     * bolts and gives 9.0 rather than 0.0 to fireBolts; the first passes count 1 and gets 0.0.
     */
    NUCLEAR("nuclear", "nuclear", 0xFF9BE02A,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 18, 18, 10, 34, 12,
                            Items.FIRE_CHARGE, 1, 14, 7f, 3f, 0.6f, 2.8f, 1.2,
                            dust(0xFFFFA01E), 2, 0, 1.2, SoundEvents.GENERIC_EXPLODE.value()),
                    proj(SentinelAction.CAST_SWEEP, 14, 16, 6, 24, 10,
                            Items.FIRE_CHARGE, 5, 5, 3f, 2f, 0.4f, 2f, 12.0,
                            dust(0xFF9BE02A), 1, 0, 0.0, SoundEvents.FIREWORK_ROCKET_BLAST),
                    erupt(SentinelAction.CAST_LOB, 28, 24, 10, 30, 7,
                            5.0, 18f, 0.9, dust(0xFF9BE02A))
            )),

    /**
     * The push passes a dust particle as its fx, which shows that any ParticleOptions works there,
     * not just built-in types like SPLASH.
     */
    GRAVITON("graviton", "graviton", 0xFF6A5ACD,
            () -> List.of(
                    pull(SentinelAction.CAST_PULL, 18, 16, 6, 26, 11,
                            18.0, 8f, 1.0, true, dust(0xFF6A5ACD)),
                    push(SentinelAction.CAST_PUSH, 16, 18, 0, 12, 9,
                            8.0, 7f, 2.2, 0.6, dust(0xFF6A5ACD), 0, 0,
                            SoundEvents.WARDEN_SONIC_BOOM)
            )),

    CHRONOKINETIC("chronokinetic", "chrono", 0xFFE6C34A,
            () -> List.of(
                    pull(SentinelAction.CAST_PULL, 16, 16, 6, 22, 10,
                            12.0, 11f, 0.2, true, dust(0xFFE6C34A)),
                    domain(SentinelAction.CAST_BEAM, 22, 24, 0, 16, 8,
                            9.0, 7f, dust(0xFFE6C34A))
            )),

    /**
     * The cryo projectile passes count 3, so it also takes the 9.0 branch in strike, and slow 4
     * with burn 0; its push passes slow 4.
     */
    CRYOKINETIC("cryokinetic", "cryo", 0xFF66E0FF,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 14, 14, 8, 30, 12,
                            Items.PRISMARINE_CRYSTALS, 3, 5, 1f, 2f, 0.2f, 2.4f, 9.0,
                            dust(0xFF66E0FF), 0, 4, 0.0, SoundEvents.GLASS_BREAK),
                    push(SentinelAction.CAST_PUSH, 16, 18, 0, 10, 9,
                            7.0, 6f, 1.4, 0.4, dust(0xFF66E0FF), 4, 0, SoundEvents.GLASS_BREAK)
            )),

    /**
     * The action byte is whatever the constant passes, whichever helper builds the move: this push
     * reports CAST_SLAM, and the erupt reports CAST_LOB.
     */
    PYROKINETIC("pyrokinetic", "pyro", 0xFFFF7A2B,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 18, 18, 8, 30, 12,
                            Items.FIRE_CHARGE, 1, 10, 5f, 3f, 0.4f, 2.4f, 1.0,
                            dust(0xFFFF7A2B), 4, 0, 1.0, SoundEvents.BLAZE_SHOOT),
                    push(SentinelAction.CAST_SLAM, 16, 18, 0, 10, 9,
                            8.0, 6f, 1.0, 0.4, ParticleTypes.FLAME, 0, 4, SoundEvents.FIRECHARGE_USE),
                    erupt(SentinelAction.CAST_LOB, 26, 22, 10, 30, 7,
                            4.0, 14f, 0.7, ParticleTypes.FLAME)
            )),

    /**
     * The beam's particle is opaque white (0xFFFFFFFF), not this power's glow color; dust() drops
     * the alpha, so it becomes 0xFFFFFF.
     */
    STORM_CALLER("storm_caller", "storm", 0xFF8FB4FF,
            () -> List.of(
                    proj(SentinelAction.CAST_PROJECTILE, 14, 14, 8, 34, 12,
                            Items.LIGHTNING_ROD, 1, 10, 3f, 2f, 0.3f, 3.2f, 0.0,
                            dust(0xFF8FB4FF), 0, 0, 0.0, SoundEvents.LIGHTNING_BOLT_THUNDER),
                    beam(SentinelAction.CAST_BEAM, 20, 22, 6, 28, 9,
                            26.0, 18.0, 7f, dust(0xFFFFFFFF)),
                    erupt(SentinelAction.CAST_LOB, 22, 20, 8, 30, 8,
                            3.5, 11f, 0.5, dust(0xFF8FB4FF))
            )),

    /**
     * The pounce reports CAST_PROJECTILE even though it fires nothing; it blinks next to the
     * target and then slams.
     */
    REGENERATOR("regenerator", "regen", 0xFFE5495B,
            () -> List.of(
                    slam(SentinelAction.CAST_SLAM, 12, 14, 0, 6, 11,
                            11f, dust(0xFFE5495B)),
                    pounce(SentinelAction.CAST_PROJECTILE, 12, 16, 6, 20, 9,
                            10f, dust(0xFFE5495B))
            )),

    TELEPORTER("teleporter", "teleport", 0xFFB07AFF,
            () -> List.of(
                    pounce(SentinelAction.CAST_PROJECTILE, 10, 14, 6, 24, 11,
                            9f, dust(0xFFB07AFF)),
                    slam(SentinelAction.CAST_SWEEP, 12, 14, 0, 8, 9,
                            7f, dust(0xFFB07AFF))
            ));

    /**
     * This is the key under which the static block registers the constant in BY_ID, so two
     * constants with the same id would leave only the later one reachable.
     */
    private final String powerId;
    private final String shortKey;
    private final int glowColor;
    /**
     * This is called only from moves(), at most once per constant while cachedMoves is still
     * non-null after the call.
     */
    private final Supplier<List<SentinelMove>> moveFactory;
    /**
     * It stays null until the first moves() call and afterwards holds the list the supplier
     * returned.
     */
    private List<SentinelMove> cachedMoves;

    AbsorbedPower(String powerId, String shortKey, int glowColor,
                  Supplier<List<SentinelMove>> moveFactory) {
        this.powerId = powerId;
        this.shortKey = shortKey;
        this.glowColor = glowColor;
        this.moveFactory = moveFactory;
    }

    /** El id del poder. */
    public String powerId() {
        return powerId;
    }

    /** Clave corta del poder. */
    public String shortKey() {
        return shortKey;
    }

    /** El color del aura del poder (rgb con alpha opaco). */
    public int glowColor() {
        return glowColor;
    }

    /** El id del ability cuyo icono representa este poder. */
    public String iconAbilityId() {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // constant without a case here stops compilation.
        return switch (this) {
            case HYDROKINETIC  -> "water_lance";
            case KINETIC_CHARGER -> "kinetic_throw";
            case PYROKINETIC   -> "ignite";
            case STORM_CALLER  -> "lightning_strike";
            case CHRONOKINETIC -> "flicker";
            case GRAVITON      -> "force_pull";
            case NUCLEAR       -> "cluster_burst";
            case CRYOKINETIC   -> "frost_nova";
            case TELEPORTER    -> "blink";
            case POCKET        -> "rift";
            case REGENERATOR   -> "claw_strike";
        };
    }

    /** El bit de este poder en una mascara (indexada en {@code ordinal}). */
    public int bit() {
        // The bit is taken from the declaration order: HYDROKINETIC (ordinal 0) gives 1 and
        // TELEPORTER (ordinal 10) gives 1 << 10 = 1024. Reordering or inserting constants changes
        // which power every stored mask bit refers to.
        return 1 << ordinal();
    }

    /**
     * El moveset de este poder, construido perezosamente y guardado para no
     * reconstruirlo en cada uso.
     */
    public List<SentinelMove> moves() {
        // The first call runs the factory and keeps its List.of result; later calls return that
        // same list without rebuilding.
        if (cachedMoves == null) cachedMoves = moveFactory.get();
        return cachedMoves;
    }

    /**
     * El poder de un id, o {@code null} si el id es {@code null} o no es un tema absorbible.
     */
    public static AbsorbedPower byPowerId(String id) {
        // The null check comes first because the map built by Map.copyOf throws
        // NullPointerException on get(null) rather than returning null.
        return id == null ? null : BY_ID.get(id);
    }

    /** El poder de un ordinal de {@link #bit() bit}, o {@code null} si esta fuera de rango. */
    public static AbsorbedPower byBitOrdinal(int ordinal) {
        // values() returns a new copy of the array on each call, so an index in range is the same
        // ordinal that bit() shifts by; for example, 3 gives NUCLEAR.
        AbsorbedPower[] p = values();
        return ordinal >= 0 && ordinal < p.length ? p[ordinal] : null;
    }

    // ── helpers ─────────────────────────────────────────────────────────────────

    /** Particula de polvo del color dado (sin alpha), tamaño 1.3. */
    private static DustParticleOptions dust(int argb) {
        // The mask drops the alpha byte: 0xFF2E8DFF becomes 0x2E8DFF before it reaches Fx.dust
        // with size 1.3.
        return Fx.dust(argb & 0xFFFFFF, 1.3f);
    }

    /** Un disparo de proyectiles con el item dado; count es la cantidad de proyectiles. */
    private static SentinelMove proj(byte action, int windup, int recover, double min, double max, int weight,
                                     Item item, int count, float impact, float aoe, float radius, float kb,
                                     float speed, double aura, ParticleOptions flash,
                                     int burn, int slow, double owedAura, SoundEvent cast) {
        // Each call returns a new anonymous move that keeps the arguments as constants, and the
        // first six overrides just return them.
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void windupTick(SentinelEntity self, ServerLevel level, LivingEntity lock, int tick) {
                // The muzzle point comes from SentinelMoves.muzzle with 0.66 and 1.2; every windup
                // tick sends three flash particles there, so the shot is telegraphed for the whole
                // windup.
                Vec3 m = SentinelMoves.muzzle(self, lock, 0.66, 1.2);
                Fx.burst(level, flash, m, 3, 0.15, 0.01);
            }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The stack is rebuilt on every strike from the captured item, and damage is
                // scaled at strike time rather than at build time. A count above 1 switches the
                // argument after 0.66 from 0.0 to 9.0.
                SentinelMoves.fireBolts(self, level, lock, new ItemStack(item), count, self.scaleDamage(impact),
                        aoe, radius, kb, speed, 0.66, count > 1 ? 9.0 : 0.0,
                        flash, burn, slow, owedAura);
                // The cast sound plays at the sentinel's position after the bolts are sent, with
                // volume 1.4 and pitch 0.8.
                Fx.sound(level, self.position(), cast, SoundSource.HOSTILE, 1.4f, 0.8f);
            }
        };
    }

    /** Una onda radial alrededor del centinela. */
    private static SentinelMove push(byte action, int windup, int recover, double min, double max, int weight,
                                     double radius, float damage, double horiz, double vert,
                                     ParticleOptions fx, int slow, int burn, SoundEvent cast) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The burst is centered on the sentinel, not on the lock; horiz and vert are
                // passed straight through, for example 9.0 radius, 1.8 horiz and 0.5 vert for the
                // water push.
                SentinelMoves.radialBurst(self, level, radius, self.scaleDamage(damage), horiz, vert,
                        fx, slow, burn);
                Fx.sound(level, self.position(), cast, SoundSource.HOSTILE, 1.4f, 0.7f);
            }
        };
    }

    /** Una atraccion hacia el centinela. */
    private static SentinelMove pull(byte action, int windup, int recover, double min, double max, int weight,
                                     double radius, float damage, double strength, boolean tension,
                                     ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The pull is centered on the sentinel, and lock is not passed; the tension flag
                // is true in every constant shown.
                SentinelMoves.pull(self, level, radius, self.scaleDamage(damage), strength, tension, fx);
            }
        };
    }

    /** Una erupcion del suelo bajo el objetivo, anunciada con particulas durante la carga. */
    private static SentinelMove erupt(byte action, int windup, int recover, double min, double max, int weight,
                                      double radius, float damage, double up, ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void windupTick(SentinelEntity self, ServerLevel level, LivingEntity lock, int tick) {
                // Each windup tick puts six particles 0.1 above the target's current position, so
                // the warning follows the target while the windup runs.
                Fx.burst(level, fx, lock.position().add(0, 0.1, 0), 6, 0.4, 0.01);
            }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The eruption uses the target's position at strike time, which may differ from
                // where the warning particles appeared on earlier ticks.
                ThreatMoves.groundErupt(level, self, lock.position(), radius, self.scaleDamage(damage), up);
            }
        };
    }

    /**
     * Un campo alrededor del centinela: una atraccion leve con lentitud y un
     * disco de particulas.
     */
    private static SentinelMove domain(byte action, int windup, int recover, double min, double max, int weight,
                                       double radius, float damage, ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // This reuses the same pull routine as pull(), but the strength is hardcoded to a
                // weak 0.05 and tension is always on. The disk's radius matches the pull radius,
                // so the visual marks the area that is affected.
                SentinelMoves.pull(self, level, radius, self.scaleDamage(damage), 0.05, true, fx);
                Fx.disk(level, fx, self.position().add(0, 0.1, 0), radius);
                Fx.sound(level, self.position(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                        SoundSource.HOSTILE, 1.5f, 0.6f);
            }
        };
    }

    /** Un rayo en cono hacia el objetivo. */
    private static SentinelMove beam(byte action, int windup, int recover, double min, double max, int weight,
                                     double range, double spread, float damage, ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // Range and spread are separate values (26.0 and 18.0 for the storm beam), and
                // both are passed with the lock to coneBeam.
                SentinelMoves.coneBeam(self, level, lock, range, spread, self.scaleDamage(damage), fx);
                Fx.sound(level, self.position(), SoundEvents.BEACON_DEACTIVATE,
                        SoundSource.HOSTILE, 1.4f, 1.4f);
            }
        };
    }

    /** Un golpe frontal. */
    private static SentinelMove slam(byte action, int windup, int recover, double min, double max, int weight,
                                     float damage, ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The slam takes no lock, so it uses only the sentinel's own state.
                SentinelMoves.frontSlam(self, level, self.scaleDamage(damage), fx);
            }
        };
    }

    /** Un teletransporte junto al objetivo seguido de un golpe frontal. */
    private static SentinelMove pounce(byte action, int windup, int recover, double min, double max, int weight,
                                       float damage, ParticleOptions fx) {
        return new SentinelMove() {
            @Override public byte action() { return action; }
            @Override public int windup() { return windup; }
            @Override public int recover() { return recover; }
            @Override public double minRange() { return min; }
            @Override public double maxRange() { return max; }
            @Override public int weight() { return weight; }

            @Override
            public void strike(SentinelEntity self, ServerLevel level, LivingEntity lock) {
                // The blink runs first so that frontSlam acts from wherever blinkNear leaves the
                // sentinel, about 3.0 from the target; swapping the two lines would slam from the
                // old spot.
                ThreatMoves.blinkNear(self, lock, 3.0, fx);
                SentinelMoves.frontSlam(self, level, self.scaleDamage(damage), fx);
            }
        };
    }

    // ── mapas ─────────────────────────────────────────────────────────────────────

    private static final Map<String, AbsorbedPower> BY_ID;
    static {
        // The block comes after the constants, so values() is already complete here; the HashMap
        // takes the last entry for a duplicate id, and Map.copyOf then freezes it.
        Map<String, AbsorbedPower> m = new HashMap<>();
        for (AbsorbedPower p : values()) m.put(p.powerId, p);
        BY_ID = Map.copyOf(m);
    }
}
