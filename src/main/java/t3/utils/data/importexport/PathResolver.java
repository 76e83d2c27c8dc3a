package t3.utils.data.importexport;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Turns a path that the user typed into the absolute path an export writes to: a leading "~" is
 * the user's home folder, and a relative path is taken from the working folder.
 */
public class PathResolver {

	public static Path resolve(Path path) {
		String text = path.toString();
		if (text.equals("~") || text.startsWith("~/") || text.startsWith("~\\"))
			path = Paths.get(System.getProperty("user.home"), text.substring(1).replaceFirst("^[/\\\\]", ""));
		return path.toAbsolutePath().normalize();
	}
}
