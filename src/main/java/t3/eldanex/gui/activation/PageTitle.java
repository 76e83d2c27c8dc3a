/*
 * Display titles for the wizard pages. fromString maps a title back to its constant by exact,
 * case-sensitive match and returns null when none matches; "Finish" gives Finish, but "finish"
 * gives null.
 */
package t3.eldanex.gui.activation;

import java.util.Arrays;
import java.util.Objects;

public enum PageTitle {
  Eula("EULA"),
  ProductActivation("Product activation"),
  LoginPage("Login / Registration"),
  Finish("Finish");

  private final String text;

  private PageTitle(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public static PageTitle fromString(String value) {
    return Arrays.stream(values())
        .filter(constant -> Objects.equals(constant.text, value))
        .findFirst()
        .orElse(null);
  }
}
