/*
 * Turns bound text into a Halaman value via Halaman.fromValue and stores it as this editor's
 * value.
 */
package id.co.midezo.modul.pdf.enums;

import java.beans.PropertyEditorSupport;

public class HalamanConverter extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        setValue(Halaman.fromValue(text));
    }
}
