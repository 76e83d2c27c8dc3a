/*
 * Preference page that hosts a single AI helper settings panel. Applying it encrypts the API key
 * typed into the panel and writes the ciphertext and the IV, each Base64-encoded, into the
 * "aiHelper" property store. loadValues is empty, so reload does not put a stored key back into
 * the panel.
 */
package t3.utils.gui.collection;

import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ui.AiHelperSettingsPanel;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class AiHelperSettingsPage extends PreferencePageBase {
	private Composite pageComposite;

	public AiHelperSettingsPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createControls(Composite parent) {
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 10).build());
		pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		connectionPanel = new AiHelperSettingsPanel(pageComposite, this);
	}

	@Override
	protected void loadValues() {
		
	}

	@Override
	public void reload() {
		loadValues();
	}

	@Override
	public ValidationResult applyAiHelperSettings() {
		// getApiKey must return a non-null string, or toCharArray throws before anything is
		// stored.
		String s = connectionPanel.getApiKey();
		Credentials2 c = new Credentials2(s.toCharArray());
		PropertyStore credsNode = AppContext.getInstance().getStore("aiHelper");
		// The ciphertext and the IV are written under separate keys of the same node and then
		// saved together.
		credsNode.put("encryptedPassword", Base64.getEncoder().encodeToString(c.getEncrypted()));
		credsNode.put("iv", Base64.getEncoder().encodeToString(c.getIv()));
		credsNode.save();
		// Null means success here, as in the other pages, where a non-null ValidationResult
		// carries an error.
		return null; 
	}
	private AiHelperSettingsPanel connectionPanel;
}
