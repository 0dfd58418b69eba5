/*
 * Checks CMS/PKCS#7 signatures with the BouncyCastle provider in one of two modes.
 * verifyEnvelopedSignature reads a signed file, writes the embedded content next to it and then
 * checks each signer. verifyDetachedSignature digests a separate data file and rebuilds the signed
 * data with that digest before checking the signers. Both modes record the checked signer's
 * certificate details in fields that the getters expose, set fileIntegrity on success and return a
 * message built by StringDecoder. The getters therefore only hold values after a verify call has
 * reached a signer.
 */
package id.co.midezo.cmsSigner.modul;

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
     * Paths are set by the constructors; the byte arrays are filled by the verify methods and kept
     * after the call returns.
     */
    private String pkcs7InputPath;
    private byte[] byteOfPKCS7;

    private String dataInputPath;
    private byte[] byteOfData;

    /**
     * A single provider per object, registered in Security and also passed directly to the digest
     * lookup and the verifier builder. Security.addProvider leaves the provider list unchanged
     * when a provider with the same name is already installed.
     */
    private BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();

    /**
     * Filled by loadCertificate; these stay null until a verify call reaches a signer.
     */
    private String subject;
    private String issuer;
    private Date validUntil;
    private Date validFrom;

    /**
     * This constructor is enough for verifyEnvelopedSignature; verifyDetachedSignature also reads
     * dataInputPath.
     */
    public CMSVerify(String pkcs7InputPath) {
        this.pkcs7InputPath = pkcs7InputPath;
    }

    public CMSVerify(String pkcs7InputPath, String dataInputPath) {
        this.pkcs7InputPath = pkcs7InputPath;
        this.dataInputPath = dataInputPath;
    }

    /**
     * Reads the whole PKCS#7 file into memory, parses it, writes out the embedded content, then
     * checks the signers one at a time. The first signer whose check returns true or false decides
     * the result. A signer whose check throws is skipped, unless the exception text matches a
     * decoded marker.
     */
    public String verifyEnvelopedSignature() throws IOException {

        //add security provider
        Security.addProvider(bouncyCastleProvider);

        //create CMSSignedData from signed file
        byteOfPKCS7 = Files.readAllBytes(Paths.get(pkcs7InputPath));
        CMSSignedData cmsSignedData = null;
        // A parse failure is rethrown as IOException, so callers handle a single exception type.
        try {
            cmsSignedData = new CMSSignedData(byteOfPKCS7);
        } catch (CMSException e) {
            throw new IOException(e);
        }

        // extract certificates from the signature
        Store certStore = cmsSignedData.getCertificates();

        //get SignerInfo
        SignerInformationStore signers = cmsSignedData.getSignerInfos();


        //get signers
        Collection c = signers.getSigners();
        Iterator it = c.iterator();


        //extract data from signed file
        CMSProcessable cmsProcessable = cmsSignedData.getSignedContent();
        // This path expects the content to be embedded in the PKCS#7 data.
        byte[] content = (byte[]) cmsProcessable.getContent();
        String tmpOriginFileName = new File(pkcs7InputPath).getName();
        char[] cs = "".toCharArray();
        cs[3] ^= 0x355c;
        // String.split takes a regular expression; the output name is the part of the signed
        // file's name before the first match of the decoded pattern.
        tmpOriginFileName = tmpOriginFileName.split(StringDecoder.decode(cs, (short) 28263, 2, (byte) 3))[0];
        // The extracted content is placed in the same directory as the signed file.
        tmpOriginFileName = new File(pkcs7InputPath).getParent() + File.separator + tmpOriginFileName;

        //save extracted data next to the signed file
        FileOutputStream fileOutputStream = new FileOutputStream(new File(tmpOriginFileName));
        // The stream is closed on both paths; a write failure closes it first and then rethrows
        // the same exception.
        try {
            fileOutputStream.write(content);
        } catch (IOException e) {
            fileOutputStream.close();
            throw e;
        }
        fileOutputStream.close();


        while (it.hasNext()) {
            SignerInformation signer = (SignerInformation) it.next();
            // Only the first certificate that matches the signer identifier is used; an empty
            // match makes certIt.next() throw NoSuchElementException.
            Collection certCollection = certStore.getMatches(signer.getSID());

            Iterator certIt = certCollection.iterator();
            X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

            // The details are stored before verification, so the getters describe this signer even
            // when its check fails.
            loadCertificate(cert);

            //verify using public key
            try {
                // The verifier uses the public key of the matched certificate, through the same
                // provider instance.
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bouncyCastleProvider).build(cert))) {
                    this.fileIntegrity = true;
                    char[] cs1 = "".toCharArray();
                    cs1[10] ^= 0x433;
                    return StringDecoder.decode(cs1, (short) 10733, 2, (byte) 1);
                } else {
                    char[] cs1 = "".toCharArray();
                    cs1[35] ^= 0x570a;
                    return StringDecoder.decode(cs1, (short) 12340, 4, (byte) 1);
                }
            } catch (CMSException | OperatorCreationException | CertificateException e) {

                // Exceptions are told apart by their message text. A message containing the
                // decoded marker gives its own result; any other exception is printed and the loop
                // moves on to the next signer.
                String localizedMessage = e.getLocalizedMessage();
                char[] cs1 = "".toCharArray();
                cs1[21] ^= 0x4e0b;
                if (localizedMessage.contains(StringDecoder.decode(cs1, (short) 21292, 5, (byte) 5))) {
                    char[] cs2 = "".toCharArray();
                    cs2[19] ^= 0x3f6e;
                    return StringDecoder.decode(cs2, (short) 4568, 5, (byte) 0);
                }

                e.printStackTrace();
            }
        }

        // Reached when there are no signers, or when every signer threw without matching the
        // marker.
        char[] cs1 = "".toCharArray();
        cs1[38] ^= 0x14d;
        return StringDecoder.decode(cs1, (short) 1217, 2, (byte) 0);
    }

    /**
     * Set to true only after a successful verify and never reset, so a later failed call on the
     * same object still reports true.
     */
    private boolean fileIntegrity = false;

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
     * Takes the first CN of the subject and of the issuer; a name without a CN makes the [0]
     * access throw ArrayIndexOutOfBoundsException.
     */
    private void loadCertificate(X509CertificateHolder certificateHolder) {
        RDN cn = certificateHolder.getSubject().getRDNs(BCStyle.CN)[0];
        this.subject = IETFUtils.valueToString(cn.getFirst().getValue());

        cn = certificateHolder.getIssuer().getRDNs(BCStyle.CN)[0];
        this.issuer = IETFUtils.valueToString(cn.getFirst().getValue());

        this.validUntil = certificateHolder.getNotAfter();
        this.validFrom = certificateHolder.getNotBefore();
    }

    /**
     * Checks a signature whose content is not embedded: it digests the separate data file and
     * gives that digest to BouncyCastle in place of the content. After that it walks the signers
     * with the same rules as verifyEnvelopedSignature.
     */
    public String verifyDetachedSignature() throws IOException {
        //add security provider
        Security.addProvider(bouncyCastleProvider);

        //create CMSSignedData from detached signed file
        byteOfPKCS7 = Files.readAllBytes(Paths.get(pkcs7InputPath));
        // Needs dataInputPath from the two-argument constructor; both files are read fully into
        // memory.
        byteOfData = Files.readAllBytes(Paths.get(dataInputPath));
        CMSSignedData cmsSignedData = null;
        try {
            cmsSignedData = new CMSSignedData(byteOfPKCS7);
        } catch (CMSException e) {
            throw new IOException(e);
        }

        //create digest of data
        MessageDigest sha256 = null;
        // The digest algorithm name comes from StringDecoder and is looked up in the BouncyCastle
        // provider by its name; a lookup failure becomes an IOException.
        try {
            char[] cs = "".toCharArray();
            cs[2] ^= 0x4d2a;
            sha256 = MessageDigest.getInstance(StringDecoder.decode(cs, (short) 13250, 4, (byte) 1), bouncyCastleProvider.getName());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (NoSuchProviderException e) {
            throw new IOException(e);
        }
        byte[] sha256OfData = sha256.digest(byteOfData);

        //insert data digest into CMSSignedData
        Map hashses = new HashMap();
        hashses.put(CMSAlgorithm.SHA256, sha256OfData);
        try {
            // Rebuilding the signed data with precomputed digests lets the signers be verified
            // without the content bytes. If the rebuild fails, the error is printed and the data
            // parsed earlier is used unchanged.
            cmsSignedData = new CMSSignedData(hashses, cmsSignedData.getEncoded());
        } catch (CMSException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // extract certificates from the signature
        Store certStore = cmsSignedData.getCertificates();

        //get SignerInfo
        SignerInformationStore signers = cmsSignedData.getSignerInfos();

        //get signers
        Collection c = signers.getSigners();
        Iterator it = c.iterator();

        // Same rules as the enveloped loop: the first check that returns true or false ends the
        // method.
        while (it.hasNext()) {
            SignerInformation signer = (SignerInformation) it.next();
            Collection certCollection = certStore.getMatches(signer.getSID());

            Iterator certIt = certCollection.iterator();
            X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

            loadCertificate(cert);

            //verify using public key
            try {
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bouncyCastleProvider).build(cert))) {
                    this.fileIntegrity = true;
                    char[] cs = "".toCharArray();
                    cs[33] ^= 0x1cda;
                    return StringDecoder.decode(cs, (short) 8980, 3, (byte) 5);
                } else {
                    char[] cs = "".toCharArray();
                    cs[27] ^= 0x5b6e;
                    return StringDecoder.decode(cs, (short) 22708, 0, (byte) 2);
                }
            } catch (CMSException | OperatorCreationException | CertificateException e) {

                String localizedMessage = e.getLocalizedMessage();
                char[] cs = "".toCharArray();
                cs[5] ^= 0x47e5;
                if (localizedMessage.contains(StringDecoder.decode(cs, (short) 32643, 4, (byte) 1))) {
                    char[] cs1 = "".toCharArray();
                    cs1[21] ^= 0x126;
                    return StringDecoder.decode(cs1, (short) 12521, 0, (byte) 0);
                }
                e.printStackTrace();
            }
        }

        // Reached when there are no signers, or when every check threw without matching the
        // marker.
        char[] cs = "".toCharArray();
        cs[4] ^= 0x6cee;
        return StringDecoder.decode(cs, (short) 25731, 1, (byte) 0);
    }


}
