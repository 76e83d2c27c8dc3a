/*
 * A checked exception carrying only a message, created only from within this package.
 */
package app.utils;

public class AppException2 extends Exception {

	AppException2(String message) {
		super(message);
	}

}
