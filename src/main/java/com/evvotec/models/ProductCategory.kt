/*
 * Product category: uid and name default to empty; image and emoji stay optional.
 */
package com.evvotec.models

data class ProductCategory(var uid: String = "",
                           var name: String = "",
                           var image: String? = null,
                           var emoji: String? = null)
