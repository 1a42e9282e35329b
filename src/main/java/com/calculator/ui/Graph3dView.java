package com.calculator.ui;

import android.content.Context;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ZoomButtonsController;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.math.complex.Expression;

/**
 * Renders a function of two variables as a 3d surface with OpenGL. This view also handles drag gestures and zoom
 * button events
 */
public class Graph3dView extends GlSurfaceBase implements ZoomButtonsController.OnZoomListener, GestureTracker.GestureListener {

    /**
     * Register an object for touch events. Only one object may be registered at a time
     */
    public interface TouchListener {

        /**
         * Called when the user touches the screen
         */
        void onTouchStarted();

        /**
         * Called when the user lifts their finger
         */
        void onTouchEnded();
    }

    /**
     * Created in onSurfaceSized. onDrawFrame relies on that having run first.
     */
    private SurfaceMesh renderer;                       // Used to render 3d surface
    private TouchListener touchListener;                // Touch listener for this object
    private ZoomButtonsController zoomController;       // Used to show / hide zoom buttons
    private Expression function;                                 // The function we are plotting

    private GestureTracker gestureDetector;             // Detects touch gestures
    private FpsCounter frameTimer;                      // Counts rendered frames

    private float zoomStep;                             // Change in scale factor for each frame
    private float zoomTarget;                           // Where we're trying to get to

    private float lastTouchX, lastTouchY;               // Screen coords of last touch event
    private float rotationVelocityX, rotationVelocityY; // Rotation velocities as degrees per frame
    private float scale;                                // Current scale factor
    private float lastScale;                            // Scale factor of the last projection matrix, used to detect change

    private float[] modelMatrix;                        // Current model spin matrix
    private float[] rotationMatrix;                     // Rotation matrix we generate each frame
    private float[] tempMatrix;                         // For matrix multiplication

    private boolean needsReload;                        // During onDrawFrame we'll update geometry if this is true

    public Graph3dView(Context context) {
        super(context);
        zoomController = new ZoomButtonsController(this);
        scale = 1;
        // 0 differs from the starting scale of 1, so a projection is always built before the first
        // draw.
        lastScale = 0;
        frameTimer = new FpsCounter();
        modelMatrix = new float[16];
        rotationMatrix = new float[16];
        tempMatrix = new float[16];
        initControls();
    }

    public Graph3dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomController = new ZoomButtonsController(this);
        scale = 1;
        lastScale = 0;
        frameTimer = new FpsCounter();
        modelMatrix = new float[16];
        rotationMatrix = new float[16];
        tempMatrix = new float[16];
        initControls();
    }

    /**
     * Sets up the projection matrix for a camera at the given distance from the object, then enables the vertex and
     * color arrays used for drawing
     *
     * @param gl GL context
     * @param translateZ Distance of the camera from the object, controls "zoom" of our object
     */
    private void updateProjection(GL10 gl, float translateZ) {
        // Objects get smaller as they get further away. The frustum keeps the aspect ratio of the view
        gl.glMatrixMode(GL10.GL_PROJECTION); // We're talking about our projection matrix
        gl.glLoadIdentity(); // Reset the active matrix
        // Near and far scale with the camera distance, so the object at translateZ always lies
        // between them. At scale 1 (translateZ 15) this gives near 5, far 45 and right 1. A
        // 1080x1920 view gives top about 1.78.
        final float near = translateZ * 0.33333334f;
        final float right = near / 5.0f;
        final float left = -right;
        final float top = right * viewHeight / viewWidth;
        final float bottom = -top;
        final float far = translateZ * 3.0f;
        gl.glFrustumf(left, right, bottom, top, near, far);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Zooming in lowers scale. The check uses the current scale, so from 0.24 one more step still
     * goes to 0.15.
     */
    private boolean canZoomIn(float scale) {
        // Prevents us from getting too big
        return scale > 0.2f;
    }

    /**
     * Zooming out raises scale by 1.6 per step. For example, 4.1 passes the check and goes to
     * about 6.55.
     */
    private boolean canZoomOut(float scale) {
        // Prevents us from getting too small
        return scale < 5.0f;
    }

    /**
     * Sets up gesture tracking, the zoom buttons and the initial orientation of the object
     */
    private void initControls() {
        gestureDetector = new GestureTracker(this);
        requestRender();
        zoomController.setOnZoomListener(this);
        // The object is centered at 0, 0, so when it spins, it spins around its center
        Matrix.setIdentityM(modelMatrix, 0);
        // Tilts the surface 75 degrees about X before any spin is applied.
        Matrix.rotateM(modelMatrix, 0, -75.0f, 1, 0, 0); // Rotate around X for 3d effect
    }

    /**
     * If the user touches their finger(s) to the screen, we reset our state so the new touch can take control
     * of rotation of our objects
     *
     * @param x Horizontal position of touch, in pixels, from left edge
     * @param y Vertical position, pixels, from top
     */
    @Override
    public void onDown(float x, float y) {
        if (touchListener != null)
            touchListener.onTouchStarted();
        zoomController.setVisible(true);
        cancelRender(); // Stop rotating if we were already rotating
        lastTouchX = x;
        lastTouchY = y;
    }

    @Override
    public void onPointerDown(MotionEvent event) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The cast throws ClassCastException if the context does not implement GL11.
        GL11 gl11 = (GL11) gl; // GL11 has the methods to draw buffer objects
        // Regenerate our projection matrix if our scaling factor has changed
        if (lastScale != scale) {
            // The camera distance grows with scale, so a larger scale shows a smaller object.
            updateProjection(gl11, 15.0f * scale);
            lastScale = scale;
        }
        if (needsReload) {
            renderer.build(gl11, function, scale);
            needsReload = false;
        }
        if (frameTimer.tick()) {
        }
        // Clear the screen with the color set in onSurfaceSized
        gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl11.glMatrixMode(GL10.GL_MODELVIEW);
        // Reset the model matrix
        gl11.glLoadIdentity();
        // Move the object away from the camera, further the larger the scale
        gl11.glTranslatef(0, 0, -15.0f * scale);
        Matrix.setIdentityM(rotationMatrix, 0);
        final float absVelocityX = Math.abs(rotationVelocityX);
        final float absVelocityY = Math.abs(rotationVelocityY);
        // Spin around a single axis when the motion is mostly along one direction, otherwise around both
        if (absVelocityY * 3.0f < absVelocityX)
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityX, 0, 1, 0); // Mostly horizontal: around the Y axis
        else if (absVelocityX * 3.0f < absVelocityY)
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityY, 1, 0, 0); // Mostly vertical: around the X axis
        else if (absVelocityX > absVelocityY) {// Handle as two rotations, the larger one first
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityX, 0, 1, 0);
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityY, 1, 0, 0);
        } else {
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityY, 1, 0, 0);
            Matrix.rotateM(rotationMatrix, 0, rotationVelocityX, 0, 1, 0);
        }
        // Multiplies our current rotation (rotationMatrix) by the object's old matrix (modelMatrix) placing the result
        // into tempMatrix. We then copy this into modelMatrix to update our orientation
        Matrix.multiplyMM(tempMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
        gl11.glMultMatrixf(tempMatrix, 0); // Multiply the current matrix by the matrix that spins us
        // The rotation is accumulated into modelMatrix, so a constant velocity keeps adding that
        // many degrees each frame.
        System.arraycopy(tempMatrix, 0, modelMatrix, 0, 16);
        // Draw the polygons from the buffers
        renderer.draw(gl11);
    }

    /**
     * Sets up the GL state, the renderer and the viewport for a surface of the given size, and requests the geometry
     * to be rebuilt on the next frame
     *
     * @param gl     The context to render to
     * @param width  Width of the surface
     * @param height Height of the surface
     */
    @Override
    public void onSurfaceSized(GL10 gl, int width, int height) {
        // A surface size change hides the zoom buttons. The next touch in onDown shows them again.
        if (zoomController.isVisible())
            zoomController.setVisible(false);
        // Disable dithering and lighting, use the fastest perspective correction and smooth shading
        // Can change the background color by changing the 4 parameters below. glClearColor(r, g, b, a)
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0, 0, 0, 1);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_LIGHTING);
        renderer = new SurfaceMesh((GL11) gl);

        // Ensure that we rebuild on the next frame
        needsReload = true;

        // Start rotating at this constant speed around the Y axis
        rotationVelocityX = 0.5f;
        rotationVelocityY = 0;

        // Draw onto the whole surface
        gl.glViewport(0, 0, width, height);

        // Create our projection matrix
        updateProjection(gl, 15.0f * scale);
        // Remember this is the last projection matrix we created so we can detect changes
        lastScale = scale;
    }

    @Override
    public void onDrag(float x, float y) {
        // Calculate the difference from the last touch to the current touch. We want the change in our position
        final float dx = x - lastTouchX;
        final float dy = y - lastTouchY;
        // Moves of one pixel or less are ignored, and lastTouch is kept. Small moves therefore add
        // up until one exceeds a pixel.
        if (dx > 1 || dx < -1 || dy > 1 || dy < -1) {
            setRotationVelocity(dx, dy);
            renderFrame();
            lastTouchX = x;
            lastTouchY = y;
        }
    }

    @Override
    public void onPointerMove(MotionEvent event) {
    }

    @Override
    public void onUp(float x, float y) {
        if (touchListener != null)
            touchListener.onTouchEnded();
        // Keep spinning with the velocity of the fling
        setRotationVelocity(gestureDetector.velocityTracker.getXVelocity() / 100.0f,
                gestureDetector.velocityTracker.getYVelocity() / 100.0f);
        // The tracker velocity divided by 100 becomes degrees per frame; for example, 300 gives 3.
        // Continuous rendering is requested only above the isRotating threshold.
        if (isRotating())
            requestRender();
    }

    /**
     * Steps the zoom animation towards its target scale, then renders the next frame
     */
    @Override
    protected void renderFrame() {
        // If we're supposed to be zooming, check if we've hit our target scale and if not increment the scale by our step
        if ((zoomStep < 0 && scale > zoomTarget) || (zoomStep > 0 && scale < zoomTarget))
            scale += zoomStep;
        // Otherwise, we've arrived. Gracefully stop zooming
        else if (zoomStep != 0) {
            // The last step can overshoot, so scale snaps to zoomTarget. For example, zooming in
            // from 1 takes steps of -0.025 to reach 0.625.
            zoomStep = 0;
            scale = zoomTarget;
            needsReload = true; // Force creation of the geometry at the new scale
            // Stop animating unless we're still rotating
            if (!isRotating())
                cancelRender();
        }
        super.renderFrame();
    }

    /**
     * Assigns the objects rotation velocity. This can be negative, and just indicates the direction the object
     * should spin
     *
     * @param dx Horizontal velocity, spins the object around the Y-axis
     * @param dy Vertical velocity, spins the object around the X-axis
     */
    void setRotationVelocity(float dx, float dy) {
        rotationVelocityX = dx;
        rotationVelocityY = dy;
    }

    /**
     * Returns true if we are currently rotating a minimum amount around the X or Y axis
     *
     * @return Rotating ?
     */
    boolean isRotating() {
        // Rotation must be strictly beyond ±0.5. The 0.5 starting spin set in onSurfaceSized does
        // not count as rotating.
        return rotationVelocityX < -1f / 2 || rotationVelocityX > 1f / 2
                || rotationVelocityY < -1f / 2 || rotationVelocityY > 1f / 2;
    }

    @Override
    public void onDetachedFromWindow() {
        zoomController.setVisible(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the base touch handling while gestureDetector is still null.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Handles zoom button clicks. Sets the target scale and the step added to the scale on each frame until the
     * target is reached
     *
     * @param zoomIn True to zoom in, false to zoom out
     */
    @Override
    public void onZoom(boolean zoomIn) {
        boolean createSurface = true;
        if (zoomIn)
            if (canZoomIn(scale)) {
                // Zooming in targets 62.5% of the scale in steps of scale/40. From 1, the target
                // is 0.625 with a step of -0.025, taking 15 frames.
                zoomTarget = scale * 0.625f;
                zoomStep = -scale / 40.0f;
            } else
                createSurface = false; // So I can enable / disable the zoom buttons when we can and cannot zoom
        else if (canZoomOut(scale)) {
            // Zooming out targets 160% of the scale in steps of scale/20. From 1, the target is
            // 1.6 with a step of 0.05, taking 12 frames.
            zoomTarget = scale * 1.6f;
            zoomStep = scale / 20.0f;
        } else
            createSurface = false;
        if (createSurface) {
            // Disable the buttons once the next zoom step would pass the limits
            zoomController.setZoomInEnabled(canZoomIn(zoomTarget));
            zoomController.setZoomOutEnabled(canZoomOut(zoomTarget));
            if (!isRotating()) // Drop a rotation too slow to count
                setRotationVelocity(0, 0);
            requestRender();
        }
    }

    /**
     * Assigns the function that will be used in our next render, resets the scale and requests the geometry to be
     * rebuilt
     *
     * @param function The new function
     */
    public void setFunction(Expression function) {
        this.function = function;
        // A new function always starts at scale 1. Any zoomStep in progress is left unchanged.
        scale = 1.0f;
        needsReload = true;
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }
}
