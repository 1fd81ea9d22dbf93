package app.select

/**
 * Registration holding the [clauseObject], its [registerFunction] and the optional [onCancellation] function.
 */
internal class SelectRegistration(
    override val clauseObject: Any,
    override val registerFunction: RegistrationFunction,
    override val onCancellation: RegistrationFunction? = null
) : Registration {
    override val internalCancel = createInternalCancel()
}
