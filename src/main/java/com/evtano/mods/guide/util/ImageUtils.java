package com.evtano.mods.guide.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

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

   // Copies ARGB pixels into the texture as NativeImage's ABGR. A texture that is missing, closed or of
   // another size is replaced first by a new one registered at location (which closes the one it replaces).
   public static DynamicTexture uploadArgb(DynamicTexture texture, ResourceLocation location, int[] argb, int width, int height) {
      NativeImage image = texture == null ? null : texture.m_117991_();
      if (image == null || image.m_84982_() != width || image.m_85084_() != height) {
         texture = new DynamicTexture(width, height, true);
         image = texture.m_117991_();
         Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
      }
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            int c = argb[y * width + x];
            image.m_84988_(x, y, c & 0xFF00FF00 | c >> 16 & 0xFF | (c & 0xFF) << 16);
         }
      }
      texture.m_117985_();
      return texture;
   }
}
