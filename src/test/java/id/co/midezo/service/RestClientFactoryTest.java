/*
 * Checks that RestClientFactory turns an HTTP error body into an APIError and a plain JSON body
 * into generic Java values.
 */
package id.co.midezo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import id.co.midezo.service.dto.APIError;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.jupiter.api.Test;

import retrofit2.Response;

class RestClientFactoryTest {

    private static final MediaType JSON = MediaType.parse("application/json");

    @Test
    void parsesErrorResponsesAndBodiesWithItsRetrofit() {
        // The client is built first, so the parse calls below run with the factory's Retrofit
        // instance already set up.
        RestClientFactory.getInstanceFCM("http://localhost/", "key");

        Response<Object> response = Response.error(401,
                ResponseBody.create(JSON, "{\"error\": \"token tidak valid\", \"status_code\": 401}"));
        APIError error = RestClientFactory.parseError(response);
        assertEquals("token tidak valid", error.getError());
        assertEquals(401, error.getStatus_code());

        Object body = RestClientFactory.parseObject(ResponseBody.create(JSON, "{\"status\": \"ISSUE\", \"jumlah\": 2}"));
        // Map.of equality requires the number 2 to come back as an Integer, since a Long 2 would
        // not equal it.
        assertEquals(Map.of("status", "ISSUE", "jumlah", 2), body);
    }
}
