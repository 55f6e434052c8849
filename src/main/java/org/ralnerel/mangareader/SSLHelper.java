/*
 * A public class that declares no fields, constructors or methods of its own.
 */
package org.ralnerel.mangareader;

public class SSLHelper {

}
