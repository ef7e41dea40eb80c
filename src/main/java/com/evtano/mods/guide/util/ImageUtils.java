package com.evtano.mods.guide.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class ImageUtils {
   private ImageUtils() {
   }

   // Decodes any ImageIO-readable format and re-encodes it as PNG for NativeImage.
   public static NativeImage readNativeImage(InputStream is) throws IOException {
      BufferedImage buffered = ImageIO.read(is);
      // ImageIO.read returns null instead of throwing when no reader recognizes the data, so
      // callers get an IOException either way.
      if (buffered == null) {
         throw new IOException("Unsupported image format or empty stream");
      }
      java.io.ByteArrayOutputStream pngOut = new java.io.ByteArrayOutputStream();
      // ImageIO.write returns false when no PNG writer accepts this image type.
      if (!ImageIO.write(buffered, "PNG", pngOut)) {
         throw new IOException("Failed to encode image as PNG");
      }
      try (InputStream pngIn = new java.io.ByteArrayInputStream(pngOut.toByteArray())) {
         return NativeImage.read(pngIn);
      }
   }
}
