package media;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Checks synthesized speech before it is cached: a RIFF/WAVE file with a "fmt " and a "data" chunk.
public final class AudioBytes {
    public static void validate(byte[] wav) throws IOException {
        if (wav == null || wav.length < 44) throw new IOException("Audio non valido");
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) throw new IOException("Audio non valido");
        boolean format = false;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int id = buffer.getInt(pos);
            int size = buffer.getInt(pos + 4);
            if (size < 0) break;
            if (id == 0x20746d66) {
                format = size >= 16;
            } else if (id == 0x61746164) {
                if (format && size > 0) return;
                break;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("Audio non valido");
    }
}
