/*
 * Carries the shop order the user picked to whoever listens for it.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.ShopOrderBean;

/**
 * 选择购物订单事件
 */
public class ShopOrderCheckedEvent {
    public ShopOrderBean bean;

    public ShopOrderCheckedEvent(ShopOrderBean b) {
        this.bean = b;
    }
}
