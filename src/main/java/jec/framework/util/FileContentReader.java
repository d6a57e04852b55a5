package jec.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileContentReader {

    /**
     * Reads the file in a single read call, into a buffer sized by the file's byte length,
     * decoding with the platform default charset.
     */
    public static String readFile(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader in = new InputStreamReader(fis);
        int size = (int) file.length();
        char data[] = new char[size];
        in.read(data, 0, size);
        in.close();
        fis.close();
        return new String(data);
    }


}
