// Stand-in for Minecraft 1.20.1's DefaultVertexFormat (host stub): the position+texture format as a name.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85817_ = new VertexFormat();
}
