/*
 * Fragment base that notifies its host activity through OnVisibleFragment each time it resumes,
 * and can hide the soft keyboard.
 */
package com.evvotec.base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    private var callback: OnVisibleFragment? = null

    interface OnVisibleFragment {
        fun onVisibleToUser()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setCallback()
    }

    override fun onResume() {
        super.onResume()
        setCallback()
        callback?.onVisibleToUser()
    }

    private fun setCallback() {
        if (callback == null)
            // Hosts must implement OnVisibleFragment, because the plain cast throws otherwise. The
            // reference is kept for later resumes.
            callback = activity as OnVisibleFragment
    }

    protected open fun initView() {}

    fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val token = activity?.currentFocus?.windowToken
        // Nothing happens when no view in the activity has focus, because there is no window
        // token.
        token?.let { mToken ->
            imm?.hideSoftInputFromWindow(mToken, 0)
        }
    }

}
