/*
 * Reads an X.509 certificate, given as PEM text or as an X509Certificate, and caches its subject
 * attributes, issuer and subject DNs, validity dates and serial number in fields exposed by
 * getters. Each constructor registers the BouncyCastle provider, and doParsing fills the cache. It
 * first builds x500name from the subject, then the private doGet* helpers read that shared field,
 * so it must be set before they run. With the no-argument constructor every getter returns null
 * until doParsing is called. Separate helpers re-encode a PEM string as PEM bytes or a file, and
 * turn a certificate into Base64 text.
 */
package id.co.midezo.modul.pdf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

public class X509Parser {
	
	//CN	COMMON NAME
	private String cn;
	//O ORGANIZATION
	private String o;
	//OU COMP/DIVISION NAME
	private String ou;
	//L	CITY/LOCALITY
	private String l;
	//ST STATE/COUNTY
	private String st;
	//C COUNTRY
	private String c;
	//EMAIL
	private String email;
	//ISSUER
	private String issuerDN;
	//SUBJECT DISTINGUISHED NAME
	private String subjectDN;
	//SERIAL NUMBER
	private String serialNumber;
	private Date validityMulai;
	private Date validitySampai;
	/**
	 * Subject name rebuilt by doParsing; the attribute helpers read only this field, not the
	 * certificate.
	 */
	private X500Name x500name;
	
	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuer) {
		this.issuerDN = issuer;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Date getValidityMulai() {
		return validityMulai;
	}

	public void setValidityBefore(Date validityMulai) {
		this.validityMulai = validityMulai;
	}

	public Date getValiditySampai() {
		return validitySampai;
	}

	public void setValiditySampai(Date validitySampai) {
		this.validitySampai = validitySampai;
	}

	/**
	 * Security.addProvider ignores a provider whose name is already installed, so building many
	 * parsers registers BouncyCastle only once.
	 */
	private void addProvider(){
    	BouncyCastleProvider provider = new BouncyCastleProvider();
    	Security.addProvider(provider);
    }
	
	public X509Parser() {
		addProvider();
	}
	
	public X509Parser(String pemX509) {
        addProvider();
		doParsing(pemX509);
	}
	
	public X509Certificate readCertFile(InputStream is){
        X509Certificate cer=null;
		try {
			char[] encoded = "".toCharArray();
			encoded[0] ^= 0x4767;
			CertificateFactory fact = CertificateFactory.getInstance(StringDecoder.decode(encoded, (short) 2871,
					(byte) 1, (byte) 1));
			// Reads one certificate from the stream; on CertificateException the trace is printed
			// and null is returned, so callers must check for null.
			cer = (X509Certificate) fact.generateCertificate(is);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
        return cer;
	}
	
	public void doParsing(String cer){
		// cer must parse as a certificate: pemToX509 returns null on failure, and the next line
		// then throws NullPointerException.
		X509Certificate cert = pemToX509(cer);
		X500Principal principal = cert.getSubjectX500Principal();
	    // Built from the RFC 2253 form of the subject, then read by every doGet* call below, which
	    // is why it is assigned first.
	    x500name = new X500Name(principal.getName());
		cn = doGetCN();
		o = doGetO();
		ou = doGetOU();
		l = doGetL();
		st = doGetST();
		c = doGetC();
		email = doGetEmail();
		issuerDN = doGetIssuer(cert);
		subjectDN = doGetSubject(cert);
		validityMulai = doGetValidityMulai(cert);
		validitySampai = doGetValiditySampai(cert);
		// Hex without leading zeros, lowercase; for example serial 255 becomes "ff".
		serialNumber = doGetSerialNumber(cert);
	}
	
	public void doParsing(X509Certificate cert){
		X500Principal principal = cert.getSubjectX500Principal();
	    x500name = new X500Name(principal.getName());
		cn = doGetCN();
		o = doGetO();
		ou = doGetOU();
		l = doGetL();
		st = doGetST();
		c = doGetC();
		email = doGetEmail();
		issuerDN = doGetIssuer(cert);
		subjectDN = doGetSubject(cert);
		validityMulai = doGetValidityMulai(cert);
		validitySampai = doGetValiditySampai(cert);
		serialNumber = doGetSerialNumber(cert);
	}
	
	public String convertToPem(X509Certificate cert) throws CertificateEncodingException{
		char[] encodedBegin = "".toCharArray();
		encodedBegin[27] ^= 0x2bfa;
	    final String cert_begin = StringDecoder.decode(encodedBegin, (short) 12182, (byte) 3, (byte) 1);
		char[] encodedEnd = "".toCharArray();
		encodedEnd[1] ^= 0x447f;
	    final String end_cert = StringDecoder.decode(encodedEnd, (short) 5407, (byte) 1, (byte) 4);
        // DER bytes of the certificate; an encoding failure escapes as
        // CertificateEncodingException.
        byte[] isi = cert.getEncoded();
        // printBase64Binary yields one unwrapped line, and no separators are added between it and
        // the two decoded strings around it.
        String pem = DatatypeConverter.printBase64Binary(isi);
    	String pemCert = cert_begin + pem + end_cert;
    	return pemCert;
	}
	
	public X509Certificate pemToX509(String cer){
		X509Certificate cert = null;
		try {
			char[] encoded = "".toCharArray();
			encoded[4] ^= 0x69c3;
			CertificateFactory certFactory = CertificateFactory.getInstance(StringDecoder.decode(encoded,
					(short) 10032, (byte) 2, (byte) 5));
			 // getBytes uses the platform default charset, which is fine for ASCII PEM text.
			 InputStream in = new ByteArrayInputStream(cer.getBytes());
			 cert = (X509Certificate)certFactory.generateCertificate(in);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return cert;
	}
	
	public byte[] getByteCert(String pemCert){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PemWriter writer = new PemWriter(new OutputStreamWriter(stream));
		try {
			// JcaMiscPEMGenerator wraps the parsed certificate so PemWriter emits it as a PEM
			// block.
			writer.writeObject(new JcaMiscPEMGenerator(pemToX509(pemCert)));
			// Closing flushes the writer chain into the byte stream; reading the stream before
			// this could miss buffered characters.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On IOException the trace is printed and whatever bytes were written so far are returned.
		return stream.toByteArray();
	}
	
	public void saveCertToFile(String pemCert, String pathFile) throws IOException {
		X509Certificate x509 = pemToX509(pemCert);
		// FileWriter replaces any existing file at pathFile; try-with-resources closes it, and
		// write errors propagate as IOException.
		try (PemWriter writer = new PemWriter(new FileWriter(pathFile))) {
			writer.writeObject(new JcaMiscPEMGenerator(x509));
			writer.flush();
		}
		
	}
	
	 /**
	  * Takes the first CN entry and, inside a multi-valued RDN, its first value; IETFUtils escapes
	  * special characters, so "Doe, John" is returned as "Doe\, John". Returns null when there is
	  * no CN, and also when any exception occurs, after logging it at SEVERE.
	  */
	 private String doGetCN() {
		 String cn = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.CN).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.CN)[0];
		    		if (rdcn != null) {
		    			cn = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return cn;
	    }
	 
	 /**
	  * Same lookup as doGetCN for OU: only the first of several OU entries is returned, and null
	  * when none exists or an error is logged.
	  */
	 private String doGetOU() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.OU).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.OU)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }
	 
	 private String doGetO() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.O).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.O)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }
	 
	 private String doGetL() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.L).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.L)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }
	 
	 private String doGetST() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.ST).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.ST)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }

	 private String doGetC() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.C).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.C)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }
	
	 /**
	  * Looks only at the email attribute inside the subject name, so an address held elsewhere in
	  * the certificate yields null here.
	  */
	 private String doGetEmail() {
		 String isi = null;
		 	RDN rdcn;
		    try {
		    	if (x500name.getRDNs(BCStyle.E).length != 0) {
		    		rdcn = x500name.getRDNs(BCStyle.E)[0];
		    		if (rdcn != null) {
		    			isi = IETFUtils.valueToString(rdcn.getFirst().getValue());
		    		}
		    	}
		    } catch (Exception ex) {
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		    }
		    return isi;
	    }
	 
	 private String doGetIssuer(X509Certificate cert) {
	        // Uses the provider's Principal toString, so its formatting may differ from the RFC
	        // 2253 text used to build x500name.
	        return cert.getIssuerDN().toString();
	    }
	 
	 private String doGetSubject(X509Certificate cert) {
	        // Same toString formatting as the issuer; it may not match the string passed to
	        // X500Name in doParsing.
	        return cert.getSubjectDN().toString();
	    }
	 
	 private Date doGetValidityMulai(X509Certificate cert){
	        return cert.getNotBefore();
	    }
	 
	 private Date doGetValiditySampai(X509Certificate cert){
	        return cert.getNotAfter();
	    }
	 
	 private String doGetSerialNumber(X509Certificate cert) {
	        return cert.getSerialNumber().toString(16);
	    }

}
