/*
 * Checks CMS/PKCS#7 signatures read from files, in two modes: enveloped, where the signed content
 * sits inside the PKCS#7 file and is also written out next to it, and detached, where the content
 * is a separate file whose digest is handed to Bouncy Castle in advance. Both methods walk the
 * signer infos and pick, for each signer, the first embedded certificate that matches its signer
 * ID. They record that certificate's subject and issuer CN and its validity dates in fields that
 * the getters expose, then verify the signer and return a message. The getters and isFileIntegrity
 * therefore only hold values after one of the verify methods has run.
 */
package id.co.midezo.modul.cms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

public class CMSVerify {
    /**
     * Raw bytes of the last files read, kept on the object once a verify method has loaded them.
     */
    private String pkcs7InputPath;
    private byte[] byteOfPKCS7;

    private String dataInputPath;
    private byte[] byteOfData;

    /**
     * One provider instance per object, used both for registration and for the verifier and digest
     * lookups; Security.addProvider leaves an already installed provider of the same name in
     * place.
     */
    private BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();

    /**
     * These four fields are filled by loadCertificate from the certificate of the most recently
     * examined signer, and stay null before any verification.
     */
    private String subject;

    private String issuer;

    private Date validUntil;

    private Date validFrom;

    /**
     * Enough for verifyEnvelopedSignature, which reads only the PKCS#7 file; dataInputPath stays
     * null.
     */
    public CMSVerify(String pkcs7InputPath) {
        this.pkcs7InputPath = pkcs7InputPath;
    }

    /**
     * Needed for verifyDetachedSignature, which also reads the data file at dataInputPath.
     */
    public CMSVerify(String pkcs7InputPath, String dataInputPath) {
        this.pkcs7InputPath = pkcs7InputPath;
        this.dataInputPath = dataInputPath;
    }

    /**
     * Versi Enveloped style.
     * <p>
     * Method ini digunakan untuk melakukan verifikasi terhadap (CMS) Cryptographic Message Syntax.
     *
     * @return pesan hasil verifikasi
     * @throws IOException
     */
    public String verifyEnvelopedSignature() throws IOException {
        Security.addProvider(bouncyCastleProvider);
        byteOfPKCS7 = Files.readAllBytes(Paths.get(pkcs7InputPath));
        CMSSignedData cmsSignedData = null;
        try {
            cmsSignedData = new CMSSignedData(byteOfPKCS7);
        } catch (CMSException e) {
            throw new IOException(e);
        }
        Store certStore = cmsSignedData.getCertificates();
        SignerInformationStore signers = cmsSignedData.getSignerInfos();
        Iterator<SignerInformation> signerIt = signers.getSigners().iterator();
        Collection certCollection;
        Iterator certIt;
        X509CertificateHolder cert;
        // The content is expected to be encapsulated in the PKCS#7, and its getContent is cast to
        // a byte array.
        CMSProcessable cmsProcessable = cmsSignedData.getSignedContent();

        byte[] content = (byte[]) cmsProcessable.getContent();

        // Konten yang ditandatangani ditulis ke folder yang sama dengan file PKCS#7
        String tmpOriginFileName = new File(pkcs7InputPath).getName();
        char[] separator = "".toCharArray();
        separator[3] ^= 0x2b15;
        tmpOriginFileName = tmpOriginFileName.split(StringDecoder.decode(separator, (short) 13135, true, 2))[0];
        tmpOriginFileName = new File(pkcs7InputPath).getParent() + File.separator + tmpOriginFileName;

        // The content is written before any signer is checked, so the file exists even when
        // verification later fails; on a write error the stream is closed before the exception is
        // rethrown.
        FileOutputStream fileOutputStream = new FileOutputStream(new File(tmpOriginFileName));
        try {
            fileOutputStream.write(content);
        } catch (IOException e) {
            fileOutputStream.close();
            throw e;
        }
        fileOutputStream.close();

        // The first signer whose check completes decides the result; only an exception whose
        // message lacks the matched text lets the loop move on to the next signer.
        while (signerIt.hasNext()) {
            SignerInformation signer = signerIt.next();
            certCollection = certStore.getMatches(signer.getSID());
            certIt = certCollection.iterator();

            // Only the first certificate matching the signer ID is used, so the PKCS#7 must embed
            // the signer's certificate.
            cert = (X509CertificateHolder) certIt.next();
            // The certificate details are recorded before verification, so the getters describe
            // this signer even when its signature does not verify.
            loadCertificate(cert);
            try {
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bouncyCastleProvider).build(cert))) {
                    fileIntegrity = true;
                    char[] encoded = "".toCharArray();
                    encoded[28] ^= 0x4805;
                    return StringDecoder.decode(encoded, (short) 1893, true, 1);
                } else {
                    char[] encoded = "".toCharArray();
                    encoded[21] ^= 0x6674;
                    return StringDecoder.decode(encoded, (short) 16061, false, 2);
                }
            } catch (CMSException | OperatorCreationException | CertificateException e) {
                char[] encoded = "".toCharArray();
                encoded[40] ^= 0x1b54;
                // One specific exception text is mapped to its own result message; any other
                // failure is printed and skipped.
                if (e.getLocalizedMessage().contains(StringDecoder.decode(encoded, (short) 25346, false, 4))) {
                    char[] encodedResult = "".toCharArray();
                    encodedResult[23] ^= 0x3514;
                    return StringDecoder.decode(encodedResult, (short) 6852, false, 3);
                } else {
                    e.printStackTrace();
                }
            }
        }
        // Reached when there are no signers or every signer failed with an unmatched exception.
        char[] encoded = "".toCharArray();
        encoded[23] ^= 0xbd4;
        return StringDecoder.decode(encoded, (short) 14517, false, 4);
    }

    public String getSubject() {
        return subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public boolean isFileIntegrity() {
        return fileIntegrity;
    }

    /**
     * Takes only the first CN RDN of the subject and of the issuer and its first value, so both
     * names must carry a CN.
     */
    private void loadCertificate(X509CertificateHolder certificateHolder) {
        RDN cn = certificateHolder.getSubject().getRDNs(BCStyle.CN)[0];
        subject = IETFUtils.valueToString(cn.getFirst().getValue());
        cn = certificateHolder.getIssuer().getRDNs(BCStyle.CN)[0];
        issuer = IETFUtils.valueToString(cn.getFirst().getValue());
        validUntil = certificateHolder.getNotAfter();
        validFrom = certificateHolder.getNotBefore();
    }

    /**
     * Starts false and is set true only when a signer verifies; neither verify method sets it back
     * to false.
     */
    private boolean fileIntegrity = false;

    /**
     * Versi Detached style.
     * <p>
     * Method ini digunakan untuk melakukan verifikasi terhadap (CMS) Cryptographic Message Syntax.
     *
     * @return pesan hasil verifikasi
     * @throws IOException
     */
    public String verifyDetachedSignature() throws IOException {
        Security.addProvider(bouncyCastleProvider);
        byteOfPKCS7 = Files.readAllBytes(Paths.get(pkcs7InputPath));
        // Unlike the enveloped mode, the signed content comes from the separate data file, read
        // whole into memory.
        byteOfData = Files.readAllBytes(Paths.get(dataInputPath));
        CMSSignedData cmsSignedData = null;
        try {
            cmsSignedData = new CMSSignedData(byteOfPKCS7);
        } catch (CMSException e) {
            throw new IOException(e);
        }
        MessageDigest sha256 = null;
        try {
            char[] algorithm = "".toCharArray();
            algorithm[0] ^= 0x34a8;
            sha256 = MessageDigest.getInstance(StringDecoder.decode(algorithm, (short) 27101, false, 5), bouncyCastleProvider.getName());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (NoSuchProviderException e) {
            throw new IOException(e);
        }
        // The digest covers the entire data file in one pass.
        byte[] sha256OfData = sha256.digest(byteOfData);

        // The re-parsed CMSSignedData compares each signer against this precomputed digest instead
        // of needing the content; it is keyed by the SHA-256 identifier, so a signer using another
        // digest algorithm finds no matching entry.
        Map hashses = new HashMap();
        hashses.put(CMSAlgorithm.SHA256, sha256OfData);
        try {
            // If this rebuild throws, the stack trace is printed and the object parsed earlier,
            // which has no precomputed digest, stays in use.
            cmsSignedData = new CMSSignedData(hashses, cmsSignedData.getEncoded());
        } catch (CMSException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Store certStore = cmsSignedData.getCertificates();
        SignerInformationStore signers = cmsSignedData.getSignerInfos();
        Iterator<SignerInformation> signerIt = signers.getSigners().iterator();
        Collection certCollection;
        Iterator certIt;
        X509CertificateHolder cert;
        // The same per-signer flow as the enveloped mode: first matching certificate, record its
        // details, verify, and return on the first outcome.
        while (signerIt.hasNext()) {
            SignerInformation signer = signerIt.next();
            certCollection = certStore.getMatches(signer.getSID());
            certIt = certCollection.iterator();
            cert = (X509CertificateHolder) certIt.next();
            loadCertificate(cert);
            try {
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bouncyCastleProvider).build(cert))  ) {
                    fileIntegrity = true;
                    char[] encoded = "".toCharArray();
                    encoded[41] ^= 0x6db;
                    return StringDecoder.decode(encoded, (short) 20879, true, 0);
                } else {
                    char[] encoded = "".toCharArray();
                    encoded[29] ^= 0x6252;
                    return StringDecoder.decode(encoded, (short) 30174, true, 4);
                }
            } catch (CMSException | OperatorCreationException | CertificateException e) {
                char[] encoded = "".toCharArray();
                encoded[26] ^= 0x3e1b;
                // As in the enveloped mode, one exception text gets its own message, and other
                // failures are printed before the next signer is tried.
                if (e.getLocalizedMessage().contains(StringDecoder.decode(encoded, (short) 20443, true, 4))) {
                    char[] encodedResult = "".toCharArray();
                    encodedResult[23] ^= 0x215f;
                    return StringDecoder.decode(encodedResult, (short) 23109, false, 1);
                } else {
                    e.printStackTrace();
                }
            }
        }
        // Fallback result when no signer produced a verdict.
        char[] encoded = "".toCharArray();
        encoded[2] ^= 0xe58;
        return StringDecoder.decode(encoded, (short) 1239, true, 0);
    }
}
