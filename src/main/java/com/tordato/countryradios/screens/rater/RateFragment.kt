/*
 * Shows the second rater question, whether the user will rate the app, and reports the answer
 * through RateListener. onAttach requires the context to implement that interface and throws
 * otherwise, and the yes and no views map to onRateAnswered(true) and onRateAnswered(false).
 * Because onDetach sets the listener to null, a click arriving after detach is ignored.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlano.itunerlib.databinding.FragmentRaterRateBinding
import ui.fragment.viewBindingOf

class RateFragment : Fragment() {

    private var binding: FragmentRaterRateBinding by viewBindingOf()
    private var listener: RateListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is RateListener) {
            listener = context
        } else {
            throw RuntimeException("Context must be of type RateListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false because the fragment manager places the returned root
        // into the container.
        binding = FragmentRaterRateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvRaterYes.setOnClickListener { onYesClick(it) }
        binding.tvRaterNo.setOnClickListener { onNoClick(it) }
    }

    private fun onYesClick(view: View) {
        listener?.onRateAnswered(true)
    }

    private fun onNoClick(view: View) {
        listener?.onRateAnswered(false)
    }

    interface RateListener {
        fun onRateAnswered(answer: Boolean)
    }
}
