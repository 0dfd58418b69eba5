/*
 * Entry point with an empty main that declares checked I/O, security and iText document
 * exceptions.
 */
package testClass;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class Example {

    public static void main(String[] args) throws IOException, GeneralSecurityException, DocumentException {
    }
}
