package com.quarero.carnet.m.main.app.web;

import com.quarero.lib.apkupgrade.UpgradeUtil;

/**
 * dp/px conversion for the pages: UpgradeUtil.dip2px under the name the pages use.
 */
public class DensityUtil extends UpgradeUtil {
}
