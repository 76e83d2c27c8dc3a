/*
 * SWT settings panel for the AI helper's API key. It loads any stored encrypted key into a
 * Credentials2, then builds a heading, a key field with a reveal button, a link to the key page
 * and a notice about what data is sent. Finally it fills the field with the stored key's
 * characters. Labels, the link and the notice's search entry are handed to the preference page as
 * deferred tasks, each returning its text paired with its control. getApiKey reads the field's
 * current text, and policy settings can disable the reveal button.
 */
package t3.utils.connman.ui;

import com.google.common.base.Strings;

import java.security.SecureRandom;
import java.util.Base64;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import app.utils.TextUtils;
import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.preferences.InfoLabel;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.settings.PolicySettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class AiHelperSettingsPanel extends Composite {
  
  /**
   * Starts as an empty credential with a fresh random IV and is replaced only by a stored
   * credential that reports itself set.
   */
  private Credentials2 encryptor;
  Text passwordField;
  private final char noEchoChar = '\0';
  /**
   * Mask character restored when the key is hidden: a round dot on macOS and Windows, an asterisk
   * elsewhere.
   */
  final char echoChar;
  private final boolean passwordRevealDisabled = PolicySettings.isShowPasswordDisabled();
  /**
   * Receives the lambdas that build labels and the link; they capture composites that
   * buildControls creates before adding them.
   */
  PreferencePageBase deferredTasks;
  
  public AiHelperSettingsPanel(Composite parent, PreferencePageBase deferredTasks) {
    super(parent, SWT.NONE);
    this.deferredTasks = deferredTasks;
    this.echoChar = Platform.isMac() || Platform.isWindows() ? '\u25CF' : '*';
    // Credentials must load before the controls are built, because buildControls reads encryptor
    // to prefill the field.
    loadCredentials();
    initLayout();
  }
  
  private void loadCredentials() {
    // Both values are stored as Base64 strings in the aiHelper store; if either is null or empty,
    // the empty credential stays in place.
    PropertyStore store = AppContext.getInstance().getStore("aiHelper");
    
    String ivStr = store.get("iv");
    String encStr = store.get("encryptedPassword");
    
    // Start with empty credentials and a random IV
    SecureRandom random = new SecureRandom();
    // Sixteen random bytes serve as the IV for the empty credential.
    byte[] iv = new byte[16];
    random.nextBytes(iv);
    encryptor = new Credentials2(new byte[0], iv);

    if (!Strings.isNullOrEmpty(ivStr) && !Strings.isNullOrEmpty(encStr)) {
      // Malformed Base64 makes decode throw IllegalArgumentException, and that exception escapes
      // the constructor.
      byte[] iv2 = Base64.getDecoder().decode(ivStr);
      byte[] enc = Base64.getDecoder().decode(encStr);
      Credentials2 inc = new Credentials2(enc, iv2);
      // A decoded credential that isn't set is dropped, so the empty one with its random IV
      // remains.
      if (inc.isSet()) {
        encryptor = inc;
      }
    }
  }

  private void initLayout() {
    setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    setLayoutData(GridDataBuilder.create().grab(true, false).build());
    buildControls();
  }
  
  private void buildControls() {
    
    Composite top = new Composite(this, SWT.NONE);
    GridData fill = GridDataBuilder.create().grab(true, false).build();
    top.setLayoutData(fill);
    top.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
    
    // Each task creates its control under an existing composite and returns the displayed text
    // together with that control.
    deferredTasks.add(() -> {
      Label header = new Label(top, SWT.NONE);
      header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      String text = "Configure the AI Helper tool";
      header.setText(text);
      return new Pair<String, Control>(text, header);
    });
    
    deferredTasks.add(() -> {
      Label text = new Label(top, SWT.NONE);
      String str = "The AI helper leverages OpenAI’s services to create queries using natural language.";
      text.setText(str);
      return new Pair<String, Control>(str, text);
    });

    Composite westPadding = new Composite(this, SWT.NONE);
    int vertPadding = Platform.isMac() ? 2 : 4;
    westPadding.setLayout(GridLayoutBuilder.create().extendedMargins(5, 5, 15, 10).margins(vertPadding, 0).numColumns(2).build());

    deferredTasks.add(() -> {
      Label label = new Label(westPadding, SWT.NONE);
      String text = "OpenAI API Key:";
      label.setText(text);
      return new Pair<String, Control>(text, label);
    });

    String helpText = "Passwords are encrypted for storage.";
    // When reveal is disabled, the tip explains that first and then adds the encryption note.
    if(passwordRevealDisabled) {
      helpText = "The option to reveal passwords has been disabled in this installation.\n\n" + helpText;
    }
    WidgetUtils.addHelpTip(westPadding, helpText, 200);

    Composite eastPadding = new Composite(this, SWT.NONE);
    eastPadding.setLayout(GridLayoutBuilder.create().margins(5, 0).spacing(5, 0).numColumns(2).build());
    GridData ctrlLayout = GridDataBuilder.create().grab(true, false).build();
    eastPadding.setLayoutData(ctrlLayout);
    passwordField = (Text) WidgetFactory.TEXT_FACTORY.create(eastPadding);
    GridData grow = GridDataBuilder.create().grab(true, false).build();
    passwordField.setLayoutData(grow);
    // Every inserted chunk, typed or pasted, is normalized and stripped, so a key pasted with
    // surrounding spaces or a trailing newline reaches the field without them.
    passwordField.addVerifyListener(evt -> evt.text = TextUtils.normalize(evt.text).strip());

    ToolBar toolBar = (ToolBar) WidgetFactory.TOOL_BAR_FACTORY.create(eastPadding);
    GridData right = GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build();
    toolBar.setLayoutData(right);
    // The button starts with the show icon; ShowPasswordListener swaps the icon and the field's
    // echo character on each press.
    ToolItem showPasswordButton = new ToolItem(toolBar, SWT.PUSH);
    showPasswordButton.setImage(IconFactory.getImage(IconName.ShowPassword));
    showPasswordButton.addSelectionListener(new ShowPasswordListener(this, showPasswordButton));

    if(passwordRevealDisabled) {
      // Only the button is disabled; the field stays editable.
      showPasswordButton.setEnabled(false);
    }

    Composite linkPadding = new Composite(this, SWT.NONE);
    linkPadding.setLayout(GridLayoutBuilder.create().extendedMargins(5, 25, 5, 15).build());
    linkPadding.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    
    deferredTasks.add(() -> {
      Link apiKeyLink = new Link(linkPadding, SWT.WRAP);
      apiKeyLink.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      apiKeyLink.addSelectionListener(new ApiKeyLinkListener(this));
      String str = "To use the AI helper it is necessary to provide an OpenAI API key, which requires a pre-existing account and can be generated at this URL: <a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>";
      apiKeyLink.setText(str);
      applyLinkFont(apiKeyLink);
      return new Pair<String, Control>(str, apiKeyLink);
    });
    
    Composite padding = new Composite(this, SWT.NONE);
    padding.setLayout(GridLayoutBuilder.create().spacing(5, 0).build());
    padding.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    
    InfoLabel label = new InfoLabel(padding, "Please note that the following information will be sent via HTTPS to OpenAI’s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party.", MessageLevel.INFO);
    
    // The notice is created immediately; only its search entry is deferred.
    deferredTasks.add(label::getSearchEntry);
    
    // The prefill runs after the field exists, and a null or empty character array leaves the
    // field blank.
    if (encryptor.isSet()) {
      encryptor.withChars(chars -> {
        if (chars != null && chars.length != 0) {
          passwordField.setText(new String(chars));
        }
      });
    }
    
    top.layout(true, true);
  }
  
  /**
   * Builds a font from the panel's first font data, three points smaller on macOS and one smaller
   * elsewhere; for example, 12 becomes 9 on macOS and 11 elsewhere.
   */
  public void applyLinkFont(Link link) {
    FontData[] fontData = this.getFont().getFontData();
    if (fontData.length > 0) {
      int size = fontData[0].getHeight();
      // Link text uses a smaller font than the panel, reduced more on macOS
      if (Platform.isMac()) {
        size = size - 3;
      } else {
        size--;
      }
      Font font = new Font(Display.getDefault(), fontData[0].getName(), size, SWT.NORMAL);
      // SWT fonts must be disposed explicitly, and each call creates a new font that is freed when
      // the panel is disposed, not when the link is.
      addDisposeListener(evt -> font.dispose());
      link.setFont(font);
    }
  }
  
  public String getApiKey() {
    // Returns the field text as it is now, already normalized and stripped by the verify listener.
    return passwordField.getText();
  }

}
