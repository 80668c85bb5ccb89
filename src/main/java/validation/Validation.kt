/*
 * Turns a false condition into a ValidationException, so each check takes one call.
 */
package validation

object Validation {
    @Throws(ValidationException::class)
    fun check(condition: Boolean) {
        if (!condition) {
            throw ValidationException()
        }
    }
}
