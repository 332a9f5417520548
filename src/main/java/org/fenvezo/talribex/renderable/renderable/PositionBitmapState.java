/*
 * Plain data with no behavior; the center percents default to .5, the middle of the image.
 */
package org.fenvezo.talribex.renderable.renderable;

/**
 * Where an offering stands, read from its good type's template: z orders it among its siblings,
 * x and y place it in dp, and the center percents say which point of the image x and y mean.
 */
public class PositionBitmapState {
    float z;
    float centerXPercent = .5f;
    float centerYPercent = .5f;
    float x;
    float y;
}
