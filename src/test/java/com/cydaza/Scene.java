/*
 * Writes the one-line scene file named by SCANNER_SCENE: the symbology as decimal text, a space,
 * the raw label bytes and a newline. clear empties the file so that nothing is in view. Every call
 * replaces the whole file, so only the latest label is ever shown.
 */
package com.cydaza;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The label in front of the imagers: writes the scene file (SCANNER_SCENE) that the stand-ins read.
 */
public class Scene {

    public static void show(int symbology, byte[] label) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Symbology 3 with label A writes the bytes "3 A\n".
        line.write((symbology + " ").getBytes(StandardCharsets.US_ASCII));
        line.write(label);
        line.write('\n');
        Files.write(Paths.get(System.getenv("SCANNER_SCENE")), line.toByteArray());
    }

    public static void show(int symbology, String label) throws IOException {
        // The text is encoded as UTF-8, so a label with non-ASCII characters has more bytes than
        // characters.
        show(symbology, label.getBytes(StandardCharsets.UTF_8));
    }

    public static void clear() throws IOException {
        Files.write(Paths.get(System.getenv("SCANNER_SCENE")), new byte[0]);
    }
}
