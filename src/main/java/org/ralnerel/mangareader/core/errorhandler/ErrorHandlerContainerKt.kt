/*
 * Declares an empty class with no members or behavior.
 */
package org.ralnerel.mangareader.core.errorhandler

class ErrorHandlerContainerKt
