/*
 * Turns bound text into a Tampilan value via Tampilan.fromValue and stores it as this editor's
 * value.
 */
package id.co.midezo.modul.pdf.enums;

import java.beans.PropertyEditorSupport;

public class TampilanConverter extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        setValue(Tampilan.fromValue(text));
    }
}
