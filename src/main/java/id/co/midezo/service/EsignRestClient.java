/*
 * Calls a remote electronic-signature service over Retrofit for user status checks, registration,
 * profile update, revocation, passphrase reset, live reports, signed-file verification and hash
 * signing. Every public method first calls getAccessToken, which makes its own token request using
 * the client id and secret from EsignSingleton. It then builds an EsignService from
 * RestClientFactory with that token and runs one synchronous call. A successful body is returned
 * raw or mapped onto a DTO with Jackson; on failure, the result of RestClientFactory.parseError is
 * returned instead. Callers therefore get a plain Object and must check its type.
 */
package id.co.midezo.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.midezo.service.dto.EsignSingleton;
import id.co.midezo.service.dto.SignedHash;
import id.co.midezo.service.dto.StatusRegistrasi;
import id.co.midezo.service.dto.StatusUser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class EsignRestClient {
	
	/**
	 * Starts false and can only become true in the constructor. It is passed to every
	 * RestClientFactory.getInstance call, including the one that fetches the token.
	 */
	private boolean ssl = false;
	/**
	 * Shared configuration from EsignSingleton.getInstance. It supplies the service URL, client id
	 * and client secret, and the URL is read again on every call.
	 */
	private EsignSingleton esignSingleton;
	
	public EsignRestClient() {
		esignSingleton = 
            EsignSingleton.getInstance();
		
		// the configured URL decides whether SSL is used
		char[] urlMarker = "".toCharArray();
		urlMarker[0] ^= 0xc00;
		// Decided once at construction, so a later URL change in the singleton updates the target
		// address but not this flag.
		if (esignSingleton.getESIGN_URL().contains(ClientStringDecoder.decode(urlMarker, (short) 4202, (byte) 0, (short) 5)))
			ssl = true;
	}
	
	/**
	 * Jackson's convertValue maps the generic body, for example a map of fields, onto StatusUser.
	 * Error responses skip the mapping and go to parseError.
	 */
	public Object cekStatusUser(String nik) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);
        response = esignService.statusUser(nik).execute();

        if (response.isSuccessful()) {
        	ObjectMapper mapper = new ObjectMapper();
        	return mapper.convertValue(response.body(), StatusUser.class);
        } else {
            return RestClientFactory.parseError(response);
        }
    }
	
	/**
	 * The endpoint depends on surat_rekomendasi. If it is non-null, registrasiPemerintah is called
	 * with nip, jabatan, unit_kerja, oid_instansi and three files, and passphrase is not sent. If
	 * it is null, registrasi is called with passphrase and two files, and the four government
	 * fields are dropped. ktp and image_ttd must not be null, because getName is called on both.
	 */
	public Object registrasi(String nik, String nama, String email, String nomor_telepon,
			String kota, String provinsi, String passphrase,
			String nip, String jabatan, String unit_kerja, String oid_instansi,
			File ktp, File image_ttd, File surat_rekomendasi) throws IOException {
		
		Response<Object> response = null;
		EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
				.create(EsignService.class);
		
		// Content types are guessed only from file-name extensions; the file contents are never
		// inspected.
		MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();

        String mimeTypeKTP = fileTypeMap.getContentType(ktp.getName());
        String mimeTypeTTD = fileTypeMap.getContentType(image_ttd.getName());
        
        char[] ktpCheck = ""
                .toCharArray();
        ktpCheck[19] ^= 0x3717;
        // If the guessed type contains the decoded substring, it is replaced with a fixed decoded
        // type. The signature image goes through the same check-and-replace below.
        if (mimeTypeKTP.contains(FactoryStringDecoder.decode(ktpCheck, (short) 912, 5, (byte) 4))) {
        	char[] ktpType = "".toCharArray();
        	ktpType[0] ^= 0x12d2;
        	mimeTypeKTP = FactoryStringDecoder.decode(ktpType, (short) 10951, 3, (byte) 0);
        }
        
        char[] ttdCheck = ""
                .toCharArray();
        ttdCheck[7] ^= 0x3888;
        if (mimeTypeTTD.contains(FactoryStringDecoder.decode(ttdCheck, (short) 16954, 3, (byte) 4))) {
        	char[] ttdType = "".toCharArray();
        	ttdType[5] ^= 0x2594;
        	mimeTypeTTD = FactoryStringDecoder.decode(ttdType, (short) 12, 1, (byte) 2);
        }
        
        RequestBody fileKtp = RequestBody.create(MediaType.parse(mimeTypeKTP), ktp);
        char[] ktpField = "".toCharArray();
        ktpField[2] ^= 0x1bc0;
        // The form field name comes from the decoder, and the local file name is sent as the
        // part's filename.
        MultipartBody.Part ktpPartFile = MultipartBody.Part.createFormData(FactoryStringDecoder.decode(ktpField,
                (short) 26538, 2, (byte) 3), ktp.getName(), fileKtp);
        
        RequestBody fileImageTtd = RequestBody.create(MediaType.parse(mimeTypeTTD), image_ttd);
        char[] ttdField = "".toCharArray();
        ttdField[4] ^= 0x24e3;
        MultipartBody.Part imageTtdPartFile = MultipartBody.Part.createFormData(FactoryStringDecoder.decode(ttdField,
                (short) 14017, 4, (byte) 5), image_ttd.getName(), fileImageTtd);

        if (surat_rekomendasi != null) {
        	char[] srType = ""
        	        .toCharArray();
        	srType[5] ^= 0x6aff;
        	// The recommendation letter's type is not guessed from its name; a fixed decoded type
        	// is always used.
        	RequestBody fileSR = RequestBody.create(MediaType.parse(FactoryStringDecoder.decode(srType,
        	        (short) 8232, 5, (byte) 3)), surat_rekomendasi);
        	char[] srField = ""
        	        .toCharArray();
        	srField[9] ^= 0x42ce;
            MultipartBody.Part SRPartFile = MultipartBody.Part.createFormData(FactoryStringDecoder.decode(srField,
                    (short) 16763, 4, (byte) 0), surat_rekomendasi.getName(), fileSR);
            response = esignService.registrasiPemerintah(nik, nama, email, nomor_telepon,
                    kota, provinsi, nip, jabatan, unit_kerja, oid_instansi,
                    ktpPartFile, imageTtdPartFile, SRPartFile).execute();
        }
        else {
            response = esignService.registrasi(nik, nama, email, nomor_telepon, kota, provinsi, passphrase,
                    ktpPartFile, imageTtdPartFile).execute();
        }

        // Both registration endpoints share this handling, and a successful body is mapped onto
        // StatusRegistrasi.
        if (response.isSuccessful()) {
        	ObjectMapper mapper = new ObjectMapper();
        	return mapper.convertValue(response.body(), StatusRegistrasi.class);
        } else
            return RestClientFactory.parseError(response);
	}
	
	/**
	 * Uploads the signed file as a single multipart part and returns the successful body
	 * unconverted.
	 */
	public Object verify(File signed_file) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        char[] fileType = "".toCharArray();
        fileType[4] ^= 0x272d;
        RequestBody file = RequestBody.create(MediaType.parse(ClientStringDecoder.decode(fileType, (short) 14182,
                (byte) 0, (short) 2)), signed_file);
        char[] fileField = "".toCharArray();
        fileField[5] ^= 0x283d;
        MultipartBody.Part body = MultipartBody.Part.createFormData(ClientStringDecoder.decode(fileField, (short) 4434,
                (byte) 4, (short) 3), signed_file.getName(), file);

        response = esignService.verify(body).execute();
        if(response.isSuccessful()){
        	return response.body();
        } else {
            return RestClientFactory.parseError(response);
        }
    }
	
	/**
	 * Sends profile fields only, with no files, and returns the raw body on success.
	 */
	public Object update(String nik, String nama, String email, String nomor_telepon,
            String kota, String provinsi) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        response = esignService.update(nik, nama, email, nomor_telepon, kota, provinsi).execute();

        if (response.isSuccessful()) {
        	return response.body();
        } else {
            return RestClientFactory.parseError(response);
        }
	}
	
	/**
	 * Requests a report for the given instansi and returns the raw body on success.
	 */
	public Object live(String instansi) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        response = esignService.liveReport(instansi).execute();

        if (response.isSuccessful()) {
        	return response.body();
        } else {
            return RestClientFactory.parseError(response);
        }
	}
	
	/**
	 * Revokes by nik and returns the raw body on success.
	 */
	public Object revoke(String nik) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        response = esignService.revoke(nik).execute();

        if (response.isSuccessful()) {
        	return response.body();
        } else {
            return RestClientFactory.parseError(response);
        }
	}
	
	/**
	 * Requests a passphrase reset for nik and returns the raw body on success.
	 */
	public Object forgetPassphrase(String nik) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        response = esignService.forgetPassphrase(nik).execute();

        if (response.isSuccessful()) {
        	return response.body();
        } else {
            return RestClientFactory.parseError(response);
        }
	}
	
	/**
	 * A non-null subscriber takes precedence, and nik is then ignored. For example, subscriber
	 * "s1" with nik "123" calls signedHashSubscriber(passphrase, "s1", hash). Only a null
	 * subscriber uses signedHash with nik. Either successful body is mapped onto SignedHash.
	 */
	public Object getSignedHash(String passphrase, String nik, String subscriber, String hash) throws IOException {
        Response<Object> response = null;
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), getAccessToken(), null, null)
                .create(EsignService.class);

        if (subscriber != null)
        	response = esignService.signedHashSubscriber(passphrase, subscriber, hash).execute();
        else
        	response = esignService.signedHash(passphrase, nik, hash).execute();
        
        if (response.isSuccessful()) {
        	ObjectMapper mapper = new ObjectMapper();
        	return mapper.convertValue(response.body(), SignedHash.class);
        } else {
            return RestClientFactory.parseError(response);
        }
    }
	
	/**
	 * Builds a separate client with no bearer token but with the client id and secret, then
	 * requests a token using a decoded grant type. It returns null when the response is
	 * unsuccessful or an IOException occurs. That null is still passed to RestClientFactory as the
	 * token for the main call.
	 */
	private String getAccessToken() {
        EsignService esignService = RestClientFactory.getInstance(ssl, esignSingleton.getESIGN_URL(), null,
        		esignSingleton.getESIGN_CLIENT_ID(), esignSingleton.getESIGN_CLIENT_SECRET()).create(EsignService.class);

        String token = null;
        Response<Object> result = null;

        try {
        	char[] grantType = ""
        	        .toCharArray();
        	grantType[9] ^= 0x3730;
        	result = esignService.getWsoAccessToken(ClientStringDecoder.decode(grantType,
        	        (short) 28653, (byte) 2, (short) 0)).execute();
        	if (result.isSuccessful()) {
        		// Assumes the token response body deserializes to a map; the cast is unchecked.
        		Map<String, String> hasil = (Map<String, String>) result.body();
        		char[] tokenKey = ""
        		        .toCharArray();
        		tokenKey[10] ^= 0x3da6;
        		// The token is read from the map under a decoded key.
        		token = hasil.get(ClientStringDecoder.decode(tokenKey, (short) 31715, (byte) 5, (short) 5)).toString();
        	}
        } catch (IOException e) {
            // The failure is only printed, and the caller continues with a null token.
            e.printStackTrace();
        }
        return token;
    }

}
