/*
 * Holds the settings for one PDF signature: whether it is visible, its image path, its box
 * position and size, its page, and its iText rendering mode. Most setters only store a value. The
 * setters for reason, location and text also copy the value into the shared EsignSingleton, so
 * calling them changes state that other users of that instance can see.
 */
package id.co.midezo.modul.pdf;

import com.itextpdf.text.pdf.PdfSignatureAppearance;

import id.co.midezo.modul.pdf.enums.Halaman;
import id.co.midezo.service.dto.EsignSingleton;

public class SignatureProperties {
	
	private boolean visible;
	private String imageLocation;
    /**
     * Coordinates and sizes are kept as strings exactly as given; this class never parses or
     * checks them.
     */
    private String xAxis;
    private String yAxis;
    private String height;
    private String width;
    private Halaman halaman;
    private Integer page;
    private String reason;
    private String location;
    private String text;
    private PdfSignatureAppearance.RenderingMode renderingMode;
    /**
     * Fetched when each object is built, so every SignatureProperties holds whatever instance
     * getInstance returns.
     */
    EsignSingleton esignSingleton = EsignSingleton.getInstance();

    public SignatureProperties() {

    }

    /**
     * Leaves reason, location, text and rendering mode null and does not touch the singleton;
     * those values reach it only through their setters.
     */
    public SignatureProperties(boolean visible, String imageLocation, String xAxis, String yAxis, String height, String width, Halaman halaman, Integer page) {
        this.visible = visible;
        this.imageLocation = imageLocation;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.height = height;
        this.width = width;
        this.halaman = halaman;
        this.page = page;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
    }

    public String getyAxis() {
        return yAxis;
    }

    public void setyAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public Halaman getHalaman() {
        return halaman;
    }

    public void setHalaman(Halaman halaman) {
        this.halaman = halaman;
    }

	public String getReason() {
		return reason;
	}
	
	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setReason(String reason) {
		this.reason = reason;
		// Copies the value to the shared instance as well as to this object's field.
		esignSingleton.setReason(reason);
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
		esignSingleton.setLocation(location);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		esignSingleton.setText(text);
	}

	public String getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(String imageLocation) {
		this.imageLocation = imageLocation;
	}

	public PdfSignatureAppearance.RenderingMode getRenderingMode() {
		return renderingMode;
	}

	/**
	 * Unlike reason, location and text, the rendering mode is only stored here and is not copied
	 * to the singleton.
	 */
	public void setRenderingMode(PdfSignatureAppearance.RenderingMode renderingMode) {
		this.renderingMode = renderingMode;
	}

}
