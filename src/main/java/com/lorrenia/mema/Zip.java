package com.lorrenia.mema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Zip {
    // writes the files, each under its own name, into one zip at zipPth
    static void zip(String[] fils, String zipPth) throws IOException {
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPth))) {
            for (String f : fils) {
                File fil = new File(f);
                if (!fil.isFile()) continue;
                out.putNextEntry(new ZipEntry(fil.getName()));
                try (FileInputStream in = new FileInputStream(fil)) {
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                out.closeEntry();
            }
        }
    }
}
