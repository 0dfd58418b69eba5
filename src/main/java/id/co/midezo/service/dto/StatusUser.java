/*
 * Binds the status_code, status and message fields of a JSON reply to a mutable bean; Jackson
 * drops any other keys it finds in the input.
 */
package id.co.midezo.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusUser {

    @JsonProperty("status_code")
    private long status_code;

    @JsonProperty("status")
    private String status;

    @JsonProperty("message")
    private String message;

    public long getStatus_code() {
        return status_code;
    }

    public void setStatus_code(long status_code) {
        this.status_code = status_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
