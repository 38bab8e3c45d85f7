/*
 * Shows a leanback guided-step screen, styled by customGuidedStep, that offers to sign in, cancel
 * or exit the app.
 */
package com.norrenex.atoptv.ui.epg

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import com.norrenex.atoptv.R
import com.norrenex.atoptv.ui.login.LoginActivity
import com.norrenex.atoptv.util.ActivityUtil

class ExitFragment : GuidedStepSupportFragment() {

    override fun onProvideTheme(): Int {
        return R.style.customGuidedStep
    }

    /**
     * onGuidedActionClicked switches on these IDs, so the numbering here and there must stay in
     * step.
     */
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        addAction(actions, 0, "Sign In")
        addAction(actions, 1, "Cancel")
        addAction(actions, 2, "Exit")
    }

    private fun addAction(actions: MutableList<GuidedAction>, id: Long, title: String) {
        // Builds each action with the host activity as its context and a blank description.
        val action = GuidedAction.Builder(activity)
                .id(id)
                .title(title)
                .description("")
                .build()
        actions.add(action)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Sign In starts the login screen, Cancel pops the fragment back stack, and Exit closes
        // the app through ActivityUtil. Any other ID does nothing.
        when (action.id.toInt()) {
            0 -> {
                LoginActivity.launch(requireActivity(), null)
            }
            1 -> {
                requireFragmentManager().popBackStack()
            }
            2 -> {
                with(ActivityUtil) { requireActivity().exitApp() }
            }
        }
    }
}
