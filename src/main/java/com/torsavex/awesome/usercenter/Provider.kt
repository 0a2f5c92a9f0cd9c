package com.torsavex.awesome.usercenter

/**
 * 数据提供者
 *
 * @param <T> data type
 */
interface Provider<T> {

    /**
     * provide data
     *
     * @return data
     */
    fun get(): T
}
