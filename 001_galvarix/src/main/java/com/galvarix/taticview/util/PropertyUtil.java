package com.galvarix.taticview.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Common property manager functions of the Taticview CLI
 */
public class PropertyUtil {
    
    /**
     * Private constructor of this utility class
     */
    private PropertyUtil(){
        
    }

    /**
     * Load a Property from a file path
     *
     * @param file file containing the properties
     * @return The filled Properties object
     * @throws IOException
     */
    public static Properties loadProperties(String file) throws IOException {
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(file)) {
            properties.load(fis);
        }
        return properties;
    }
    
}
