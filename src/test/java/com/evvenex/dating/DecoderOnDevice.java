package com.evvenex.dating;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The device's video decoder for the clips its camera records (an ISO media file: an "ftyp" box,
 * then an "mdat" box that holds the take's length in milliseconds): such a clip has that length
 * and decodes to plain dark frames of 320x240. Other sources are left to Robolectric's retriever.
 */
@Implements(MediaMetadataRetriever.class)
public class DecoderOnDevice extends ShadowMediaMetadataRetriever {

	private static final int WIDTH = 320, HEIGHT = 240;
	/** The clip's length in milliseconds; null when the source is no clip. */
	private Long length;

	@Implementation
	protected void setDataSource(String path) {
		super.setDataSource(path);
		length = null;
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			for (int size = in.readInt(), box = 0; ; size = in.readInt(), box++) {
				String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
				if (box == 0 && !type.equals("ftyp")) return;
				if (type.equals("mdat")) {
					length = in.readLong();
					return;
				}
				in.skipBytes(size - 8);
			}
		} catch (IOException notAClip) {
			// no clip: Robolectric's retriever answers it
		}
	}

	@Implementation
	protected String extractMetadata(int key) {
		if (length == null) return super.extractMetadata(key);
		switch (key) {
			case MediaMetadataRetriever.METADATA_KEY_DURATION:
				return String.valueOf(length);
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
				return String.valueOf(WIDTH);
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
				return String.valueOf(HEIGHT);
			default:
				return null;
		}
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		if (length == null) return super.getFrameAtTime(timeUs, option, params);
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, params.getPreferredConfig());
		frame.eraseColor(Color.DKGRAY);
		return frame;
	}
}
