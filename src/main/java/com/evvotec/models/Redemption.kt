/*
 * Holds one redemption record as a java.io.Serializable object; all fields but amount have private
 * setters, so only this class assigns them.
 */
package com.evvotec.models

import java.io.Serializable

class Redemption: Serializable {
	val amount: String? = ""
	var balance: Balance? = null
		private set
	var created_at: String? = null
		private set
	var place: PlaceRedemption? = null
		private set
	var program_promotion: ProgramPromotionRedemption? = null
		private set
	var uid: String? = null
		private set
}
