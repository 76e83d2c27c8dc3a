/*
 * Stores JDBC driver files under one root folder, with one subfolder per driver kind as chosen by
 * driverDirectory. Installing replaces a kind's folder with one copied file. Listing returns that
 * folder's entries; for the Oracle driver class only, an existing path stored in the local
 * registry comes first. clearDriver empties one folder, and deleteAllDrivers removes the root.
 */
package t3.veltavio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import t3.utils.registry.LocalRegistrySettings;

class DriverFileManager {
    private final Path rootDirectory;

    public DriverFileManager(Path rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public void installDriver(AuthSettings driverInfo, Path driverSourceFile) throws IOException {
        // Deleting first means the folder afterwards holds only the new file; if the copy fails,
        // the folder is left empty.
        Path driverDirectory = driverDirectory(driverInfo);
        FileUtils.deleteDirectory(driverDirectory.toFile());
        Files.createDirectories(driverDirectory);
        FileUtils.copyFileToDirectory(driverSourceFile.toFile(), driverDirectory.toFile());
    }

    private String driverPathFor(String className) {
        // Only the Oracle driver class has a registry key; any other class name yields null.
        if("oracle.jdbc.OracleDriver".equals(className)) {
            return "OracleJDBCDriverPath";
        }

        return null;
    }

    public List listDriverFiles(AuthSettings driverInfo) throws IOException {
        List result = new LinkedList<>();
        final String registryDriverPath = LocalRegistrySettings.getRegistryString(driverPathFor(driverInfo.getClassName()));
        if(registryDriverPath != null) {
            Path registryPath = Paths.get(registryDriverPath);
            if(Files.exists(registryPath)) {
                result.add(registryPath);
            }
        }

        Path driverDirectory = driverDirectory(driverInfo);
        if (Files.exists(driverDirectory)) {
            // Files.list is not recursive, so only direct entries, including subfolders, are
            // returned. Try-with-resources closes the stream.
            try (Stream stream = Files.list(driverDirectory)) {
                result.addAll((Collection) stream.collect(Collectors.toList()));
            } catch(UncheckedIOException e) {
                // Errors raised lazily during iteration are unwrapped to the declared IOException.
                throw e.getCause();
            }
        }
        return result;
    }

    public void clearDriver(AuthSettings driverInfo) throws IOException {
        Path driverDirectory = driverDirectory(driverInfo);
        // Keeps the folder itself; a missing folder is skipped rather than causing a failure.
        if (Files.exists(driverDirectory)) {
            FileUtils.cleanDirectory(driverDirectory.toFile());
        }
    }

    public void deleteAllDrivers() throws IOException {
        FileUtils.deleteDirectory(rootDirectory.toFile());
    }

    private Path driverDirectory(AuthSettings driverInfo) {
        String driverFolderName;
        // Example: MYSQL_DRIVER with root /data resolves to /data/mysql. Any setting outside these
        // six throws UnsupportedOperationException.
        switch (driverInfo) {
            case MYSQL_DRIVER:
                driverFolderName = "mysql";
                break;
            case MSSQL_DRIVER:
                driverFolderName = "mssql";
                break;
            case ORACLE_DRIVER:
                driverFolderName = "oracle";
                break;
            case POSTGRE_DRIVER:
                driverFolderName = "postgres";
                break;
            case DB2_DRIVER:
                driverFolderName = "db2";
                break;
            case SYBASE:
                driverFolderName = "sybase";
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return rootDirectory.resolve(driverFolderName);
    }
}
