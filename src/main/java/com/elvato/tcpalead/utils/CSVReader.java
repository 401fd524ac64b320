/*
 * Reads a text stream into rows, one String array per line, splitting each line on every comma.
 */
package com.elvato.tcpalead.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {
    /**
     * String.split drops trailing empty fields, so "a,b,," gives two elements, and an empty line
     * gives one empty string. If reading fails, the error is printed and the rows read so far are
     * returned.
     */
    public static List<String[]> read(InputStream is) {
        List<String[]> result = new ArrayList<String[]>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                String[] row = csvLine.split(",");
                result.add(row);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
