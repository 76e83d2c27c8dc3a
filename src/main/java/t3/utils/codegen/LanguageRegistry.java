package t3.utils.codegen;

import java.util.List;

import t3.utils.codegen.csharp.CSharpLanguage;
import t3.utils.codegen.java.JavaLanguage;
import t3.utils.codegen.javascript.JavaScriptLanguage;
import t3.utils.codegen.php.PhpLanguage;
import t3.utils.codegen.python.PythonLanguage;
import t3.utils.codegen.ruby.RubyLanguage;

/**
 * The languages offered by the query code panel, in the order of its language combo.
 */
public class LanguageRegistry {
    private static final List<CodeLanguage> LANGUAGES = List.of(
            new CodeLanguage("MongoDB Shell"),
            new CSharpLanguage(),
            new JavaLanguage(4),
            new JavaLanguage(3),
            new JavaLanguage(2),
            new JavaScriptLanguage(),
            new PythonLanguage(),
            new PhpLanguage(),
            new RubyLanguage());

    private LanguageRegistry() {
    }

    public static List<CodeLanguage> getLanguages() {
        return LANGUAGES;
    }

    /**
     * The language with this display name, or null.
     */
    public static CodeLanguage findByName(String name) {
        for (CodeLanguage language : LANGUAGES) {
            if (language.getName().equals(name)) return language;
        }
        return null;
    }
}
