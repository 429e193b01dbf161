package com.miletra.citybaobase.loginandregister.ui;

/**
 * 用户等级 (the level reply that IndividualCenterActivity decodes with ObjectAESCodeWrapper)
 */
class LV {
    public String levelName;
}
