/*
 * Groups a document id, a hash and a field name so they can be passed around as one value. The
 * constructor sets all three, and each can be replaced afterwards through its setter.
 */
package id.co.midezo.service.dto;

public class IDHash {
    private String id_dokumen;
    private String hash;
    private String fieldname;

    /**
     * No argument is checked, so null values are stored exactly as given.
     */
    public IDHash(String id_dokumen, String hash, String fieldname) {
        this.id_dokumen = id_dokumen;
        this.hash = hash;
        this.fieldname = fieldname;
    }

    public String getId_dokumen() {
        return id_dokumen;
    }

    public void setId_dokumen(String id_dokumen) {
        this.id_dokumen = id_dokumen;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }
}
