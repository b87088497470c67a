/*
 * Navigation directions from the company detail screen, with one factory returning an
 * argument-free action to the subscriptions list.
 */
package com.evvotec.presentation.companies.companies_detail

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class CompanyFragmentDirections private constructor() {
  public companion object {
    public fun actionCompanyDetailFragmentToSubscriptionsListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_companyDetailFragment_to_subscriptionsListFragment)
  }
}
