package t3.utils.enums;

/**
 * An enum constant with a description that settings pages show in place of its name.
 */
public interface HasDescription {

    String getDescription();
}
