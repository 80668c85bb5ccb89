/*
 * Carries no message or cause. It extends Exception, so Java callers must handle it wherever a
 * method declares it.
 */
package validation

class ValidationException : Exception()
