/*
 * Runs the same two failure cases against both CMSVerify classes, in each one's enveloped form
 * (one path) and detached form (two paths). A file that cannot be read must surface as the file
 * system's own exception, not wrapped. A file that reads but is not signed data must surface as an
 * IOException whose cause is the CMS parse error.
 */
package id.co.midezo.modul.cms;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.bouncycastle.cms.CMSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMSVerifyTest {

    @TempDir
    Path dir;

    @Test
    void missingFileIsReportedAsItsReadError() {
        // The file is never created, so every read of this path fails.
        String missing = dir.resolve("dokumen.pdf.p7s").toString();

        // The exact type is asserted, so wrapping the read error in another exception would fail
        // the test.
        assertThrows(NoSuchFileException.class, () -> new CMSVerify(missing).verifyEnvelopedSignature());
        assertThrows(NoSuchFileException.class, () -> new CMSVerify(missing, missing).verifyDetachedSignature());
        assertThrows(NoSuchFileException.class,
                () -> new id.co.midezo.cmsSigner.modul.CMSVerify(missing).verifyEnvelopedSignature());
        assertThrows(NoSuchFileException.class,
                () -> new id.co.midezo.cmsSigner.modul.CMSVerify(missing, missing).verifyDetachedSignature());
    }

    @Test
    void fileThatIsNotSignedDataIsReportedAsItsParseError() throws IOException {
        // Plain text that cannot parse as CMS signed data; the same file serves as both signature
        // and content in the detached case.
        String notSigned = Files.write(dir.resolve("dokumen.pdf.p7s"), "bukan PKCS#7".getBytes()).toString();

        // assertThrows returns the thrown IOException, so its cause can be checked in the same
        // statement.
        assertInstanceOf(CMSException.class,
                assertThrows(IOException.class, () -> new CMSVerify(notSigned).verifyEnvelopedSignature()).getCause());
        assertInstanceOf(CMSException.class, assertThrows(IOException.class,
                () -> new CMSVerify(notSigned, notSigned).verifyDetachedSignature()).getCause());
        assertInstanceOf(CMSException.class, assertThrows(IOException.class,
                () -> new id.co.midezo.cmsSigner.modul.CMSVerify(notSigned).verifyEnvelopedSignature()).getCause());
        assertInstanceOf(CMSException.class, assertThrows(IOException.class,
                () -> new id.co.midezo.cmsSigner.modul.CMSVerify(notSigned, notSigned).verifyDetachedSignature())
                .getCause());
    }
}
