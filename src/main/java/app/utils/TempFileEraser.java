package app.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Overwrites the content of temporary files that held secrets with zeros before they are deleted.
 */
public final class TempFileEraser {

    private TempFileEraser() {
    }

    /** Overwrites the whole content of the open channel with zeros and forces it to disk. */
    public static void erase(FileChannel channel) throws IOException {
        long size = channel.size();
        ByteBuffer zeros = ByteBuffer.allocate(8192);
        long position = 0;
        while (position < size) {
            zeros.clear();
            zeros.limit((int) Math.min(zeros.capacity(), size - position));
            position += channel.write(zeros, position);
        }
        channel.force(true);
    }

    public static void erase(Path file) throws IOException {
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.WRITE)) {
            erase(channel);
        }
    }
}
