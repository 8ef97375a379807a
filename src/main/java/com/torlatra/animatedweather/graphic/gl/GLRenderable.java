/*
 * Public position and size fields shared by renderable subclasses.
 */
package com.torlatra.animatedweather.graphic.gl;

public abstract class GLRenderable {

    public float   x;
    public float   y;
    public float   z;
    public float   width;
    public float   height;
}
