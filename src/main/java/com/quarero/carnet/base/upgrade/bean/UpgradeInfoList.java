/*
 * Wrapper that fastjson maps to and from a JSON object whose "upgradeInfoList" key holds an array
 * of UpgradeInfo. It offers a lookup of one entry by package name.
 */
package com.quarero.carnet.base.upgrade.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 *
 * 升级相关信息列表
 */
public class UpgradeInfoList {

	private List<UpgradeInfo> upgradeInfoList;

	public static UpgradeInfoList parseJson(String jsonString) {
		return JSON.parseObject(jsonString, UpgradeInfoList.class);
	}

	/**
	 * Linear scan that returns the first entry whose package name equals the argument. It returns
	 * null when the list is absent or nothing matches, and a null packageName throws on equals.
	 */
	public UpgradeInfo findBy(String packageName) {
		if (upgradeInfoList != null) {
			for (int i = 0; i < upgradeInfoList.size(); i++) {
				if (packageName.equals(upgradeInfoList.get(i).getPackageName()))
					return upgradeInfoList.get(i);
			}
			return null;
		}
		return null;
	}

	public List<UpgradeInfo> getUpgradeInfoList() {
		return upgradeInfoList;
	}

	public void setUpgradeInfoList(List<UpgradeInfo> upgradeInfoList) {
		this.upgradeInfoList = upgradeInfoList;
	}

	public String toJson() {
		// Serializes through the getters, so each entry's id and state are omitted.
		return JSON.toJSONString(this);
	}

	@Override
	public String toString() {
		return upgradeInfoList + "\n";
	}
}
