package jec.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileContentReader {

    /**
     * Reads the file to its end into a buffer sized by the file's byte length (no character takes
     * less than a byte), decoding with the platform default charset; the text is the characters read.
     */
    public static String readFile(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader in = new InputStreamReader(fis);
        int size = (int) file.length();
        char data[] = new char[size];
        int count = 0;
        for (int n; count < size && (n = in.read(data, count, size - count)) > 0;)
            count += n;
        in.close();
        fis.close();
        return new String(data, 0, count);
    }


}
