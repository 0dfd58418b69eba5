/*
 * Holds the outcome of checking one PDF signature: the signature's own details, pass/fail flags
 * for the document, timestamp and signer certificate, and text fields for the timestamp authority
 * and signer certificates, hash, signature value, digest algorithm and issuer. It is a plain
 * mutable bean: each field has only a getter and setter, and nothing is validated, converted or
 * derived here. String fields stay null and boolean flags stay false until a caller sets them, so
 * an unset check reads the same as a failed one.
 */
package id.co.midezo.modul.pdf;

public class PDFValidationResult {

	private String signatureName; // namanya
	private String reason;
	private String location;
	/**
	 * Kept as text, so whoever fills it chooses the date format; this class never parses or
	 * compares it.
	 */
	private String signDate;
	/**
	 * Defaults to false, so a result whose verification step never ran reports the document as not
	 * verified.
	 */
	private boolean documentVerified; // apakah document terverifikasi (true)
	private boolean tsaVerified; // apakah signing date sudah terverifikasi
	private String tsaName;
	/**
	 * The timestamp and signer validity bounds are stored as strings, unlike the Date values
	 * X509Parser exposes, so callers must format dates before setting them.
	 */
	private String tsaValidityCertFrom;
	private String tsaValidityCertTo;
	/**
	 * Like the other flags, false both when the check failed and when it was never set.
	 */
	private boolean certUserCertified;
	private String signerName;
	private String signerValidityCertFrom;
	private String signerValidityCertTo;
	/**
	 * Hash and signature values are opaque strings here; the encoding, such as hex or Base64, is
	 * up to the caller.
	 */
	private String hashValue;
	private String signatureValue;
	private String diggestAlgor;
	private String issuer;
	private String signerDN;

	public String getSignatureName() {
		return signatureName;
	}

	public void setSignatureName(String signatureName) {
		this.signatureName = signatureName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isDocumentVerified() {
		return documentVerified;
	}

	public void setDocumentVerified(boolean documentVerified) {
		this.documentVerified = documentVerified;
	}

	public boolean isTsaVerified() {
		return tsaVerified;
	}

	public void setTsaVerified(boolean tsaVerified) {
		this.tsaVerified = tsaVerified;
	}

	public boolean isCertUserCertified() {
		return certUserCertified;
	}

	public void setCertUserCertified(boolean certUserCertified) {
		this.certUserCertified = certUserCertified;
	}

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getTsaName() {
		return tsaName;
	}

	public void setTsaName(String tsaName) {
		this.tsaName = tsaName;
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public String getTsaValidityCertFrom() {
		return tsaValidityCertFrom;
	}

	public void setTsaValidityCertFrom(String tsaValidityCertFrom) {
		this.tsaValidityCertFrom = tsaValidityCertFrom;
	}

	public String getTsaValidityCertTo() {
		return tsaValidityCertTo;
	}

	public void setTsaValidityCertTo(String tsaValidityCertTo) {
		this.tsaValidityCertTo = tsaValidityCertTo;
	}

	public String getSignerValidityCertFrom() {
		return signerValidityCertFrom;
	}

	public void setSignerValidityCertFrom(String signerValidityCertFrom) {
		this.signerValidityCertFrom = signerValidityCertFrom;
	}

	public String getSignerValidityCertTo() {
		return signerValidityCertTo;
	}

	public void setSignerValidityCertTo(String signerValidityCertTo) {
		this.signerValidityCertTo = signerValidityCertTo;
	}

	public String getHashValue() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public String getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(String signatureValue) {
		this.signatureValue = signatureValue;
	}

	/**
	 * The accessor name keeps the field's spelling, so bean-style lookups must use "diggestAlgor".
	 */
	public String getDiggestAlgor() {
		return diggestAlgor;
	}

	public void setDiggestAlgor(String diggestAlgor) {
		this.diggestAlgor = diggestAlgor;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSignerDN() {
		return signerDN;
	}

	public void setSignerDN(String signerDN) {
		this.signerDN = signerDN;
	}

}
