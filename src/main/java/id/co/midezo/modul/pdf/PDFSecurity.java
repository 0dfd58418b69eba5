/*
 * Prepares, completes and checks digital signatures in PDF files with iText and Bouncy Castle.
 * Deferred signing runs in three steps: emptySignature writes a copy of the PDF with a blank
 * PKCS#7 detached signature field and 8192 bytes of reserved space, getHashContent digests the
 * byte ranges around that gap, and createSignature injects an externally produced container into
 * the gap through MakeSignature.signDeferred. getHashFromPDF wraps the first two steps and
 * bundlePdf the last, around files kept by FileService, linked by the document id and field name
 * carried in IDHash. verification checks every signature in a PDF against a CA certificate loaded
 * from the classpath and returns the results as nested maps.
 */
package id.co.midezo.modul.pdf;

import static id.co.midezo.modul.pdf.StringDecoder.decode;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CertificateVerification;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.VerificationException;

import id.co.midezo.modul.pdf.enums.Halaman;
import id.co.midezo.service.FileService;
import id.co.midezo.service.dto.EsignSingleton;
import id.co.midezo.service.dto.IDHash;
import id.co.midezo.service.dto.SignedHash;
import id.co.midezo.service.dto.VerificationResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Holds the shared settings holder, a date formatter for report output and an optional storage
 * root used to build FileService instances.
 */
public class PDFSecurity {
  /**
   * Supplies reason, location, layer-2 text and the CA certificate resource name; it is one shared
   * instance, so a path set by one constructor is seen by every later user.
   */
  private EsignSingleton esignSingleton;
  /**
   * Formats every certificate validity date and signing date that verification writes into its
   * results.
   */
  private SimpleDateFormat date_format;
  /**
   * Storage root for FileService; it stays null under the no-argument constructor, and
   * getHashFromPDF and bundlePdf then fall back to FileService's default constructor.
   */
  private String path;
  
  /**
   * Leaves path null. Security.addProvider returns -1 and adds nothing when a provider of the same
   * name is already installed, so building many instances registers Bouncy Castle only once.
   */
  public PDFSecurity(){
    char[] formatChars = "".toCharArray();
    formatChars[20]^=0x3329;
    date_format = new SimpleDateFormat(decode(formatChars,(short)23311,(byte)3,(byte)2));
    esignSingleton = EsignSingleton.getInstance();
    BouncyCastleProvider providerBC = new BouncyCastleProvider();
    Security.addProvider(providerBC);
  }
  /**
   * Besides storing path locally, this writes it into the shared singleton, which changes the path
   * for all other holders of that instance.
   */
  public PDFSecurity(String path){
    char[] formatChars = "".toCharArray();
    formatChars[21]^=0x196a;
    date_format = new SimpleDateFormat(decode(formatChars,(short)4976,(byte)1,(byte)1));
    this.path = path;
    esignSingleton = EsignSingleton.getInstance();
    esignSingleton.setPath(path);
    BouncyCastleProvider providerBC = new BouncyCastleProvider();
    Security.addProvider(providerBC);
  }
  /**
   * Reserves a signature field in a copy of the file, hashes the reserved byte ranges of that copy
   * and then runs the deferred-injection step in one call, using the same steps that
   * emptySignature, getHashContent and createSignature perform separately.
   */
  public File signingHash(File file, String nik, String passphrase) throws IOException, DocumentException, GeneralSecurityException {
    char[] separatorChars = "".toCharArray();
    separatorChars[0]^=0x4128;
    // The field name joins the nik, a separator and the current epoch milliseconds, so two calls
    // with the same nik in the same millisecond produce the same name.
    String fieldName = nik+
    decode(separatorChars,(short)11963,(byte)0,(byte)4)+
    (new Date()).getTime();
    PdfReader reader = new PdfReader(file.getAbsolutePath());
    char[] suffixChars = "".toCharArray();
    suffixChars[5]^=0x54cb;
    String dest = file.getAbsolutePath() + decode(suffixChars,(short)22764,(byte)5,(byte)5);
    FileOutputStream os = new FileOutputStream(dest);
    // No append mode here, so the whole document is rewritten into dest and any earlier signatures
    // are not kept as separate revisions.
    PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0');
    // Create the signature appearance
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    // iText's Rectangle takes lower-left and upper-right corners, so this is a 108 by 32 point box
    // on page 1 whose bottom edge is at y = 748.
    appearance.setVisibleSignature(new Rectangle(36, 748, 144, 780), 1, fieldName);
    // Create an external container with the hash that needs to be signed.
    ExternalSignatureContainer external = new ExternalBlankSignatureContainer(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
    // 8192 is the byte size reserved for the signature container; a container larger than this
    // cannot be injected later.
    MakeSignature.signExternalContainer(appearance, external, 8192);
    // Calculate the hash of the byte ranges specified by the above container.
    char[] algorithmChars = "".toCharArray();
    algorithmChars[4]^=0x1a05;
    String hashAlgorithm = decode(algorithmChars,(short)23412,(byte)0,(byte)4);
    BouncyCastleDigest digest = new BouncyCastleDigest();
    // If the byte-range check below does not pass, this 32-byte zero-filled array is what gets
    // Base64-encoded.
    byte[] hash = new byte[32];

    // the empty signature field stands in the output, not in the source
    reader = new PdfReader(dest);
    AcroFields af = reader.getAcroFields();
    PdfDictionary v = af.getSignatureDictionary(fieldName);
    if (v == null)
    {
      char[] messageChars = "".toCharArray();
      messageChars[2]^=0x2e9f;
      throw new DocumentException(decode(messageChars,(short)482,(byte)0,(byte)0));
    }
    // Rejects the field when a later revision has been appended after it, because the digest would
    // then not describe the whole file.
    if (!af.signatureCoversWholeDocument(fieldName))
    {
      char[] messageChars = "".toCharArray();
      messageChars[21]^=0x7745;
      throw new DocumentException(decode(messageChars,(short)32477,(byte)2,(byte)2));
    }
    PdfArray b = v.getAsArray(PdfName.BYTERANGE);
    long[] gaps = b.asLongArray();
    // Only a two-segment range starting at offset 0 is hashed, for example [0, 1200, 17586, 500]:
    // bytes 0–1199 and 17586–18085, skipping the gap that holds the hex-encoded contents (8192
    // bytes as hex plus two delimiters gives 16386).
    if (b.size() == 4 && gaps[0] == 0) {
      RandomAccessSource readerSource = reader.getSafeFile().createSourceView();
      // createRanged chains only the listed segments into one stream, so the digest sees exactly
      // the bytes the signature will cover.
      RASInputStream rg = new RASInputStream(new RandomAccessSourceFactory().createRanged(readerSource, gaps));
      hash = DigestAlgorithms.digest(rg, digest.getMessageDigest(hashAlgorithm));
      rg.close();
    }
    String hashSigned = new String(Base64.encode(hash));
    // Create an external signature container with the signed hash.
    hashSigned = null;
    external = new MyExternalSignatureContainer(hashSigned);

    // Inject the external container into the PDF
    MakeSignature.signDeferred(reader, fieldName, os, external);
    os.close();
    reader.close();

    return null;
  }
  public File signingFile(File file, String nik, String passphrase) {
    return null;
  }

  /**
   * Puts the CA certificate into an in-memory keystore, then inspects each signed field for an
   * intact digest, whole-document coverage, a timestamp imprint and a certificate chain,
   * collecting one PDFValidationResult per field. A second pass turns those results into maps and
   * sets one overall summary and note for the document.
   */
  public VerificationResult verification(File file) throws IOException {
    // bikin map kosong
    Map<String, Object> map = new HashMap<>();
    ClassLoader classloader = Thread.currentThread().getContextClassLoader();
    KeyStore ks = null;

    // The CA resource name comes from the singleton and is resolved through the context class
    // loader, so it has to be on the classpath.
    InputStream ins = classloader.getResourceAsStream(esignSingleton.getCACERT());
    Certificate ca = null;// bikin certificate kosong
    try {
      char[] typeChars = "".toCharArray();
      typeChars[0]^=0x231a;
      CertificateFactory cf = CertificateFactory.getInstance(decode(typeChars,(short)9963,(byte)1,(byte)3));
      // A certificate or I/O error here is only printed; ca then keeps its null value and the
      // keystore step still runs.
      ca = cf.generateCertificate(ins);// generate certificate from inputstream ins
      ins.close();// close the input stream
    } catch (CertificateException e1) {// catch for CertificateException
      e1.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    String keyStoreType = KeyStore.getDefaultType();
    try {
      ks = KeyStore.getInstance(keyStoreType);// return keystore object of the default type
      // load(null, null) gives an empty keystore of the platform default type that lives only in
      // memory; the CA added next is its only trusted entry.
      ks.load(null, null);// load an empty keystore with no file and no password
      char[] aliasChars = "".toCharArray();
      aliasChars[1]^=0x1204;
      ks.setCertificateEntry(decode(aliasChars,(short)26827,(byte)4,(byte)1), ca);// set CA certificate into the KeyStore
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    PdfReader reader = new PdfReader(file.getAbsolutePath());
    AcroFields af = reader.getAcroFields();
    // Returns only fields that actually hold a signature, so blank fields reserved by
    // emptySignature but never filled are not checked.
    ArrayList names = af.getSignatureNames();
    
    boolean modified = false;
    // certVerified is declared outside the loop, but every path below sets it again for each
    // signature, so no value carries over from the previous field.
    boolean certVerified = false;
    boolean tsaVerified = false;
    List<PDFValidationResult> listResult = new ArrayList<>();
    for (int k = 0; k < names.size(); ++k) {// for each signature fields in the PDF
      PDFValidationResult result = new PDFValidationResult();
      String name = (String) names.get(k); // get signature field name
      // Parses the PKCS#7 container stored in this field; the checks below all work on this
      // object.
      PdfPKCS7 pk = af.verifySignature(name);
      modified = false;
      tsaVerified = false;
      try {
        // verify() returns true when the recomputed content digest matches the signed one, so
        // despite its name, modified is true for unchanged content.
        modified = pk.verify();// check content was not modified afterward
        // verifyTimestampImprint returns false when the signature carries no timestamp token.
        tsaVerified = pk.verifyTimestampImprint();
      } catch (Exception e) {
        // An exception from either check leaves both flags false, and the signature is then
        // reported as not verified.
        e.printStackTrace();
      }
      // A digest that matches is only accepted when the signature also covers the whole file; a
      // signature followed by a later incremental update is therefore reported as not verified
      // even though its own bytes are intact.
      if (af.signatureCoversWholeDocument(name) && modified) {// check the signature covers the whole document
        modified = true;
      } else {
        modified = false;
      }
      TimeStampToken ts = pk.getTimeStampToken();
      if (ts != null) {
        ts.getTimeStampInfo().getTsa();
        Store certStore = ts.getCertificates();
        // The TSA certificate is found by matching the token's signer id against the certificates
        // embedded in the token, and the first match is taken.
        Collection certCollection = certStore.getMatches(ts.getSID());
        Iterator certIt = certCollection.iterator();
        X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
        X509Certificate tsaCer = null;
        try {
          JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
          char[] providerChars = "".toCharArray();
          providerChars[0]^=0x14ff;
          converter.setProvider(decode(providerChars,(short)11857,(byte)3,(byte)3));
          tsaCer = converter.getCertificate(certHolder);
        } catch (CertificateException e) {
          e.printStackTrace();
        }
        // X509Parser extracts the common name, which becomes the TSA name shown in the result.
        X509Parser x509 = new X509Parser();
        x509.doParsing(tsaCer);

        result.setTsaName(x509.getCn());
        result.setTsaValidityCertFrom(date_format.format(tsaCer.getNotBefore()));
        result.setTsaValidityCertTo(date_format.format(tsaCer.getNotAfter()));
      }
      Certificate[] certs = pk.getSignCertificateChain();
      // get the calendar
      Calendar calendar = pk.getSignDate();
      // verify the certificates
      List<VerificationException> errors = CertificateVerification.verifyCertificates(certs, ks, calendar);
      // check if there are no errors in the signatures
      if (errors.size() == 0) {
        certVerified = true;
      }
      // Errors whose message contains one particular text are tolerated; the first other error
      // sets false and stops. For example [tolerated, other] ends false, [other, tolerated] stops
      // at once with false, and [tolerated] alone gives true.
      for (VerificationException ex : errors) {
        // check with the exception message
        String message = ex.getMessage();
        char[] messageChars = "".toCharArray();
        messageChars[2]^=0x1a9b;
        if (message.contains(decode(messageChars,(short)15311,(byte)2,(byte)4))) {
          certVerified = true;
        } else {
          // an exception has occurred
          certVerified = false;
          break;
        }
      }
      // The first entry of the chain is the signing certificate itself; its details fill the
      // signer fields.
      X509Certificate cert = (X509Certificate) certs[0];
      X509Parser x509 = new X509Parser();
      x509.doParsing(cert);
      // save the name of the signature
      result.setSignatureName(name);
      // Get Reason of the signature (If any)
      result.setReason(pk.getReason());
      // Get the Location of the signature (If any)
      result.setLocation(pk.getLocation());
      // set the status
      result.setDocumentVerified(modified);
      // set the cert verify status
      result.setCertUserCertified(certVerified);

      result.setSignerName(x509.getCn());
      result.setSignerDN(x509.getSubjectDN());
      result.setIssuer(x509.getIssuerDN());
      result.setSignerValidityCertFrom(date_format.format(cert.getNotBefore()));
      result.setSignerValidityCertTo(date_format.format(cert.getNotAfter()));

      result.setTsaVerified(tsaVerified);
      result.setSignDate(date_format.format((pk.getSignDate().getTime())));
      result.setDiggestAlgor(pk.getDigestAlgorithm());
      
      Field digestAttr_field = null;
      byte[] digestAttr = null;
      // Reads a private byte array of PdfPKCS7 by reflection and stores it as lowercase hex, two
      // characters per byte. If that field does not exist in the PdfPKCS7 on the classpath, the
      // exception is printed and the hash value is left unset.
      try {
        Class c = PdfPKCS7.class; // get class
        char[] fieldChars = "".toCharArray();
        fieldChars[9]^=0x3aef;
        digestAttr_field = c.getDeclaredField(decode(fieldChars,(short)12224,(byte)2,(byte)4)); // get private field by reflection
        digestAttr_field.setAccessible(true);
        digestAttr = (byte[]) digestAttr_field.get(pk);// get value of the field
        if(digestAttr != null){
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          HexEncoder encoder = new HexEncoder();
          encoder.encode(digestAttr, 0, digestAttr.length, baos);
          byte[] digestAttrHex = baos.toByteArray();
          result.setHashValue(new String(digestAttrHex));
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      // Same reflective read as above, applied to a second private field whose hex form becomes
      // the signature value.
      try {
        Class c = PdfPKCS7.class; // get class
        char[] fieldChars = "".toCharArray();
        fieldChars[5]^=0x58ff;
        digestAttr_field = c.getDeclaredField(decode(fieldChars,(short)24882,(byte)0,(byte)3)); // get private field by reflection
        digestAttr_field.setAccessible(true);
        digestAttr = (byte[]) digestAttr_field.get(pk);// get value of the field
        
        if(digestAttr != null){
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          HexEncoder encoder = new HexEncoder();
          encoder.encode(digestAttr, 0, digestAttr.length, baos);
          byte[] digestAttrHex = baos.toByteArray();
          result.setSignatureValue(new String(digestAttrHex));
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      listResult.add(result);
    }
    // Builds the report: document name, signature count and, for each signature, a map holding the
    // field name, a signature map, a signer map and a TSA map.
    VerificationResult verificationResult = new VerificationResult();
    verificationResult.setNama_dokumen(file.getName());
    verificationResult.setJumlah_signature(listResult.size());
    List<Map<String, Object>> listSignature = new ArrayList<>();
    // Latches on the first signature that fails integrity; after that the invalid summary stays,
    // even when later signatures are valid.
    boolean adaTidakValid = false;
    for (PDFValidationResult result : listResult) {
      Map<String, Object> list = new HashMap<>();
      Map<String, Object> signature = new HashMap<>();
      char[] reasonKey = "".toCharArray();
      reasonKey[0]^=0x33aa;
      signature.put(decode(reasonKey,(short)27167,(byte)2,(byte)5), result.getReason());
      char[] locationKey = "".toCharArray();
      locationKey[0]^=0x16cb;
      signature.put(decode(locationKey,(short)10112,(byte)3,(byte)3), result.getLocation());
      char[] documentVerifiedKey = "".toCharArray();
      documentVerifiedKey[11]^=0x5dca;
      signature.put(decode(documentVerifiedKey,(short)14946,(byte)5,(byte)0), result.isDocumentVerified());
      char[] tsaVerifiedKey = "".toCharArray();
      tsaVerifiedKey[6]^=0x6977;
      signature.put(decode(tsaVerifiedKey,(short)4454,(byte)3,(byte)3), result.isTsaVerified());
      char[] signDateKey = "".toCharArray();
      signDateKey[7]^=0x22bb;
      signature.put(decode(signDateKey,(short)21057,(byte)2,(byte)2), result.getSignDate());
      char[] signatureValueKey = "".toCharArray();
      signatureValueKey[2]^=0x203a;
      signature.put(decode(signatureValueKey,(short)2164,(byte)2,(byte)1), result.getSignatureValue());
      char[] hashValueKey = "".toCharArray();
      hashValueKey[3]^=0x5c4c;
      signature.put(decode(hashValueKey,(short)29543,(byte)0,(byte)4), result.getHashValue());
      // Notes are written in order (valid, then missing TSA, then uncertified signer, then both),
      // and the last one that applies wins. With several valid signatures, the last valid one
      // decides the final note.
      if (result.isDocumentVerified() && !adaTidakValid) {
        char[] summaryChars = "".toCharArray();
        summaryChars[9]^=0x7f13;
        verificationResult.setSUMMARY(decode(summaryChars,(short)1141,(byte)5,(byte)4));
        char[] notesChars = "".toCharArray();
        notesChars[59]^=0x48f3;
        verificationResult.setNotes(decode(notesChars,(short)338,(byte)2,(byte)2));
        if (!result.isTsaVerified()) {
          char[] tsaNotesChars = "".toCharArray();
          tsaNotesChars[57]^=0x30f1;
          verificationResult.setNotes(decode(tsaNotesChars,(short)26800,(byte)0,(byte)5));
        }
        if (!result.isCertUserCertified()) {
          char[] certNotesChars = "".toCharArray();
          certNotesChars[64]^=0x6ff0;
          verificationResult.setNotes(decode(certNotesChars,(short)10996,(byte)5,(byte)1));
        }
        if (!result.isTsaVerified() && !result.isCertUserCertified()) {
          char[] bothNotesChars = "".toCharArray();
          bothNotesChars[77]^=0x4625;
          verificationResult.setNotes(decode(bothNotesChars,(short)27865,(byte)4,(byte)2));
        }
      } else {
        // For example, with signatures [tampered, valid] the second one is skipped here because
        // the latch is already set, so the summary stays invalid.
        adaTidakValid = true;
        char[] summaryChars = "".toCharArray();
        summaryChars[10]^=0x21cf;
        verificationResult.setSUMMARY(decode(summaryChars,(short)17918,(byte)2,(byte)0));
        char[] notesChars = "".toCharArray();
        notesChars[33]^=0x4311;
        verificationResult.setNotes(decode(notesChars,(short)2627,(byte)3,(byte)2));
      }
      Map<String, Object> info_signer = new HashMap<>();
      char[] signerNameKey = "".toCharArray();
      signerNameKey[0]^=0x23a3;
      info_signer.put(decode(signerNameKey,(short)28189,(byte)4,(byte)5), result.getSignerName());
      char[] signerValidityKey = "".toCharArray();
      signerValidityKey[14]^=0x374e;
      String signerValidityName = decode(signerValidityKey,(short)17075,(byte)1,(byte)3);
      char[] signerSeparatorChars = "".toCharArray();
      signerSeparatorChars[2]^=0x14f3;
      // Validity is shown as one string, the from-date, a separator and the to-date, each
      // formatted with date_format.
      info_signer.put(signerValidityName,result.getSignerValidityCertFrom()+
        decode(signerSeparatorChars,(short)28415,(byte)2,(byte)2)+result.getSignerValidityCertTo());
      char[] certifiedKey = "".toCharArray();
      certifiedKey[18]^=0x4fab;
      info_signer.put(decode(certifiedKey,(short)30307,(byte)4,(byte)3), result.isCertUserCertified());
      char[] signerDNKey = "".toCharArray();
      signerDNKey[1]^=0x4d7d;
      info_signer.put(decode(signerDNKey,(short)8567,(byte)0,(byte)2), result.getSignerDN());
      char[] issuerKey = "".toCharArray();
      issuerKey[4]^=0x4cd1;
      info_signer.put(decode(issuerKey,(short)15417,(byte)1,(byte)0), result.getIssuer());
      Map<String, Object> info_tsa = new HashMap<>();
      char[] tsaNameKey = "".toCharArray();
      tsaNameKey[2]^=0x15df;
      info_tsa.put(decode(tsaNameKey,(short)12177,(byte)0,(byte)5), result.getTsaName());
      char[] tsaValidityKey = "".toCharArray();
      tsaValidityKey[7]^=0x7855;
      String tsaValidityName = decode(tsaValidityKey,(short)32724,(byte)3,(byte)3);
      char[] tsaSeparatorChars = "".toCharArray();
      tsaSeparatorChars[1]^=0x1b0d;
      info_tsa.put(tsaValidityName, result.getTsaValidityCertFrom()+
        decode(tsaSeparatorChars,(short)1390,(byte)2,(byte)0)+result.getTsaValidityCertTo());
      
      char[] signatureNameKey = "".toCharArray();
      signatureNameKey[2]^=0x5c34;
      list.put(decode(signatureNameKey,(short)2276,(byte)0,(byte)2), result.getSignatureName());
      char[] signatureKey = "".toCharArray();
      signatureKey[1]^=0x36bd;
      list.put(decode(signatureKey,(short)2622,(byte)4,(byte)1), signature);
      char[] infoSignerKey = "".toCharArray();
      infoSignerKey[0]^=0x69d9;
      list.put(decode(infoSignerKey,(short)9250,(byte)1,(byte)2), info_signer);
      char[] infoTsaKey = "".toCharArray();
      infoTsaKey[5]^=0x7c61;
      list.put(decode(infoTsaKey,(short)11909,(byte)2,(byte)0), info_tsa);
      listSignature.add(list);
    }
    verificationResult.setDetails(listSignature);
    reader.close();
    return verificationResult;
  }

  /**
   * Supplies a ready-made container to signDeferred: sign ignores the byte stream and returns the
   * Base64-decoded signedHash, which is written unchanged into the reserved gap. The decoded bytes
   * must fit the 8192 bytes reserved when the field was created.
   */
  class MyExternalSignatureContainer implements ExternalSignatureContainer {
    protected String signedHash;

    public MyExternalSignatureContainer(String signedHash) {
      this.signedHash = signedHash;
    }
    
    @Override
    public byte[] sign(InputStream is) throws GeneralSecurityException {
      return Base64.decode(signedHash);
    }
    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
    }
  }
  /**
   * Inserting an empty signature just to reserve the space which will be used
   * to place hash signed later. 
   * @param src
   * @param dest
   * @param fieldname
   * @param signatureProperties
   * @throws IOException
   * @throws DocumentException
   * @throws GeneralSecurityException 
   */
  public void emptySignature(String src, String dest, String fieldname, SignatureProperties signatureProperties)
    throws IOException, DocumentException, GeneralSecurityException {
    
    PdfReader reader = new PdfReader(src);
    FileOutputStream os = new FileOutputStream(dest);
    // The last argument turns on append mode, so the original bytes are kept and the field is
    // added as an incremental revision, leaving earlier signatures valid.
    PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
    // Create the signature appearance
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    appearance.setReason(esignSingleton.getReason());
    appearance.setLocation(esignSingleton.getLocation());
    if (signatureProperties.isVisible()) {
      int page = 1;
      // Page choice: with no Halaman, the requested page is clamped to the last page (page 5 of a
      // 3-page file becomes 3); any Halaman other than PERTAMA gives the last page; PERTAMA keeps
      // page 1.
      if (null == signatureProperties.getHalaman()) 
      {
        page = signatureProperties.getPage();
        if (page > reader.getNumberOfPages()) 
        {
          page = reader.getNumberOfPages();
        }
      } else if (!signatureProperties.getHalaman().equals(Halaman.PERTAMA)) 
      {
        page = reader.getNumberOfPages();
      }   
      // in description mode, show a fixed layer-2 text next to the graphic
      if (signatureProperties.getRenderingMode() == PdfSignatureAppearance.RenderingMode.DESCRIPTION) {
        char[] layer2Chars = "".toCharArray();
        layer2Chars[11]^=0x5b5f;
        appearance.setLayer2Text(decode(layer2Chars,(short)15219,(byte)4,(byte)0));
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
      } else {
        // Otherwise the singleton's text, when present, is shown beside the graphic; with no text,
        // only the graphic is drawn.
        if (esignSingleton.getText() != null) {
          appearance.setLayer2Text(esignSingleton.getText());
          appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
        } else {
          appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);  
        }        
      }
      Image imageSignature = Image.getInstance(signatureProperties.getImageLocation());
      appearance.setSignatureGraphic(imageSignature);
      // Rectangle takes lower-left and upper-right corners, so the width and height values act as
      // the upper-right x and y. For example x = 100, y = 100, width = 200, height = 150 gives a
      // box 100 wide and 50 tall.
      appearance.setVisibleSignature(new Rectangle(
                Float.valueOf(signatureProperties.getxAxis()),
                Float.valueOf(signatureProperties.getyAxis()),
                Float.valueOf(signatureProperties.getWidth()),
                Float.valueOf(signatureProperties.getHeight())
      ), page, fieldname);
    } else {
      // An invisible signature still needs a field, so a zero-size rectangle on page 1 is used.
      appearance.setVisibleSignature(new Rectangle(
        Float.valueOf(0),
        Float.valueOf(0),
        Float.valueOf(0),
        Float.valueOf(0)
      ), 1, fieldname);
    }

    // Create an external container with the hash that needs to be signed.
    ExternalSignatureContainer external = new ExternalBlankSignatureContainer(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
    // Reserves 8192 bytes for the container that createSignature later injects; the blank
    // container leaves the gap unfilled.
    MakeSignature.signExternalContainer(appearance, external, 8192);

    os.close();
    reader.close();    

  }
  /**
   * Getting the hash content which needs to sign by user
   * @param src source PDF path
   * @param fieldName name of the field inserted by 'emptySignature' method
   * @return Hash value of the content should be signed
   * @throws DocumentException
   * @throws GeneralSecurityException
   * @throws IOException 
   */
  public String getHashContent(String src, String fieldName) throws DocumentException, GeneralSecurityException, IOException{
    // Calculate the hash of the byte ranges specified by the above container.
    char[] algorithmChars = "".toCharArray();
    algorithmChars[0]^=0x10d0;
    String hashAlgorithm = decode(algorithmChars,(short)16290,(byte)1,(byte)3);
    BouncyCastleDigest digest = new BouncyCastleDigest();
    byte[] hash = new byte[32];
    PdfReader reader = new PdfReader(src);
    AcroFields af = reader.getAcroFields();
    PdfDictionary v = af.getSignatureDictionary(fieldName);
    // The field must exist in src, so src has to be the output of emptySignature and not the
    // original upload.
    if (v == null)
    {
      char[] messageChars = "".toCharArray();
      messageChars[0]^=0x46a0;
      throw new DocumentException(decode(messageChars,(short)8252,(byte)3,(byte)2));
    }
    // Fails when anything was appended after the field was reserved, since the hash would not then
    // cover the final file.
    if (!af.signatureCoversWholeDocument(fieldName))
    {
      char[] messageChars = "".toCharArray();
      messageChars[17]^=0x179a;
      throw new DocumentException(decode(messageChars,(short)2822,(byte)4,(byte)0));
    }
    PdfArray b = v.getAsArray(PdfName.BYTERANGE);
    long[] gaps = b.asLongArray();
    // Other byte-range shapes skip hashing, and the zero-filled array set above is encoded
    // instead.
    if (b.size() == 4 && gaps[0] == 0) {
      RandomAccessSource readerSource = reader.getSafeFile().createSourceView();
      RASInputStream rg = new RASInputStream(new RandomAccessSourceFactory().createRanged(readerSource, gaps));
      hash = DigestAlgorithms.digest(rg, digest.getMessageDigest(hashAlgorithm));
      rg.close();
    }
    reader.close();
    // Base64 of a 32-byte digest is 44 characters; this string is what the user signs before
    // createSignature is called.
    return new String(Base64.encode(hash));
  }

  /**
   * Creating signature in the source PDF with signed hash given by user
   * @param src
   * @param dest
   * @param fieldname
   * @param signedHash Signed hash of the content which was signed by user
   * @throws IOException
   * @throws DocumentException
   * @throws GeneralSecurityException 
   */
  public void createSignature(String src, String dest, String fieldname, String signedHash)
    throws IOException, DocumentException, GeneralSecurityException {
    // src must be the emptySignature output and fieldname the same name used there, otherwise
    // signDeferred cannot find the reserved gap.
    PdfReader reader = new PdfReader(src);
    FileOutputStream os = new FileOutputStream(dest);
    // Create an external signature container with the signed hash.
    ExternalSignatureContainer external = new MyExternalSignatureContainer(signedHash);
    // Inject the external container into the PDF
    MakeSignature.signDeferred(reader, fieldname, os, external);
    os.close();
    reader.close();    
  }

  /**
   * Saves the uploaded bytes, reserves a field named from a prefix and the current epoch
   * milliseconds in a copy stored under EMPTY_SIG with the same file name, then hashes that copy.
   * The returned IDHash carries the id, hash and field name that bundlePdf needs later.
   */
  public IDHash getHashFromPDF(byte[] file, SignatureProperties signatureProperties) 
    throws IOException, GeneralSecurityException, DocumentException{
    FileService fileService;
    if (null == path) {
      fileService = new FileService();
    } else {
      fileService = new FileService(path);
    }
    File savedFile = fileService.writeFileTo(file, FileService.FOLDER_NAME.PDF);
    char[] formatChars = "".toCharArray();
    formatChars[5]^=0x4668;
    SimpleDateFormat dateFormat = new SimpleDateFormat(decode(formatChars,(short)11413,(byte)0,(byte)3));
    Date date = new Date();
    StringBuilder builder = new StringBuilder();
    char[] prefixChars = "".toCharArray();
    prefixChars[2]^=0x439e;
    String field = builder
      .append(decode(prefixChars,(short)12922,(byte)4,(byte)5))
      .append((new Date()).getTime())
    .toString();
    // The new instance uses the no-argument constructor, so it shares the singleton but does not
    // change its path.
    PDFSecurity externalSigner = new PDFSecurity();
    // make field in PDF document, but still no signature is signed
    externalSigner.emptySignature(
      savedFile.getAbsolutePath(), 
      fileService.getDirOf(FileService.FOLDER_NAME.EMPTY_SIG)+File.separator+savedFile.getName(), 
      field, signatureProperties);
    // get hash from new file we have created
    String hash = externalSigner.getHashContent(fileService.getDirOf(FileService.FOLDER_NAME.EMPTY_SIG)+File.separator+savedFile.getName(), field);
    char[] extensionChars = "".toCharArray();
    extensionChars[3]^=0x18b3;
    IDHash ID_hash = new IDHash(
      savedFile.getName().replace(decode(extensionChars,(short)1530,(byte)3,(byte)2),""), hash, field);
    return ID_hash;
  }
  
  /**
   * Rebuilds the EMPTY_SIG source path and the SIGNED destination path from the document id and
   * injects the signed container. Any I/O, document or security error is printed and null is
   * returned.
   */
  public File bundlePdf(IDHash ID_hash, SignedHash signedHash){
    FileService fileService;
    if (null == path) {
      fileService = new FileService();
    } else {
      fileService = new FileService(path);
    }
    PDFSecurity externalSigner = new PDFSecurity();
    try {
      // Create Signed PDF
      char[] destSuffixChars = "".toCharArray();
      destSuffixChars[2]^=0x737f;
      String signedDir = String.valueOf(fileService.getDirOf(FileService.FOLDER_NAME.SIGNED));
      String dest = signedDir+File.separator+
        ID_hash.getId_dokumen()+
        decode(destSuffixChars,(short)29170,(byte)2,(byte)2);
      // An id such as "../x" resolves outside the SIGNED folder, so an IOException is thrown,
      // caught below, and the method returns null.
      requireInside(signedDir, dest);
      char[] srcSuffixChars = "".toCharArray();
      srcSuffixChars[1]^=0x76ba;
      String emptySigDir = String.valueOf(fileService.getDirOf(FileService.FOLDER_NAME.EMPTY_SIG));
      String src = emptySigDir+File.separator+ID_hash.getId_dokumen()+
          decode(srcSuffixChars,(short)10845,(byte)1,(byte)0);
      requireInside(emptySigDir, src);
      externalSigner.createSignature(
        src, //empty signature pdf
        dest, 
        ID_hash.getFieldname(), 
        signedHash.getSignature() //base64
      );
      return new File(dest);
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (DocumentException ex) {
      ex.printStackTrace();
    } catch (GeneralSecurityException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing, and rejects the folder
   * itself as a target. Path.startsWith compares whole name elements, so /data/signed2/a is not
   * treated as inside /data/signed.
   */
  private static void requireInside(String dir, String filePath) throws IOException {
    File base = new File(dir).getCanonicalFile();
    File target = new File(filePath).getCanonicalFile();
    if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
      throw new IOException("Document path is outside its folder: " + filePath);
    }
  }
}
