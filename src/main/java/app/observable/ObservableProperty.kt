package app.observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that asks [beforeChange] before each assignment (returning false keeps the old
 * value) and reports applied assignments to [afterChange].
 */
abstract class ObservableProperty<T>(
    private var value: T,
) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Captured before the veto check, so afterChange receives the value that was actually
        // replaced.
        val beforeValue = this.value
        if (!beforeChange(property, beforeValue, value)) {
            return
        }

        // Stored first, so a read inside afterChange already returns the new value.
        this.value = value
        afterChange(property, beforeValue, value)
    }

    open fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        return true
    }

    abstract fun afterChange(property: KProperty<*>, oldValue: T, newValue: T)

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
