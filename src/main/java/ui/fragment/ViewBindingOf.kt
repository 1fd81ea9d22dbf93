/*
 * Each call makes a separate delegate with its own slot, so every fragment property needs its own
 * viewBindingOf(). A read before the first set throws IllegalStateException naming the property.
 */
package ui.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds a fragment's view binding, set in onCreateView and read once the view exists.
 */
fun <T : ViewBinding> viewBindingOf(): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: throw IllegalStateException("${property.name} read before the view was created")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
