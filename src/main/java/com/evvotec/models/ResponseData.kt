/*
 * Bundles one response's objects and builds product labels, preferring the articles list over the
 * single article.
 */
package com.evvotec.models

data class ResponseData(
    val client: Client? = null,
    val article: Article? = null,
    val articles: List<Article>? = null,
    val invoice: Invoice? = null,
    val station: Station? = null,
    val payments: List<Payment>? = arrayListOf(),
    val buyTransaction: String? = null
) {
    /**
     * Two or more articles give "Varios", exactly one gives its name, and an empty or null list
     * falls back to article.
     */
    fun getProductsName() = when {
        (articles?.size ?: 0) > 0 && (articles?.size ?: 0) > 1 -> "Varios"
        (articles?.size ?: 0) > 0 -> articles?.firstOrNull()?.name ?: ""
        article == null -> ""
        else -> article.name ?: ""
    }

    /**
     * Same order, but two or more articles give their names joined by ", ".
     */
    fun getProductsNames() = when {
        (articles?.size ?: 0) > 0 && (articles?.size ?: 0) > 1 -> articles?.map { it.name ?: "" }?.joinToString(", ") ?: "Varios"
        (articles?.size ?: 0) > 0 -> articles?.firstOrNull()?.name ?: ""
        article == null -> ""
        else -> article.name ?: ""
    }
}
