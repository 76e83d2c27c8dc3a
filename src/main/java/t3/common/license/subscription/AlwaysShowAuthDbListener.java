package t3.common.license.subscription;

/**
 * The support tier that a subscription includes.
 */
public enum AlwaysShowAuthDbListener {
    STANDARD,
    PRIORITY
}
