/*
 * Fits the shared Handler to the IConversionJob contract: conversion and observer registration are
 * passed to one Handler instance. A preview image is rendered from that handler's stored preview
 * contents and written as a JPEG to a temp file, which FileUtilities registers against the source.
 */
package net.fenlanix.v2007.word;

import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Observer;

import javax.imageio.ImageIO;

import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.exception.PreviewCreationException;
import net.fenlanix.exception.XHTMLConversionException;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileUtilities;
import net.fenlanix.util.ImageRenderer;

public class DocumentTransformerImpl extends IConversionJob {

	/**
	 * One handler per job; preview rendering reads the state this same handler built.
	 */
	Handler handler = new Handler();

	@Override
	public IContentIterator transformDocument(final IOUnit source, final float dpi, final boolean createPreviewImage) throws XHTMLConversionException {
		return handler.transformDocument(source, dpi, createPreviewImage);

	}

	@Override
	public void addObserver(final Observer observer) {
		handler.addObserver(observer);
	}

	/**
	 * The image is rendered from the handler's preview contents, not from source.
	 */
	private RenderedImage createImage(final IOUnit source, final float dpi) throws Exception {
		ImageRenderer renderer = new ImageRenderer(dpi);
		return renderer.renderPage(handler.getPreviewDocContents());
	}

	public String createPreviewImage(final IOUnit source, final float dpi) throws PreviewCreationException {
		try {
			RenderedImage image = createImage(source, dpi);
			File imageFile = File.createTempFile("pageImage", ".jpg");
			ImageIO.write(image, "jpeg", imageFile);
			return FileUtilities.addPreviewFile("preview.jpg", imageFile, source);
		} catch (Exception e) {
			// Any failure in rendering, writing the temp file or registering it comes out as
			// PreviewCreationException, with the cause kept.
			throw new PreviewCreationException("error in rendering image", e);
		}
	}

}
