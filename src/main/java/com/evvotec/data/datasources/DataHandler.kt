/*
 * A callback alias that takes one value of type T and returns nothing.
 */
package com.evvotec.data.datasources

typealias DataHandler<T> = (T) -> Unit
