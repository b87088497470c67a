/*
 * Builds the navigation action from the companies list to company detail. Callers only see
 * NavDirections, because the concrete data class is private.
 */
package com.evvotec.presentation.companies.companies_list

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class CompaniesFragmentDirections private constructor() {
  private data class ActionCompaniesListFragmentToCompanyDetailFragment(
    val title: String,
    val image: String,
    val uid: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_companiesListFragment_to_companyDetailFragment

    /**
     * A new Bundle is built on every read. The keys must match the argument names declared for the
     * detail destination.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putString("image", this.image)
      result.putString("uid", this.uid)
      return result
    }
  }

  companion object {
    fun actionCompaniesListFragmentToCompanyDetailFragment(
      title: String,
      image: String,
      uid: String
    ): NavDirections = ActionCompaniesListFragmentToCompanyDetailFragment(title, image, uid)
  }
}
