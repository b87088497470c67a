/*
 * Feeds a ViewPager2 one PageFragment per layout id in entities, passing each page its layout id
 * and its index.
 */
package com.evvotec.presentation.load_information.tutorial

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CollectionAdapter(fragment: Fragment, var entities: IntArray) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = entities.size

    override fun createFragment(position: Int): Fragment {
        return PageFragment.newInstance(entities[position], position)
    }
}
