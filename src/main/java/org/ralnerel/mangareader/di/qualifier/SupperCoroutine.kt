/*
 * Declares a memberless class whose private constructor blocks outside instantiation.
 */
package org.ralnerel.mangareader.di.qualifier

class SupperCoroutine private constructor()
