/*
 * Converts between an image pose (rotation in radians, uniform scale, translation) and
 * android.graphics.Matrix in both directions, and clamps values into a range. getImageState reads
 * back a state built by getMatrix or getMatrix2.
 */
package com.belvarel.xnote.provider;

import android.graphics.Matrix;

public class MathHelper {

	public static class ImageState {
		public float imgAngle; // Image total rotation
		public float imgScale; // Image total scaling
		public float imgTransX; // Image translation about X-axis
		public float imgTransY; // Image translation about Y-axis

		public ImageState(float imgAngle, float imgScale, float offsetX,
				float offsetY) {
			this.imgAngle = imgAngle;
			this.imgScale = imgScale;
			this.imgTransX = offsetX;
			this.imgTransY = offsetY;
		}

		public ImageState() {
		}

		public void setState(ImageState imageState) {
			this.imgAngle = imageState.imgAngle;
			this.imgScale = imageState.imgScale;
			this.imgTransX = imageState.imgTransX;
			this.imgTransY = imageState.imgTransY;
		}
	}

	public static Matrix getMatrix(ImageState imgState) {
		Matrix matrix = new Matrix();
		float[] data = new float[9];

		float sinTheta = (float) Math.sin(imgState.imgAngle);
		float cosTheta = (float) Math.cos(imgState.imgAngle);
		// Row-major layout is [s·cos, -s·sin, tx; s·sin, s·cos, ty; 0, 0, 1], so angle π/2 with
		// scale 2 gives [0, -2, tx; 2, 0, ty].
		data[0] = imgState.imgScale * cosTheta;
		data[1] = imgState.imgScale * (-1.0f) * sinTheta;
		data[2] = imgState.imgTransX;
		data[3] = -data[1];
		data[4] = data[0];
		data[5] = imgState.imgTransY;
		data[6] = 0;
		data[7] = 0;
		data[8] = 1.0f;

		matrix.setValues(data);

		return matrix;
	}

	public static Matrix getMatrix2(ImageState imgState) {
		Matrix matrix = new Matrix();

		// Builds the same matrix as getMatrix, using post-operations in rotate, scale, translate
		// order.
		matrix.postRotate((float) (imgState.imgAngle * 180f / Math.PI));
		matrix.postScale(imgState.imgScale, imgState.imgScale);
		matrix.postTranslate(imgState.imgTransX, imgState.imgTransY);
		return matrix;
	}

	public static Matrix getScaledMatrix(ImageState imgState,
			float imgResScale, float screenWidth) {

		Matrix scaledMatrix = new Matrix();
		// The final scale by screenWidth multiplies the translation too, so imgTransX 0.5 with
		// screenWidth 1080 moves the image 540 pixels.
		scaledMatrix.postScale(1 / imgResScale,
				1 / imgResScale);
		scaledMatrix
				.postRotate((float) (imgState.imgAngle * 180f / Math.PI));
		scaledMatrix.postScale(imgState.imgScale, imgState.imgScale);
		scaledMatrix.postTranslate(imgState.imgTransX, imgState.imgTransY);
		scaledMatrix.postScale(screenWidth, screenWidth);

		return scaledMatrix;
	}

	public static ImageState getImageState(Matrix matrix) {
		// To get the scale factor out of the matrix
		float[] matrixVals = new float[9];
		matrix.getValues(matrixVals);

		// Entry 0 is s·cos and MSKEW_X is -s·sin, so this yields s; angle 3π/2 with scale 2 gives
		// entries 0 and 2, hence scale 2.
		float scaleVal = (float) Math.sqrt(matrixVals[0] * matrixVals[0] +
				matrixVals[Matrix.MSKEW_X] * matrixVals[Matrix.MSKEW_X]);

		// Get the rotation value from the matrix (in radian)
		float cosVal = matrixVals[0] / scaleVal;

		// acos covers only 0..π, so in that example cos 0 yields π/2, and the MSKEW_Y of -2 flips
		// it to 3π/2.
		float rotationVal = (float) Math.acos(cosVal);
		// A negative sine term puts the angle in the lower half-plane
		if (matrixVals[Matrix.MSKEW_Y] < 0)
			rotationVal = (float) (2 * Math.PI - rotationVal);

		float offsetX = matrixVals[Matrix.MTRANS_X]; // More of an
														// approximation...
		float offsetY = matrixVals[Matrix.MTRANS_Y];

		ImageState imgState = new ImageState(rotationVal, scaleVal, offsetX,
				offsetY);
		return imgState;
	}

	/**
	 * Limits v to the range min..max.
	 */
	public static float constrain(float min, float max, float v) {
		// For example, constrain(0, 1, 1.5) returns 1; if min exceeds max, min wins.
		return Math.max(min, Math.min(max, v));
	}

}
