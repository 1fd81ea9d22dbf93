/*
 * Shows the first rater question, whether the user enjoys the app, and passes the yes or no answer
 * to its host. The hosting context must implement EnjoyListener: onAttach stores it or throws,
 * onViewCreated wires the two answer views, and onDetach clears the reference so later clicks
 * reach no listener.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlano.itunerlib.databinding.FragmentRaterEnjoyBinding
import ui.fragment.viewBindingOf

class EnjoyFragment : Fragment() {

    private var binding: FragmentRaterEnjoyBinding by viewBindingOf()
    private var listener: EnjoyListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is EnjoyListener) {
            listener = context
        } else {
            throw RuntimeException("Context must be of type EnjoyListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The false leaves attaching to the fragment manager, which adds the returned root view to
        // the container itself.
        binding = FragmentRaterEnjoyBinding.inflate(inflater, container, false)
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
        listener?.onEnjoyAnswered(true)
    }

    private fun onNoClick(view: View) {
        listener?.onEnjoyAnswered(false)
    }

    interface EnjoyListener {
        fun onEnjoyAnswered(answer: Boolean)
    }
}
