package com.quarero.carnet.m.main.sns.dao.api;

import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

/**
 * The same callback under the name the account and message screens use.
 */
public abstract class ApiCallback2<T extends Response> extends ApiCallback<T> {
}
