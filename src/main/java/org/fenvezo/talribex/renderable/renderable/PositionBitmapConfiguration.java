/*
 * A plain holder, read and written by Gson, that pairs a PositionBitmapState with a file path and
 * a mirrored flag. filepath and mirrored use their field names as JSON keys, while
 * positionBitmapState is named explicitly.
 */
package org.fenvezo.talribex.renderable.renderable;

import com.google.gson.annotations.SerializedName;

public class PositionBitmapConfiguration {
    @SerializedName("positionBitmapState")
    PositionBitmapState positionBitmapState;
    String filepath;
    boolean mirrored;

    public PositionBitmapState getPositionBitmapState() {
        return positionBitmapState;
    }

    public void setPositionBitmapState(PositionBitmapState positionBitmapState) {
        this.positionBitmapState = positionBitmapState;
    }


    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

}
