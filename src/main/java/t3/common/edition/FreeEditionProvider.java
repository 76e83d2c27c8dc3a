/*
 * Holds a single lazily created provider whose FreeEdition is built once in the constructor, so
 * getEdition returns the same object on every call.
 */
package t3.common.edition;

import t3.common.license.LicenseInfo;

public class FreeEditionProvider {

	private static FreeEditionProvider instance;

	private final FreeEdition freeEdition;

	private FreeEditionProvider() {
		this.freeEdition = new FreeEdition(this);
	}

	public static FreeEditionProvider getInstance() {
		if (instance == null)
			instance = new FreeEditionProvider();

		return instance;
	}

	public LicenseInfo getEdition() {
		return freeEdition;
	}
}
