/*
 * Declares an open, empty base class that other classes can subclass.
 */
package com.evvotec.data.repositories

open class BaseRepository
