package t3.utils.al;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Shortens the X.509 subject that names a certificate user to its common name for display.
 */
public final class SubjectFormatter {

    private SubjectFormatter() {
    }

    /** The CN of the subject, or the subject as given when it has none or is not a distinguished name. */
    public static String formatSubject(String subject) {
        if (subject == null || subject.isBlank()) {
            return subject;
        }
        try {
            List<Rdn> rdns = new LdapName(subject).getRdns();
            // LdapName lists the RDNs right to left, so the last CN is the leftmost one.
            for (int i = rdns.size() - 1; i >= 0; i--) {
                if ("CN".equalsIgnoreCase(rdns.get(i).getType())) {
                    return String.valueOf(rdns.get(i).getValue());
                }
            }
        } catch (InvalidNameException e) {
            // not a distinguished name: shown as it is
        }
        return subject;
    }
}
