/*
 * ARouter provider interface that adds no methods to IProvider.
 */
package com.cylavik.android.sellcar.base.openapi.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ICheckUserCbIdService extends IProvider {
}
