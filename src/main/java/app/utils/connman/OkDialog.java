package app.utils.connman;

/**
 * A dialog that the Enter key confirms, as if its OK button were pressed.
 */
interface OkDialog {

    void okPressed();
}
