package com.mimevel.awakened.content.entity.archevoker;

/**
 * The synced cast state an Arch-Evoker-style entity exposes so shared client code can pose it
 * without depending on the concrete entity.
 *
 * <p>Contract:
 * <ul>
 *   <li>{@link #getAction()} — which {@link ArchEvokerAction} is playing.</li>
 *   <li>{@link #getActionProgress()} — 0→1 progress through the current cast.</li>
 * </ul>
 */
public interface ArchEvokerActor {

    byte getAction();

    /**
     * Expected within 0 to 1; the clone caps it at 1 and resets it to 0.
     */
    float getActionProgress();
}
