package com.velroria.tiffany.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP_IN = 2;
    public static final int UP_OUT = 3;
    public static final int DOWN_IN = 4;
    public static final int DOWN_OUT = 5;
    public static final int FORWARD_IN = 6;
    public static final int FORWARD_OUT = 7;
    private static final float DEGREES_90 = 90.0f;
    private static final float DEGREES_0 = 0.0f;

    private static final int DEFAULT_ROTATE_DURATION = 300;
    private static final int AXIS_Y = 0;
    private static final int AXIS_X = 1;

    // Cache for matrix-transformation.
    private float pivotX;
    private float pivotY;
    private Camera camera;

    // Immutable members.
    private final float fromDegrees;
    private final float toDegrees;
    private final int axis;

    private final boolean reverse;

    /**
     * Creates a new 3D rotation around the X or Y axis. The rotation is defined
     * by its start angle and its end angle, both in degrees, and is performed
     * around the center of the view within a new Camera.
     *
     * @param direction the rotation type. It must be one of {@link #LEFT},
     * {@link #RIGHT}, {@link #UP_IN}, {@link #UP_OUT}, {@link #DOWN_IN},
     * {@link #DOWN_OUT}, {@link #FORWARD_IN}, {@link #FORWARD_OUT}.
     */
    public Rotate3dAnimation(int direction) {
        // 300 ms unless the caller calls setDuration again after construction.
        setDuration(DEFAULT_ROTATE_DURATION);
        switch (direction) {
            case LEFT: {
                axis = AXIS_Y;
                fromDegrees = -DEGREES_90;
                toDegrees = DEGREES_0;
                reverse = false;
                break;
            }
            case RIGHT: {
                axis = AXIS_Y;
                fromDegrees = DEGREES_0;
                toDegrees = DEGREES_90;
                reverse = true;
                break;
            }
            case UP_IN:{
                axis = AXIS_Y;
                fromDegrees = DEGREES_90;
                toDegrees = DEGREES_0;
                reverse = false;
                break;
            }
            case UP_OUT:{
                axis = AXIS_Y;
                fromDegrees = DEGREES_0;
                toDegrees = -DEGREES_90;
                reverse = true;
                break;
            }
            case DOWN_IN:{
                axis = AXIS_X;
                fromDegrees = -DEGREES_90;
                toDegrees = DEGREES_0;
                reverse = false;
                break;
            }
            case DOWN_OUT:{
                axis = AXIS_X;
                fromDegrees = DEGREES_0;
                toDegrees = DEGREES_90;
                reverse = true;
                break;
            }
            case FORWARD_IN:{
                axis = AXIS_X;
                fromDegrees = DEGREES_90;
                toDegrees = DEGREES_0;
                reverse = false;
                break;
            }
            case FORWARD_OUT:{
                axis = AXIS_X;
                fromDegrees = DEGREES_0;
                toDegrees = -DEGREES_90;
                reverse = true;
                break;
            }
            default: {
                // Any other value throws, so every final field is assigned once construction
                // completes.
                throw new UnsupportedOperationException(
                        "Unsupported rotation type for TFRotate3dAnimation");
            }
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // The pivot is the view's center, e.g. a 200x100 view gives (100, 50).
        pivotX = width / 2.0f;
        pivotY = height / 2.0f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Near the edge-on end of the rotation, shrink the view and move it far off screen.
        if ((reverse && interpolatedTime > 0.85f) || (!reverse && interpolatedTime < 0.15f)) {
            // For the first 15% (entering) or last 15% (leaving) of the run, the view is collapsed
            // to a point and pushed off screen instead of being drawn near edge-on.
            Matrix matrix = t.getMatrix();
            matrix.setScale(0.0f, 0.0f);
            matrix.postTranslate(1.7014117E38f, 1.7014117E38f);
            return;
        }
        
        // Linear in interpolated time, e.g. LEFT at 0.5 gives -45 degrees.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera camera = this.camera;
        // The half-extent perpendicular to the rotation axis sets the depth shift: height for X,
        // width for Y.
        final float centerZ = axis == AXIS_X ? centerY : centerX;
        final double halfRadians = Math.toRadians(degrees / 2);
        // Chord of a circle of radius centerZ, e.g. centerZ 100 and 60 degrees: 2*100*sin30 = 100,
        // shift = 100*cos30 ≈ 86.6, depth = 50.
        float chord = (float) (centerZ * Math.sin(halfRadians)) * 2;
        float shift = (float) (chord * Math.cos(halfRadians));
        float depth = (float) (Math.sin(halfRadians) * chord);
        final Matrix matrix = t.getMatrix();
        // save/restore keeps each frame's translate and rotate from building up on the shared
        // Camera.
        camera.save();
        if (axis == AXIS_X) {
            camera.translate(0, shift, depth);
            camera.rotateX(degrees);
        } else {
            camera.translate(shift, 0, depth);
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the origin to the pivot so the camera transform turns the view about its center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
