package com.cyrolin.dorvevo.util;

import com.google.common.collect.ImmutableList;

/*
 * Encapsulation of different image formats supported by ImageMagick. This class should be used
 * whenever ImageMagick format is needed.
 */
public enum ImageFormat {

	// Implement JPEG format
	JPEG {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "JPEG";

		// JPEG files have several variations in the extension
		private final Iterable<String> EXTENSIONS = ImmutableList.of("jpg", "jpeg", "jpe", "jif", "jfif", "jfi");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			// Each constant holds its own format name and extension list in a constant-specific
			// body, so a new constant must override both abstract methods.
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			// The list is an ImmutableList, so callers cannot change a format's extensions through
			// the returned Iterable. Extensions are lower case and carry no dot.
			return EXTENSIONS;
		}
	},

	// Implement GIF format
	GIF {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "GIF";

		// GIF files have one extension type
		private final Iterable<String> EXTENSIONS = ImmutableList.of("gif");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	},

	// Implement PNG format
	PNG {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "PNG";

		// PNG files have one extension type
		private final Iterable<String> EXTENSIONS = ImmutableList.of("png");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	},

	// Implement TIFF format
	TIFF {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "TIFF";

		// TIFF files have several variations in the extension
		private final Iterable<String> EXTENSIONS = ImmutableList.of("tif", "tiff");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	},

	// Implement FPX format
	FPX {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "FPX";

		// FPX files have one extension type
		private final Iterable<String> EXTENSIONS = ImmutableList.of("fpx");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	},

	// Implement Adobe Photoshop format
	PSD {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "PSD";

		// PSD files have one extension type
		private final Iterable<String> EXTENSIONS = ImmutableList.of("psd");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			// PSD and BMP have no entry in ImageFileFilter's extension list, so a chooser using
			// that filter does not show these files.
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	},

	// Implement Windows bitmap format
	BMP {
		// The ImageMagick format
		private final String MAGICK_FORMAT = "BMP";

		// BMP files have one extension type
		private final Iterable<String> EXTENSIONS = ImmutableList.of("bmp");

		/*
		 * Get the ImageMagic format.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getImageMagickFormat()
		 */
		@Override
    public String getImageMagickFormat() {
			return MAGICK_FORMAT;
		}

		/*
		 * Get the various extensions used.
		 * 
		 * @see com.cyrolin.dorvevo.util.ImageFormat#getExtensions()
		 */
		@Override
    public Iterable<String> getExtensions() {
			return EXTENSIONS;
		}
	};

	// Get the ImageMagick format specific to the enum
	public abstract String getImageMagickFormat();

	// Get the file suffixes for the enum
	public abstract Iterable<String> getExtensions();

	// Convert the given ImageMagick format to the enum format
	public static ImageFormat valueOfImageMagickFormat(String magickFormat) {

		// Returns null when no constant matches, including for a null argument. The comparison is
		// exact and case-sensitive, so "jpeg" does not find JPEG.
		ImageFormat format = null;

		// values() is scanned in declaration order and the first match wins, so every constant
		// needs a distinct ImageMagick format for the lookup to be unambiguous.
		for (final ImageFormat value : ImageFormat.values()) {

			// If the magickFormat is equal to a given ImageMagick format
			if (value.getImageMagickFormat().equals(magickFormat)) {
				format = value;
				break;
			}
		}

		return format;
	}
}
