package com.mimevel.awakened.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The creative tabs as the creative inventory builds them: the mod's own tab, and what the mod adds to a vanilla one. */
class CreativeTabsTest {

    @Test
    void theModTabListsItsItemsAndTheCombatTabGetsTheWeapons() throws Exception {
        String out = HostRun.run(false, "tab awakened:main", "tab minecraft:combat", "tab awakened:nope");
        assertTrue(out.contains("[tab] awakened:main \"Awakened\", icon 1 awakened:catalyst, 56 stacks\n[tab]   1 awakened:catalyst (Catalyst)"), out);
        assertTrue(out.contains("[tab]   1 awakened:reservoir_core (Reservoir Core)\n[tab]   1 awakened:relic (Iron Charm)"), out);
        assertTrue(out.contains("[tab] minecraft:combat \"itemGroup.combat\", icon nothing, 12 stacks\n[tab]   1 awakened:shadow_blade (Shadow Blade)\n"
                + "[tab]   1 awakened:sun_axe (Sun Axe)\n[tab]   1 awakened:blank_sun_axe (Blank Sun Axe)\n[tab]   1 awakened:cordon_spear (Cordon Spear)"), out);
        assertTrue(out.contains("[host] unknown creative tab awakened:nope"), out);
    }
}
