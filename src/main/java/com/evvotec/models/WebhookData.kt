/*
 * Carries one webhook payload about a transaction, with derived text labels that summarise its
 * purchased articles.
 */
package com.evvotec.models

data class WebhookData(
    val state: String? = null,
    val client: ClientTransaction? = null,
    val invoice: InvoiceTransaction? = null,
    val station: StationTransaction? = null,
    val articles: List<ArticleTransaction>? = arrayListOf(),
    val invoice_url: String? = null,
    val transaction_id: String? = null,
    val loyalty_programs: List<LoyaltyProgram>? = arrayListOf(),
) {
    /**
     * Yields empty text when articles is null or empty, the single article's name (or empty) for
     * one, and Varios for two or more.
     */
    val productsName: String
        get() {
            var words = ""
            if ((articles?.size ?: 0) > 0) {
                words = if ((articles?.size ?: 0) > 1) {
                    "Varios"
                } else {
                    articles?.firstOrNull()?.name ?: ""
                }
            }

            return words
        }

    val productsNames: String
        get() {
            var words = ""
            if ((articles?.size ?: 0) > 0) {
                if ((articles?.size ?: 0) > 1) {
                    // For two articles named A and B this gives "A, B"; an article with a null
                    // name adds an empty entry.
                    words = articles?.joinToString(", ") { it.name ?: "" } ?: "Varios"
                } else {
                    words = articles?.firstOrNull()?.name ?: ""
                }
            }

            return words
        }
}
