/*
 * Exposes a Criteo context object's data map, callable statically from Java.
 */
package context

import com.criteo.publisher.context.AbstractContextData

object ContextDataMapper {
    @JvmStatic
    fun toMap(contextData: AbstractContextData): Map<String, Any> {
        return contextData.data
    }
}
