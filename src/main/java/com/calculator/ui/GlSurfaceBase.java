/*
 * A SurfaceView that runs its own EGL context. surfaceChanged or onResume create the display,
 * context and window surface, and subclasses draw through onSurfaceSized and onDrawFrame.
 * Rendering is driven by renderHandler messages: while renderRequested is set, each frame posts
 * the next, which gives a continuous loop on the handler's looper until cancelRender. onPause and
 * surfaceDestroyed release EGL and mark the context lost, which stops renderFrame until onResume
 * or a size change rebuilds it.
 */
package com.calculator.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

abstract class GlSurfaceBase extends SurfaceView implements SurfaceHolder.Callback {

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private GL11 gl;
    /**
     * True while the render loop keeps posting itself again.
     */
    private boolean renderRequested;
    private boolean surfaceReady;
    /**
     * Set by releaseEgl and by a lost-context error. It blocks drawing until onResume or a size
     * change clears it.
     */
    private boolean contextLost;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, so frames run on that thread.
     */
    private Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            renderFrame();
        }
    };
    protected int viewWidth;
    protected int viewHeight;

    public GlSurfaceBase(Context context) {
        super(context);
        initHolder();
    }

    public GlSurfaceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    private static Bitmap captureBitmap(GL10 gl, int width, int height) {
        final int totalSize = width * height;
        // Four bytes per pixel, for GL_RGBA with unsigned bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(totalSize * 4);
        buffer.order(ByteOrder.nativeOrder());

        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                buffer);

        int[] colors = new int[totalSize];
        IntBuffer intBuffer = buffer.asIntBuffer();
        intBuffer.get(colors);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // GL rows start at the bottom of the image. Starting at the last row with a negative
        // stride writes them top-down, which turns the image upright.
        bitmap.setPixels(colors, totalSize - width, -width, 0, 0, width, height);

        return bitmap;
    }

    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        holder.addCallback(this);
    }

    private void initEgl() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        // An empty attribute list accepts any config, and the first one returned is used.
        int[] configSpec = {
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, numConfig);

        eglConfig = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig,
                EGL10.EGL_NO_CONTEXT, null);
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig,
                getHolder(), null);

        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL11) eglContext.getGL();

        // The stored view size is passed on so that subclasses can set their viewport before the
        // first frame.
        onSurfaceSized(gl, viewWidth, viewHeight);
        scheduleRender();
    }

    private void releaseEgl() {
        contextLost = true;

        // A null display means EGL is already released, so repeated calls do nothing further.
        if (eglDisplay != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);

            egl = null;
            eglDisplay = null;
            eglConfig = null;
            eglContext = null;
            eglSurface = null;
            gl = null;
        }
    }

    public String captureToFile() {
        Bitmap bitmap = captureBitmap(gl, viewWidth, viewHeight);
        ImageSaver.prepareBitmap(bitmap, viewWidth, viewHeight);

        return ImageSaver.saveBitmap(bitmap, "/calculator.pp", "calculator");
    }

    abstract void onDrawFrame(GL10 gl);

    abstract void onSurfaceSized(GL10 gl, int width, int height);

    public void onResume() {
        // A context still held (a resume without a pause) is released rather than left behind.
        releaseEgl();
        contextLost = false;

        if (surfaceReady)
            initEgl();
    }

    public void onPause() {
        releaseEgl();
    }

    protected void renderFrame() {
        if (!surfaceReady || contextLost)
            return;

        onDrawFrame(gl);

        if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {

        }

        if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
            contextLost = true;
        }
        // Posts again only while a continuous render is requested; a single scheduleRender draws
        // one frame.
        if (renderRequested)
            scheduleRender();
    }

    public void requestRender() {
        // Stops a second call from starting a second self-posting loop.
        if (renderRequested)
            return;

        renderRequested = true;
        renderFrame();
    }

    public void cancelRender() {
        // Only stops the re-posting; a message already queued still draws one last frame.
        if (renderRequested)
            renderRequested = false;
    }

    public void scheduleRender() {
        renderHandler.sendEmptyMessage(1);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        boolean reinitialize = false;
        // A new size tears down EGL and clears both flags, so the check below rebuilds it; the
        // first call, coming from 0x0, always does. With an unchanged size the context is kept,
        // and if it was released by onPause it comes back through onResume.
        if (viewWidth != width || viewHeight != height) {
            releaseEgl();
            contextLost = false;
            surfaceReady = false;
        }

        viewWidth = width;
        viewHeight = height;
        if (!surfaceReady && !contextLost)
            reinitialize = true;

        surfaceReady = true;
        if (reinitialize)
            initEgl();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so that a frame posted before teardown returns without drawing.
        surfaceReady = false;
        releaseEgl();
    }
}
