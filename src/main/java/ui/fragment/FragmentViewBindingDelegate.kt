/*
 * Holds a fragment's view binding for the life of one view. setValue stores it, the view-destroy
 * hook from observeViewLifecycle clears it, and getValue throws IllegalStateException while it is
 * null.
 */
package ui.fragment

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingDelegate(
    fragment: Fragment,
) : ReadOnlyProperty<Fragment, androidx.viewbinding.ViewBinding> {
    private var binding: androidx.viewbinding.ViewBinding? = null

    init {
        fragment.observeViewLifecycle { binding = null }
    }

    override fun getValue(
        thisRef: Fragment,
        property: KProperty<*>,
    ): androidx.viewbinding.ViewBinding =
        (binding
            ?: throw IllegalStateException(
                "${this::class.java.simpleName} must only be used while the view isn't destroyed",
            ))

    /**
     * Not marked operator, so a property delegated to this object is read-only, and the binding
     * must be stored by calling this directly.
     */
    fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: androidx.viewbinding.ViewBinding,
    ) {
        binding = value
    }
}
