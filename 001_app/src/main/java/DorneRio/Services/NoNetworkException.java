/*
 * Checked exception without fields, message or constructors of its own.
 */
package DorneRio.Services;

public class NoNetworkException extends Exception {

}
