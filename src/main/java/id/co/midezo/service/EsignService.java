/*
 * Declares the remote signing API as a Retrofit interface. Each method maps to one HTTP endpoint
 * and returns a Call, which sends nothing until the caller executes or enqueues it. Most
 * parameters travel in the URL query string. Identity images and files to verify go as multipart
 * parts, and the token call posts a form field. Responses are typed as Object, so callers must
 * read the body shape themselves. Paths without a leading slash resolve against the Retrofit base
 * URL, while /token resolves against its host root.
 */
package id.co.midezo.service;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EsignService {

    @FormUrlEncoded
    @POST("/token")
    Call<Object> getWsoAccessToken(@Field("grant_type") String authorization_code);

    @POST("oauth/token")
    Call<Object> getAccessToken(@Query("client_id") String client_id, @Query("client_secret") String client_secret, @Query("grant_type") String password);

    @GET("esign/v2/api/entity/status/{username}")
    Call<Object> statusUser(@Path("username") String username);

    @POST("esign/v2/live")
    Call<Object> liveReport(@Query("instansi") String instansi);

    @POST("esign/v2/api/entity/sign/hash")
    Call<Object> signedHash(@Query("passphrase") String passphrase, @Query("nik") String nik, @Query("hash") String hash);

    /**
     * Uses the same endpoint as signedHash but names the signer by id_subscriber instead of nik.
     */
    @POST("esign/v2/api/entity/sign/hash")
    Call<Object> signedHashSubscriber(@Query("passphrase") String passphrase, @Query("id_subscriber") String id_subscriber, @Query("hash") String hash);

    @Multipart
    @POST("esign/v2/api/entity/registrasi")
    Call<Object> registrasi(@Query("nik") String nik, @Query("nama") String nama, @Query("email") String email,
                            @Query("nomor_telepon") String nomor_telepon, @Query("kota") String kota, @Query("provinsi") String provinsi,
                            @Query("passphrase") String passphrase, @Part MultipartBody.Part fileKtp, @Part MultipartBody.Part fileSelfie);

    @Multipart
    @POST("esign/v2/api/entity/registrasi")
    Call<Object> registrasiPemerintah(@Query("nik") String nik, @Query("nama") String nama, @Query("email") String email,
                                             @Query("nomor_telepon") String nomor_telepon, @Query("kota") String kota, @Query("provinsi") String provinsi,
                                             @Query("nip") String nip, @Query("jabatan") String jabatan , @Query("unit_kerja") String unit_kerja, @Query("oid_instansi") String oid_instansi,
                                             @Part MultipartBody.Part fileKtp, @Part MultipartBody.Part fileSelfie, @Part MultipartBody.Part fileSurat);

    @POST("esign/v2/api/entity/user/update")
    Call<Object> update(@Query("nik") String nik, @Query("nama") String nama, @Query("email") String email, @Query("nomor_telepon") String nomor_telepon, @Query("kota") String kota, @Query("provinsi") String provinsi);

    @POST("esign/v2/api/entity/user/revoke")
    Call<Object> revoke(@Query("nik") String nik);

    @GET("esign/v2/api/entity/passphrase/reset/{nik}")
    Call<Object> forgetPassphrase(@Path("nik") String nik);

    @Multipart
    @POST("esign/v2/api/entity/verify")
    Call<Object> verify(@Part MultipartBody.Part file);
}
