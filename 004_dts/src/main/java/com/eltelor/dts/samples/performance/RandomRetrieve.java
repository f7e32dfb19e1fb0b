/*
 * Loads every line of a text file into an array of names when constructed, and main prints them
 * one per line. The constructor stores its arguments and reads the file at once, so getRandomNames
 * returns the loaded array straight away.
 */
package com.eltelor.dts.samples.performance;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.Cons;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Random;

/**
 * Reads a list of terminology concept names from a text file,
 * one name per line.
 *
 */

public class RandomRetrieve {
    private int modulus = 0;
    private String file_name = null;
    private String random_names[] = null;
    private Random random = new Random();

    /**
     * getRandomNames
     *
     * @return String[]
     */

    public String[] getRandomNames() {
        return random_names;
    }

    /**
     * init
     *
     */

    private void init() {
        // try-with-resources closes the reader even when reading fails. Lines are gathered in a
        // Cons first because their count is unknown until the end, then copied into an array of
        // exactly that size.
        try (BufferedReader rdr = new BufferedReader(new FileReader(file_name))) {
            Cons cons = new Cons();
            String line = null;
            while ((line = rdr.readLine()) != null) {
                cons.push(line);
            }
            random_names = new String[cons.size()];
            for (int i = 0; i < random_names.length; i++) {
                random_names[i] = (String) cons.at(i);
            }
        }
        catch (Exception e) {
            // If the file cannot be opened or read, the error is logged and random_names stays
            // null, so getRandomNames returns null.
            Categories.dataClient().error("Caught Exception", e);
        }
    }

    /**
     * constructor
     * take string, integer as parameter
     *
     * @param String s
     * @param int m
     */

    public RandomRetrieve(String s, int m) {
        modulus = m;
        file_name = s;
        init();
    }

    public static void main(String args[]) {

        new LogConfigLoader ("PerformanceLog.xml", RandomRetrieve.class).loadDefault();
        // The file name comes from the first argument, and the 10 is stored as modulus.
        RandomRetrieve drand = new RandomRetrieve(args[0], 10);
        String r[] = drand.getRandomNames();
        for (int i = 0; i < r.length; i++) {
            System.out.println(r[i]);
        }
    }
}
