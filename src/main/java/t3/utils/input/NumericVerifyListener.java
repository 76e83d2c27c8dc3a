package t3.utils.input;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text or combo field; deletions always pass.
 */
public class NumericVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        e.doit = e.text.chars().allMatch(Character::isDigit);
    }
}
