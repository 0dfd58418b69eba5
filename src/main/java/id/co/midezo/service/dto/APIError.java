/*
 * Holds an error body read by Jackson: the error text and a numeric status_code. Any other JSON
 * field is skipped instead of failing the parse.
 */
package id.co.midezo.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIError {

    @JsonProperty("error")
    private String error;

    @JsonProperty("status_code")
    private long status_code;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getStatus_code() {
        return status_code;
    }

    public void setStatus_code(long status_code) {
        this.status_code = status_code;
    }
}
