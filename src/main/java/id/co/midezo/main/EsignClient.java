package id.co.midezo.main;

import com.itextpdf.text.DocumentException;

import id.co.midezo.modul.pdf.PDFSecurity;
import id.co.midezo.modul.pdf.SignatureProperties;
import id.co.midezo.service.EsignRestClient;
import id.co.midezo.service.dto.EsignSingleton;
import id.co.midezo.service.dto.IDHash;
import id.co.midezo.service.dto.SignedHash;
import id.co.midezo.service.dto.VerificationResult;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Main class for Esign Client
 */
public class EsignClient {

    private EsignSingleton esignSingleton = EsignSingleton.getInstance();

    private EsignRestClient esignRestClient;

    private PDFSecurity pdfSecurity;

    /**
     *  Esign Client Constructor
     * @param esignURL Esign restful URL
     * @param esignClientID Client ID value
     * @param esignClientSecret Client Secret
     */
    public EsignClient(String esignURL, String esignClientID, String esignClientSecret) {
        esignSingleton.setESIGN_URL(esignURL);
        esignSingleton.setESIGN_CLIENT_ID(esignClientID);
        esignSingleton.setESIGN_CLIENT_SECRET(esignClientSecret);
        esignRestClient = new EsignRestClient();
        pdfSecurity = new PDFSecurity();
    }

    /**
     *  Esign Client Constructor
     * @param esignURL Esign restful URL
     * @param esignClientID Client ID value
     * @param esignClientSecret Client Secret
     * @param path path passed to the PDF security module
     */
    public EsignClient(String esignURL, String esignClientID, String esignClientSecret, String path) {
        esignSingleton.setESIGN_URL(esignURL);
        esignSingleton.setESIGN_CLIENT_ID(esignClientID);
        esignSingleton.setESIGN_CLIENT_SECRET(esignClientSecret);
        esignRestClient = new EsignRestClient();
        pdfSecurity = new PDFSecurity(path);
    }

    /**
     * function for set http proxy
     * @param proxyHost proxy host address
     * @param proxyPort proxy host port
     */
    public void setProxy(String proxyHost, String proxyPort) {
        esignSingleton.setProxyHost(proxyHost);
        esignSingleton.setProxyPort(proxyPort);
        esignSingleton.setProxy(true);
    }

    /**
     * Set Directory path
     * @param path root path
     */
    public void setRootPath(String path){
        esignSingleton.setPath(path);
    }

    /**
     * method for check status user
     * @param nik account unique number
     * @return return object
     */
    public Object cekStatusUser(String nik) throws IOException {
        return esignRestClient.cekStatusUser(nik);
    }

    /**
     * Request Sign Hash
     * @param passphrase account passphrase
     * @param nik account unique number
     * @param subscriber subscriber name
     * @param hash hash string
     * @return return object
     */
    public Object signHash(String passphrase, String nik, String subscriber, String hash) throws IOException {
        return esignRestClient.getSignedHash(passphrase, nik, subscriber, hash);
    }

    /**
     * Registration
     * @param nik account number
     * @param nama name
     * @param email email address
     * @param nomor_telepon phone number
     * @param kota city
     * @param provinsi province
     * @param passphrase account password
     * @param nip employee id
     * @param jabatan position
     * @param unit_kerja division
     * @param oid_instansi instansi or company
     * @param ktp nik file
     * @param image_ttd signature image file
     * @param surat_rekomendasi support letter file
     * @return return object
     * @throws IOException
     */
    public Object registrasi(String nik, String nama, String email, String nomor_telepon, String kota, String provinsi,
                             String passphrase, String nip, String jabatan, String unit_kerja, String oid_instansi,
                             File ktp, File image_ttd, File surat_rekomendasi) throws IOException {
        return esignRestClient.registrasi(nik, nama, email, nomor_telepon, kota, provinsi, passphrase, nip, jabatan, unit_kerja,
                oid_instansi, ktp, image_ttd, surat_rekomendasi);
    }

    /**
     * Update user data
     * @param nik account number
     * @param nama name
     * @param email email address
     * @param nomor_telepon phone number
     * @param kota city
     * @param provinsi province
     * @return return object
     * @throws IOException
     */
    public Object update(String nik, String nama, String email, String nomor_telepon, String kota, String provinsi) throws IOException {
        return esignRestClient.update(nik, nama, email, nomor_telepon, kota, provinsi);
    }

    /**
     * revoke user
     * @param nik user nik
     * @return return object
     * @throws IOException
     */
    public Object revoke(String nik) throws IOException {
        return esignRestClient.revoke(nik);
    }

    /**
     * forget passphrase
     * @param nik user nik
     * @return return object
     * @throws IOException
     */
    public Object forgetPassprahase(String nik) throws IOException {
        return esignRestClient.forgetPassphrase(nik);
    }

    /**
     * live request
     * @param instansi instansi name
     * @return return object
     * @throws IOException
     */
    public Object live(String instansi) throws IOException {
        return esignRestClient.live(instansi);
    }

    /**
     * pdf file verification
     * @param signed_file signed pdf file
     * @return return object
     * @throws IOException
     */
    public VerificationResult verify(File signed_file) throws IOException {
        return pdfSecurity.verification(signed_file);
    }

    /**
     * Get Hash from PDF
     * @param buffer pdf buffer
     * @param signatureProperties signature option
     * @return return object
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws DocumentException
     */
    public IDHash getHashFromPdf(final byte[] buffer, final SignatureProperties signatureProperties) throws IOException, GeneralSecurityException, DocumentException {
        return pdfSecurity.getHashFromPDF(buffer, signatureProperties);
    }

    /**
     * Get pdf with signature
     * @param ID_hash hash data from PDF
     * @param signedHash signed hash
     * @return return object
     */
    public File bundlePdf(final IDHash ID_hash,final SignedHash signedHash) {
        return pdfSecurity.bundlePdf(ID_hash, signedHash);
    }
}
