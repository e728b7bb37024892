/*
 * Creates one instance of each of twenty power classes and passes it to PowerRegistry.register, in
 * the fixed order written in registerAll. The class keeps no state of its own, so the power
 * objects come into being only when registerAll is called.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.chronokinetic.ChronokineticPower;
import com.mimevel.awakened.content.cryokinetic.CryokineticPower;
import com.mimevel.awakened.content.earth.EarthPower;
import com.mimevel.awakened.content.exosavant.ExosavantPower;
import com.mimevel.awakened.content.gamma.GammaPower;
import com.mimevel.awakened.content.graviton.GravitonPower;
import com.mimevel.awakened.content.hydro.HydrokineticPower;
import com.mimevel.awakened.content.kineticcharger.KineticChargerPower;
import com.mimevel.awakened.content.nuclear.NuclearPower;
import com.mimevel.awakened.content.pocket.RiftPower;
import com.mimevel.awakened.content.pyrokinetic.PyrokineticPower;
import com.mimevel.awakened.content.reaper.ReaperPower;
import com.mimevel.awakened.content.regenerator.RegeneratorPower;
import com.mimevel.awakened.content.scaler.ScalerPower;
import com.mimevel.awakened.content.shadow.ShadowPower;
import com.mimevel.awakened.content.spider.SpiderPower;
import com.mimevel.awakened.content.stormcaller.StormCallerPower;
import com.mimevel.awakened.content.summoning.SummoningPower;
import com.mimevel.awakened.content.sun.SunPower;
import com.mimevel.awakened.content.teleporter.TeleporterPower;
import com.mimevel.awakened.core.power.PowerRegistry;

/** Registers every power with {@link PowerRegistry}. */
public final class AwakenedPowers {

    /**
     * Private constructor: the class only hosts the static registerAll entry point and is never
     * instantiated.
     */
    private AwakenedPowers() {}

    /**
     * Each register call receives a newly constructed object, so a second call to this method
     * would construct and pass a second full set rather than reuse the first.
     */
    public static void registerAll() {
        PowerRegistry.register(new KineticChargerPower());
        PowerRegistry.register(new TeleporterPower());
        PowerRegistry.register(new StormCallerPower());
        PowerRegistry.register(new PyrokineticPower());
        PowerRegistry.register(new RegeneratorPower());
        PowerRegistry.register(new CryokineticPower());
        PowerRegistry.register(new GravitonPower()); // gravity
        PowerRegistry.register(new ChronokineticPower()); // time
        PowerRegistry.register(new HydrokineticPower()); // water
        // RiftPower comes from the pocket package; the quest catalogue uses the string "pocket" as
        // a power id.
        PowerRegistry.register(new RiftPower());
        PowerRegistry.register(new NuclearPower());
        PowerRegistry.register(new ShadowPower());
        PowerRegistry.register(new SummoningPower());
        PowerRegistry.register(new SunPower());
        PowerRegistry.register(new ScalerPower());
        PowerRegistry.register(new SpiderPower());
        PowerRegistry.register(new ReaperPower());
        PowerRegistry.register(new EarthPower());
        PowerRegistry.register(new ExosavantPower());
        PowerRegistry.register(new GammaPower());
    }
}
