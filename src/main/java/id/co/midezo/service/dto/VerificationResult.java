/*
 * Holds the JSON result of a signature verification, with one field per top-level key and the key
 * names bound by annotations rather than taken from the Java names. Unknown keys are ignored, so a
 * response that carries more keys than these still deserializes.
 */
package id.co.midezo.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerificationResult {

    /**
     * Keys keep their snake_case form, so the JSON and the accessors share the same names.
     */
    @JsonProperty("nama_dokumen")
    private String nama_dokumen;

    /**
     * A primitive int, so a response without this key leaves it at 0 rather than null.
     */
    @JsonProperty("jumlah_signature")
    private int jumlah_signature;

    /**
     * The annotation binds the lowercase key "summary" whatever casing the field and its accessors
     * use.
     */
    @JsonProperty("summary")
    private String SUMMARY;

    @JsonProperty("notes")
    private String notes;

    /**
     * Each entry is an untyped map, so callers read detail values by key and cast them themselves.
     */
    @JsonProperty("details")
    private List<Map<String, Object>> details;

    public String getNama_dokumen() {
        return nama_dokumen;
    }

    public void setNama_dokumen(String nama_dokumen) {
        this.nama_dokumen = nama_dokumen;
    }

    public int getJumlah_signature() {
        return jumlah_signature;
    }

    public void setJumlah_signature(int jumlah_signature) {
        this.jumlah_signature = jumlah_signature;
    }

    public String getSUMMARY() {
        return SUMMARY;
    }

    public void setSUMMARY(String SUMMARY) {
        this.SUMMARY = SUMMARY;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<Map<String, Object>> getDetails() {
        return details;
    }

    public void setDetails(List<Map<String, Object>> details) {
        this.details = details;
    }
}
