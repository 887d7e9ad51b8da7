package com.quarero.lib.dr.res.setting.config;

/**
 * Options read from the connected device; DefaultConfig.mix lays them over the defaults.
 */
public class DynamicConfig extends BaseConfig {
}
