/*
 * Lets a fragment run a callback each time its view lifecycle ends. Once the fragment is created,
 * it watches each new view owner and hooks a destroy observer onto it. It drops the outer observer
 * when the fragment is destroyed. viewBinding builds the delegate that relies on this.
 */
package ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

// Runs block every time a view of this fragment is destroyed
fun Fragment.observeViewLifecycle(block: () -> Unit) =
    lifecycle.addObserver(
        object : DefaultLifecycleObserver {
            // Observed with the fragment as owner, so every later view owner gets its own
            // observer; null owners are skipped by the safe calls.
            override fun onCreate(owner: LifecycleOwner) =
                viewLifecycleOwnerLiveData.observe(
                    this@observeViewLifecycle,
                ) { viewOwner ->
                    viewOwner
                        ?.lifecycle
                        ?.addObserver(
                            object : DefaultLifecycleObserver {
                                override fun onDestroy(owner: LifecycleOwner) = block()
                            },
                        )
                }
            // Removes this observer so it does not outlive the fragment.
            override fun onDestroy(owner: LifecycleOwner) =
                lifecycle.removeObserver(this)
        },
    )

fun Fragment.viewBinding(): FragmentViewBindingDelegate = FragmentViewBindingDelegate(this)
