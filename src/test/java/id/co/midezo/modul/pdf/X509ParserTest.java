/*
 * Builds a self-signed-style certificate in memory and checks that X509Parser, after doParsing,
 * exposes each subject attribute, both distinguished names, the validity dates and the serial
 * number. The getters are read only after doParsing, which is the call that fills them.
 */
package id.co.midezo.modul.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class X509ParserTest {

    @Test
    void doParsingReadsEachSubjectFieldAndBothNames() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // RSA at 2048 bits is only for signing the test certificate; the parser ignores the key.
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name issuer = new X500Name("CN=Root CA,O=Midezo,C=ID");
        // The subject carries all seven attributes the parser reads, so each getter has a distinct
        // value to return; E is the attribute read back through getEmail.
        X500Name subject = new X500Name(
                "CN=Budi Santoso,O=Midezo,OU=Keamanan,L=Bandung,ST=Jawa Barat,C=ID,E=budi@example.com");
        Date now = new Date();
        // Valid from now for 86400000 ms, which is 24 hours, signed with SHA256withRSA.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(issuer, BigInteger.TEN, now, new Date(now.getTime() + 86400000L),
                        subject, keyPair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));

        X509Parser parser = new X509Parser();
        parser.doParsing(cert);

        assertEquals("Budi Santoso", parser.getCn());
        assertEquals("Midezo", parser.getO());
        assertEquals("Keamanan", parser.getOu());
        assertEquals("Bandung", parser.getL());
        assertEquals("Jawa Barat", parser.getSt());
        assertEquals("ID", parser.getC());
        assertEquals("budi@example.com", parser.getEmail());
        // contains is used because the DN string format, such as attribute order and spacing,
        // comes from the certificate API rather than from this test.
        assertTrue(parser.getIssuerDN().contains("CN=Root CA"));
        assertTrue(parser.getSubjectDN().contains("CN=Budi Santoso"));
        assertEquals(cert.getNotBefore(), parser.getValidityMulai());
        assertEquals(cert.getNotAfter(), parser.getValiditySampai());
        // The serial is BigInteger.TEN, and the expected "a" shows the parser returns it as
        // lowercase hexadecimal.
        assertEquals("a", parser.getSerialNumber());
    }
}
