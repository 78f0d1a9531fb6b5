/*
 * Loads licence text from a string that is treated first as a local file path and otherwise as a
 * URL. Either way the whole content is read as UTF-8. Failures become ProductLicenseException,
 * carrying a detailed message and a short one.
 */
package org.melvalia.grid.internal.processors.license;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.melvalia.grid.product.ProductLicenseException;

/**
 * Reads licence text from a file path or a URL (the licence processor's licence file).
 */
public class FileLicenseProvider {
    /**
     * @param licUrl Path or URL of the licence file.
     * @return Licence text.
     * @throws ProductLicenseException If it cannot be read.
     */
    public String getLicenseContent(String licUrl) throws ProductLicenseException {
        File file = new File(licUrl);

        try {
            // isFile is false for directories and missing paths, so those fall through to the URL
            // attempt.
            if (file.isFile())
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

            URL url;

            try {
                // A string that is neither an existing file nor a URL with a known scheme, such as
                // "missing.txt", ends up reported as a file not found, with its absolute path.
                url = new URL(licUrl);
            }
            catch (MalformedURLException e) {
                throw new ProductLicenseException("License file not found: " + file.getAbsolutePath(),
                    "License file not found.", e);
            }

            // The stream is closed even if reading fails.
            try (InputStream in = url.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e) {
            // Any read error, including from a URL that parses but cannot be opened, is reported
            // with the given location and the cause.
            throw new ProductLicenseException("Failed to read license [url=" + licUrl + ", err=" + e + ']',
                "Failed to read license.", e);
        }
    }
}
