/*
 * Base drawable element whose draw, per-frame update and touch hooks do nothing by default, so
 * subclasses override only what they need.
 */
package com.torlatra.animatedweather.graphic.gl;

import javax.microedition.khronos.opengles.GL10;

public class GLDrawElement {

    public void draw(GL10 gl) {}
    public void calculate(float frameLap) {}

    public Boolean onDown(float x, float y) {
        return false;
    }
    public void onMove(float x, float y){}
    public void onUp(float x, float y){}
}
