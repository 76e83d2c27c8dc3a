package t3.utils.connman;

/**
 * What the authentication panel needs of the connection dialog's SSL panel: X.509 turns SSL on and
 * takes its certificates and user name from there.
 */
public interface ConnectionDialogHost {

    void setSslEnabled(boolean enabled);

    void refreshSslState();

    void setSslRequired(boolean required);

    void setCertPathsEnabled(boolean enabled);

    void setCaPathEnabled(boolean enabled);

    String getSubjectName();

    void setSubjectField(String subject);

    String getClientCertPath();

    String getRootCaPath();

    boolean isUseClientCertPassword();

    char[] getClientCertPassword();

    String getX509UserName();
}
