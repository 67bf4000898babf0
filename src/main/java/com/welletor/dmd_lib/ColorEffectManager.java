/*
 * Supplies exposure effect items as a list and looks up an effect by name.
 */
package com.welletor.dmd_lib;

import java.util.List;

public interface ColorEffectManager {
    List<EffectItem> getListExposureItems();

    EffectItem getColorEffectItem(String effectName);
}
