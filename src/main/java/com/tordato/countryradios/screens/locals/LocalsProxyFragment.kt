/*
 * Chooses where the locals flow goes next, based on whether the repository reports favorites. It
 * shares a LocalsViewModel with the rest of the nav_graph_locals graph and observes that model's
 * state from attachment onward. It navigates on every value it receives, so its own layout only
 * fills the screen until the first answer arrives.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.tordato.countryradios.R
import location.LocationProvider
import app.media.ContentRepository

class LocalsProxyFragment : Fragment() {
    /**
     * Scoped to the nav_graph_locals graph, so every fragment in that graph gets the same
     * instance, and the favorites check runs once for that instance rather than once per fragment.
     */
    private val viewModel: LocalsViewModel by navGraphViewModels(R.id.nav_graph_locals) {
        LocalsViewModel.LocalsViewModelFactory(ContentRepository(LocationProvider))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        findNavController().let { navController ->
            viewModel.state.observe(this) { hasLocals ->
                val navDirections: NavDirections = if (hasLocals) {
                    LocalsNavActions.localsToTabAction
                } else {
                    LocalsNavActions.localsFromTabAction
                }
                navController.navigate(navDirections)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_locals_proxy, container, false)
    }

}
