package com.welletor.dmd_lib;

/**
 * One color or exposure effect, known by its name.
 */
public class EffectItem {
    public final String effectName;

    public EffectItem(String effectName) {
        this.effectName = effectName;
    }
}
