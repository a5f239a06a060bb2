package com.lf.commons.io.ds;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;

import com.lf.commons.io.DataSource;

/**
 * An image data source, e.g. a screenshot; its data is the image as PNG.
 */
public class ImageDataSource extends DataSource {

	private final BufferedImage image;

	/**
	 * Creates an image data source.
	 *
	 * @param name the name, e.g. "screen1.png"
	 * @param title the text shown to the user
	 * @param date the date of the image (null: now)
	 * @param image the image
	 */
	public ImageDataSource(String name, String title, Date date, BufferedImage image) {
		super(name, title, date);
		this.image = image;
	}

	/**
	 * Returns the image.
	 *
	 * @return the image
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Returns the image encoded as PNG.
	 *
	 * @return the PNG bytes
	 * @throws IOException on encoding errors
	 */
	@Override
	public byte[] getData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
