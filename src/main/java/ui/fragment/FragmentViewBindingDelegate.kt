package ui.fragment

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Holds the binding only from setValue until the current view is destroyed; reading before
 * setValue or after destruction throws IllegalStateException.
 */
class FragmentViewBindingDelegate(
    fragment: Fragment,
) : ReadOnlyProperty<Fragment, o2.a_2> {
    private var binding: o2.a_2? = null

    init {
        // Drops the reference on each view destroy so this delegate does not keep a destroyed
        // view's binding.
        fragment.observeViewLifecycle { binding = null }
    }

    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): o2.a_2 =
        (binding
            ?: throw IllegalStateException(
                "${this::class.java.simpleName} must only be used while the view isn't destroyed",
            ))

    fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: o2.a_2,
    ) {
        binding = value
    }
}
